// Stand-in for Minecraft's ItemRenderer: draws a block item as its block's cube (scaled by half, as the FIXED
// transform does) and other items as a one-texel-thick slab with sprite item/<id>; records each draw with the
// item's model property values.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class ItemRenderer {
    private final BlockRenderDispatcher blocks;
    private final Map<Item, BakedModel> flatModels = new ConcurrentHashMap<>();
    /** Stand-in: "item-id context [property=value ...]" -> times drawn since the host last cleared it. */
    public final Map<String, Integer> drawn = new LinkedHashMap<>();

    public ItemRenderer(BlockRenderDispatcher blocks) {
        this.blocks = blocks;
    }

    /** Uses the client's block renderer for block models. */
    public ItemRenderer() {
        this(Minecraft.m_91087_().m_91289_());
    }

    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack poseStack,
                          MultiBufferSource buffers, Level level, int seed) {
        if (stack.m_41619_()) return;
        Item item = stack.m_41720_();
        StringBuilder key = new StringBuilder(String.valueOf(ForgeRegistries.ITEMS.getKey(item)))
                .append(' ').append(context.name().toLowerCase());
        // Property values only go into the record; unlike vanilla, no model override is chosen
        // from them, so the drawn model never changes with them.
        ItemProperties.properties(item).forEach((name, property) -> key.append(' ').append(name.m_135815_()).append('=')
                .append(String.format("%.2f", property.call(stack, level instanceof ClientLevel c ? c : null, null, seed))));
        drawn.merge(key.toString(), 1, Integer::sum);

        poseStack.m_85836_();
        BakedModel model;
        BlockState state = null;
        RenderType type;
        // The display context changes no transform here: block items always get half scale and
        // flat items a half turn about Y, where vanilla applies the model's own per-context
        // transform.
        if (item instanceof BlockItem blockItem && !blockItem.m_40614_().m_49966_().m_60795_()) {
            state = blockItem.m_40614_().m_49966_();
            model = blocks.m_110910_(state);
            type = BlockRenderDispatcher.renderType(state);
            poseStack.m_85841_(0.5F, 0.5F, 0.5F);
        } else {
            model = flatModels.computeIfAbsent(item, ItemRenderer::flatModel);
            type = RenderType.entityTranslucentCull(InventoryMenu.f_39692_);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        }
        poseStack.m_252880_(-0.5F, -0.5F, -0.5F);
        VertexConsumer consumer = buffers.m_6299_(type);
        RandomSource random = RandomSource.m_216335_(seed);
        PoseStack.Pose pose = poseStack.m_85850_();
        for (Direction side : Direction.values()) {
            for (BakedQuad quad : model.m_213637_(state, side, random)) consumer.putBulkData(pose, quad, light, overlay);
        }
        for (BakedQuad quad : model.m_213637_(state, null, random)) consumer.putBulkData(pose, quad, light, overlay);
        poseStack.m_85849_();
    }

    /**
     * Every non-block item becomes the same thin slab, whatever its item model defines.
     */
    private static BakedModel flatModel(Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) id = new ResourceLocation("minecraft", "missingno");
        return SimpleBakedModel.box(new float[] {0, 0, 7.5F / 16}, new float[] {1, 1, 8.5F / 16}, false,
                TextureAtlas.BLOCKS.getSprite(new ResourceLocation(id.m_135827_(), "item/" + id.m_135815_())));
    }
}
