/*
 * Draws a cockpit overlay for a piloted mecha from flat colored rectangles and a few items drawn
 * with their own pose transforms. All positions are in GUI coordinates derived from the screen
 * width and height passed in. render is the only entry point: it sends generic mob mechas to a
 * definition-driven layout and every other mecha to a fixed layout chosen by its variant. Each
 * layout draws frame bands first, then items, then overlays that depend on the mecha's energy,
 * core heat or part damage stage, using the shared headDamageBars, damageCracks and renderItem3d
 * helpers. No state is kept between calls; animation comes from f_19797_ plus the partial tick.
 */
package com.jalredex.iamgiant.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.entity.GenericMobMechaEntity;
import com.jalredex.iamgiant.entity.MechaPart;
import com.jalredex.iamgiant.platform.definition.FrameArchetype;
import com.jalredex.iamgiant.platform.definition.MechaDefinition;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 座舱外框渲染器 - 按变体绘制座舱布局。
 * 
 * 所有变体使用 GUI coordinate space。3D 悬浮物品通过 PoseStack 渲染。
 */
public final class CockpitOverlayRenderer {

    /**
     * A variant with no case reaches the empty default branch and draws nothing; partialTick is
     * passed on so the animated layouts move smoothly between ticks.
     */
    public static void render(GuiGraphics graphics,
                               AbstractMechaEntity mecha,
                               int screenWidth, int screenHeight,
                               float partialTick) {
        // The type check runs before the variant switch, so a GenericMobMechaEntity gets the
        // definition-driven layout whatever its variant is.
        if (mecha instanceof GenericMobMechaEntity generic) {
            renderPlatform(graphics, generic, screenWidth, screenHeight, partialTick);
            return;
        }
        switch (mecha.getVariant()) {
            case SNOW     -> renderSnow(graphics, mecha, screenWidth, screenHeight, partialTick);
            case IRON     -> renderIron(graphics, mecha, screenWidth, screenHeight, partialTick);
            case VILLAGER -> renderVillager(graphics, mecha, screenWidth, screenHeight, partialTick);
            case CHICKEN  -> renderChicken(graphics, mecha, screenWidth, screenHeight, partialTick);
            case ZOMBIE   -> renderZombie(graphics, mecha, screenWidth, screenHeight, partialTick);
            case SHEEP    -> renderSheep(graphics, mecha, screenWidth, screenHeight, partialTick);
            case COW      -> renderCow(graphics, mecha, screenWidth, screenHeight, partialTick);
            // A PLATFORM variant that is not a GenericMobMechaEntity reuses the iron layout.
            case PLATFORM -> renderIron(graphics, mecha, screenWidth, screenHeight, partialTick);
            default -> {
            }
        }
    }

    /**
     * Archetype-specific cockpits for generic mob mechas.
     * Colors come from the definition; the frame layout depends on the frame archetype.
     */
    private static void renderPlatform(GuiGraphics g, GenericMobMechaEntity mecha,
                                       int w, int h, float pt) {
        // The three colors are read once and reused by every rectangle below and by the shared
        // damage helpers, so one layout serves every definition.
        MechaDefinition def = mecha.definition();
        MechaDefinition.Cockpit c = def.cockpit();
        int frame = c.frameColor();
        int warning = c.warningColor();
        int ui = def.uiColor();
        // f_19797_ is an integer count; adding the partial tick gives a continuous time, so the
        // sin-based motion does not jump from tick to tick.
        float time = mecha.f_19797_ + pt;
        // sway stays between -5 and 5 and, together with yaw, sets the rotation of the core item.
        float sway = 5.0F * (float) Math.sin(time * 0.11F);
        // yaw is 0 when f_19797_'s owning client field f_91074_ is null, avoiding a null
        // dereference; the 0.018 factor keeps its share of the rotation small.
        float yaw = Minecraft.m_91087_().f_91074_ == null ? 0.0F
                : Minecraft.m_91087_().f_91074_.m_146908_() * 0.018F;

        // Each m_280509_ call takes two corners (x1, y1, x2, y2) and a packed ARGB color. These
        // six calls form the outer frame: a 13-pixel top band, an 18-pixel bottom band, 24-pixel
        // side bands, and 5-pixel UI-colored rails just inside them. The archetype shapes below
        // are positioned against these margins.
        g.m_280509_(0, 0, w, 13, frame);
        g.m_280509_(0, h - 18, w, h, frame);
        g.m_280509_(0, 0, 24, h, frame);
        g.m_280509_(w - 24, 0, w, h, frame);
        g.m_280509_(24, 13, 29, h - 18, ui);
        g.m_280509_(w - 29, 13, w - 24, h - 18, ui);

        FrameArchetype archetype = def.frameArchetype();
        // Archetypes without their own case fall through to the default branch, which draws two
        // side posts and two cross bars.
        switch (archetype) {
            case QUADRUPED_HEAVY -> {
                g.m_280509_(29, h - 78, w - 29, h - 72, frame);
                // Vertical struts are spaced 27 pixels apart; with w = 320, x runs 38, 65, ...,
                // 281, which gives 10 struts.
                for (int x = 38; x < w - 38; x += 27) g.m_280509_(x, 18, x + 4, 69, frame);
                g.m_280509_(34, 25, w - 34, 29, ui);
                g.m_280509_(34, 59, w - 34, 64, ui);
            }
            case SMALL_AVIAN -> {
                // Each of the six bars moves 5 pixels inward and 12 pixels down from the one
                // before. The right-hand column starts 2 pixels lower than the left, so the rows
                // are staggered.
                for (int i = 0; i < 6; i++) {
                    int off = i * 5;
                    g.m_280509_(29 + off, 16 + i * 12, 33 + off, 43 + i * 12, frame);
                    g.m_280509_(w - 33 - off, 18 + i * 12, w - 29 - off, 45 + i * 12, frame);
                }
            }
            case ARTHROPOD -> {
                for (int i = 0; i < 4; i++) {
                    // The four bars on each side step 9 pixels inward, start 13 pixels lower and
                    // end 8 pixels higher per index, so they get shorter toward the centre. At i =
                    // 3 a bar spans y 57 to h - 59.
                    g.m_280509_(25 + i * 9, 18 + i * 13, 30 + i * 9, h - 35 - i * 8, frame);
                    g.m_280509_(w - 30 - i * 9, 18 + i * 13, w - 25 - i * 9, h - 35 - i * 8, frame);
                }
            }
            case AQUATIC -> {
                g.m_280509_(30, 18, w - 30, 23, ui);
                g.m_280509_(30, h - 72, w - 30, h - 67, ui);
                // Five thin ribs step 7 pixels right and 8 pixels down, and all end at h - 73,
                // just above the lower UI bar.
                for (int i = 0; i < 5; i++) g.m_280509_(34 + i * 7, 24 + i * 8, 37 + i * 7, h - 73, frame);
            }
            case HOVERING -> {
                g.m_280509_(32, 19, 38, h - 73, ui);
                g.m_280509_(w - 38, 19, w - 32, h - 73, ui);
                g.m_280509_(38, 27, w - 38, 32, frame);
            }
            case AMORPHOUS -> {
                for (int i = 0; i < 7; i++) {
                    int y = 17 + i * 13;
                    // i % 3 makes inset cycle through 0, 6 and 12, so the seven blocks zigzag. The
                    // right column sits 4 pixels lower than the left.
                    int inset = (i % 3) * 6;
                    g.m_280509_(25 + inset, y, 31 + inset, y + 11, frame);
                    g.m_280509_(w - 31 - inset, y + 4, w - 25 - inset, y + 15, frame);
                }
            }
            case COLOSSAL_BOSS -> {
                // The 10-pixel side pillars and the warning-colored top bar are drawn over the
                // base frame.
                g.m_280509_(24, 15, 34, h - 18, frame);
                g.m_280509_(w - 34, 15, w - 24, h - 18, frame);
                g.m_280509_(34, 20, w - 34, 29, warning);
            }
            default -> {
                g.m_280509_(30, 20, 36, h - 74, frame);
                g.m_280509_(w - 36, 20, w - 30, h - 74, frame);
                g.m_280509_(36, 29, w - 36, 34, ui);
                g.m_280509_(36, h - 82, w - 36, h - 76, ui);
            }
        }

        // The definition names the core item by registry key. A null lookup, or the Items.f_41852_
        // entry, is replaced with Items.f_42451_, so the ItemStack below always gets a non-null
        // item.
        Item coreItem = ForgeRegistries.ITEMS.getValue(c.coreItem());
        if (coreItem == null || coreItem == Items.f_41852_) coreItem = Items.f_42451_;
        // The core item bobs 2.5 pixels up and down around h - 108 and turns by sway plus yaw.
        renderItem3d(g, new ItemStack(coreItem), w / 2 - 10, h - 108
                + 2.5F * (float) Math.sin(time * 0.09F), 2.25F, sway + yaw);
        renderItem3d(g, new ItemStack(Items.f_42351_), 34, h - 58, 1.7F, -12.0F);
        renderItem3d(g, new ItemStack(Items.f_42350_), w - 64, h - 58, 1.7F, 12.0F);

        // The warning bar appears only below 20% of max energy, for example below 200 out of 1000.
        // It blinks because f_19797_ / 5 & 1 is 0 for five ticks and then 1 for the next five.
        if (mecha.getEnergy() < mecha.getMaxEnergy() * 0.2F
                && (mecha.f_19797_ / 5 & 1) == 0) {
            g.m_280509_(37, h - 27, w - 37, h - 21, warning);
        }
        // Cracks appear from torso stage 1 onward; the head bars need head stage 2 or higher.
        if (mecha.getPartDamageStage(MechaPart.TORSO) >= 1) damageCracks(g, w, h, warning);
        if (mecha.getPartDamageStage(MechaPart.HEAD) >= 2) {
            headDamageBars(g, w, h, warning, 50);
        }
    }

    private static void renderSnow(GuiGraphics g, AbstractMechaEntity mecha,
                                    int w, int h, float pt) {
        // The side bands here are 20 pixels wide and use alpha 0xC0, lower than the 0xD0 of the
        // top and bottom bands.
        int frost = 0x7AAFE9F4;
        g.m_280509_(0, 0, w, 11, 0xD0081118);
        g.m_280509_(0, h - 15, w, h, 0xD0081118);
        g.m_280509_(0, 0, 20, h, 0xC0081118);
        g.m_280509_(w - 20, 0, w, h, 0xC0081118);
        g.m_280509_(20, 11, 24, h - 15, frost);
        g.m_280509_(w - 24, 11, w - 20, h - 15, frost);

        for (int i = 0; i < 5; i++) {
            // Each of the five rods per side sits 4 pixels further in and 11 pixels lower than the
            // one before, forming a diagonal that ends at y 116.
            g.m_280509_(24 + i * 4, 11 + i * 11, 28 + i * 4, 72 + i * 11, 0xA0E38B2C);
            g.m_280509_(w - 28 - i * 4, 11 + i * 11, w - 24 - i * 4, 72 + i * 11, 0xA0E38B2C);
        }

        renderItem3d(g, new ItemStack(Items.f_42047_), w / 2 - 22, h - 102, 2.8F, 35.0F);
        renderItem3d(g, new ItemStack(Items.f_41981_), 27, h - 54, 2.4F, -18.0F);
        renderItem3d(g, new ItemStack(Items.f_41981_), w - 66, h - 54, 2.4F, 18.0F);
        renderItem3d(g, new ItemStack(Items.f_41845_), 45, h - 116, 1.8F, -28.0F);
        renderItem3d(g, new ItemStack(Items.f_41845_), w - 74, h - 116, 1.8F, 28.0F);

        // Of the three stacked centre items, only the top one turns with yaw. Here yaw is scaled
        // by 0.04, a larger factor than the platform layout uses.
        float yaw = Minecraft.m_91087_().f_91074_ == null ? 0.0F
                : Minecraft.m_91087_().f_91074_.m_146908_() * 0.04F;
        renderItem3d(g, new ItemStack(Items.f_42452_), w / 2 - 10, h - 83, 1.7F, 0.0F);
        renderItem3d(g, new ItemStack(Items.f_42452_), w / 2 - 9, h - 106, 1.45F, 0.0F);
        renderItem3d(g, new ItemStack(Items.f_42047_), w / 2 - 7, h - 126, 1.25F, yaw);

        // For head damage this layout draws its own two thin bars instead of calling
        // headDamageBars, so no side bars appear.
        if (mecha.getPartDamageStage(MechaPart.TORSO) >= 1) damageCracks(g, w, h, 0xA0D8F5FF);
        if (mecha.getPartDamageStage(MechaPart.HEAD) >= 2) {
            g.m_280509_(w / 2 - 45, h / 2 - 2, w / 2 - 8, h / 2 + 1, 0xB0A8DDEA);
            g.m_280509_(w / 2 + 8, h / 2 - 2, w / 2 + 45, h / 2 + 1, 0xB0A8DDEA);
        }
    }

    private static void renderIron(GuiGraphics g, AbstractMechaEntity mecha,
                                    int w, int h, float pt) {
        int metal = 0xA0AEB8BE;
        g.m_280509_(0, 0, w, 13, 0xE0090C0D);
        g.m_280509_(0, h - 18, w, h, 0xE0090C0D);
        g.m_280509_(0, 0, 28, h, 0xD00B0F10);
        g.m_280509_(w - 28, 0, w, h, 0xD00B0F10);
        // The 6-pixel metal rails sit just inside the 28-pixel side bands.
        g.m_280509_(28, 13, 34, h - 18, metal);
        g.m_280509_(w - 34, 13, w - 28, h - 18, metal);

        g.m_280509_(34, 17, 39, h - 72, 0xB0606A6E);
        g.m_280509_(w - 39, 17, w - 34, h - 72, 0xB0606A6E);
        // The red accent bars mirror each other around the centre: the upper pair spans 39 to 88
        // and w - 88 to w - 39, the lower pair 39 to 112 and its mirror.
        g.m_280509_(39, 32, 88, 36, 0xA0C43B2C);
        g.m_280509_(w - 88, 32, w - 39, 36, 0xA0C43B2C);
        g.m_280509_(39, h - 78, 112, h - 73, 0xA0C43B2C);
        g.m_280509_(w - 112, h - 78, w - 39, h - 73, 0xA0C43B2C);

        renderItem3d(g, new ItemStack(Items.f_41913_), 28, h - 62, 2.7F, -12.0F);
        renderItem3d(g, new ItemStack(Items.f_41913_), w - 72, h - 62, 2.7F, 12.0F);
        renderItem3d(g, new ItemStack(Items.f_41869_), 42, h - 125, 2.0F, -18.0F);
        renderItem3d(g, new ItemStack(Items.f_41869_), w - 73, h - 125, 2.0F, 18.0F);

        // The five centre items are unrotated and layered at decreasing scales, so this core does
        // not move.
        renderItem3d(g, new ItemStack(Items.f_42770_), w / 2 - 24, h - 108, 3.0F, 0.0F);
        renderItem3d(g, new ItemStack(Items.f_41940_), w / 2 - 6, h - 123, 1.5F, 0.0F);
        renderItem3d(g, new ItemStack(Items.f_41913_), w / 2 - 10, h - 76, 1.75F, 0.0F);
        renderItem3d(g, new ItemStack(Items.f_42416_), w / 2 - 6, h - 97, 1.35F, 0.0F);
        renderItem3d(g, new ItemStack(Items.f_41940_), w / 2 + 7, h - 91, 0.85F, 0.0F);

        // The heat bar appears above 700. Its alpha starts at 64 and rises by 1 for every 2 heat,
        // capped at 192: heat 800 gives 64 + 50 = 114, and any heat of 956 or more gives 192.
        if (mecha.getCoreHeat() > 700) {
            int alpha = Math.min(192, 64 + (mecha.getCoreHeat() - 700) / 2);
            // Shifting alpha into the top byte and OR-ing in the RGB keeps the color fixed while
            // only the opacity follows heat.
            g.m_280509_(34, h - 25, w - 34, h - 19, (alpha << 24) | 0x00FF3A18);
        }
        if (mecha.getPartDamageStage(MechaPart.TORSO) >= 1) damageCracks(g, w, h, 0xB0FF6A3A);
        if (mecha.getPartDamageStage(MechaPart.HEAD) >= 2) {
            g.m_280509_(w / 2 - 52, h / 2 - 2, w / 2 - 12, h / 2 + 2, 0xB0FF342A);
            g.m_280509_(w / 2 + 12, h / 2 - 2, w / 2 + 52, h / 2 + 2, 0xB0FF342A);
        }
    }

    private static void renderVillager(GuiGraphics g, AbstractMechaEntity mecha,
                                        int w, int h, float pt) {
        // intake grows by 4.2 per tick with no wrap and is used as a rotation, so the items that
        // use it spin continuously; the small item spins the other way via -intake.
        float time = mecha.f_19797_ + pt;
        float intake = time * 4.2F;

        // Wood frame, golden trim, and emerald accents.
        int darkWood = 0xE019120C;
        int gold = 0xB0D49A24;
        int emerald = 0xA02BCB69;
        g.m_280509_(0, 0, w, 14, darkWood);
        g.m_280509_(0, h - 19, w, h, darkWood);
        g.m_280509_(0, 0, 32, h, 0xD01B130D);
        g.m_280509_(w - 32, 0, w, h, 0xD01B130D);
        g.m_280509_(32, 14, 38, h - 19, gold);
        g.m_280509_(w - 38, 14, w - 32, h - 19, gold);
        g.m_280509_(38, 31, w - 38, 36, 0xB0785220);
        g.m_280509_(38, h - 81, w - 38, h - 75, 0xB0785220);
        g.m_280509_(46, 40, 51, h - 89, emerald);
        g.m_280509_(w - 51, 40, w - 46, h - 89, emerald);

        // Blinking ticker strip along the top edge.
        for (int i = 0; i < 6; i++) {
            // Spacing is one sixth of the width between the 52-pixel margins, but never less than
            // 12. With w = 320, x runs 52, 88, ..., 232, and Math.min stops any light from going
            // past w - 52.
            int x = 52 + i * Math.max(12, (w - 104) / 6);
            // Adding f_19797_ / 5 to i swaps the two colors every five ticks, and neighbouring
            // lights always have different colors.
            g.m_280509_(x, 19, Math.min(w - 52, x + 8), 22,
                    ((i + mecha.f_19797_ / 5) & 1) == 0 ? 0xD0F6C342 : 0xD038D978);
        }

        renderItem3d(g, new ItemStack(Items.f_42774_), 38, h - 100, 2.0F, -16.0F);
        renderItem3d(g, new ItemStack(Items.f_42774_), w - 70, h - 100, 2.0F, 16.0F);
        renderItem3d(g, new ItemStack(Items.f_42110_), 47, h - 57, 1.7F, -8.0F);
        renderItem3d(g, new ItemStack(Items.f_42110_), w - 75, h - 57, 1.7F, 8.0F);

        renderItem3d(g, new ItemStack(Items.f_42616_), w / 2 - 8,
                h - 104 + 3.0F * (float) Math.sin(time * 0.1F), 2.2F, intake);
        renderItem3d(g, new ItemStack(Items.f_41938_), w / 2 - 10, h - 74, 1.45F, 0.0F);
        renderItem3d(g, new ItemStack(Items.f_42452_), w / 2 - 8, h - 92, 1.2F, 0.0F);
        renderItem3d(g, new ItemStack(Items.f_42616_), w / 2 + 7, h - 83, 0.72F, -intake);

        // Below 22% energy, on the same five-tick blink, an extra item and a red bar are drawn
        // together.
        if (mecha.getEnergy() < mecha.getMaxEnergy() * 0.22F && (mecha.f_19797_ / 5 & 1) == 0) {
            renderItem3d(g, new ItemStack(Items.f_42153_), w / 2 - 13, h - 129, 1.8F, intake);
            g.m_280509_(40, h - 26, w - 40, h - 20, 0xB0FF3A24);
        }
        if (mecha.getPartDamageStage(MechaPart.TORSO) >= 1) damageCracks(g, w, h, 0xB0F4B942);
        if (mecha.getPartDamageStage(MechaPart.HEAD) >= 2) headDamageBars(g, w, h, 0xB0E0A52C, 48);
    }

    private static void renderChicken(GuiGraphics g, AbstractMechaEntity mecha,
                                       int w, int h, float pt) {
        float time = mecha.f_19797_ + pt;
        // The raw yaw is kept here; it is scaled by 0.025 inside hatchSway.
        float yaw = Minecraft.m_91087_().f_91074_ == null ? 0.0F
                : Minecraft.m_91087_().f_91074_.m_146908_();
        // hatchSway swings up to 7 either way and drives both the bobbing core item and the small
        // item under it.
        float hatchSway = 7.0F * (float) Math.sin(time * 0.16F) + yaw * 0.025F;

        g.m_280509_(0, 0, w, 12, 0xE02B2618);
        g.m_280509_(0, h - 17, w, h, 0xE02B2618);
        g.m_280509_(0, 0, 23, h, 0xD0F3E8C2);
        g.m_280509_(w - 23, 0, w, h, 0xD0F3E8C2);
        g.m_280509_(23, 12, 27, h - 17, 0xA0FFD969);
        g.m_280509_(w - 27, 12, w - 23, h - 17, 0xA0FFD969);

        // Staggered feather blades along both side rails.
        for (int i = 0; i < 6; i++) {
            int y = 18 + i * 13;
            int offset = i * 5;
            g.m_280509_(27 + offset, y, 31 + offset, y + 23, 0xB0FFF4CF);
            // (i & 1) * 4 lowers the odd right-hand blades by 4 pixels, and right blades end at y
            // + 26 instead of y + 23, so the two sides are not mirror images.
            g.m_280509_(w - 31 - offset, y + (i & 1) * 4, w - 27 - offset, y + 26, 0xB0FFF4CF);
        }
        // The two lower bars differ in height by 4 pixels and in length, 57 against 61 pixels.
        g.m_280509_(35, h - 75, 92, h - 70, 0xA0D9B442);
        g.m_280509_(w - 96, h - 79, w - 35, h - 74, 0xA0D9B442);

        renderItem3d(g, new ItemStack(Items.f_42402_), 34, h - 103, 2.2F, -32.0F);
        renderItem3d(g, new ItemStack(Items.f_42402_), w - 62, h - 103, 2.2F, 32.0F);
        renderItem3d(g, new ItemStack(Items.f_41870_), 28, h - 56, 2.1F, -12.0F);
        renderItem3d(g, new ItemStack(Items.f_41870_), w - 65, h - 56, 2.1F, 12.0F);

        // Bobbing core item at the centre.
        renderItem3d(g, new ItemStack(Items.f_42521_), w / 2 - 8,
                h - 111 + 2.0F * (float) Math.sin(time * 0.13F), 2.35F, hatchSway);
        renderItem3d(g, new ItemStack(Items.f_42582_), w / 2 - 33, h - 73, 1.4F, -18.0F);
        renderItem3d(g, new ItemStack(Items.f_42582_), w / 2 + 18, h - 73, 1.4F, 18.0F);
        renderItem3d(g, new ItemStack(Items.f_42452_), w / 2 - 8, h - 77, 1.25F, 0.0F);
        renderItem3d(g, new ItemStack(Items.f_42497_), w / 2 - 5, h - 91, 0.8F, hatchSway);

        if (mecha.getPartDamageStage(MechaPart.TORSO) >= 1) damageCracks(g, w, h, 0xB0FFF0B3);
        if (mecha.getPartDamageStage(MechaPart.HEAD) >= 2) headDamageBars(g, w, h, 0xB0E6C14E, 43);
    }

    private static void renderZombie(GuiGraphics g, AbstractMechaEntity mecha,
                                      int w, int h, float pt) {
        float time = mecha.f_19797_ + pt;
        // shamble moves the two head items in opposite vertical directions, the second at 0.4
        // strength. scan oscillates faster and rotates them in opposite directions.
        float shamble = (float) Math.sin(time * 0.11F) * 4.0F;
        float scan = (float) Math.sin(time * 0.37F) * 5.0F;

        g.m_280509_(0, 0, w, 15, 0xE0070C08);
        g.m_280509_(0, h - 20, w, h, 0xE0070C08);
        g.m_280509_(0, 0, 29, h, 0xD00A120C);
        g.m_280509_(w - 29, 0, w, h, 0xD00A120C);

        // Uneven, asymmetric armour panels on both sides.
        g.m_280509_(29, 15, 35, h / 3, 0xA03D6B3C);
        // The left panels split at h / 3 and the right ones at h / 2, so the asymmetry grows with
        // screen height.
        g.m_280509_(30, h / 3 + 11, 39, h - 62, 0xA02A4D2C);
        g.m_280509_(w - 36, 15, w - 29, h / 2 - 17, 0xA03D6B3C);
        g.m_280509_(w - 41, h / 2 + 3, w - 29, h - 20, 0xA02A4D2C);
        g.m_280509_(35, 29, 83, 34, 0x90345B36);
        g.m_280509_(w - 91, 42, w - 36, 47, 0x90345B36);

        g.m_280509_(48, h - 76, 109, h - 70, 0x90664338);
        g.m_280509_(w - 98, h - 91, w - 39, h - 85, 0x90664338);

        renderItem3d(g, new ItemStack(Items.f_42583_), w / 2 - 17, h - 108 + shamble, 2.25F, scan);
        renderItem3d(g, new ItemStack(Items.f_42518_), w / 2 + 2, h - 100 - shamble * 0.4F, 1.9F, -scan);
        renderItem3d(g, new ItemStack(Items.f_151016_), 26, h - 62, 2.5F, -15.0F);
        renderItem3d(g, new ItemStack(Items.f_151021_), w - 71, h - 67, 2.4F, 17.0F);

        renderItem3d(g, new ItemStack(Items.f_42452_), w / 2 - 9, h - 71, 1.35F, scan * 0.4F);
        renderItem3d(g, new ItemStack(Items.f_42681_), w / 2 - 10, h - 88, 1.2F, -scan * 0.5F);

        // OR-ing 0x18000000 into alpha 0x80 gives 0x98, so the bottom bar turns more opaque in
        // every other seven-tick window.
        int flicker = (mecha.f_19797_ / 7 & 1) == 0 ? 0x18000000 : 0x00000000;
        g.m_280509_(41, h - 31, w - 41, h - 25, 0x80427038 | flicker);

        if (mecha.getPartDamageStage(MechaPart.TORSO) >= 1) damageCracks(g, w, h, 0xB0527C43);
        if (mecha.getPartDamageStage(MechaPart.HEAD) >= 2) headDamageBars(g, w, h, 0xB03E6E3A, 54);
    }

    private static void renderSheep(GuiGraphics g, AbstractMechaEntity mecha,
                                     int w, int h, float pt) {
        float time = mecha.f_19797_ + pt;
        // spool grows by 3.5 per tick as a spin angle. The top small item turns the opposite way,
        // and another turns at 0.3 of the speed.
        float spool = time * 3.5F;

        g.m_280509_(0, 0, w, 13, 0xE016171A);
        g.m_280509_(0, h - 18, w, h, 0xE016171A);
        g.m_280509_(0, 0, 25, h, 0xD0D9D9DE);
        g.m_280509_(w - 25, 0, w, h, 0xD0D9D9DE);
        g.m_280509_(25, 13, 29, h - 18, 0xA070747D);
        g.m_280509_(w - 29, 13, w - 25, h - 18, 0xA070747D);

        // Thin grid over the upper part of the view.
        for (int x = 38; x < w - 38; x += 18) {
            g.m_280509_(x, 18, x + 2, 71, 0x607F8794);
        }
        for (int y = 22; y < 72; y += 12) {
            g.m_280509_(36, y, w - 36, y + 2, 0x607F8794);
        }
        g.m_280509_(34, h - 83, w - 34, h - 78, 0x9070767E);
        // The studs repeat every 24 pixels and sit one pixel inside the top and bottom edges of
        // the bar drawn just above.
        for (int x = 44; x < w - 44; x += 24) {
            g.m_280509_(x, h - 82, x + 5, h - 79, 0xA0C837B4);
        }

        renderItem3d(g, new ItemStack(Items.f_41877_), 29, h - 59, 2.4F, -12.0F);
        renderItem3d(g, new ItemStack(Items.f_41877_), w - 68, h - 59, 2.4F, 12.0F);
        renderItem3d(g, new ItemStack(Items.f_41870_), w / 2 - 12,
                h - 105 + 2.0F * (float) Math.sin(time * 0.09F), 2.3F, spool);

        // Three nested rings frame the core item.
        for (int ring = 0; ring < 3; ring++) {
            // The radii are 22, 27 and 32. With each step the top bar rises 4 pixels and the side
            // posts start 5 pixels and end 2 pixels lower, so the outer rings are wider but not
            // concentric.
            int r = 22 + ring * 5;
            g.m_280509_(w / 2 - r, h - 102 - ring * 4, w / 2 + r, h - 100 - ring * 4, 0x808E98A8);
            g.m_280509_(w / 2 - r, h - 113 + ring * 5, w / 2 - r + 2, h - 86 + ring * 2, 0x808E98A8);
            g.m_280509_(w / 2 + r - 2, h - 113 + ring * 5, w / 2 + r, h - 86 + ring * 2, 0x808E98A8);
        }

        renderItem3d(g, new ItemStack(Items.f_42401_), w / 2 - 5, h - 119, 1.25F, -spool);
        renderItem3d(g, new ItemStack(Items.f_42452_), w / 2 - 8, h - 71, 1.35F, 0.0F);
        renderItem3d(g, new ItemStack(Items.f_41870_), w / 2 - 6, h - 85, 1.05F, spool * 0.3F);

        if (mecha.getPartDamageStage(MechaPart.TORSO) >= 1) damageCracks(g, w, h, 0xB0DADAE6);
        if (mecha.getPartDamageStage(MechaPart.HEAD) >= 2) headDamageBars(g, w, h, 0xB0888E9A, 50);
    }

    private static void renderCow(GuiGraphics g, AbstractMechaEntity mecha,
                                   int w, int h, float pt) {
        float time = mecha.f_19797_ + pt;
        float yaw = Minecraft.m_91087_().f_91074_ == null ? 0.0F
                : Minecraft.m_91087_().f_91074_.m_146908_();
        // bovineDrift combines a sin term of up to 6 with 0.018 of the yaw. It rotates the core
        // item, and with a 24 offset it also rotates the small item beside it.
        float bovineDrift = (float) Math.sin(time * 0.12F) * 6.0F + yaw * 0.018F;

        g.m_280509_(0, 0, w, 14, 0xE018100B);
        g.m_280509_(0, h - 19, w, h, 0xE018100B);
        g.m_280509_(0, 0, 27, h, 0xD0492E1F);
        g.m_280509_(w - 27, 0, w, h, 0xD0492E1F);

        // Light patches on the side frames.
        g.m_280509_(3, 31, 20, 83, 0xC0EDE7D6);
        g.m_280509_(7, h - 97, 25, h - 48, 0xC0EDE7D6);
        g.m_280509_(w - 23, 21, w - 6, 59, 0xC0EDE7D6);
        g.m_280509_(w - 27, h - 118, w - 11, h - 71, 0xC0EDE7D6);

        g.m_280509_(27, 14, 32, h - 19, 0xA08C633E);
        g.m_280509_(w - 32, 14, w - 27, h - 19, 0xA08C633E);
        // Struts repeat every 25 pixels between x 43 and w - 43 and cross the bars at y 24 and 58.
        for (int x = 43; x < w - 43; x += 25) g.m_280509_(x, 17, x + 4, 68, 0xA0845B34);
        g.m_280509_(37, 24, w - 37, 28, 0xA0845B34);
        g.m_280509_(37, 58, w - 37, 63, 0xA0845B34);
        g.m_280509_(37, h - 81, w - 37, h - 76, 0xA0845B34);

        renderItem3d(g, new ItemStack(Items.f_42038_), 30, h - 72, 2.3F, -13.0F);
        renderItem3d(g, new ItemStack(Items.f_42038_), w - 68, h - 72, 2.3F, 13.0F);
        renderItem3d(g, new ItemStack(Items.f_42455_), w / 2 - 12,
                h - 109 + 2.0F * (float) Math.sin(time * 0.1F), 2.35F, bovineDrift);
        // This item rocks up to 12 either way at its own faster rate.
        renderItem3d(g, new ItemStack(Items.f_42777_), w / 2 - 8, h - 77, 1.55F,
                12.0F * (float) Math.sin(time * 0.23F));
        renderItem3d(g, new ItemStack(Items.f_41935_), 31, h - 52, 2.1F, -8.0F);
        renderItem3d(g, new ItemStack(Items.f_41870_), w - 67, h - 54, 2.1F, 9.0F);
        renderItem3d(g, new ItemStack(Items.f_42452_), w / 2 - 9, h - 70, 1.3F, 0.0F);
        renderItem3d(g, new ItemStack(Items.f_42454_), w / 2 + 15, h - 74, 1.05F, 24.0F + bovineDrift);

        if (mecha.getPartDamageStage(MechaPart.TORSO) >= 1) damageCracks(g, w, h, 0xB0D7C2A1);
        if (mecha.getPartDamageStage(MechaPart.HEAD) >= 2) headDamageBars(g, w, h, 0xB08C653F, 50);
    }

    // --- Utilities ---

    private static void headDamageBars(GuiGraphics g, int w, int h, int color, int extent) {
        // The two bars leave a 22-pixel gap at the screen centre and reach extent pixels outward;
        // with w = 320 and extent 50 they cover x 110 to 149 and 171 to 210.
        g.m_280509_(w / 2 - extent, h / 2 - 3, w / 2 - 11, h / 2 + 2, color);
        g.m_280509_(w / 2 + 11, h / 2 - 3, w / 2 + extent, h / 2 + 2, color);
        // Side bars at mid height, drawn slightly more transparent.
        g.m_280509_(18, h / 2 - 20, 23, h / 2 + 19, color & 0xDFFFFFFF);
        // The mask 0xDFFFFFFF clears bit 0x20 of the alpha byte: 0xB0 becomes 0x90, while an alpha
        // without that bit set, such as 0x90, is left unchanged.
        g.m_280509_(w - 23, h / 2 - 20, w - 18, h / 2 + 19, color & 0xDFFFFFFF);
    }

    /**
     * Draws two L-shaped cracks in the caller's color. On the left, a segment hangs down from a
     * bar at one third of the height; on the right, a segment rises from a bar at half height.
     */
    private static void damageCracks(GuiGraphics g, int w, int h, int color) {
        g.m_280509_(20, h / 3, 58, h / 3 + 2, color);
        g.m_280509_(56, h / 3, 59, h / 3 + 30, color);
        g.m_280509_(w - 78, h / 2, w - 22, h / 2 + 2, color);
        g.m_280509_(w - 80, h / 2 - 22, w - 77, h / 2 + 2, color);
    }

    private static void renderItem3d(GuiGraphics graphics, ItemStack item, float x, float y,
                                     float scale, float rotation) {
        // Push and pop wrap the transforms, so the translation, rotation and scale affect only
        // this item and the shared pose is restored for later draws.
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        // x and y are floats, so bobbing offsets are not rounded to whole pixels; the item is
        // placed at a depth of 350.
        pose.m_252880_(x, y, 350.0F);
        pose.m_252781_(Axis.f_252403_.m_252977_(rotation));
        // The scale comes after the rotation and the item is drawn at the origin, so it scales and
        // turns about its own corner at (x, y).
        pose.m_85841_(scale, scale, scale);
        graphics.m_280480_(item, 0, 0);
        pose.m_85849_();
    }

    /**
     * The class has only static methods, so its constructor is private.
     */
    private CockpitOverlayRenderer() {}
}
