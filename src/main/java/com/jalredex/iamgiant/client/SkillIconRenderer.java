/*
 * Draws a small composite icon for a mecha skill by layering scaled, tilted item sprites around a
 * center point. render gives many skills a hand-placed layout, and every other skill goes to
 * renderFallback, which pairs an item picked by the skill's variant with one picked by actionItem.
 * snowRing spaces copies of an item evenly on an ellipse. Every sprite is drawn through part,
 * which wraps its own transform in a pose push and pop.
 */
package com.jalredex.iamgiant.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.jalredex.iamgiant.entity.MechaSkill;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class SkillIconRenderer {
    /**
     * (x, y) is the icon's center, and each part sits a few GUI pixels off it, scaled below 1 so
     * several items fit in one slot.
     */
    public static void render(GuiGraphics graphics, MechaSkill skill, int x, int y) {
        switch (skill) {
            case SNOW_BEAM_SABER -> {
                part(graphics, Items.f_42398_, x - 3, y + 3, 0.70F, -40.0F);
                part(graphics, Items.f_42001_, x + 2, y - 2, 0.82F, -40.0F);
            }
            case PUMPKIN_CANNON -> {
                part(graphics, Items.f_42047_, x - 2, y, 0.72F, 0.0F);
                part(graphics, Items.f_42452_, x + 4, y - 1, 0.55F, 0.0F);
                part(graphics, Items.f_42398_, x + 2, y + 4, 0.55F, -25.0F);
            }
            case CONCENTRATED_SNOW_BOMB -> snowRing(graphics, x, y, Items.f_42363_, Items.f_42452_, 6);
            case SNOW_GODS_ROAR -> snowRing(graphics, x, y, Items.f_41981_, Items.f_42452_, 8);
            case PAULDRON_MISSILES -> {
                // Six items at 60 degree steps on an ellipse 5 px wide and 4 px tall; the int
                // casts truncate toward zero, so index 1 lands at cos 60°·5 = 2.5 → 2 and sin
                // 60°·4 = 3.46 → 3, unlike snowRing, which rounds.
                for (int index = 0; index < 6; index++) {
                    double angle = index * Math.PI / 3.0;
                    part(graphics, Items.f_42452_, x + (int) (Math.cos(angle) * 5.0), y + (int) (Math.sin(angle) * 4.0), 0.34F, 0.0F);
                }
                // The center item is drawn after the ring.
                part(graphics, Items.f_41981_, x, y, 0.48F, 0.0F);
            }
            case COOLING_MIST -> {
                part(graphics, Items.f_151055_, x - 1, y, 0.72F, 0.0F);
                part(graphics, Items.f_42452_, x + 4, y + 3, 0.38F, 0.0F);
            }
            case FROST_BARRIER -> {
                part(graphics, Items.f_41980_, x - 4, y, 0.55F, 0.0F);
                part(graphics, Items.f_42201_, x, y - 2, 0.65F, 0.0F);
                part(graphics, Items.f_42363_, x + 4, y, 0.55F, 0.0F);
            }
            case BLIZZARD_CHARGE -> {
                part(graphics, Items.f_42363_, x - 2, y, 0.78F, 0.0F);
                part(graphics, Items.f_42402_, x + 4, y, 0.52F, -35.0F);
            }
            case ETERNAL_SNOWFIELD -> snowRing(graphics, x, y, Items.f_42363_, Items.f_42686_, 8);
            case IRON_FIST_COMBO -> {
                part(graphics, Items.f_41913_, x - 4, y, 0.62F, -15.0F);
                part(graphics, Items.f_41913_, x + 4, y, 0.62F, 15.0F);
            }
            case ANVIL_SMASH -> {
                part(graphics, Items.f_42146_, x, y, 0.82F, 0.0F);
                part(graphics, Items.f_41913_, x + 4, y + 4, 0.32F, 0.0F);
            }
            case STEEL_STORM -> {
                // Five items 3 px apart from index -2 to 2, each dropped by |index| px into a V
                // and tilted index·12 degrees, so the ends sit at x±6, y+2 with ±24 degrees.
                for (int index = -2; index <= 2; index++) {
                    part(graphics, Items.f_42749_, x + index * 3, y + Math.abs(index), 0.35F, index * 12);
                }
                part(graphics, Items.f_42416_, x, y + 3, 0.52F, 0.0F);
            }
            case PETAL_SHIELD -> {
                for (int index = 0; index < 4; index++) {
                    // Four items at 90 degree steps land at (x+5, y), (x, y+4), (x-5, y) and (x,
                    // y-4), because the tiny cosine and sine remainders truncate to 0, and each
                    // turns another 90 degrees.
                    double angle = index * Math.PI / 2.0;
                    part(graphics, Items.f_41940_, x + (int) (Math.cos(angle) * 5.0), y + (int) (Math.sin(angle) * 4.0), 0.40F, index * 90);
                }
                part(graphics, Items.f_41913_, x, y, 0.48F, 0.0F);
            }
            case GRAVITY_THROW -> {
                part(graphics, Items.f_42026_, x - 2, y, 0.58F, -25.0F);
                part(graphics, Items.f_41913_, x + 3, y - 2, 0.58F, 25.0F);
            }
            case FURNACE_OVERDRIVE -> {
                part(graphics, Items.f_42770_, x - 2, y, 0.68F, 0.0F);
                part(graphics, Items.f_42153_, x + 4, y + 2, 0.48F, 0.0F);
            }
            case ROSE_REACTOR_PULSE -> {
                part(graphics, Items.f_41940_, x, y - 2, 0.75F, 0.0F);
                part(graphics, Items.f_42436_, x + 4, y + 3, 0.38F, 0.0F);
            }
            case THRUSTER_RAM -> {
                part(graphics, Items.f_41869_, x - 2, y, 0.68F, 0.0F);
                part(graphics, Items.f_42688_, x + 4, y + 1, 0.55F, -20.0F);
            }
            case STEEL_JUDGEMENT -> {
                // Five items at 72 degree steps, e.g. index 1 at cos 72°·5 = 1.55 → 1 and sin
                // 72°·4 = 3.80 → 3; the tilt steps 20 degrees, not with the angle.
                for (int index = 0; index < 5; index++) {
                    double angle = index * Math.PI * 2.0 / 5.0;
                    part(graphics, Items.f_42146_, x + (int) (Math.cos(angle) * 5.0), y + (int) (Math.sin(angle) * 4.0), 0.30F, index * 20);
                }
                part(graphics, Items.f_41913_, x, y, 0.52F, 0.0F);
            }
            // Any skill not listed above draws the generic two-item layout.
            default -> renderFallback(graphics, skill, x, y);
        }
    }

    /**
     * The variant switch has no default, so it compiles only while these cases cover every variant
     * constant, and a new variant needs a case here.
     */
    private static void renderFallback(GuiGraphics graphics, MechaSkill skill, int x, int y) {
        Item primary = switch (skill.variant()) {
            case SNOW -> Items.f_42452_;
            case IRON, PLATFORM -> Items.f_42416_;
            case ZOMBIE -> Items.f_42583_;
            case CHICKEN -> Items.f_42521_;
            case VILLAGER -> Items.f_42616_;
            case SHEEP -> Items.f_41870_;
            case COW -> Items.f_42455_;
        };
        Item action = actionItem(skill);
        // The variant item goes large toward the lower left and the action item small toward the
        // upper right, tilted opposite ways.
        part(graphics, primary, x - 2, y + 1, 0.66F, -8.0F);
        part(graphics, action, x + 5, y - 4, 0.42F, 16.0F);
        // Skills in slot 8 get a third, smaller item in the upper-left corner.
        if (skill.slot() == 8) {
            part(graphics, Items.f_42686_, x - 5, y - 5, 0.30F, 0.0F);
        }
    }

    /**
     * Only skills that reach renderFallback matter here; several share an item, e.g. HORN_CHARGE
     * and MOO_SONIC, and any skill not named gets the default item.
     */
    private static Item actionItem(MechaSkill skill) {
        return switch (skill) {
            case EMERALD_BURST -> Items.f_42616_;
            case PRICE_HIKE_PUNCH -> Items.f_42417_;
            case BLACK_MARKET_SALE -> Items.f_42009_;
            case MINI_GOLEM_RUSH -> Items.f_41913_;
            case INFLATION_FIELD -> Items.f_42516_;
            case TAX_EVASION_BOOST -> Items.f_42648_;
            case INSTALLMENT_MISSILE -> Items.f_42688_;
            case MONOPOLY_SHIELD -> Items.f_42740_;
            case ECONOMIC_BUBBLE -> Items.f_42110_;
            case EGG_BURST -> Items.f_42521_;
            case YOLK_SPRAY -> Items.f_42539_;
            case CHICK_BOMBER -> Items.f_42552_;
            case BEAK_DRILL -> Items.f_151087_;
            case SHELL_BARRIER -> Items.f_42354_;
            case FEATHER_STORM -> Items.f_42402_;
            case LOW_ALTITUDE_BOMBING -> Items.f_41996_;
            case HEN_SWARM -> Items.f_42404_;
            case FAMILY_BUCKET_JUDGEMENT -> Items.f_42582_;
            case ROTTEN_THROW -> Items.f_42583_;
            case STENCH_BREATH -> Items.f_42675_;
            case SHOVEL_QUAKE -> Items.f_42384_;
            case ZOMBIE_SWARM -> Items.f_42608_;
            case BURROW_AMBUSH -> Items.f_42329_;
            case UNDEAD_FRENZY -> Items.f_42592_;
            case DECAY_AURA -> Items.f_41951_;
            case DETACHED_FIST -> Items.f_42681_;
            case ZOMBIE_APOCALYPSE -> Items.f_42747_;
            case WOOL_SCATTER -> Items.f_41870_;
            case LIQUID_WOOL_JET -> Items.f_42535_;
            case HORN_CHARGE -> Items.f_220219_;
            case YARN_MISSILE -> Items.f_42401_;
            case WOOL_BASTION -> Items.f_41877_;
            case CUD_CANNON -> Items.f_42405_;
            case SHEEP_SWARM -> Items.f_42639_;
            case BLEAT_SONIC -> Items.f_41859_;
            case WOOL_TORNADO -> Items.f_42714_;
            case MILK_JET -> Items.f_42455_;
            case MOO_SONIC -> Items.f_220219_;
            case STEAK_HAMMER -> Items.f_42580_;
            case SPORE_FOG -> Items.f_41953_;
            case BULL_RUSH -> Items.f_42454_;
            case MILK_DRONE -> Items.f_42446_;
            case CUD_BLIND -> Items.f_42405_;
            case BELL_FIELD -> Items.f_42777_;
            case BEEF_FEAST -> Items.f_42686_;
            default -> Items.f_42451_;
        };
    }

    /**
     * Places count items evenly on an ellipse of radius 5 across and 4 down, rounded to the
     * nearest pixel: count 8, index 1 gives cos 45°·5 = 3.54 → 4 and sin 45°·4 = 2.83 → 3. Each
     * tilts index·15 degrees. The larger inner item is drawn last at the center, and count 0 draws
     * only that.
     */
    private static void snowRing(GuiGraphics graphics, int x, int y, Item outer, Item inner, int count) {
        for (int index = 0; index < count; index++) {
            double angle = index * Math.PI * 2.0 / count;
            part(graphics, outer, x + (int) Math.round(Math.cos(angle) * 5.0), y + (int) Math.round(Math.sin(angle) * 4.0), 0.30F, index * 15);
        }
        part(graphics, inner, x, y, 0.62F, 0.0F);
    }

    /**
     * The translate comes before the scale, so the pixel offset is not shrunk. Drawing the 16 px
     * item at (-8, -8) centers it on the origin, so rotation and scale pivot on (x, y).
     */
    private static void part(GuiGraphics graphics, Item item, int x, int y, float scale, float rotation) {
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x, y, 180.0F);
        pose.m_252781_(Axis.f_252403_.m_252977_(rotation));
        pose.m_85841_(scale, scale, scale);
        graphics.m_280480_(new ItemStack(item), -8, -8);
        // Popping keeps this part's transform from leaking into the next part or the caller.
        pose.m_85849_();
    }

    private SkillIconRenderer() {
    }
}
