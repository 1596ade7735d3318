/*
 * Draws a wrecked mecha as a pile of scaled and rotated block models, adding more pieces as its
 * repair progress rises. The render method looks up the mecha definition and takes its wreckage
 * palette, or a hardcoded palette when no definition is found. It turns each palette id into a
 * block, using a fallback where needed. It always draws four base pieces and adds up to three more
 * as progress passes fixed thresholds.
 */
package com.jalredex.iamgiant.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.jalredex.iamgiant.entity.MechaWreckageEntity;
import com.jalredex.iamgiant.platform.definition.MechaDefinition;
import com.jalredex.iamgiant.platform.definition.MechaDefinitionManager;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class MechaWreckageRenderer extends EntityRenderer<MechaWreckageEntity> {
    /**
     * Taken once from the provider context and used by every piece drawn here.
     */
    private final BlockRenderDispatcher blockRenderer;

    public MechaWreckageRenderer(EntityRendererProvider.Context context) {
        super(context);
        blockRenderer = context.m_234597_();
        f_114477_ = 4.0F;
    }

    @Override
    public void m_7392_(MechaWreckageEntity entity, float yaw, float partialTick, PoseStack stack, MultiBufferSource buffers, int light) {
        stack.m_85836_();
        stack.m_252781_(Axis.f_252436_.m_252977_(180.0F - entity.m_146908_()));
        // The divisor is at least 1, so a required repair of 0 cannot divide by zero. For example,
        // 7 of 10 gives 0.7, which passes the 0.35 and 0.68 thresholds but not 0.82, so two extra
        // pieces appear.
        float progress = (float) entity.getRepairProgress() / Math.max(1, entity.getRequiredRepair());
        MechaDefinition definition = MechaDefinitionManager.INSTANCE.get(entity.getDefinitionId(), true);
        // When no definition is returned, a fixed palette of block and sound ids is built here, so
        // rendering continues either way.
        MechaDefinition.Wreckage palette = definition == null
                ? new MechaDefinition.Wreckage(new ResourceLocation("minecraft", "iron_bars"), new ResourceLocation("minecraft", "cracked_stone_bricks"), new ResourceLocation("minecraft", "redstone_block"), new ResourceLocation("minecraft", "entity.iron_golem.repair"))
                : definition.wreckage();
        // Each palette id passes through the resolver below, so an id that is missing from the
        // registry still yields a drawable block.
        BlockState frame = block(palette.frameBlock(), Blocks.f_50183_).m_49966_();
        BlockState shell = block(palette.shellBlock(), Blocks.f_50224_).m_49966_();
        BlockState core = block(palette.coreBlock(), Blocks.f_50330_).m_49966_();
        // 残骸用方块组合拼出废墟剪影，修复进度越高拼出的部件越多。
        block(stack, buffers, frame, light, -1.9F, 0.85F, 0.1F, 0.9F, 5.2F, 0.9F, 0.0F, 0.0F, 66.0F);
        block(stack, buffers, frame, light, 1.45F, 0.65F, -0.9F, 0.9F, 4.6F, 0.9F, 0.0F, 0.0F, -56.0F);
        block(stack, buffers, shell, light, 0.0F, 0.72F, 0.0F, 5.5F, 1.45F, 4.3F, 0.0F, 14.0F, 0.0F);
        block(stack, buffers, shell, light, 2.35F, 0.95F, 1.45F, 2.7F, 1.8F, 2.6F, 17.0F, 24.0F, 13.0F);
        // The thresholds are strict and checked separately, so pieces appear one by one as
        // progress passes 0.35, 0.68 and 0.82.
        if (progress > 0.35F) {
            block(stack, buffers, frame, light, -2.5F, 0.72F, 1.25F, 2.9F, 1.0F, 2.5F, 0.0F, 12.0F, 18.0F);
        }
        if (progress > 0.68F) {
            block(stack, buffers, shell, light, 0.3F, 1.65F, -0.45F, 2.5F, 1.45F, 2.0F, 8.0F, -10.0F, 0.0F);
        }
        if (progress > 0.82F) {
            // The core uses a constant from LightTexture instead of the entity's light value.
            block(stack, buffers, core, LightTexture.f_173040_, -0.65F, 1.25F, 2.1F, 1.15F, 1.15F, 0.45F, 0.0F, 0.0F, -8.0F);
        }
        stack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, stack, buffers, light);
    }

    /**
     * Falls back when the registry returns null or returns the block in Blocks.f_50016_.
     */
    private static Block block(ResourceLocation id, Block fallback) {
        Block value = ForgeRegistries.BLOCKS.getValue(id);
        return value == null || value == Blocks.f_50016_ ? fallback : value;
    }

    private void block(PoseStack stack, MultiBufferSource buffers, BlockState state, int light,
                       float x, float y, float z, float sx, float sy, float sz,
                       float rx, float ry, float rz) {
        // Same placement as a centred, scaled unit block, but all three rotations are always
        // applied; zero angles leave the pose unchanged.
        stack.m_85836_();
        stack.m_252880_(x, y, z);
        stack.m_252781_(Axis.f_252529_.m_252977_(rx));
        stack.m_252781_(Axis.f_252436_.m_252977_(ry));
        stack.m_252781_(Axis.f_252403_.m_252977_(rz));
        stack.m_85841_(sx, sy, sz);
        stack.m_85837_(-0.5D, -0.5D, -0.5D);
        blockRenderer.m_110912_(state, stack, buffers, light, OverlayTexture.f_118083_);
        stack.m_85849_();
    }

    /**
     * Returns a constant from InventoryMenu; the pieces are drawn through the block renderer.
     */
    @Override
    public ResourceLocation m_5478_(MechaWreckageEntity entity) {
        return InventoryMenu.f_39692_;
    }
}
