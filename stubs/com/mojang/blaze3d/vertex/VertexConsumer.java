// Stand-in for Mojang's VertexConsumer: takes vertices attribute by attribute; positions and normals go through the pose.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z);

    VertexConsumer m_6122_(int r, int g, int b, int a);

    VertexConsumer m_7421_(float u, float v);

    VertexConsumer m_86008_(int overlay);

    VertexConsumer m_85969_(int packedLight);

    VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z);

    void m_5752_();

    /** Stand-in (vanilla putBulkData): the quad's four corners through the pose, untinted, with light and overlay. */
    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, int light, int overlay) {
        Direction d = quad.getDirection();
        for (int i = 0; i < 4; i++) {
            m_252986_(pose.m_252922_(), quad.x(i), quad.y(i), quad.z(i)).m_6122_(255, 255, 255, 255).m_7421_(quad.u(i), quad.v(i))
                    .m_86008_(overlay).m_85969_(light).m_252939_(pose.m_252943_(), d.getStepX(), d.getStepY(), d.getStepZ()).m_5752_();
        }
    }
}
