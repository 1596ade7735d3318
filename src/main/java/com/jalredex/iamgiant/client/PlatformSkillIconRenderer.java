/*
 * Draws a skill's HUD icon centred on cx, cy in up to three passes. First comes a dimmed accent
 * chosen by keywords in the icon's shape name. Next come the icon's item layers, or else a single
 * item, or else a filled-rectangle silhouette for the frame archetype. Last come corner marks for
 * the ultimate. A null skill or icon falls back to a slot-based shape name, the fallback colour
 * and the archetype silhouette. Item ids are looked up in the Forge item registry, with the block
 * registry as a second try.
 */
package com.jalredex.iamgiant.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.jalredex.iamgiant.platform.definition.FrameArchetype;
import com.jalredex.iamgiant.platform.definition.SkillDefinition;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public final class PlatformSkillIconRenderer {
    public static void render(GuiGraphics graphics, SkillDefinition skill, FrameArchetype archetype,
                              int slot, int cx, int cy, int fallbackColor) {
        // Without an icon the shape is slot_<n>; for slot 3 that is slot_3, which matches no
        // accent keyword and gets the archetype silhouette as its accent.
        String shape = skill == null || skill.icon() == null ? "slot_" + slot : skill.icon().shape();
        // A colour of 0 counts as unset and is replaced by fallbackColor.
        int color = skill == null || skill.icon() == null || skill.icon().color() == 0
                ? fallbackColor : skill.icon().color();
        renderShapeAccent(graphics, shape, archetype, slot, cx, cy, color);
        // Becomes true only if some layer resolved to a real item. If every layer id is unknown or
        // air, the single-item or archetype fallback still draws.
        boolean renderedLayer = false;
        if (skill != null && skill.icon() != null && skill.icon().layers() != null) {
            for (SkillDefinition.IconLayer layer : skill.icon().layers()) {
                Item item = resolveItem(layer.item(), layer.block());
                if (item == null) continue;
                // Layer offsets are relative to the icon centre.
                renderItemLayer(graphics, item, cx + layer.x(), cy + layer.y(),
                        layer.scale(), layer.rotation());
                renderedLayer = true;
            }
        }
        if (!renderedLayer) {
            Item iconItem = skill == null || skill.icon() == null
                    ? null : resolveItem(skill.icon().item(), skill.icon().block());
            // A scale of 0.72 shrinks the 16-pixel item to about 11.5 pixels.
            if (iconItem != null) renderItemLayer(graphics, iconItem, cx, cy, 0.72F, 0.0F);
            else renderArchetype(graphics, archetype, slot, cx, cy, color);
        }
        // Corner marks for the ultimate slot
        if (slot == 8 || contains(shape, "ultimate")) {
            // Each mark is 3 pixels wide and 2 tall, about 8 pixels from the centre; the top pair
            // is lighter gold than the bottom pair.
            graphics.m_280509_(cx - 8, cy - 8, cx - 5, cy - 6, 0xFFE7C65A);
            graphics.m_280509_(cx + 5, cy - 8, cx + 8, cy - 6, 0xFFE7C65A);
            graphics.m_280509_(cx - 8, cy + 6, cx - 5, cy + 8, 0xFF9A641C);
            graphics.m_280509_(cx + 5, cy + 6, cx + 8, cy + 8, 0xFF9A641C);
        }
    }

    /**
     * Tries the item id first. A missing or air result falls through to the block's item, and air
     * from either source becomes null so callers skip it.
     */
    private static Item resolveItem(ResourceLocation itemId, ResourceLocation blockId) {
        Item item = itemId == null ? null : ForgeRegistries.ITEMS.getValue(itemId);
        if ((item == null || item == Items.f_41852_) && blockId != null) {
            Block block = ForgeRegistries.BLOCKS.getValue(blockId);
            if (block != null) item = block.m_5456_();
        }
        return item == Items.f_41852_ ? null : item;
    }

    private static void renderShapeAccent(GuiGraphics graphics, String shape, FrameArchetype archetype,
                                          int slot, int cx, int cy, int color) {
        // Lowercased so keyword matches ignore case; a null shape matches nothing and reaches the
        // archetype branch.
        String value = shape == null ? "" : shape.toLowerCase(Locale.ROOT);
        // Keeps the colour's RGB and sets alpha to 0xA0, about 63% opaque, so 0xFF3080C0 becomes
        // 0xA03080C0.
        int dim = (color & 0x00FFFFFF) | 0xA0000000;
        // Keyword groups are tested in order and the first match wins, so a shape named
        // shield_beam gets the shield accent.
        if (contains(value, "shield") || contains(value, "barrier") || contains(value, "armor")) {
            graphics.m_280509_(cx - 8, cy - 7, cx - 6, cy + 5, dim);
            graphics.m_280509_(cx + 6, cy - 7, cx + 8, cy + 5, dim);
            graphics.m_280509_(cx - 6, cy + 5, cx + 7, cy + 8, dim);
        } else if (contains(value, "beam") || contains(value, "laser") || contains(value, "jet")) {
            graphics.m_280509_(cx - 8, cy - 1, cx - 3, cy + 1, dim);
            graphics.m_280509_(cx + 4, cy - 1, cx + 9, cy + 1, dim);
            graphics.m_280509_(cx + 7, cy - 3, cx + 9, cy + 4, dim);
        } else if (contains(value, "movement") || contains(value, "charge")
                || contains(value, "dash") || contains(value, "dive") || contains(value, "grapple")) {
            graphics.m_280509_(cx - 8, cy + 5, cx - 4, cy + 7, dim);
            graphics.m_280509_(cx - 5, cy + 2, cx - 1, cy + 4, dim);
            graphics.m_280509_(cx + 3, cy - 7, cx + 8, cy - 5, dim);
        } else if (contains(value, "summon") || contains(value, "swarm") || contains(value, "drone")) {
            graphics.m_280509_(cx - 8, cy - 7, cx - 5, cy - 4, dim);
            graphics.m_280509_(cx + 5, cy - 7, cx + 8, cy - 4, dim);
            graphics.m_280509_(cx - 1, cy + 5, cx + 2, cy + 8, dim);
        } else if (contains(value, "field") || contains(value, "area") || contains(value, "storm")
                || contains(value, "aura") || contains(value, "ultimate")) {
            graphics.m_280509_(cx - 8, cy - 8, cx + 9, cy - 7, dim);
            graphics.m_280509_(cx - 8, cy + 7, cx + 9, cy + 8, dim);
            graphics.m_280509_(cx - 8, cy - 7, cx - 7, cy + 7, dim);
            graphics.m_280509_(cx + 8, cy - 7, cx + 9, cy + 7, dim);
        } else if (contains(value, "projectile") || contains(value, "arrow")
                || contains(value, "missile") || contains(value, "bomb") || contains(value, "cannon")) {
            graphics.m_280509_(cx - 8, cy + 5, cx - 3, cy + 7, dim);
            graphics.m_280509_(cx + 4, cy - 7, cx + 8, cy - 5, dim);
            graphics.m_280509_(cx + 6, cy - 7, cx + 8, cy - 1, dim);
        } else {
            // An unmatched shape gets a dimmed archetype silhouette as its accent, drawn beneath
            // any item layer.
            renderArchetype(graphics, archetype, slot, cx, cy, dim);
        }
    }

    private static boolean contains(String value, String token) {
        return value != null && value.contains(token);
    }

    private static void renderItemLayer(GuiGraphics graphics, Item item, float cx, float cy,
                                        float scale, float rotation) {
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        // Moves the origin to the target centre and raises depth to 180 so the item draws in front
        // of the filled shapes.
        pose.m_252880_(cx, cy, 180.0F);
        pose.m_252781_(Axis.f_252403_.m_252977_(rotation));
        pose.m_85841_(scale, scale, scale);
        // Drawn at -8, -8 so the 16-pixel item is centred on the translated origin, with rotation
        // and scale pivoting about its middle.
        graphics.m_280480_(new ItemStack(item), -8, -8);
        pose.m_85849_();
    }

    private static void renderArchetype(GuiGraphics graphics, FrameArchetype archetype,
                                        int slot, int cx, int cy, int color) {
        // Varies wing height by slot: slot 0 gives 3, slot 4 gives 4 and slot 8 gives 5. Only the
        // SMALL_AVIAN shape uses it.
        int size = 3 + slot % 3;
        switch (archetype) {
            case QUADRUPED_HEAVY -> {
                graphics.m_280509_(cx - 7, cy - 3, cx + 8, cy + 4, color);
                graphics.m_280509_(cx - 5, cy + 4, cx - 1, cy + 8, color);
                graphics.m_280509_(cx + 2, cy + 4, cx + 6, cy + 8, color);
            }
            case SMALL_AVIAN -> {
                graphics.m_280509_(cx - 2, cy - 6, cx + 3, cy + 7, color);
                graphics.m_280509_(cx - 8, cy - size, cx - 2, cy + 2, color);
                graphics.m_280509_(cx + 3, cy - size, cx + 9, cy + 2, color);
            }
            case ARTHROPOD -> {
                graphics.m_280509_(cx - 3, cy - 3, cx + 4, cy + 4, color);
                for (int i = -1; i <= 1; i += 2) {
                    // i of -1 and 1 mirrors the three legs to the left and right, each spanning
                    // from 3 to 8 pixels off centre.
                    graphics.m_280509_(cx + i * 8, cy - 6, cx + i * 3, cy - 4, color);
                    graphics.m_280509_(cx + i * 8, cy, cx + i * 3, cy + 2, color);
                    graphics.m_280509_(cx + i * 8, cy + 6, cx + i * 3, cy + 8, color);
                }
            }
            case AQUATIC -> {
                graphics.m_280509_(cx - 7, cy - 3, cx + 5, cy + 4, color);
                graphics.m_280509_(cx + 5, cy - 6, cx + 9, cy + 7, color);
            }
            case HOVERING -> {
                graphics.m_280509_(cx - 5, cy - 5, cx + 6, cy + 6, color);
                graphics.m_280509_(cx - 8, cy + 7, cx - 4, cy + 9, color);
                graphics.m_280509_(cx - 1, cy + 7, cx + 2, cy + 10, color);
                graphics.m_280509_(cx + 5, cy + 7, cx + 9, cy + 9, color);
            }
            case AMORPHOUS -> {
                graphics.m_280509_(cx - 6, cy - 5, cx + 7, cy + 5, color);
                graphics.m_280509_(cx - 4, cy + 5, cx + 5, cy + 8, color);
            }
            case COLOSSAL_BOSS -> {
                graphics.m_280509_(cx - 8, cy - 8, cx + 9, cy + 9, color);
                // A dark, mostly opaque inner square turns the block into a thick frame.
                graphics.m_280509_(cx - 5, cy - 5, cx + 6, cy + 6, 0xD010151C);
            }
            // Every archetype without its own case draws a tall centre block flanked by two lower
            // side blocks.
            default -> {
                graphics.m_280509_(cx - 4, cy - 7, cx + 5, cy + 5, color);
                graphics.m_280509_(cx - 8, cy - 4, cx - 4, cy + 5, color);
                graphics.m_280509_(cx + 5, cy - 4, cx + 9, cy + 5, color);
            }
        }
    }

    private PlatformSkillIconRenderer() {}
}
