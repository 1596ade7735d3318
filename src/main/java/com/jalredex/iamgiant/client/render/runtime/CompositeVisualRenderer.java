/*
 * Draws a list of block and item parts in list order, each with its own position, rotation, scale
 * and optional animated spin. For each part, render opens a pose-stack level, places the part,
 * draws either a block or an item stack, and closes the level so no transform carries over to the
 * next part. rotate applies the per-axis turns.
 */
package com.jalredex.iamgiant.client.render.runtime;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.jalredex.iamgiant.platform.definition.VisualPartDefinition;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

public final class CompositeVisualRenderer {
    public static void render(
            List<VisualPartDefinition> parts,
            PoseStack poseStack,
            MultiBufferSource buffers,
            BlockRenderDispatcher blockRenderer,
            Level level,
            int packedLight,
            int seed,
            float ageInTicks
    ) {
        for (int i = 0; i < parts.size(); i++) {
            VisualPartDefinition part = parts.get(i);
            poseStack.m_85836_();
            poseStack.m_252880_(part.x(), part.y(), part.z());
            // Each angle is the static rotation plus spin times ageInTicks, so the spin grows
            // linearly with time: rotY 90, spinY 2 and ageInTicks 10 give 110.
            rotate(poseStack, part.rotX() + part.spinX() * ageInTicks, part.rotY() + part.spinY() * ageInTicks, part.rotZ() + part.spinZ() * ageInTicks);
            poseStack.m_85841_(part.scaleX(), part.scaleY(), part.scaleZ());
            // Emissive parts ignore the world light and use the fixed LightTexture value instead.
            int light = part.emissive() ? LightTexture.f_173040_ : packedLight;
            // Only the exact type "block" takes this branch; any other type, including null, is
            // drawn as an item.
            if ("block".equals(part.type())) {
                Block block = ForgeRegistries.BLOCKS.getValue(part.resource());
                // An unknown id, or one that resolves to the compared block, falls back to a fixed
                // substitute block.
                if (block == null || block == Blocks.f_50016_) block = Blocks.f_50075_;
                // Shifts by half a block so the block model, which spans 0..1, is centred on the
                // part's origin.
                poseStack.m_85837_(-0.5, -0.5, -0.5);
                blockRenderer.m_110912_(block.m_49966_(), poseStack, buffers, light, OverlayTexture.f_118083_);
            } else {
                Item item = ForgeRegistries.ITEMS.getValue(part.resource());
                if (item == null || item == Items.f_41852_) item = Items.f_42416_;
                // Items render in the FIXED display context, and seed plus the part index gives
                // each part its own seed.
                Minecraft.m_91087_().m_91291_().m_269128_(
                        new ItemStack(item),
                        ItemDisplayContext.FIXED,
                        light,
                        OverlayTexture.f_118083_,
                        poseStack,
                        buffers,
                        level,
                        seed + i
                );
            }
            poseStack.m_85849_();
        }
    }

    private static void rotate(PoseStack poseStack, float x, float y, float z) {
        // Zero angles are skipped; non-zero turns apply about X, then Y, then Z, and that order
        // changes the result when more than one angle is set.
        if (x != 0F) poseStack.m_252781_(Axis.f_252529_.m_252977_(x));
        if (y != 0F) poseStack.m_252781_(Axis.f_252436_.m_252977_(y));
        if (z != 0F) poseStack.m_252781_(Axis.f_252403_.m_252977_(z));
    }

    private CompositeVisualRenderer() {}
}
