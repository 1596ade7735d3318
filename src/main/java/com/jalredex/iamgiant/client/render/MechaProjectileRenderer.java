/*
 * Renders each mecha projectile as a small assembly of item and block models chosen by getKind().
 * All pieces share one frame that follows the entity's m_146908_() and m_146909_() and then spins.
 * The private block and item helpers push and pop around a single piece, so offsets in one call
 * reach only that piece. A kind with no case here draws nothing of its own, only what super adds.
 */
package com.jalredex.iamgiant.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.jalredex.iamgiant.entity.MechaProjectileEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class MechaProjectileRenderer extends EntityRenderer<MechaProjectileEntity> {
    public MechaProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 1.0F;
    }

    @Override
    public void m_7392_(MechaProjectileEntity entity, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int light) {
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - entity.m_146908_()));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(entity.m_146909_()));
        // Advances 12 degrees per tick, plus partialTick so the angle moves between ticks: one
        // full turn every 30 ticks.
        float spin = (entity.f_19797_ + partialTick) * 12.0F;
        // Applied after both facing rotations, so the spin is about Axis.f_252436_ of the already
        // turned frame.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(spin));

        switch (entity.getKind()) {
            case SNOW_BOMB -> renderSnowBomb(entity, poseStack, buffers, light);
            case SNOW_MISSILE -> {
                // The helpers take arguments in different orders: item(...) takes scale and then
                // x, y, z, while block(...) takes x, y, z and then the sizes per axis.
                item(entity, poseStack, buffers, new ItemStack(Items.f_42452_), light,
                        1.5F, 0.0F, 0.0F, 0.0F);
                // A 0.25 by 0.25 by 1.6 block centred at z = -0.8, so it runs from z = -1.6 to 0
                // behind the item.
                block(poseStack, buffers, Blocks.f_50010_.m_49966_(), light,
                        0.0F, 0.0F, -0.8F, 0.25F, 0.25F, 1.6F);
            }
            case PUMPKIN_BOLT -> {
                block(poseStack, buffers, Blocks.f_50143_.m_49966_(), light,
                        0.0F, 0.0F, 0.0F, 1.2F, 1.2F, 1.2F);
                item(entity, poseStack, buffers, new ItemStack(Items.f_42452_), light,
                        1.0F, 0.0F, 0.0F, -0.8F);
            }
            case IRON_PELLET -> item(entity, poseStack, buffers, new ItemStack(Items.f_42749_),
                    light, 1.2F, 0.0F, 0.0F, 0.0F);
            case ANVIL_METEOR -> {
                // The largest piece at 2.4, with two smaller copies of the same Blocks.f_50075_
                // state 1.6 above and 1.6 below the centre.
                block(poseStack, buffers, Blocks.f_50322_.m_49966_(), light,
                        0.0F, 0.0F, 0.0F, 2.4F, 2.4F, 2.4F);
                block(poseStack, buffers, Blocks.f_50075_.m_49966_(), light,
                        0.0F, 1.6F, 0.0F, 1.5F, 1.5F, 1.5F);
                block(poseStack, buffers, Blocks.f_50075_.m_49966_(), light,
                        0.0F, -1.6F, 0.0F, 1.2F, 1.2F, 1.2F);
            }
            // Uses entity.visualItem() instead of a fixed stack, so this kind's look depends on
            // the entity.
            case EMERALD_ROUND -> item(entity, poseStack, buffers, entity.visualItem(), light,
                    1.15F, 0.0F, 0.0F, 0.0F);
            case FAKE_CHEST_BOMB -> {
                item(entity, poseStack, buffers, new ItemStack(Items.f_42009_), light,
                        1.55F, 0.0F, 0.0F, 0.0F);
                // Second, smaller item at scale 0.65, offset to (0, 0.8, 0.55) from the centre.
                item(entity, poseStack, buffers, new ItemStack(Items.f_42616_), light,
                        0.65F, 0.0F, 0.8F, 0.55F);
            }
            case INSTALLMENT_MISSILE -> {
                item(entity, poseStack, buffers, new ItemStack(Items.f_42616_), light,
                        1.4F, 0.0F, 0.0F, 0.2F);
                block(poseStack, buffers, Blocks.f_50074_.m_49966_(), light,
                        0.0F, 0.0F, -0.55F, 0.38F, 0.38F, 0.8F);
            }
            case EGG_ROUND -> item(entity, poseStack, buffers, new ItemStack(Items.f_42521_),
                    light, 1.15F, 0.0F, 0.0F, 0.0F);
            case YOLK_BOMB -> {
                item(entity, poseStack, buffers, new ItemStack(Items.f_42521_),
                        light, 2.0F, 0.0F, 0.0F, 0.0F);
                block(poseStack, buffers, Blocks.f_50494_.m_49966_(), light,
                        0.0F, 0.0F, 0.0F, 0.8F, 0.8F, 0.8F);
            }
            case ROTTEN_CHUNK -> item(entity, poseStack, buffers, new ItemStack(Items.f_42583_),
                    light, 1.45F, 0.0F, 0.0F, 0.0F);
            case WOOL_BALL -> {
                block(poseStack, buffers, Blocks.f_50041_.m_49966_(), light,
                        0.0F, 0.0F, 0.0F, 1.05F, 1.05F, 1.05F);
                item(entity, poseStack, buffers, new ItemStack(Items.f_42401_), light,
                        0.70F, 0.0F, 0.0F, 0.62F);
            }
            case YARN_MISSILE -> {
                item(entity, poseStack, buffers, new ItemStack(Items.f_42401_), light,
                        1.35F, 0.0F, 0.0F, 0.0F);
                block(poseStack, buffers, Blocks.f_50102_.m_49966_(), light,
                        0.0F, 0.0F, -0.6F, 0.5F, 0.5F, 0.9F);
            }
            case CUD_BOMB -> {
                block(poseStack, buffers, Blocks.f_152544_.m_49966_(), light,
                        0.0F, 0.0F, 0.0F, 1.15F, 1.15F, 1.15F);
                item(entity, poseStack, buffers, new ItemStack(Items.f_42405_), light,
                        0.75F, 0.0F, 0.7F, 0.0F);
            }
            case MILK_SHOT -> item(entity, poseStack, buffers, new ItemStack(Items.f_42455_),
                    light, 1.0F, 0.0F, 0.0F, 0.0F);
            case STEAK_METEOR -> {
                item(entity, poseStack, buffers, new ItemStack(Items.f_42580_), light,
                        3.2F, 0.0F, 0.0F, 0.0F);
                // Block stretched to 1.8 by 1.2 by 2.4 around the same centre as the 3.2 scale
                // item.
                block(poseStack, buffers, Blocks.f_50106_.m_49966_(), light,
                        0.0F, 0.0F, 0.0F, 1.8F, 1.2F, 2.4F);
            }
            case CHICKEN_LEG_METEOR -> {
                item(entity, poseStack, buffers, new ItemStack(Items.f_42582_), light,
                        3.0F, 0.0F, 0.0F, 0.0F);
                block(poseStack, buffers, Blocks.f_50543_.m_49966_(), light,
                        0.0F, 0.0F, 0.0F, 1.4F, 2.2F, 1.4F);
            }
        }

        // Pops the facing and spin before super renders, so super's drawing gets neither.
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
    }

    /**
     * Places 12 blocks at 30 degree steps on a ring of radius 1.7 in x and z, then draws one large
     * item at the centre.
     */
    private void renderSnowBomb(MechaProjectileEntity entity, PoseStack poseStack,
                                MultiBufferSource buffers, int light) {
        for (int i = 0; i < 12; i++) {
            double a = i * Math.PI * 2.0D / 12.0D;
            block(poseStack, buffers, Blocks.f_50127_.m_49966_(), light,
                    (float) Math.cos(a) * 1.7F, (float) Math.sin(a * 2.0D) * 0.45F,
                    (float) Math.sin(a) * 1.7F, 0.85F, 0.85F, 0.85F);
        }
        item(entity, poseStack, buffers, new ItemStack(Items.f_42452_), light,
                3.2F, 0.0F, 0.0F, 0.0F);
    }

    /**
     * Centres a unit block model on (x, y, z), scaled by sx, sy, sz, with no rotation; this class
     * extends EntityRenderer directly, so it keeps its own helper.
     */
    private void block(PoseStack poseStack, MultiBufferSource buffers, BlockState state, int light,
                       float x, float y, float z, float sx, float sy, float sz) {
        poseStack.m_85836_();
        poseStack.m_252880_(x, y, z);
        poseStack.m_85841_(sx, sy, sz);
        poseStack.m_85837_(-0.5D, -0.5D, -0.5D);
        Minecraft.m_91087_().m_91289_().m_110912_(state, poseStack, buffers,
                light, OverlayTexture.f_118083_);
        poseStack.m_85849_();
    }

    private void item(MechaProjectileEntity entity, PoseStack poseStack, MultiBufferSource buffers,
                      ItemStack stack, int light, float scale, float x, float y, float z) {
        poseStack.m_85836_();
        poseStack.m_252880_(x, y, z);
        poseStack.m_85841_(scale, scale, scale);
        Minecraft.m_91087_().m_91291_().m_269128_(stack, ItemDisplayContext.FIXED, light,
                OverlayTexture.f_118083_, poseStack, buffers, entity.m_9236_(), entity.m_19879_());
        poseStack.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(MechaProjectileEntity entity) {
        return InventoryMenu.f_39692_;
    }
}
