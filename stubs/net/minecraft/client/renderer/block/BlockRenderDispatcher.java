// Stand-in for Minecraft's BlockRenderDispatcher: a full-cube model per block (sprite block/<id>) and single-block
// drawing through the pose into the block's entity render type; records how often each block was drawn.
package net.minecraft.client.renderer.block;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockRenderDispatcher {
    private static final Set<String> CUTOUT = Set.of("glass", "glass_pane", "iron_bars", "chain", "lantern", "soul_lantern",
            "cobweb", "vine", "glow_lichen", "torch", "ladder", "scaffolding");
    private static final Set<String> TRANSLUCENT = Set.of("ice", "slime_block", "honey_block", "tinted_glass");
    private static final float[] MIN = {0, 0, 0}, MAX = {1, 1, 1};
    private final Map<Block, BakedModel> models = new ConcurrentHashMap<>();
    /** Stand-in: block id -> times drawn by renderSingleBlock since the host last cleared it. */
    public final Map<String, Integer> drawn = new LinkedHashMap<>();

    public BakedModel m_110910_(BlockState state) {
        // One model per block, shared by all its states, where vanilla returns a model for each
        // block state.
        return models.computeIfAbsent(state.m_60734_(), block -> {
            ResourceLocation id = idOf(block);
            return SimpleBakedModel.box(MIN, MAX, true, TextureAtlas.BLOCKS.getSprite(
                    new ResourceLocation(id.m_135827_(), "block/" + id.m_135815_())));
        });
    }

    public void m_110912_(BlockState state, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
        // Only air is skipped here, while vanilla skips any block with an invisible render shape
        // and draws entity-animated blocks by other means.
        if (state.m_60795_()) return; // air has no model
        BakedModel model = m_110910_(state);
        VertexConsumer consumer = buffers.m_6299_(renderType(state));
        RandomSource random = RandomSource.m_216335_(42L);
        PoseStack.Pose pose = poseStack.m_85850_();
        for (Direction side : Direction.values()) {
            for (BakedQuad quad : model.m_213637_(state, side, random)) consumer.putBulkData(pose, quad, light, overlay);
        }
        for (BakedQuad quad : model.m_213637_(state, null, random)) consumer.putBulkData(pose, quad, light, overlay);
        drawn.merge(idOf(state.m_60734_()).toString(), 1, Integer::sum);
    }

    /** Stand-in: the entity render type a block draws with (solid, cutout or translucent sheet of the block atlas). */
    public static RenderType renderType(BlockState state) {
        String path = idOf(state.m_60734_()).m_135815_();
        // The render type comes from fixed id lists and name patterns, not from the block's
        // registered render layer as in vanilla.
        if (TRANSLUCENT.contains(path) || path.contains("stained_glass")) return RenderType.entityTranslucentCull(InventoryMenu.f_39692_);
        if (CUTOUT.contains(path) || path.endsWith("leaves")) return RenderType.entityCutout(InventoryMenu.f_39692_);
        return RenderType.entitySolid(InventoryMenu.f_39692_);
    }

    private static ResourceLocation idOf(Block block) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        return id == null ? new ResourceLocation("minecraft", "missingno") : id;
    }
}
