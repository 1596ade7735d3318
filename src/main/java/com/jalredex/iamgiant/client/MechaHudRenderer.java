/*
 * Draws the in-mecha HUD each frame, but only while the local player is riding an
 * AbstractMechaEntity. render is the single entry point and calls the section painters in a fixed
 * order, so later sections draw over earlier ones. Every section reads live state from the mecha
 * and from MechaClientState. Two kinds of mecha are handled side by side: GenericMobMechaEntity
 * takes skills, colours and labels from its definition, and every other mecha falls back to its
 * variant and MechaSkill lookups. skillView and accent turn either kind into the same skill
 * summary and theme colour, so the painters stay kind-agnostic.
 */
package com.jalredex.iamgiant.client;

import com.jalredex.iamgiant.client.render.runtime.RuntimeMechaModelManager;
import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.entity.GenericMobMechaEntity;
import com.jalredex.iamgiant.entity.MechaPart;
import com.jalredex.iamgiant.entity.MechaSkill;
import com.jalredex.iamgiant.platform.definition.MechaUiData;
import com.jalredex.iamgiant.platform.definition.SkillDefinition;
import com.jalredex.iamgiant.world.MechaTraversalSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * Static-only HUD painter; the private constructor blocks instantiation, and no state is kept
 * between frames.
 */
public final class MechaHudRenderer {
    /**
     * Kind-neutral summary of one hotbar skill. It is built fresh by skillView on every call and
     * read by the hotbar, the info panel and the reticle; iconShape picks the crosshair cell and
     * ultimate marks slot 8.
     */
    private record SkillView(Component title, Component description, int cost, int cooldownTicks, String iconShape,
                             boolean ultimate, List<MechaPart> parts) {
    }

    /**
     * Entry point called once per HUD frame; partialTick is accepted but no section uses it.
     */
    public static void render(GuiGraphics graphics, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Without a player, or when the player's vehicle is not a mecha, nothing is drawn; the
        // pattern binding gives the mecha to every section below.
        if (minecraft.f_91074_ == null
                || !(minecraft.f_91074_.m_20202_() instanceof AbstractMechaEntity mecha)) {
            return;
        }
        int width = graphics.m_280182_();
        int height = graphics.m_280206_();
        // Small screens switch the energy and skill panels to narrower layouts, e.g. 427x240 is
        // compact because its width is under 430.
        boolean compact = width < 430 || height < 240;
        renderHotbar(graphics, minecraft, mecha, width, height);
        renderEnergy(graphics, minecraft, mecha, width, height, compact);
        renderSkillInfo(graphics, minecraft, mecha, width, height, compact);
        renderDamageAlerts(graphics, minecraft, mecha, height);
        renderReticle(graphics, width, height, mecha);
        renderWarnings(graphics, minecraft, mecha, width);
        renderTutorial(graphics, minecraft, width, height);
    }

    /**
     * Draws the nine skill slots centred above the bottom edge, with per-slot cooldown or blocked
     * overlays, the selection frame, slot numbers, and a progress strip for the active skill.
     */
    private static void renderHotbar(GuiGraphics graphics, Minecraft minecraft, AbstractMechaEntity mecha,
                                     int width, int height) {
        int selected = MechaClientState.selectedSkill();
        // 232 px frame holds 9 slots of 24 px (216 px) starting 7 px in; e.g. a 480-wide screen
        // gives startX 124 and slots spanning x 131..347.
        int frameWidth = 232;
        int startX = width / 2 - frameWidth / 2;
        int frameY = height - 40;
        blit(graphics, MechaHudSprites.HOTBAR, startX, frameY, frameWidth, 34, 232, 34);
        int theme = accent(mecha);
        // Four short accent-coloured bars at the frame's top corners and side edges tint the
        // shared hotbar texture in the mecha's theme colour.
        graphics.m_280509_(startX + 5, frameY + 2, startX + 31, frameY + 4, theme);
        graphics.m_280509_(startX + frameWidth - 31, frameY + 2, startX + frameWidth - 5, frameY + 4, theme);
        graphics.m_280509_(startX + 3, frameY + 15, startX + 5, frameY + 19, theme);
        graphics.m_280509_(startX + frameWidth - 5, frameY + 15, startX + frameWidth - 3, frameY + 19, theme);

        int slotY = frameY + 5;
        int slotStart = startX + 7;
        for (int slot = 0; slot < 9; slot++) {
            int x = slotStart + slot * 24;
            blit(graphics, MechaHudSprites.SLOT, x, slotY, 24, 24, 24, 24);
            renderSkillIcon(graphics, mecha, slot, x + 12, slotY + 12);
            SkillAvailability.Result state = SkillAvailability.forSlot(mecha, slot);
            int cooldown = cooldown(mecha, slot);
            // Clamped to at least 1 so the ratio below never divides by zero; empty slots already
            // report a cooldown of 1.
            int cooldownMax = Math.max(1, skillView(mecha, slot).cooldownTicks());
            if (cooldown > 0) {
                // Overlay height in pixels grows with the remaining fraction: cooldown 30 of 60
                // gives ceil(11.0) = 11 px. The clamp keeps at least 1 px while any cooldown
                // remains and caps at 22 if the remaining ticks exceed the skill's cooldown.
                int cover = Mth.m_14045_((int) Math.ceil(22.0D * cooldown / cooldownMax), 1, 22);
                // only the lower part of the overlay is shown, shrinking as the cooldown runs out
                graphics.m_280588_(x + 1, slotY + 23 - cover, x + 23, slotY + 23);
                blit(graphics, MechaHudSprites.COOLDOWN, x, slotY, 24, 24, 24, 24);
                // Ends the region opened two lines up, so the countdown text and the later slots
                // are drawn without the restriction.
                graphics.m_280618_();
                graphics.m_280137_(minecraft.f_91062_, formatSeconds(cooldown), x + 12, slotY + 8, 0xffffffff);
            } else if (!state.usable()) {
                if ("part".equals(state.reason())) {
                    blit(graphics, MechaHudSprites.BROKEN, x, slotY, 24, 24, 24, 24);
                } else if ("energy".equals(state.reason())) {
                    blit(graphics, MechaHudSprites.ENERGY_BLOCKED, x, slotY, 24, 24, 24, 24);
                } else {
                    // Any other unusable reason gets a plain dark translucent square instead of a
                    // dedicated sprite.
                    graphics.m_280509_(x + 2, slotY + 2, x + 22, slotY + 22, 0x82050606);
                }
            }
            // Slot 8 is the slot skillView marks as ultimate, so it gets a gold top edge and brown
            // bottom edge in every state.
            if (slot == 8) {
                graphics.m_280509_(x + 2, slotY + 2, x + 22, slotY + 3, 0xffe2b84f);
                graphics.m_280509_(x + 2, slotY + 21, x + 22, slotY + 22, 0xff7a4c17);
            }
            if (slot == selected) {
                blit(graphics, MechaHudSprites.SELECTED, x, slotY, 24, 24, 24, 24);
                drawThemeSelection(graphics, x, slotY, theme);
            }
            // Labels show 1..9 while slots are indexed 0..8; the selected slot's number is
            // highlighted.
            graphics.m_280056_(minecraft.f_91062_, Integer.toString(slot + 1), x + 2, slotY + 2,
                    slot == selected ? 0xfff8db80 : 0xffc9c9c0, false);
        }

        // The strip is shown only when the running skill is the one in the selected slot; its 216
        // px fill matches the slot row, so 50 % fills 108 px.
        if (isActiveSelected(mecha, selected)) {
            int progress = activeProgress(mecha, selected);
            graphics.m_280509_(startX + 7, frameY - 6, startX + 225, frameY - 3, 0xb0000000);
            graphics.m_280509_(startX + 8, frameY - 5,
                    startX + 8 + (progress * 216 / 100), frameY - 4, accent(mecha));
        }
    }

    /**
     * Draws the energy bar with its label, and for generic mechas whose definition enables one, a
     * second resource bar driven by movement telemetry.
     */
    private static void renderEnergy(GuiGraphics graphics, Minecraft minecraft, AbstractMechaEntity mecha,
                                     int width, int height, boolean compact) {
        int x = width / 2 - 118;
        int y = height - 54;
        blit(graphics, MechaHudSprites.ENERGY, x, y, 236, 12, 236, 12);
        // Fill spans 226 px of the 236 px frame; energy 50 of 200 gives 56 px. The max of 1 guards
        // a zero maximum.
        int filled = (int) (226.0D * mecha.getEnergy() / Math.max(1, mecha.getMaxEnergy()));
        graphics.m_280509_(x + 5, y + 4, x + 5 + filled, y + 9, accent(mecha));
        // Generic mechas label energy from their definition, and other mechas from their variant.
        String labelKey = mecha instanceof GenericMobMechaEntity generic
                ? generic.definition().energy().label()
                : mecha.getVariant().energyLabelKey();
        graphics.m_280653_(minecraft.f_91062_,
                Component.m_237110_("hud.iamgiantandproud.energy_value",
                        Component.m_237115_(labelKey),
                        mecha.getEnergy(),
                        mecha.hasInfiniteEnergyCore() ? "∞" : Integer.toString(mecha.getMaxEnergy())),
                width / 2, y - 9, 0xfff1ebd4);
        if (mecha instanceof GenericMobMechaEntity generic) {
            MechaUiData.SpecialResource special = MechaUiData.specialResource(generic.definition());
            if (special.enabled()) {
                // Telemetry is clamped to 0..maximum so the fill can never run outside its track.
                int value = Mth.m_14045_(
                        generic.movementTelemetryInt(special.telemetryKey()),
                        0, special.maximum());
                int barWidth = compact ? 88 : 110;
                // Compact screens move the resource bar to the left edge above the hotbar, and
                // wide screens place it just right of the energy bar (x + 241).
                int sx = compact ? 7 : x + 241;
                int sy = compact ? height - 51 : y + 1;
                graphics.m_280509_(sx, sy, sx + barWidth, sy + 8, 0xc00b0d0c);
                graphics.m_280509_(sx + 2, sy + 2,
                        sx + 2 + (barWidth - 4) * value / special.maximum(), sy + 6,
                        0xff000000 | special.color());
                graphics.m_280614_(minecraft.f_91062_,
                        Component.m_237110_(special.labelKey(), value, special.maximum()),
                        sx + 1, sy - 9, 0xffe5dfca, false);
            }
        }
    }

    /**
     * Draws the info panel for the selected slot at the right side, and above it a failure panel
     * when a skill was refused or cannot be used.
     */
    private static void renderSkillInfo(GuiGraphics graphics, Minecraft minecraft, AbstractMechaEntity mecha,
                                        int width, int height, boolean compact) {
        int selected = MechaClientState.selectedSkill();
        SkillView view = skillView(mecha, selected);
        SkillAvailability.Result availability = SkillAvailability.forSlot(mecha, selected);
        MechaClientState.SkillFeedback feedback = MechaClientState.feedback();
        // The panel expands while the info timer runs or while feedback from a refused skill is
        // pending; otherwise it shows only the title and hint rows.
        boolean expanded = MechaClientState.skillInfoTicks() > 0 || feedback != null;
        int panelWidth = compact ? 150 : 184;
        int x = width - panelWidth - 8;
        List<FormattedCharSequence> description =
                minecraft.f_91062_.m_92923_(view.description(), panelWidth - 16);
        // At most 3 description lines, or 2 when compact, so the panel height stays bounded.
        int descLines = expanded ? Math.min(compact ? 2 : 3, description.size()) : 0;
        int panelHeight = expanded ? 48 + descLines * 10 : 34;
        // Expanded with 3 lines the panel is 48 + 30 = 78 px high; on a 270-high screen y = 270 -
        // 78 - 72 = 120. The floor of 18 keeps it on small screens.
        int y = Math.max(18, height - panelHeight - 72);
        drawPanel(graphics, x, y, panelWidth, panelHeight, accent(mecha));
        graphics.m_280614_(minecraft.f_91062_,
                Component.m_237113_("[" + (selected + 1) + "] ").m_7220_(view.title()),
                x + 7, y + 6, accent(mecha), false);
        graphics.m_280614_(minecraft.f_91062_,
                Component.m_237115_("hud.iamgiantandproud.right_click"),
                x + 7, y + 18, 0xffd7d1b9, false);

        int lineY = y + 30;
        if (expanded) {
            for (int index = 0; index < descLines; index++) {
                graphics.m_280649_(minecraft.f_91062_, description.get(index), x + 7, lineY,
                        0xffc8cbc3, false);
                lineY += 10;
            }
            graphics.m_280614_(minecraft.f_91062_,
                    Component.m_237110_("hud.iamgiantandproud.skill_cost",
                            view.cost(), view.cooldownTicks() / 20.0F),
                    x + 7, lineY + 1, 0xffb7aa7d, false);
        }

        // The 34 px failure panel sits 4 px above the info panel, but never higher than y = 6.
        int failureY = Math.max(6, y - 38);
        // Pending feedback wins over the live availability check, so the reason a skill was
        // actually refused stays visible even after that condition changes.
        if (feedback != null) {
            renderFailure(graphics, minecraft, mecha, feedback.reason(), feedback.required(),
                    feedback.current(), feedback.detail(), x, failureY, panelWidth);
        } else if (!availability.usable()) {
            renderFailure(graphics, minecraft, mecha, availability.reason(), availability.required(),
                    availability.current(), availability.detail(), x, failureY, panelWidth);
        }

    }

    /**
     * Lists every part whose armour is below its maximum in a panel at the left edge; nothing is
     * drawn when all parts are intact.
     */
    private static void renderDamageAlerts(GuiGraphics graphics, Minecraft minecraft,
                                           AbstractMechaEntity mecha, int height) {
        List<MechaPart> damaged = new ArrayList<>();
        for (MechaPart part : MechaPart.values()) {
            if (mecha.getPartArmor(part) < mecha.getMaxPartArmor(part)) {
                damaged.add(part);
            }
        }
        if (damaged.isEmpty()) return;

        int x = 8;
        // Panel grows upward by 11 px per row; three damaged parts on a 270-high screen give y =
        // max(28, 174) = 174 and height 51.
        int y = Math.max(28, height - 63 - damaged.size() * 11);
        int width = 124;
        int panelHeight = 18 + damaged.size() * 11;
        drawPanel(graphics, x, y, width, panelHeight, 0xffff7a32);
        graphics.m_280614_(minecraft.f_91062_,
                Component.m_237115_("hud.iamgiantandproud.parts_damaged"),
                x + 7, y + 6, 0xffffb05a, false);

        int rowY = y + 18;
        for (MechaPart part : damaged) {
            int value = mecha.getPartArmor(part);
            int max = Math.max(1, mecha.getMaxPartArmor(part));
            // Red at zero armour, orange at or below 30 % of max, amber otherwise; for max 40 a
            // value of 12 is orange because 12 <= 12.0.
            int color = value <= 0 ? 0xffff4e43 : value <= max * 0.30D ? 0xffff913a : 0xffe3b96c;
            graphics.m_280614_(minecraft.f_91062_, trim(minecraft, partName(mecha, part), 70),
                    x + 7, rowY, color, false);
            graphics.m_280056_(minecraft.f_91062_, value + "/" + max,
                    x + 78, rowY, color, false);
            rowY += 11;
        }
    }

    /**
     * Draws the fixed 34 px failure panel: a warning glyph built from three rectangles, a title,
     * and a one-line reason cut to fit the panel.
     */
    private static void renderFailure(GuiGraphics graphics, Minecraft minecraft,
                                      AbstractMechaEntity mecha, String reason, int required,
                                      int current, String detail, int x, int y, int width) {
        drawPanel(graphics, x, y, width, 34, 0xffff7a32);
        graphics.m_280509_(x + 7, y + 6, x + 18, y + 28, 0xff5a2115);
        graphics.m_280509_(x + 12, y + 10, x + 14, y + 21, 0xffffa14b);
        graphics.m_280509_(x + 12, y + 24, x + 14, y + 26, 0xffffa14b);
        graphics.m_280614_(minecraft.f_91062_,
                Component.m_237115_("hud.iamgiantandproud.failure.title"),
                x + 23, y + 5, 0xffffa14b, false);
        graphics.m_280614_(minecraft.f_91062_,
                trim(minecraft, failureMessage(mecha, reason, required, current, detail), width - 30),
                x + 23, y + 17, 0xffffd8b0, false);
    }

    /**
     * Maps a reason code to a translatable message; unknown codes, including any not listed, fall
     * back to the not-operational text.
     */
    private static Component failureMessage(AbstractMechaEntity mecha, String reason, int required,
                                            int current, String detail) {
        return switch (reason) {
            case "energy" -> Component.m_237110_("hud.iamgiantandproud.failure.energy",
                    required, current);
            case "part" -> Component.m_237110_("hud.iamgiantandproud.failure.part",
                    partName(mecha, parsePart(detail)));
            case "cooldown" -> Component.m_237110_("hud.iamgiantandproud.failure.cooldown",
                    required / 20.0F);
            case "condition" -> conditionFailureMessage(mecha, detail);
            case "weapon_lock" -> Component.m_237110_("hud.iamgiantandproud.failure.weapon_lock",
                    required / 20.0F);
            case "busy" -> Component.m_237115_("hud.iamgiantandproud.failure.busy");
            case "missing_skill" -> Component.m_237115_("hud.iamgiantandproud.failure.missing_skill");
            default -> Component.m_237115_("hud.iamgiantandproud.failure.not_operational");
        };
    }

    /**
     * Condition details either name a required part or become a translation key suffix; a null
     * detail uses "unknown".
     */
    private static Component conditionFailureMessage(AbstractMechaEntity mecha, String detail) {
        String condition = detail == null ? "unknown" : detail;
        // "required_part:head" reuses the part message with HEAD; other details swap colons for
        // dots, so "a:b" looks up the key ending in condition.a.b.
        if (condition.startsWith("required_part:")) {
            return Component.m_237110_("hud.iamgiantandproud.failure.part",
                    partName(mecha, parsePart(condition.substring("required_part:".length()))));
        }
        return Component.m_237115_(
                "hud.iamgiantandproud.failure.condition." + condition.replace(':', '.'));
    }

    /**
     * Draws the crosshair for the selected skill, tinted with the accent colour and shaken when
     * sensor efficiency is low.
     */
    private static void renderReticle(GuiGraphics graphics, int width, int height,
                                      AbstractMechaEntity mecha) {
        SkillView view = skillView(mecha, MechaClientState.selectedSkill());
        int index = crosshairIndex(view.iconShape(), view.ultimate());
        int cx = width / 2;
        int cy = height / 2;
        double sensor = mecha.getSensorEfficiency();
        // Below 75 % sensor efficiency the centre wobbles with the mecha's tick count; at 0.5
        // efficiency the amplitude is 4 px horizontally and 3 px vertically.
        if (sensor < 0.75D) {
            cx += (int) Math.round(Math.sin(mecha.f_19797_ * 0.31D) * (1.0D - sensor) * 8.0D);
            cy += (int) Math.round(Math.cos(mecha.f_19797_ * 0.27D) * (1.0D - sensor) * 6.0D);
        }
        int color = accent(mecha);
        // The accent's red, green and blue bytes become 0..1 tint factors, e.g. 0xffffd0d0 gives
        // 1.0, 0.816, 0.816, with alpha fixed at 0.95.
        graphics.m_280246_(((color >> 16) & 0xff) / 255.0F,
                ((color >> 8) & 0xff) / 255.0F,
                (color & 0xff) / 255.0F,
                0.95F);
        // The crosshair sheet is 128 px wide with 16 px cells, so indices 0..7 select a cell by u
        // = index * 16.
        graphics.m_280163_(MechaHudSprites.CROSSHAIRS, cx - 8, cy - 8,
                index * 16, 0.0F, 16, 16, 128, 16);
        // Resets the tint to white so later drawing is not coloured by the reticle.
        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Stacks centred status lines at the top of the screen, 10 px apart, starting lower while the
     * tutorial panel is visible.
     */
    private static void renderWarnings(GuiGraphics graphics, Minecraft minecraft,
                                       AbstractMechaEntity mecha, int width) {
        int y = MechaTutorialClient.visible() ? 60 : 12;
        List<Component> warnings = new ArrayList<>();
        if (mecha.getDeployTicks() > 0) {
            warnings.add(Component.m_237110_("hud.iamgiantandproud.deploy_progress",
                    100 - mecha.getDeployTicks() * 100 / 80));
        }
        if (mecha.getRecoveryTicks() > 0) {
            warnings.add(Component.m_237110_("hud.iamgiantandproud.recovery_progress",
                    100 - mecha.getRecoveryTicks() * 100 / 60));
        }
        if (mecha.getObstruction() != MechaTraversalSystem.Obstruction.NONE) {
            warnings.add(Component.m_237110_("hud.iamgiantandproud.obstruction",
                    Component.m_237115_("obstruction.iamgiantandproud."
                            + mecha.getObstruction().name().toLowerCase(Locale.ROOT))));
        }
        if (mecha instanceof GenericMobMechaEntity generic) {
            if (generic.hasPendingStructuralReload()) {
                warnings.add(Component.m_237115_("hud.iamgiantandproud.structural_reload_pending"));
            }
            // Warns when the definition's runtime model is not registered with the runtime model
            // manager.
            if (!RuntimeMechaModelManager.INSTANCE.contains(generic.definition().runtimeModel())) {
                warnings.add(Component.m_237115_("hud.iamgiantandproud.missing_runtime_model"));
            }
            if (generic.movementFlag("InvalidProfile")) {
                warnings.add(Component.m_237115_("hud.iamgiantandproud.invalid_movement_profile"));
            }
            // Hover and free-flight profiles that lack the PoweredFlight flag get a forced-glide
            // warning; other profile paths never do.
            if ("hover".equals(generic.movementProfileId().m_135815_())
                    || "free_flight".equals(generic.movementProfileId().m_135815_())) {
                if (!generic.movementFlag("PoweredFlight")) {
                    warnings.add(Component.m_237115_("hud.iamgiantandproud.forced_glide"));
                }
            }
        }
        // Damage stage 2 or higher on the head adds a sensor warning, independent of the reticle
        // shake driven by sensor efficiency.
        if (mecha.getPartDamageStage(MechaPart.HEAD) >= 2) {
            warnings.add(Component.m_237115_("hud.iamgiantandproud.sensor_damaged"));
        }

        for (Component warning : warnings) {
            graphics.m_280653_(minecraft.f_91062_, warning, width / 2, y, 0xffffa14b);
            y += 10;
        }
    }

    /**
     * Draws the three-line tutorial panel near the top centre while the tutorial client reports it
     * visible; the last line's key comes from the tutorial's current profile.
     */
    private static void renderTutorial(GuiGraphics graphics, Minecraft minecraft, int width, int height) {
        if (!MechaTutorialClient.visible()) return;
        // Capped at 330 px and kept 9 px from each side on narrow screens; y is height/9 held
        // within 7..34.
        int panelWidth = Math.min(330, width - 18);
        int x = width / 2 - panelWidth / 2;
        int y = Math.max(7, Math.min(34, height / 9));
        drawPanel(graphics, x, y, panelWidth, 44, 0xffe2b84f);
        graphics.m_280614_(minecraft.f_91062_,
                Component.m_237115_("tutorial.iamgiantandproud.simple.title"),
                x + 8, y + 6, 0xfff1d68c, false);
        graphics.m_280614_(minecraft.f_91062_,
                trim(minecraft,
                        Component.m_237115_("tutorial.iamgiantandproud.simple.controls"),
                        panelWidth - 16),
                x + 8, y + 18, 0xffe2e0d4, false);
        graphics.m_280614_(minecraft.f_91062_,
                trim(minecraft, Component.m_237115_(MechaTutorialClient.profileKey()), panelWidth - 16),
                x + 8, y + 30, 0xffc6c1a9, false);
    }

    /**
     * Builds the skill summary for a slot, returning the empty-slot view when no skill is bound
     * there.
     */
    private static SkillView skillView(AbstractMechaEntity mecha, int slot) {
        if (mecha instanceof GenericMobMechaEntity generic) {
            SkillDefinition skill = generic.skillAt(slot);
            if (skill == null) return emptySkill();
            return new SkillView(Component.m_237115_(skill.translationKey()),
                    Component.m_237115_(skill.translationKey() + ".desc"),
                    skill.energyCost(), skill.cooldownTicks(), skill.icon().shape(),
                    slot == 8, skill.requiredParts().stream().toList());
        }
        MechaSkill skill = MechaSkill.bySlot(mecha.getVariant(), slot);
        if (skill == null) return emptySkill();
        return new SkillView(Component.m_237115_(skill.translationKey()),
                Component.m_237115_(skill.descriptionKey()), skill.energyCost(), skill.cooldownTicks(),
                legacyShape(skill), slot == 8, List.of());
    }

    /**
     * Cooldown of 1 rather than 0 keeps every cooldown ratio divisor positive; the "none" shape
     * maps to crosshair cell 0.
     */
    private static SkillView emptySkill() {
        return new SkillView(Component.m_237115_("hud.iamgiantandproud.empty_slot"),
                Component.m_237119_(), 0, 1, "none", false, List.of());
    }

    /**
     * Generic mechas use their primary attack definition and other mechas use slot 0, with the
     * empty-slot label when neither exists.
     */
    private static Component primaryAttackName(AbstractMechaEntity mecha) {
        if (mecha instanceof GenericMobMechaEntity generic) {
            SkillDefinition skill = generic.primaryAttackDefinition();
            return skill == null ? Component.m_237115_("hud.iamgiantandproud.empty_slot")
                    : Component.m_237115_(skill.translationKey());
        }
        MechaSkill skill = MechaSkill.bySlot(mecha.getVariant(), 0);
        return skill == null ? Component.m_237115_("hud.iamgiantandproud.empty_slot")
                : Component.m_237115_(skill.translationKey());
    }

    /**
     * Generic skills are drawn with the frame archetype and accent colour; legacy skills use their
     * own icon renderer. Empty slots draw no icon.
     */
    private static void renderSkillIcon(GuiGraphics graphics, AbstractMechaEntity mecha, int slot,
                                        int x, int y) {
        if (mecha instanceof GenericMobMechaEntity generic) {
            SkillDefinition skill = generic.skillAt(slot);
            if (skill != null) {
                PlatformSkillIconRenderer.render(graphics, skill,
                        generic.definition().frameArchetype(), slot, x, y, accent(mecha));
            }
        } else {
            MechaSkill skill = MechaSkill.bySlot(mecha.getVariant(), slot);
            if (skill != null) {
                SkillIconRenderer.render(graphics, skill, x, y);
            }
        }
    }

    /**
     * Generic mechas track cooldowns through platform slots, and other mechas through the entity's
     * own cooldown array.
     */
    private static int cooldown(AbstractMechaEntity mecha, int slot) {
        return mecha instanceof GenericMobMechaEntity generic
                ? generic.getPlatformCooldown(slot)
                : mecha.getCooldown(slot);
    }

    /**
     * Generic mechas count as active when a non-blank platform skill id runs from this slot;
     * legacy mechas compare the slot's skill with the active skill.
     */
    private static boolean isActiveSelected(AbstractMechaEntity mecha, int selected) {
        if (mecha instanceof GenericMobMechaEntity generic) {
            return !generic.platformSkillId().isBlank()
                    && generic.platformSkillSlot() == selected;
        }
        MechaSkill skill = MechaSkill.bySlot(mecha.getVariant(), selected);
        return skill != null && skill == mecha.getActiveSkill();
    }

    /**
     * Percentage of the active skill elapsed, e.g. tick 30 of duration 60 gives 50, clamped to
     * 0..100.
     */
    private static int activeProgress(AbstractMechaEntity mecha, int selected) {
        int tick = mecha instanceof GenericMobMechaEntity generic
                ? generic.platformSkillTick()
                : mecha.getSkillTick();
        int duration = mecha instanceof GenericMobMechaEntity generic
                && generic.skillAt(selected) != null
                ? generic.skillAt(selected).durationTicks()
                : mecha.getActiveSkill() == null ? 1 : mecha.getActiveSkill().durationTicks();
        return Mth.m_14045_(tick * 100 / Math.max(1, duration), 0, 100);
    }

    private static Component partName(AbstractMechaEntity mecha, MechaPart part) {
        if (mecha instanceof GenericMobMechaEntity generic) {
            return Component.m_237115_(MechaUiData.partLabelKey(generic.definition(), part));
        }
        return Component.m_237115_("part.iamgiantandproud."
                + part.name().toLowerCase(Locale.ROOT));
    }

    /**
     * Names match case-insensitively, e.g. "head" gives HEAD; null or unknown names fall back to
     * TORSO so messages always name some part.
     */
    private static MechaPart parsePart(String detail) {
        try {
            return MechaPart.valueOf((detail == null ? "TORSO" : detail).toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return MechaPart.TORSO;
        }
    }

    /**
     * Ultimate skills always use cell 7. Other shapes are matched by substring in order, so a
     * shape containing both "beam" and "charge" picks cell 1.
     */
    private static int crosshairIndex(String shape, boolean ultimate) {
        if (ultimate) return 7;
        String value = shape == null ? "" : shape.toLowerCase(Locale.ROOT);
        if (value.contains("beam") || value.contains("laser")) return 1;
        if (value.contains("charge") || value.contains("melee")) return 2;
        if (value.contains("summon")) return 3;
        if (value.contains("shield")) return 4;
        if (value.contains("movement") || value.contains("grapple")) return 5;
        if (value.contains("field") || value.contains("area")) return 6;
        return 0;
    }

    /**
     * Guesses a shape from the enum name by keyword, checked in order: shield, charge, field,
     * summon, else projectile. Each result lands on a matching crosshairIndex keyword.
     */
    private static String legacyShape(MechaSkill skill) {
        String name = skill.name().toLowerCase(Locale.ROOT);
        if (name.contains("shield") || name.contains("barrier") || name.contains("bastion")) return "shield";
        if (name.contains("charge") || name.contains("ram") || name.contains("punch")
                || name.contains("hammer")) return "charge";
        if (name.contains("field") || name.contains("storm") || name.contains("bubble")
                || name.contains("aura")) return "field";
        if (name.contains("swarm") || name.contains("drone") || name.contains("golem")) return "summon";
        return "projectile";
    }

    /**
     * Text wider than the limit is cut to width - 8 px and ends with an ellipsis; the floor of 1
     * keeps the cut width positive on tiny panels.
     */
    private static Component trim(Minecraft minecraft, Component text, int width) {
        if (minecraft.f_91062_.m_92852_(text) <= width) return text;
        return Component.m_237113_(minecraft.f_91062_.m_92834_(
                text.getString(), Math.max(1, width - 8)) + "…");
    }

    /**
     * From 200 ticks up, whole seconds rounded up, e.g. 250 gives 13; below that one decimal, e.g.
     * 30 gives 1.5.
     */
    private static String formatSeconds(int ticks) {
        if (ticks >= 200) {
            return Integer.toString((ticks + 19) / 20);
        }
        return String.format(Locale.ROOT, "%.1f", ticks / 20.0F);
    }

    /**
     * Layers a dark frame, an inner fill, an accent top bar, shaded bottom and side edges, and two
     * accent studs; every panel in this HUD uses it.
     */
    private static void drawPanel(GuiGraphics graphics, int x, int y, int width, int height,
                                  int color) {
        graphics.m_280509_(x, y, x + width, y + height, 0xf00b0e0d);
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, 0xe81a201d);
        graphics.m_280509_(x + 2, y + 2, x + width - 2, y + 4, color);
        graphics.m_280509_(x + 2, y + height - 4, x + width - 2, y + height - 2, 0xff42483f);
        graphics.m_280509_(x + 2, y + 4, x + 4, y + height - 4, 0xff77705a);
        graphics.m_280509_(x + width - 4, y + 4, x + width - 2, y + height - 4, 0xff303731);
        graphics.m_280509_(x + 6, y + 6, x + 8, y + 8, color);
        graphics.m_280509_(x + width - 8, y + 6, x + width - 6, y + 8, color);
    }

    /**
     * Eight bars form accent-coloured corner brackets around a 24 px slot, 8 px long on the
     * horizontal edges and 5 px on the vertical edges.
     */
    private static void drawThemeSelection(GuiGraphics graphics, int x, int y, int color) {
        graphics.m_280509_(x + 1, y + 1, x + 9, y + 3, color);
        graphics.m_280509_(x + 15, y + 1, x + 23, y + 3, color);
        graphics.m_280509_(x + 1, y + 21, x + 9, y + 23, color);
        graphics.m_280509_(x + 15, y + 21, x + 23, y + 23, color);
        graphics.m_280509_(x + 1, y + 3, x + 3, y + 8, color);
        graphics.m_280509_(x + 21, y + 3, x + 23, y + 8, color);
        graphics.m_280509_(x + 1, y + 16, x + 3, y + 21, color);
        graphics.m_280509_(x + 21, y + 16, x + 23, y + 21, color);
    }

    /**
     * Draws the whole texture from its top-left corner, so width and height equal the texture size
     * at every call here.
     */
    private static void blit(GuiGraphics graphics, ResourceLocation texture, int x, int y,
                             int width, int height, int textureWidth, int textureHeight) {
        graphics.m_280163_(texture, x, y, 0.0F, 0.0F, width, height, textureWidth, textureHeight);
    }

    /**
     * Generic definitions supply an RGB colour that is made fully opaque; other mechas use a fixed
     * colour per variant.
     */
    private static int accent(AbstractMechaEntity mecha) {
        if (mecha instanceof GenericMobMechaEntity generic) {
            return 0xff000000 | generic.definition().uiColor();
        }
        return switch (mecha.getVariant()) {
            case IRON -> 0xffffd0d0;
            case COW -> 0xfff4dfc1;
            case SHEEP -> 0xffe6e6ff;
            case SNOW -> 0xffcdefff;
            case PLATFORM -> 0xffb8e7ff;
            case CHICKEN -> 0xffffe16b;
            case ZOMBIE -> 0xff7dd16f;
            case VILLAGER -> 0xff8bf36a;
        };
    }

    private MechaHudRenderer() {
    }
}
