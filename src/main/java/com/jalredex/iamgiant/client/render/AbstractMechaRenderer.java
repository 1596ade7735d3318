/*
 * Shared base for mecha entity renderers that assemble a model from placed, scaled and rotated
 * pieces: block models, UV-mapped cuboids and item models. beginEntity applies the entity-wide
 * lift and facing. The block, vanillaUvBox and item helpers each push the pose stack, apply their
 * own transform, draw one piece and pop. So one piece's offsets never reach the next piece or the
 * caller's pose.
 */
package com.jalredex.iamgiant.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.jalredex.iamgiant.entity.AbstractMechaEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractMechaRenderer<T extends AbstractMechaEntity> extends EntityRenderer<T> {
    protected final BlockRenderDispatcher blockRenderer;

    protected AbstractMechaRenderer(EntityRendererProvider.Context context, float shadow) {
        super(context);
        // Taken from the context once and reused by every block(...) call.
        this.blockRenderer = context.m_234597_();
        this.f_114477_ = shadow;
        this.f_114478_ = 0.75F;
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return InventoryMenu.f_39692_;
    }

    /**
     * Lifts the model by 0.05 and turns it about Axis.f_252436_ by 180 minus m_146908_(); it
     * pushes nothing, so the caller must own the matching push and pop.
     */
    protected void beginEntity(PoseStack poseStack, T entity) {
        poseStack.m_85837_(0.0D, 0.05D, 0.0D);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - entity.m_146908_()));
    }

    protected void block(PoseStack poseStack, MultiBufferSource buffers, BlockState state, int light,
                         float x, float y, float z, float sx, float sy, float sz) {
        // Delegates with all three angles at zero, and the overload skips zero angles, so no
        // rotation is applied.
        block(poseStack, buffers, state, light, x, y, z, sx, sy, sz, 0.0F, 0.0F, 0.0F);
    }

    protected void block(PoseStack poseStack, MultiBufferSource buffers, BlockState state, int light,
                         float x, float y, float z, float sx, float sy, float sz,
                         float pitchDeg, float yawDeg, float rollDeg) {
        // Rotations apply in pitch, yaw, roll order and zero angles are skipped; changing the
        // order changes the result whenever more than one angle is set.
        poseStack.m_85836_();
        poseStack.m_252880_(x, y, z);
        if (pitchDeg != 0.0F) poseStack.m_252781_(Axis.f_252529_.m_252977_(pitchDeg));
        if (yawDeg != 0.0F) poseStack.m_252781_(Axis.f_252436_.m_252977_(yawDeg));
        if (rollDeg != 0.0F) poseStack.m_252781_(Axis.f_252403_.m_252977_(rollDeg));
        poseStack.m_85841_(sx, sy, sz);
        // Runs after the scale, so it shifts by half the scaled size and centres the unit block on
        // (x, y, z); with sx = 2 the block spans x - 1 to x + 1.
        poseStack.m_85837_(-0.5D, -0.5D, -0.5D);
        blockRenderer.m_110912_(state, poseStack, buffers, light, OverlayTexture.f_118083_);
        poseStack.m_85849_();
    }

    protected void vanillaUvBox(PoseStack poseStack, MultiBufferSource buffers, ResourceLocation texture, int light,
                                float x, float y, float z, float sx, float sy, float sz,
                                float texU, float texV, float sourceWidth, float sourceHeight, float sourceDepth,
                                float textureWidth, float textureHeight, float alpha, boolean mirror,
                                float pitchDeg, float yawDeg, float rollDeg) {
        poseStack.m_85836_();
        poseStack.m_252880_(x, y, z);
        if (pitchDeg != 0.0F) poseStack.m_252781_(Axis.f_252529_.m_252977_(pitchDeg));
        if (yawDeg != 0.0F) poseStack.m_252781_(Axis.f_252436_.m_252977_(yawDeg));
        if (rollDeg != 0.0F) poseStack.m_252781_(Axis.f_252403_.m_252977_(rollDeg));
        // Drawn at the rotated origin with no -0.5 recentring, so where the cuboid sits relative
        // to (x, y, z) follows VanillaUvCuboidRenderer.box's own convention.
        VanillaUvCuboidRenderer.box(poseStack, buffers, texture, light,
                0.0F, 0.0F, 0.0F, sx, sy, sz,
                texU, texV, sourceWidth, sourceHeight, sourceDepth,
                textureWidth, textureHeight, alpha, mirror);
        poseStack.m_85849_();
    }

    protected void item(PoseStack poseStack, MultiBufferSource buffers, ItemStack stack, int light,
                        float x, float y, float z, float scale, float pitchDeg, float yawDeg, float rollDeg, int seed) {
        poseStack.m_85836_();
        poseStack.m_252880_(x, y, z);
        // Unlike block(...), all three rotations are applied even when an angle is zero, and the
        // scale is uniform.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pitchDeg));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yawDeg));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(rollDeg));
        poseStack.m_85841_(scale, scale, scale);
        // seed and the client's f_91073_ are handed through unchanged to the item render call.
        Minecraft.m_91087_().m_91291_().m_269128_(stack, ItemDisplayContext.FIXED, light,
                OverlayTexture.f_118083_, poseStack, buffers, Minecraft.m_91087_().f_91073_, seed);
        poseStack.m_85849_();
    }
}
