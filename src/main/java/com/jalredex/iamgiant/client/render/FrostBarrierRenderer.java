/*
 * Draws the frost barrier as a 7 by 5 wall of block models, turned to follow the entity's
 * m_146908_(). The wall alternates two block states in a checkerboard and pulses each block's
 * scale on its own phase. f_114477_ is set to zero for this renderer.
 */
package com.jalredex.iamgiant.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.jalredex.iamgiant.entity.FrostBarrierEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.Blocks;

public final class FrostBarrierRenderer extends EntityRenderer<FrostBarrierEntity> {
    public FrostBarrierRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(FrostBarrierEntity entity, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int light) {
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - entity.m_146908_()));
        for (int x = -3; x <= 3; x++) {
            for (int y = 0; y < 5; y++) {
                poseStack.m_85836_();
                // The 1.05 spacing leaves small gaps, and the |x| * 0.08 z offset bows the outer
                // columns; x = 2, y = 1 sits at (2.1, 1.55, 0.16).
                poseStack.m_85837_(x * 1.05D, y * 1.05D + 0.5D, Math.abs(x) * 0.08D);
                // Scale stays within 0.84 to 1.0, and the x * 2 + y term gives neighbouring blocks
                // different phases.
                float pulse = 0.92F + 0.08F * (float) Math.sin((entity.f_19797_ + partialTick + x * 2 + y) * 0.2F);
                poseStack.m_85841_(pulse, pulse, pulse);
                // Applied after the scale, so each block stays centred on its grid point while it
                // pulses.
                poseStack.m_85837_(-0.5D, -0.5D, -0.5D);
                Minecraft.m_91087_().m_91289_().m_110912_(
                        (x + y & 1) == 0 ? Blocks.f_50126_.m_49966_() : Blocks.f_50354_.m_49966_(),
                        poseStack, buffers, light, OverlayTexture.f_118083_);
                poseStack.m_85849_();
            }
        }
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(FrostBarrierEntity entity) {
        return InventoryMenu.f_39692_;
    }
}
