/*
 * Draws a projectile entity raised 0.25 and turned by its yaw and pitch, blended between frames.
 * If its definition lists visual parts, these are drawn as a composite; otherwise a single
 * spinning item is drawn. A null definition, or an item id the registry does not resolve, falls
 * back to Items.f_42452_, and a null definition also uses scale 1.
 */
package com.jalredex.iamgiant.client.render.runtime;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.jalredex.iamgiant.platform.definition.ProjectileDefinition;
import com.jalredex.iamgiant.platform.projectile.PlatformProjectileEntity;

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

public final class PlatformProjectileRenderer extends EntityRenderer<PlatformProjectileEntity> {
    private final BlockRenderDispatcher blockRenderer;

    public PlatformProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        blockRenderer = context.m_234597_();
    }

    @Override
    public void m_7392_(PlatformProjectileEntity entity, float yaw, float partialTick,
                        PoseStack stack, MultiBufferSource buffers, int light) {
        ProjectileDefinition definition = entity.definition();
        // Adding partialTick to the f_19797_ counter gives a time that changes smoothly between
        // ticks, for both the spin and composite animation.
        float time = entity.f_19797_ + partialTick;
        stack.m_85836_();
        stack.m_85837_(0.0, 0.25, 0.0);
        // Both angles come from Mth.m_14179_ over partialTick, with the earlier values f_19859_
        // and f_19860_. The turns are applied before either draw path, so composite parts and
        // items are oriented alike.
        stack.m_252781_(Axis.f_252436_.m_252977_(180.0F - Mth.m_14179_(
                partialTick, entity.f_19859_, entity.m_146908_())));
        stack.m_252781_(Axis.f_252529_.m_252977_(-Mth.m_14179_(
                partialTick, entity.f_19860_, entity.m_146909_())));
        if (definition != null && !definition.visualParts().isEmpty()) {
            CompositeVisualRenderer.render(definition.visualParts(), stack, buffers, blockRenderer,
                    entity.m_9236_(), light, entity.m_19879_(), time);
        } else {
            Item item = definition == null
                    ? Items.f_42452_
                    : ForgeRegistries.ITEMS.getValue(definition.visualItem());
            // Covers an id that the item registry does not resolve, so an item is always drawn.
            if (item == null) item = Items.f_42452_;
            float scale = definition == null ? 1.0F : definition.scale();
            // The angle grows by 18 per tick of time and is applied before the scale, so spin
            // speed does not depend on size.
            stack.m_252781_(Axis.f_252403_.m_252977_(time * 18.0F));
            stack.m_85841_(scale, scale, scale);
            Minecraft.m_91087_().m_91291_().m_269128_(new ItemStack(item), ItemDisplayContext.FIXED, light,
                    OverlayTexture.f_118083_, stack, buffers, entity.m_9236_(), entity.m_19879_());
        }
        // Closes the scope before the base class call, so the base class sees the stack as it was
        // passed in.
        stack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, stack, buffers, light);
    }

    @Override public ResourceLocation m_5478_(PlatformProjectileEntity entity) {
        return InventoryMenu.f_39692_;
    }
}
