/*
 * Draws a support entity that bobs around a height of 0.5 and turns only by its blended yaw. If
 * its definition lists visual parts, these are drawn as a composite; otherwise a single spinning
 * item is drawn. A null definition, or an item id the registry does not resolve, falls back to
 * Items.f_41913_, and a null definition also uses scale 1.
 */
package com.jalredex.iamgiant.client.render.runtime;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.jalredex.iamgiant.platform.definition.SupportDefinition;
import com.jalredex.iamgiant.platform.support.PlatformSupportEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class PlatformSupportRenderer extends EntityRenderer<PlatformSupportEntity> {
    private final BlockRenderDispatcher blockRenderer;

    public PlatformSupportRenderer(EntityRendererProvider.Context context) {
        super(context);
        blockRenderer = context.m_234597_();
        this.f_114477_ = 0.8F;
    }

    @Override
    public void m_7392_(PlatformSupportEntity entity, float yaw, float partialTick,
                        PoseStack stack, MultiBufferSource buffers, int light) {
        SupportDefinition definition = entity.definition();
        float time = entity.f_19797_ + partialTick;
        stack.m_85836_();
        // The height is 0.5 plus 0.06 times Mth.m_14031_ of the phase. Adding m_19879_ to the time
        // offsets the phase, so entities with different m_19879_ values bob out of step.
        stack.m_85837_(0.0, 0.5 + Mth.m_14031_(
                (time + entity.m_19879_()) * 0.22F) * 0.06F, 0.0);
        // Only yaw is applied, taken from Mth.m_14179_ over partialTick with the earlier value
        // f_19859_; pitch is not used.
        stack.m_252781_(Axis.f_252436_.m_252977_(180.0F - Mth.m_14179_(
                partialTick, entity.f_19859_, entity.m_146908_())));
        if (definition != null && !definition.visualParts().isEmpty()) {
            CompositeVisualRenderer.render(definition.visualParts(), stack, buffers, blockRenderer,
                    entity.m_9236_(), light, entity.m_19879_(), time);
        } else {
            Item item = definition == null
                    ? Items.f_41913_
                    : ForgeRegistries.ITEMS.getValue(definition.visualItem());
            // Covers an id that the item registry does not resolve, so an item is always drawn.
            if (item == null) item = Items.f_41913_;
            float scale = definition == null ? 1.0F : definition.scale();
            // This spin uses the same axis as the yaw turn, adding 10 per tick of time on top of
            // it, and comes before the scale.
            stack.m_252781_(Axis.f_252436_.m_252977_(time * 10.0F));
            stack.m_85841_(scale, scale, scale);
            Minecraft.m_91087_().m_91291_().m_269128_(new ItemStack(item), ItemDisplayContext.FIXED, light,
                    OverlayTexture.f_118083_, stack, buffers, entity.m_9236_(), entity.m_19879_());
        }
        // Closes the scope before the base class call, so the base class sees the stack as it was
        // passed in.
        stack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, stack, buffers, light);
    }

    @Override public ResourceLocation m_5478_(PlatformSupportEntity entity) {
        return InventoryMenu.f_39692_;
    }
}
