// Stand-in for Minecraft's EntityRenderDispatcher: makes each type's renderer once from its registered provider and
// renders an entity with it at a camera-relative position, then its shadow; counts renders per entity type.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class EntityRenderDispatcher {
    private static final ResourceLocation SHADOW = new ResourceLocation("textures/misc/shadow.png");
    private final EntityRendererProvider.Context context;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
    /** Stand-in: entity type id -> times rendered since the host last cleared it. */
    public final Map<String, Integer> rendered = new LinkedHashMap<>();

    public EntityRenderDispatcher(BlockRenderDispatcher blocks) {
        this.context = new EntityRendererProvider.Context(blocks);
    }

    /** The renderer registered for the entity's type (made on first use), or null when none is registered. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        EntityType<?> type = entity.m_6095_();
        EntityRenderer<?> renderer = renderers.get(type);
        if (renderer == null) {
            EntityRendererProvider<?> provider = EntityRenderers.provider(type);
            if (provider == null) return null;
            renderer = provider.m_174009_(context);
            renderers.put(type, renderer);
        }
        return (EntityRenderer<? super T>) renderer;
    }

    /** Renders the entity at (x, y, z) relative to the camera; false when its type has no renderer. */
    public <T extends Entity> boolean render(T entity, double x, double y, double z, float yRot, float partialTick,
                                             PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super T> renderer = getRenderer(entity);
        if (renderer == null) return false;
        poseStack.m_85836_();
        poseStack.m_85837_(x, y, z);
        renderer.m_7392_(entity, yRot, partialTick, poseStack, buffers, packedLight);
        // Vanilla also draws flames on burning entities and fades the shadow with camera distance;
        // this stub does neither.
        if (renderer.f_114477_ > 0.0F && renderer.f_114478_ > 0.0F) shadow(poseStack, buffers, renderer.f_114477_, renderer.f_114478_);
        poseStack.m_85849_();
        rendered.merge(String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_())), 1, Integer::sum);
        return true;
    }

    /** Stand-in: renders the entity where it stands (camera at the origin), interpolated by partialTick, full bright. */
    public boolean render(Entity entity, float partialTick, PoseStack poseStack, MultiBufferSource buffers) {
        double x = entity.f_19854_ + (entity.m_20185_() - entity.f_19854_) * partialTick;
        double y = entity.f_19855_ + (entity.m_20186_() - entity.f_19855_) * partialTick;
        double z = entity.f_19856_ + (entity.m_20189_() - entity.f_19856_) * partialTick;
        float yRot = entity.f_19859_ + (entity.m_146908_() - entity.f_19859_) * partialTick;
        return render(entity, x, y, z, yRot, partialTick, poseStack, buffers, LightTexture.f_173040_);
    }

    // A flat square of the shadow's radius at the entity's feet, darker with strength.
    private static void shadow(PoseStack poseStack, MultiBufferSource buffers, float radius, float strength) {
        // Lies flat at the feet; vanilla lays the shadow over the tops of the blocks underneath.
        VertexConsumer consumer = buffers.m_6299_(RenderType.of("entity_shadow", SHADOW));
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        int alpha = Math.min(255, (int) (strength * 128));
        float[][] corners = {{-radius, -radius}, {-radius, radius}, {radius, radius}, {radius, -radius}};
        for (float[] c : corners) {
            consumer.m_252986_(pose, c[0], 0.015625F, c[1]).m_6122_(255, 255, 255, alpha).m_7421_(c[0] > 0 ? 1 : 0, c[1] > 0 ? 1 : 0)
                    .m_86008_(OverlayTexture.f_118083_).m_85969_(LightTexture.f_173040_).m_252939_(normal, 0, 1, 0).m_5752_();
        }
    }
}
