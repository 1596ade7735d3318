/*
 * Draws a support-unit entity entirely from scaled block models and item models, choosing one of
 * eight kinds, which are drawn by seven shape methods. The render entry point pushes a pose,
 * applies the entity's interpolated yaw and pitch and a small bobbing lift, and passes that pose
 * to one shape method. It then pops the pose before calling the inherited render. Each shape
 * method only places parts through the two shared helpers, and each helper pushes and pops its own
 * pose, so no part's offset, rotation or scale carries over to the next part. The two animated
 * kinds also receive the tick count plus partial tick as a continuous time value.
 */
package com.jalredex.iamgiant.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.jalredex.iamgiant.entity.MechaSupportUnitEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class MechaSupportUnitRenderer extends EntityRenderer<MechaSupportUnitEntity> {

    /**
     * Taken once from the provider context; every block part in this renderer is drawn through it.
     */
    private final BlockRenderDispatcher blockRenderer;

    public MechaSupportUnitRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blockRenderer = context.m_234597_();
        this.f_114477_ = 0.65F;
    }

    @Override
    public void m_7392_(MechaSupportUnitEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        // Blends the previous tick's yaw toward the current yaw by partialTick, so rotation stays
        // smooth between ticks, and subtracts it from 180 degrees to turn the model to face along
        // the entity's heading.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_())));
        // Pitch is blended the same way and negated before it is applied.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_())));

        // The visual seed shifts the phase of the bob, so units with different seeds rise and fall
        // out of step even when their tick counts match; the result is scaled by 0.08 before the
        // lift is applied.
        float bob = Mth.m_14031_((entity.f_19797_ + partialTick + entity.getVisualSeed()) * 0.32F) * 0.08F;
        poseStack.m_252880_(0.0F, bob, 0.0F);

        // Any kind without a case draws no parts but still reaches the inherited render below.
        switch (entity.getKind()) {
            case MINI_GOLEM -> renderMiniGolem(entity, poseStack, buffer, packedLight);
            // Bomber and swarm share one chicken body, and only the flag passed here differs; the
            // entity's m_19879_ value serves as the item render seed.
            case CHICK_BOMBER -> renderChicken(poseStack, buffer, packedLight, true, entity.m_19879_());
            case CHICK_SWARM -> renderChicken(poseStack, buffer, packedLight, false, entity.m_19879_());
            case ZOMBIE_CRAWLER -> renderZombieCrawler(poseStack, buffer, packedLight, entity.m_19879_());
            case DETACHED_ARM -> renderDetachedArm(poseStack, buffer, packedLight, entity.m_19879_());
            case SHEEP_RAMMER -> renderSheepRammer(poseStack, buffer, packedLight, entity.m_19879_());
            // Tick count plus partialTick gives a time that advances smoothly within a tick, which
            // the spin animations need.
            case MILK_DRONE -> renderMilkDrone(poseStack, buffer, packedLight, entity.m_19879_(), entity.f_19797_ + partialTick);
            case INTEREST_MARK -> renderInterestMark(poseStack, buffer, packedLight, entity.m_19879_(), entity.f_19797_ + partialTick);
            default -> {
            }
        }

        // Popped before the inherited call, so the inherited render works with the pose as it was
        // received and not the rotated, bobbed one.
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    private void renderMiniGolem(MechaSupportUnitEntity entity, PoseStack poseStack, MultiBufferSource buffer, int light) {
        block(poseStack, buffer, Blocks.f_50075_.m_49966_(), light, 0.0F, 0.9F, 0.0F, 0.95F, 1.15F, 0.65F);
        block(poseStack, buffer, Blocks.f_50470_.m_49966_(), light, 0.0F, 1.75F, 0.0F, 0.72F, 0.62F, 0.62F);
        // The two arm parts sit at mirrored x offsets and tilt by opposite angles, 8 degrees one
        // way and the other, about the axis the helpers use for rz.
        block(poseStack, buffer, Blocks.f_50183_.m_49966_(), light, -0.6F, 0.85F, 0.0F, 0.22F, 1.2F, 0.22F, 0.0F, 0.0F, -8.0F);
        block(poseStack, buffer, Blocks.f_50183_.m_49966_(), light, 0.6F, 0.85F, 0.0F, 0.22F, 1.2F, 0.22F, 0.0F, 0.0F, 8.0F);
        block(poseStack, buffer, Blocks.f_50183_.m_49966_(), light, -0.25F, -0.05F, 0.0F, 0.22F, 0.9F, 0.22F);
        block(poseStack, buffer, Blocks.f_50183_.m_49966_(), light, 0.25F, -0.05F, 0.0F, 0.22F, 0.9F, 0.22F);

        item(poseStack, buffer, new ItemStack(Items.f_41940_), light, 0.0F, 1.0F, 0.52F, 0.85F, 0.0F, 180.0F, 0.0F, entity.m_19879_());
    }

    private void renderChicken(PoseStack poseStack, MultiBufferSource buffer, int light, boolean bomber, int seed) {
        block(poseStack, buffer, Blocks.f_50041_.m_49966_(), light, 0.0F, 0.35F, 0.0F, 0.9F, 0.78F, 1.0F);
        block(poseStack, buffer, Blocks.f_50041_.m_49966_(), light, 0.0F, 1.0F, 0.18F, 0.62F, 0.58F, 0.62F);
        block(poseStack, buffer, Blocks.f_50108_.m_49966_(), light, 0.0F, 1.45F, 0.05F, 0.28F, 0.42F, 0.28F);
        block(poseStack, buffer, Blocks.f_50042_.m_49966_(), light, 0.0F, 0.95F, 0.62F, 0.42F, 0.24F, 0.35F);
        block(poseStack, buffer, Blocks.f_50336_.m_49966_(), light, -0.62F, 0.45F, 0.0F, 0.52F, 0.12F, 0.72F, 0.0F, 0.0F, -25.0F);
        block(poseStack, buffer, Blocks.f_50336_.m_49966_(), light, 0.62F, 0.45F, 0.0F, 0.52F, 0.12F, 0.72F, 0.0F, 0.0F, 25.0F);

        // The bomber flag picks both the item and its scale: 0.75 for a bomber and 0.5 otherwise,
        // with the same placement in both cases.
        ItemStack stack = new ItemStack(bomber ? Items.f_42613_ : Items.f_42521_);
        item(poseStack, buffer, stack, light, 0.0F, 0.28F, -0.58F, bomber ? 0.75F : 0.5F, 0.0F, 0.0F, 0.0F, seed);
    }

    private void renderZombieCrawler(PoseStack poseStack, MultiBufferSource buffer, int light, int seed) {
        block(poseStack, buffer, Blocks.f_152544_.m_49966_(), light, 0.0F, 0.28F, 0.0F, 0.92F, 0.55F, 1.15F);
        block(poseStack, buffer, Blocks.f_152501_.m_49966_(), light, 0.0F, 0.78F, 0.28F, 0.62F, 0.55F, 0.62F);
        block(poseStack, buffer, Blocks.f_50183_.m_49966_(), light, -0.52F, 0.05F, 0.28F, 0.18F, 0.30F, 0.90F, 0.0F, 0.0F, -12.0F);
        block(poseStack, buffer, Blocks.f_50183_.m_49966_(), light, 0.52F, 0.05F, 0.28F, 0.18F, 0.30F, 0.90F, 0.0F, 0.0F, 12.0F);
        item(poseStack, buffer, new ItemStack(Items.f_42583_), light, 0.0F, 0.72F, 0.62F, 0.72F, 0.0F, 180.0F, 0.0F, seed);
    }

    private void renderDetachedArm(PoseStack poseStack, MultiBufferSource buffer, int light, int seed) {
        // Turns the whole arm 90 degrees about the rz axis before any part is placed, so the
        // 2.10-tall part is laid on its side, and the part offsets below are given before that
        // turn.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0F));
        block(poseStack, buffer, Blocks.f_152544_.m_49966_(), light, 0.0F, 0.0F, 0.0F, 0.72F, 2.10F, 0.72F);
        block(poseStack, buffer, Blocks.f_152502_.m_49966_(), light, 0.0F, -1.15F, 0.0F, 0.92F, 0.72F, 0.92F);
        item(poseStack, buffer, new ItemStack(Items.f_42583_), light, 0.0F, 0.60F, 0.46F, 0.55F, 0.0F, 180.0F, 0.0F, seed);
    }

    private void renderSheepRammer(PoseStack poseStack, MultiBufferSource buffer, int light, int seed) {
        block(poseStack, buffer, Blocks.f_50041_.m_49966_(), light, 0.0F, 0.48F, 0.0F, 1.05F, 0.82F, 1.35F);
        block(poseStack, buffer, Blocks.f_50102_.m_49966_(), light, 0.0F, 0.95F, 0.58F, 0.75F, 0.66F, 0.72F);
        block(poseStack, buffer, Blocks.f_50711_.m_49966_(), light, -0.52F, 1.08F, 0.82F, 0.20F, 0.72F, 0.20F, 0.0F, 0.0F, -28.0F);
        block(poseStack, buffer, Blocks.f_50711_.m_49966_(), light, 0.52F, 1.08F, 0.82F, 0.20F, 0.72F, 0.20F, 0.0F, 0.0F, 28.0F);
        item(poseStack, buffer, new ItemStack(Items.f_41870_), light, 0.0F, 0.62F, -0.72F, 0.55F, 0.0F, 0.0F, 0.0F, seed);
    }

    private void renderMilkDrone(PoseStack poseStack, MultiBufferSource buffer, int light, int seed, float time) {
        // The whole drone spins 5 degrees per tick; for example, at time 20 it has turned 100
        // degrees.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(time * 5.0F));
        block(poseStack, buffer, Blocks.f_50333_.m_49966_(), light, 0.0F, 0.20F, 0.0F, 1.0F, 0.72F, 1.0F);
        block(poseStack, buffer, Blocks.f_50106_.m_49966_(), light, -0.52F, 0.28F, 0.08F, 0.22F, 0.38F, 0.42F);
        block(poseStack, buffer, Blocks.f_50106_.m_49966_(), light, 0.42F, 0.05F, -0.18F, 0.32F, 0.28F, 0.36F);
        block(poseStack, buffer, Blocks.f_50183_.m_49966_(), light, -0.82F, 0.20F, 0.0F, 0.18F, 0.18F, 1.35F);
        block(poseStack, buffer, Blocks.f_50183_.m_49966_(), light, 0.82F, 0.20F, 0.0F, 0.18F, 0.18F, 1.35F);
        item(poseStack, buffer, new ItemStack(Items.f_42455_), light, 0.0F, 0.18F, 0.62F, 0.62F, 0.0F, 180.0F, 0.0F, seed);
    }

    private void renderInterestMark(PoseStack poseStack, MultiBufferSource buffer, int light, int seed, float time) {
        // The group spins 12 degrees per tick, on top of each item's own orbit below.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(time * 12.0F));
        for (int i = 0; i < 3; i++) {
            // The three items are 2π/3 apart and advance 0.16 radians per tick. For example, at
            // time 0, item 1 sits at angle 2.094, which gives x ≈ -0.275, z ≈ 0.476 and y =
            // sin(3.56)·0.22 ≈ -0.089, with the item yawed 120 degrees.
            double angle = time * 0.16D + i * Math.PI * 2.0D / 3.0D;
            float x = (float) Math.cos(angle) * 0.55F;
            float z = (float) Math.sin(angle) * 0.55F;
            float y = (float) Math.sin(angle * 1.7D) * 0.22F;
            // Each item gets seed + i, so the three copies use different seeds.
            item(poseStack, buffer, new ItemStack(Items.f_42616_), light, x, y, z, 0.55F, 0.0F,
                    (float) Math.toDegrees(angle), 0.0F, seed + i);
        }
    }

    /**
     * Short form for unrotated parts; it passes zero angles, which the full helper skips.
     */
    private void block(PoseStack poseStack, MultiBufferSource buffer, BlockState state, int light, float x, float y, float z, float sx, float sy, float sz) {
        block(poseStack, buffer, state, light, x, y, z, sx, sy, sz, 0.0F, 0.0F, 0.0F);
    }

    /**
     * Places one block model so that it is centered on (x, y, z) with size (sx, sy, sz). For
     * example, sx 0.95 spans from x - 0.475 to x + 0.475. Rotations are applied in X, Y, Z order
     * about that center.
     */
    private void block(PoseStack poseStack, MultiBufferSource buffer, BlockState state, int light, float x, float y, float z, float sx, float sy, float sz, float rx, float ry, float rz) {
        poseStack.m_85836_();
        poseStack.m_252880_(x, y, z);
        // A zero angle adds no rotation at all.
        if (rx != 0.0F) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(rx));
        }
        if (ry != 0.0F) {
            poseStack.m_252781_(Axis.f_252436_.m_252977_(ry));
        }
        if (rz != 0.0F) {
            poseStack.m_252781_(Axis.f_252403_.m_252977_(rz));
        }
        poseStack.m_85841_(sx, sy, sz);
        // The shift comes after scaling, so it moves by half the scaled size and centres the 0..1
        // block model on the part's origin instead of on its corner.
        poseStack.m_85837_(-0.5D, -0.5D, -0.5D);
        blockRenderer.m_110912_(state, poseStack, buffer, light, OverlayTexture.f_118083_);
        poseStack.m_85849_();
    }

    /**
     * Unlike the block helper, this applies all three rotations unconditionally and scales
     * uniformly; the item is drawn in the FIXED display context against the client's current
     * level, using the given seed.
     */
    private void item(PoseStack poseStack, MultiBufferSource buffer, ItemStack stack, int light,
                      float x, float y, float z, float scale, float rx, float ry, float rz, int seed) {
        poseStack.m_85836_();
        poseStack.m_252880_(x, y, z);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(rx));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(ry));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(rz));
        poseStack.m_85841_(scale, scale, scale);
        Minecraft.m_91087_().m_91291_().m_269128_(stack, ItemDisplayContext.FIXED,
                light, OverlayTexture.f_118083_, poseStack, buffer, Minecraft.m_91087_().f_91073_, seed);
        poseStack.m_85849_();
    }

    /**
     * Returns a constant taken from InventoryMenu; the parts themselves are drawn through the
     * block and item renderers, not with this texture.
     */
    @Override
    public ResourceLocation m_5478_(MechaSupportUnitEntity entity) {
        return InventoryMenu.f_39692_;
    }
}
