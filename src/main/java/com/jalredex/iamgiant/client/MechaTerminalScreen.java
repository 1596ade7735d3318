/*
 * Draws a read-only status terminal for a mecha and handles clicks on it, using either the mecha
 * the player is on or, as a static preview, a definition resolved from a mecha core item the
 * player holds. forCurrentContext picks the source. When mecha is null, every live reading falls
 * back to the definition's base numbers. The render methods and the mouse handler each compute the
 * same panel geometry on their own, so layout constants in one must be mirrored in the other.
 * Clicks change the selected part, skill slot and compact tab, and the next frame reads them.
 */
package com.jalredex.iamgiant.client;

import com.jalredex.iamgiant.IAmGiantAndProudMod;
import com.jalredex.iamgiant.data.MechaCoreData;
import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.entity.GenericMobMechaEntity;
import com.jalredex.iamgiant.entity.MechaPart;
import com.jalredex.iamgiant.item.MechaCoreItem;
import com.jalredex.iamgiant.item.UniversalMechaCoreItem;
import com.jalredex.iamgiant.platform.definition.MechaDefinition;
import com.jalredex.iamgiant.platform.definition.MechaDefinitionManager;
import com.jalredex.iamgiant.platform.definition.MechaUiData;
import com.jalredex.iamgiant.platform.definition.SkillDefinition;
import com.jalredex.iamgiant.platform.definition.SkillDefinitionManager;
import com.jalredex.iamgiant.registry.ModItems;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public final class MechaTerminalScreen extends Screen {
    /**
     * Null in preview mode; each read of a live value checks for null and uses the definition's
     * number instead.
     */
    private final AbstractMechaEntity mecha;
    private final MechaDefinition definition;
    /**
     * Starts on TORSO and is changed only by selectSchematicPart; it picks which part the details
     * box describes.
     */
    private MechaPart selectedPart = MechaPart.TORSO;
    /**
     * Slot index from 0 to 8, set by clicks; it may exceed the definition's skill count, in which
     * case each skills view skips its detail section, because every lookup checks the size first.
     */
    private int selectedSkill;
    /**
     * Tab index used only by the compact layout: 0 parts, 1 core, 2 skills; it survives layout
     * switches, so shrinking the window again reopens the last tab.
     */
    private int compactTab;

    /**
     * Private, so instances come only from forCurrentContext.
     */
    private MechaTerminalScreen(AbstractMechaEntity mecha, MechaDefinition definition) {
        super(Component.m_237115_("screen.iamgiantandproud.terminal"));
        this.mecha = mecha;
        this.definition = definition;
    }

    /**
     * Returns null when nothing can be shown, so callers must check before opening it; the generic
     * mecha test must stay ahead of the general one, since a generic mecha is also an
     * AbstractMechaEntity and would otherwise be looked up by id instead of using its own
     * definition.
     */
    public static MechaTerminalScreen forCurrentContext() {
        Minecraft minecraft = Minecraft.m_91087_();
        // The screen cannot be built when this field is null.
        if (minecraft.f_91074_ == null) return null;

        if (minecraft.f_91074_.m_20202_() instanceof GenericMobMechaEntity generic) {
            return new MechaTerminalScreen(generic, generic.definition());
        }

        if (minecraft.f_91074_.m_20202_() instanceof AbstractMechaEntity mecha) {
            // The manager may return null for an unknown id; the missing placeholder keeps the
            // screen openable and still carries the entity's id.
            MechaDefinition definition = MechaDefinitionManager.INSTANCE.get(mecha.getMechaDefinitionId(), true);
            return new MechaTerminalScreen(mecha, definition == null ? MechaDefinition.missing(mecha.getMechaDefinitionId()) : definition);
        }

        // Without a mounted mecha, preview the definition of a core held in either hand
        for (ItemStack stack : List.of(minecraft.f_91074_.m_21205_(), minecraft.f_91074_.m_21206_())) {
            // Both core item kinds are accepted, and the first stack in the list is tried first;
            // if its definition does not resolve, the loop moves on to the second.
            if (stack.m_41720_() instanceof UniversalMechaCoreItem || stack.m_41720_() instanceof MechaCoreItem) {
                // Fixed-type cores map to a built-in id, which is passed to
                // MechaCoreData.definitionId as the fallback.
                ResourceLocation fallback = legacyDefinitionFor(stack);
                ResourceLocation id = MechaCoreData.definitionId(stack, fallback);
                MechaDefinition definition = MechaDefinitionManager.INSTANCE.get(id, true);
                // A preview screen has no mecha, so every panel shows definition values only.
                if (definition != null) return new MechaTerminalScreen(null, definition);
            }
        }
        return null;
    }

    /**
     * Each of the seven fixed core items maps to its own built-in definition id; any other stack,
     * including a universal core, gets the missing_definition id.
     */
    private static ResourceLocation legacyDefinitionFor(ItemStack stack) {
        if (stack.m_150930_(ModItems.SNOW_MECHA_CORE.get())) return IAmGiantAndProudMod.id("snow");
        if (stack.m_150930_(ModItems.IRON_MECHA_CORE.get())) return IAmGiantAndProudMod.id("iron");
        if (stack.m_150930_(ModItems.VILLAGER_MECHA_CORE.get())) return IAmGiantAndProudMod.id("villager");
        if (stack.m_150930_(ModItems.CHICKEN_MECHA_CORE.get())) return IAmGiantAndProudMod.id("chicken");
        if (stack.m_150930_(ModItems.ZOMBIE_MECHA_CORE.get())) return IAmGiantAndProudMod.id("zombie");
        if (stack.m_150930_(ModItems.SHEEP_MECHA_CORE.get())) return IAmGiantAndProudMod.id("sheep");
        if (stack.m_150930_(ModItems.COW_MECHA_CORE.get())) return IAmGiantAndProudMod.id("cow");
        return IAmGiantAndProudMod.id("missing_definition");
    }

    /**
     * The panel is capped at 512 by 286 with an 8 pixel margin and centred; for example, a 400 by
     * 300 window gives a 384 by 284 panel at offset 8, 8, which is compact because 384 is below
     * 430.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        int panelWidth = Math.min(512, f_96543_ - 16);
        int panelHeight = Math.min(286, f_96544_ - 16);
        int x = (f_96543_ - panelWidth) / 2;
        int y = (f_96544_ - panelHeight) / 2;
        // The texture is drawn from a 512 by 286 region, so it is used only at exactly that size;
        // any smaller panel gets the rectangle frame instead.
        if (panelWidth == 512 && panelHeight == 286) {
            graphics.m_280163_(MechaHudSprites.TERMINAL, x, y, 0.0F, 0.0F, panelWidth, panelHeight, 512, 286);
        } else {
            drawScalableTerminalBackground(graphics, x, y, panelWidth, panelHeight);
        }

        // Forcing the alpha byte opaque lets a definition colour given without alpha still draw
        // visibly.
        int accent = definition.uiColor() | 0xFF000000;
        // Small windows switch to a tabbed layout
        boolean compact = panelWidth < 430 || panelHeight < 240;
        // In compact mode the title may use the whole header width; otherwise it is cut at 154 so
        // it ends before the class label at x + 180.
        graphics.m_280614_(f_96547_, trim(Component.m_237115_(MechaUiData.displayKey(definition)), compact ? panelWidth - 28 : 154), x + 14, y + 11, -991061, false);
        if (!compact) {
            graphics.m_280614_(f_96547_, Component.m_237115_(MechaUiData.classKey(definition)), x + 180, y + 11, -5723487, false);
            graphics.m_280614_(f_96547_, Component.m_237113_(definition.id().toString()), x + panelWidth - 150, y + 11, -8946573, false);
            renderThreeColumns(graphics, x, y, panelWidth, panelHeight, accent);
        } else {
            renderCompact(graphics, x, y, panelWidth, panelHeight, accent);
        }
        // The base render runs last, so anything it draws sits on top of the panel.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * At full width the columns work out as leftW 150, centerX x + 170, centerW 154, rightX x +
     * 332 and rightW 168; the same formulas are repeated in the mouse handler, so both must change
     * together.
     */
    private void renderThreeColumns(GuiGraphics graphics, int x, int y, int panelWidth, int panelHeight, int accent) {
        int leftX = x + 12;
        int top = y + 33;
        int leftW = Math.min(150, panelWidth / 3 - 12);
        int centerX = leftX + leftW + 8;
        int centerW = Math.min(154, panelWidth / 3 - 4);
        int rightX = centerX + centerW + 8;
        int rightW = x + panelWidth - 12 - rightX;

        drawColumnTitle(graphics, leftX, top, leftW, Component.m_237115_("screen.iamgiantandproud.terminal.parts"), accent);
        renderSchematic(graphics, leftX, top + 17, leftW, 90, accent);
        // The details box starts below the 90 pixel schematic plus a 5 pixel gap and is at least
        // 45 tall; at full height it is 286 - 151 = 135.
        renderPartDetails(graphics, leftX, top + 112, leftW, Math.max(45, panelHeight - 151), accent);

        drawColumnTitle(graphics, centerX, top, centerW, Component.m_237115_("screen.iamgiantandproud.terminal.core"), accent);
        renderVitals(graphics, centerX, top + 17, centerW, panelHeight - 50, accent);

        drawColumnTitle(graphics, rightX, top, rightW, Component.m_237115_("screen.iamgiantandproud.terminal.skills"), accent);
        renderSkills(graphics, rightX, top + 17, rightW, panelHeight - 50, accent);
    }

    /**
     * Three equal tabs share the inner width, each drawn 2 pixels narrower to leave a gap; for a
     * 384 wide panel, innerW is 368 and tabW is 122.
     */
    private void renderCompact(GuiGraphics graphics, int x, int y, int panelWidth, int panelHeight, int accent) {
        int tabY = y + 29;
        int innerX = x + 8;
        int innerW = panelWidth - 16;
        int tabW = innerW / 3;
        Component[] titles = {
                Component.m_237115_("screen.iamgiantandproud.terminal.parts"),
                Component.m_237115_("screen.iamgiantandproud.terminal.core"),
                Component.m_237115_("screen.iamgiantandproud.terminal.skills")
        };
        for (int tab = 0; tab < 3; tab++) {
            int tx = innerX + tab * tabW;
            graphics.m_280509_(tx, tabY, tx + tabW - 2, tabY + 16, tab == compactTab ? -11450318 : -14341593);
            graphics.m_280509_(tx, tabY + 15, tx + tabW - 2, tabY + 16, tab == compactTab ? accent : -11183793);
            graphics.m_280653_(f_96547_, trim(titles[tab], tabW - 8), tx + (tabW - 2) / 2, tabY + 4, tab == compactTab ? -991061 : -4933714);
        }
        int contentY = tabY + 20;
        // Content fills the panel below the tabs, minus an 8 pixel bottom margin; a 284 tall panel
        // gives 284 - 49 - 8 = 227.
        int contentH = panelHeight - (contentY - y) - 8;
        if (compactTab == 0) {
            // The schematic takes half the inner width, capped at 150, and the part details fill
            // the rest after a 5 pixel gap.
            int schematicW = Math.min(150, innerW / 2);
            renderSchematic(graphics, innerX, contentY, schematicW, contentH, accent);
            renderPartDetails(graphics, innerX + schematicW + 5, contentY, innerW - schematicW - 5, contentH, accent);
        } else if (compactTab == 1) {
            renderVitals(graphics, innerX, contentY, innerW, contentH, accent);
        } else {
            renderSkillsCompact(graphics, innerX, contentY, innerW, contentH, accent);
        }
    }

    /**
     * The nine slots fill two columns, 0 to 4 on the left and 5 to 8 on the right, 13 pixels
     * apart; slot 7 lands in column 1, row 2, at y + 31.
     */
    private void renderSkillsCompact(GuiGraphics graphics, int x, int y, int width, int height, int accent) {
        drawBox(graphics, x, y, width, height, accent);
        int rowWidth = Math.max(70, width / 2 - 7);
        for (int slot = 0; slot < 9; slot++) {
            int column = slot >= 5 ? 1 : 0;
            int row = slot >= 5 ? slot - 5 : slot;
            int xx = x + 5 + column * (rowWidth + 4);
            int yy = y + 5 + row * 13;
            // Slots past the definition's skill list, or ids the manager cannot resolve, show the
            // empty slot label.
            SkillDefinition skill = slot < definition.skills().size() ? SkillDefinitionManager.INSTANCE.get(definition.skills().get(slot), true) : null;
            graphics.m_280509_(xx, yy, xx + rowWidth, yy + 11, slot == selectedSkill ? -11450318 : -14341593);
            if (slot == selectedSkill) graphics.m_280509_(xx, yy, xx + 2, yy + 11, accent);
            Component name = skill == null ? Component.m_237115_("hud.iamgiantandproud.empty_slot") : Component.m_237115_(skill.translationKey());
            graphics.m_280614_(f_96547_, trim(Component.m_237113_((slot + 1) + " ").m_7220_(name), rowWidth - 6), xx + 4, yy + 2, -2500146, false);
        }
        SkillDefinition selected = selectedSkill < definition.skills().size() ? SkillDefinitionManager.INSTANCE.get(definition.skills().get(selectedSkill), true) : null;
        // When the selected slot is empty, the detail lines below the grid are not drawn.
        if (selected == null) return;
        // The grid's lowest row ends at y + 68, so the details start just below it.
        int detailY = y + 72;
        graphics.m_280614_(f_96547_, trim(Component.m_237115_(selected.translationKey()), width - 14), x + 7, detailY, -1450577, false);
        // Cooldown ticks are divided by 20 to give seconds, so 50 ticks shows as 2.5.
        graphics.m_280614_(f_96547_, Component.m_237110_("hud.iamgiantandproud.skill_cost", selected.energyCost(), selected.cooldownTicks() / 20.0F), x + 7, detailY + 11, -5266056, false);
        // Only the first wrapped description line is shown, and only when the box is at least 108
        // tall.
        if (height >= 108) {
            List<FormattedCharSequence> lines = f_96547_.m_92923_(Component.m_237115_(selected.translationKey() + ".desc"), width - 14);
            if (!lines.isEmpty()) graphics.m_280649_(f_96547_, lines.get(0), x + 7, detailY + 22, -3815232, false);
        }
    }

    private void renderSchematic(GuiGraphics graphics, int x, int y, int width, int height, int accent) {
        // The part texture is 150 by 92, so it is used only at exactly 150 wide; a shorter box
        // draws just the top of it, and any other width gets a plain box.
        if (width == 150 && height <= 92) {
            graphics.m_280163_(MechaHudSprites.TERMINAL_PART, x, y, 0.0F, 0.0F, width, height, 150, 92);
        } else {
            drawBox(graphics, x, y, width, height, accent);
        }
        // Nodes are placed relative to the horizontal centre so the same shape fits any box width;
        // selectSchematicPart tests the same rectangles.
        int cx = x + width / 2;
        partNode(graphics, MechaPart.HEAD, cx - 13, y + 8, 26, 15, accent);
        partNode(graphics, MechaPart.LEFT_ARM, cx - 50, y + 30, 34, 16, accent);
        partNode(graphics, MechaPart.TORSO, cx - 15, y + 28, 30, 25, accent);
        partNode(graphics, MechaPart.RIGHT_ARM, cx + 16, y + 30, 34, 16, accent);
        partNode(graphics, MechaPart.LEGS, cx - 24, y + 61, 48, 17, accent);
    }

    private void partNode(GuiGraphics graphics, MechaPart part, int x, int y, int width, int height, int accent) {
        // In preview mode the definition armour is both value and maximum, so every bar is full.
        int value = mecha == null ? definition.armor(part) : mecha.getPartArmor(part);
        int max = mecha == null ? definition.armor(part) : mecha.getMaxPartArmor(part);
        // The selected part uses the accent colour; otherwise a part at zero or below gets its own
        // colour.
        int color = part == selectedPart ? accent : (value <= 0 ? -6474965 : -11709106);
        graphics.m_280509_(x, y, x + width, y + height, -535422697);
        graphics.m_280509_(x, y, x + width, y + 1, color);
        graphics.m_280137_(f_96547_, abbreviation(part), x + width / 2, y + 4, -2039596);
        // The bar width is (width - 4) * value / max, with max floored at 1 to avoid dividing by
        // zero; a 34 wide arm at 15 of 40 gives 30 * 15 / 40 = 11 pixels, and the low colour
        // applies at or below max / 4, here 10.
        graphics.m_280509_(x + 2, y + height - 3, x + 2 + (width - 4) * value / Math.max(1, max), y + height - 1, value <= max / 4 ? -5095887 : -9523848);
    }

    private void renderPartDetails(GuiGraphics graphics, int x, int y, int width, int height, int accent) {
        drawBox(graphics, x, y, width, height, accent);
        Component name = Component.m_237115_(MechaUiData.partLabelKey(definition, selectedPart));
        graphics.m_280614_(f_96547_, name, x + 7, y + 7, -1450577, false);
        // Uses the same value and maximum sources as partNode, so the text matches the bar.
        int value = mecha == null ? definition.armor(selectedPart) : mecha.getPartArmor(selectedPart);
        int max = mecha == null ? definition.armor(selectedPart) : mecha.getMaxPartArmor(selectedPart);
        graphics.m_280614_(f_96547_, Component.m_237110_("screen.iamgiantandproud.part_durability", value, max), x + 7, y + 20, -3552318, false);
        // A part at zero or below reads as disabled, matching the zero test in partNode.
        graphics.m_280614_(f_96547_, Component.m_237115_(value <= 0 ? "screen.iamgiantandproud.part_disabled" : "screen.iamgiantandproud.part_operational"), x + 7, y + 33, value <= 0 ? -39339 : -8926841, false);
    }

    private void renderVitals(GuiGraphics graphics, int x, int y, int width, int height, int accent) {
        drawBox(graphics, x, y, width, height, accent);
        int yy = y + 7;
        // Health values are cast to int, so fractional health is truncated.
        int hp = mecha == null ? (int) definition.combat().maxHealth() : (int) mecha.m_21223_();
        int maxHp = mecha == null ? (int) definition.combat().maxHealth() : (int) mecha.m_21233_();
        int energy = mecha == null ? definition.energy().capacity() : mecha.getEnergy();
        int maxEnergy = mecha == null ? definition.energy().capacity() : mecha.getMaxEnergy();
        yy = metric(graphics, x, yy, width, Component.m_237115_("screen.iamgiantandproud.hull"), hp + " / " + maxHp);
        yy = metric(graphics, x, yy, width, Component.m_237115_("screen.iamgiantandproud.energy"), energy + " / " + maxEnergy);
        yy = metric(graphics, x, yy, width, Component.m_237115_("screen.iamgiantandproud.ground_speed"), String.format(Locale.ROOT, "%.2f", definition.movement().speed()));
        yy = metric(graphics, x, yy, width, Component.m_237115_("screen.iamgiantandproud.thrust"), String.format(Locale.ROOT, "%.2f", definition.movement().forwardThrust()));
        yy = metric(graphics, x, yy, width, Component.m_237115_("screen.iamgiantandproud.armor"), String.format(Locale.ROOT, "%.0f", definition.combat().armor()));
        yy = metric(graphics, x, yy, width, Component.m_237115_("screen.iamgiantandproud.movement"), definition.movementProfile());
        // This row exists only for a live mecha; in a preview the rows after it move up 12 pixels.
        if (mecha != null) yy = metric(graphics, x, yy, width, Component.m_237115_("screen.iamgiantandproud.core_quality"), mecha.getCoreQuality().name());
        yy += 4;
        graphics.m_280614_(f_96547_, Component.m_237115_("screen.iamgiantandproud.passives"), x + 7, yy, -1450577, false);
        yy += 11;
        for (String key : MechaUiData.passiveKeys(definition)) {
            // Passives stop once the cursor passes 50 pixels above the bottom, which keeps room
            // for the supplies list.
            if (yy > y + height - 50) break;
            graphics.m_280614_(f_96547_, trim(Component.m_237113_("\u2022 ").m_7220_(Component.m_237115_(key)), width - 14), x + 7, yy, -4209476, false);
            yy += 10;
        }
        yy += 3;
        graphics.m_280614_(f_96547_, Component.m_237115_("screen.iamgiantandproud.supplies"), x + 7, yy, -1450577, false);
        yy += 11;
        int shown = 0;
        for (var entry : definition.maintenance().inputs().entrySet()) {
            // The counter is incremented in the test itself, so at most four entries are drawn, in
            // the map's iteration order, and the list also stops near the bottom edge.
            if (shown++ >= 4 || yy > y + height - 10) break;
            Component name = itemName(entry.getKey());
            // Each supply line shows the item's translated name and the energy its input entry
            // gives.
            graphics.m_280614_(f_96547_, trim(Component.m_237113_("\u2022 ").m_7220_(name).m_130946_(" +" + entry.getValue().energy() + " EN"), width - 14), x + 7, yy, -4209476, false);
            yy += 10;
        }
    }

    private void renderSkills(GuiGraphics graphics, int x, int y, int width, int height, int accent) {
        drawBox(graphics, x, y, width, height, accent);
        // A row is drawn only if its bottom, yy + 12, fits within listHeight; with a 286 tall
        // panel, height is 236 and listHeight is 118, so slot 7 ends at y + 108 and is drawn.
        int listHeight = Math.min(119, height / 2);
        for (int slot = 0; slot < 9; slot++) {
            int yy = y + 5 + slot * 13;
            if (yy + 12 > y + listHeight) break;
            SkillDefinition skill = slot < definition.skills().size() ? SkillDefinitionManager.INSTANCE.get(definition.skills().get(slot), true) : null;
            int bg = slot == selectedSkill ? -11450318 : -14341593;
            graphics.m_280509_(x + 5, yy, x + width - 5, yy + 11, bg);
            if (slot == selectedSkill) graphics.m_280509_(x + 5, yy, x + 7, yy + 11, accent);
            Component name = skill == null ? Component.m_237115_("hud.iamgiantandproud.empty_slot") : Component.m_237115_(skill.translationKey());
            graphics.m_280614_(f_96547_, trim(Component.m_237113_((slot + 1) + " ").m_7220_(name), width - 48), x + 9, yy + 2, -2500146, false);
            // The cost sits in a 34 pixel strip at the right; the name is trimmed to width - 48 so
            // it does not run into it.
            if (skill != null) graphics.m_280056_(f_96547_, Integer.toString(skill.energyCost()), x + width - 34, yy + 2, -5201553, false);
        }
        SkillDefinition selected = selectedSkill < definition.skills().size() ? SkillDefinitionManager.INSTANCE.get(definition.skills().get(selectedSkill), true) : null;
        // The details start 6 pixels below the list area, not below the last drawn row.
        int detailY = y + listHeight + 6;
        if (selected == null) return;
        graphics.m_280614_(f_96547_, Component.m_237115_(selected.translationKey()), x + 7, detailY, -1450577, false);
        detailY += 12;
        List<FormattedCharSequence> lines = f_96547_.m_92923_(Component.m_237115_(selected.translationKey() + ".desc"), width - 14);
        // Up to five description lines are drawn, and only while they stay above the 32 pixel
        // footer that holds cost and parts.
        for (int i = 0; i < Math.min(5, lines.size()) && detailY < y + height - 32; i++) {
            graphics.m_280649_(f_96547_, lines.get(i), x + 7, detailY, -3815232, false);
            detailY += 10;
        }
        // Cost and required parts are pinned to the bottom of the box, whatever the description
        // length.
        graphics.m_280614_(f_96547_, Component.m_237110_("hud.iamgiantandproud.skill_cost", selected.energyCost(), selected.cooldownTicks() / 20.0F), x + 7, y + height - 23, -5266056, false);
        MutableComponent parts = Component.m_237115_("hud.iamgiantandproud.requires_parts");
        // Each required part is appended with this definition's own label for it, the same key the
        // details box uses.
        for (MechaPart part : selected.requiredParts()) parts.m_130946_(" ").m_7220_(Component.m_237115_(MechaUiData.partLabelKey(definition, part)));
        graphics.m_280614_(f_96547_, trim(parts, width - 14), x + 7, y + height - 12, -7366769, false);
    }

    /**
     * The label sits at the left and the value is right-aligned 7 pixels from the edge; the return
     * value is the next row's y, which lets callers chain rows.
     */
    private int metric(GuiGraphics graphics, int x, int y, int width, Component label, String value) {
        graphics.m_280614_(f_96547_, label, x + 7, y, -6709352, false);
        graphics.m_280056_(f_96547_, value, x + width - 7 - f_96547_.m_92895_(value), y, -2500664, false);
        return y + 12;
    }

    /**
     * The frame used for any panel smaller than the texture; its header band runs from y + 6 to y
     * + 27, behind the title row at y + 11.
     */
    private void drawScalableTerminalBackground(GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.m_280509_(x, y, x + width, y + height, -266855141);
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + 3, -7441086);
        graphics.m_280509_(x + 1, y + height - 3, x + width - 1, y + height - 1, -13354443);
        graphics.m_280509_(x + 1, y + 3, x + 3, y + height - 3, -10592949);
        graphics.m_280509_(x + width - 3, y + 3, x + width - 1, y + height - 3, -13354443);
        graphics.m_280509_(x + 6, y + 6, x + width - 6, y + 27, -14670560);
        graphics.m_280509_(x + 7, y + 27, x + width - 7, y + 28, -7704259);
    }

    private void drawColumnTitle(GuiGraphics graphics, int x, int y, int width, Component title, int accent) {
        graphics.m_280509_(x, y + 11, x + width, y + 12, -12236738);
        // An accent segment of at most 34 pixels is drawn over the start of the grey underline.
        graphics.m_280509_(x, y + 11, x + Math.min(width, 34), y + 12, accent);
        graphics.m_280614_(f_96547_, title, x + 2, y, -1516375, false);
    }

    /**
     * A dark fill with an accent top edge, plus a bottom edge and left edge.
     */
    private void drawBox(GuiGraphics graphics, int x, int y, int width, int height, int accent) {
        graphics.m_280509_(x, y, x + width, y + height, -535356648);
        graphics.m_280509_(x, y, x + width, y + 1, accent);
        graphics.m_280509_(x, y + height - 1, x + width, y + height, -11775929);
        graphics.m_280509_(x, y, x + 1, y + height, -10789036);
    }

    // Cuts text that is too wide and ends it with an ellipsis
    private Component trim(Component component, int maxWidth) {
        // Over-wide text is cut to maxWidth - 8 to leave room for the ellipsis, with a floor of 1
        // for very narrow widths; the result is rebuilt from the plain string, so the original
        // styling is dropped.
        if (f_96547_.m_92852_(component) <= maxWidth) return component;
        return Component.m_237113_(f_96547_.m_92834_(component.getString(), Math.max(1, maxWidth - 8)) + "\u2026");
    }

    /**
     * One-letter labels are drawn inside the schematic nodes; the switch expression has no
     * default, so adding a MechaPart constant will not compile until it gets a case.
     */
    private static String abbreviation(MechaPart part) {
        return switch (part) {
            case HEAD -> "H";
            case TORSO -> "C";
            case LEFT_ARM -> "L";
            case RIGHT_ARM -> "R";
            case LEGS -> "M";
        };
    }

    /**
     * Joins the id's two parts into a key of the form item.<a>.<b> for the supply list.
     */
    private static Component itemName(ResourceLocation id) {
        return Component.m_237115_("item." + id.m_135827_() + "." + id.m_135815_());
    }

    /**
     * Repeats the layout maths from rendering so hit areas match what was drawn; in compact mode a
     * tab click updates compactTab before the content tests, which then use the new tab, and both
     * branches end by calling the base handler and returning its result.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int panelWidth = Math.min(512, f_96543_ - 16);
        int panelHeight = Math.min(286, f_96544_ - 16);
        int x = (f_96543_ - panelWidth) / 2;
        int y = (f_96544_ - panelHeight) / 2;
        boolean compact = panelWidth < 430 || panelHeight < 240;
        if (compact) {
            int innerX = x + 8;
            int innerW = panelWidth - 16;
            int tabW = innerW / 3;
            int tabY = y + 29;
            for (int tab = 0; tab < 3; tab++) {
                // Uses tabW - 2 so the gap between tabs does not count as a hit, matching the
                // drawn tab.
                if (inside(mouseX, mouseY, innerX + tab * tabW, tabY, tabW - 2, 16)) compactTab = tab;
            }
            int contentY = tabY + 20;
            int contentH = panelHeight - (contentY - y) - 8;
            if (compactTab == 0) {
                int schematicW = Math.min(150, innerW / 2);
                selectSchematicPart(mouseX, mouseY, innerX, contentY, schematicW, contentH);
            } else if (compactTab == 2) {
                int rowWidth = Math.max(70, innerW / 2 - 7);
                for (int slot = 0; slot < 9; slot++) {
                    int column = slot >= 5 ? 1 : 0;
                    int row = slot >= 5 ? slot - 5 : slot;
                    // Mirrors the slot grid in renderSkillsCompact; an empty slot can still be
                    // selected, which then hides the details.
                    if (inside(mouseX, mouseY, innerX + 5 + column * (rowWidth + 4), contentY + 5 + row * 13, rowWidth, 11)) selectedSkill = slot;
                }
            }
            return super.m_6375_(mouseX, mouseY, button);
        }
        int leftX = x + 12;
        int top = y + 33;
        int leftW = Math.min(150, panelWidth / 3 - 12);
        int centerX = leftX + leftW + 8;
        int centerW = Math.min(154, panelWidth / 3 - 4);
        int rightX = centerX + centerW + 8;
        int rightW = x + panelWidth - 12 - rightX;
        int schematicY = top + 17;
        // Uses the fixed 90 pixel height that renderThreeColumns passes to renderSchematic.
        selectSchematicPart(mouseX, mouseY, leftX, schematicY, leftW, 90);
        for (int slot = 0; slot < 9; slot++) {
            int yy = top + 17 + 5 + slot * 13;
            // Applies the same cut-off as renderSkills, using height panelHeight - 50, so rows
            // that were not drawn cannot be selected.
            if (yy + 12 > top + 17 + Math.min(119, (panelHeight - 50) / 2)) break;
            if (inside(mouseX, mouseY, rightX + 5, yy, rightW - 10, 11)) selectedSkill = slot;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * The rectangles copy the partNode calls in renderSchematic and do not overlap, so at most one
     * matches; a click outside all of them leaves the selection unchanged.
     */
    private void selectSchematicPart(double mouseX, double mouseY, int x, int y, int width, int height) {
        int cx = x + width / 2;
        if (inside(mouseX, mouseY, cx - 13, y + 8, 26, 15)) selectedPart = MechaPart.HEAD;
        else if (inside(mouseX, mouseY, cx - 50, y + 30, 34, 16)) selectedPart = MechaPart.LEFT_ARM;
        else if (inside(mouseX, mouseY, cx - 15, y + 28, 30, 25)) selectedPart = MechaPart.TORSO;
        else if (inside(mouseX, mouseY, cx + 16, y + 30, 34, 16)) selectedPart = MechaPart.RIGHT_ARM;
        else if (inside(mouseX, mouseY, cx - 24, y + 61, 48, 17)) selectedPart = MechaPart.LEGS;
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Right and bottom edges are excluded, matching fills that end at x + width and y +
        // height.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
