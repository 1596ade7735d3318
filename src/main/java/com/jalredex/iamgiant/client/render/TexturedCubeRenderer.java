/*
 * Draws a box as six textured quads. cube applies the offset and scale to a unit cube centred on
 * the origin, picks a render type from alpha, then calls face once per side, and face calls vertex
 * once per corner. Every face samples the same UV rectangle. The matching pose-stack calls at the
 * start and end of cube keep the offset and scale limited to this one box.
 */
package com.jalredex.iamgiant.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class TexturedCubeRenderer {
    public static void cube(
            PoseStack poseStack,
            MultiBufferSource buffer,
            ResourceLocation texture,
            int packedLight,
            float offsetX,
            float offsetY,
            float offsetZ,
            float scaleX,
            float scaleY,
            float scaleZ,
            float u0,
            float v0,
            float u1,
            float v1,
            float alpha
    ) {
        poseStack.m_85836_();
        poseStack.m_252880_(offsetX, offsetY, offsetZ);
        poseStack.m_85841_(scaleX, scaleY, scaleZ);
        // Alpha below 0.99 selects the first render type and anything from 0.99 up selects the
        // second, so 0.5 takes the first and 1.0 the second; both use the same texture.
        var vertexConsumer = buffer.m_6299_(alpha < 0.99F ? RenderType.m_110473_(texture) : RenderType.m_110458_(texture));
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        // Corners span -0.5 to 0.5, so after scaling the box is exactly scale units across and
        // stays centred on the offset; for example, scaleX 2 gives x from -1 to 1 around offsetX.
        float min = -0.5F;
        float max = 0.5F;
        // Each face lists its four corners counter-clockwise as seen from outside along its normal
        // and passes that outward unit normal; the six calls cover +z, -z, -x, +x, +y and -y in
        // that order.
        face(vertexConsumer, matrix, normal, packedLight, alpha, u0, v0, u1, v1, min, min, max, max, min, max, max, max, max, min, max, max, 0F, 0F, 1F);
        face(vertexConsumer, matrix, normal, packedLight, alpha, u0, v0, u1, v1, max, min, min, min, min, min, min, max, min, max, max, min, 0F, 0F, -1F);
        face(vertexConsumer, matrix, normal, packedLight, alpha, u0, v0, u1, v1, min, min, min, min, min, max, min, max, max, min, max, min, -1F, 0F, 0F);
        face(vertexConsumer, matrix, normal, packedLight, alpha, u0, v0, u1, v1, max, min, max, max, min, min, max, max, min, max, max, max, 1F, 0F, 0F);
        face(vertexConsumer, matrix, normal, packedLight, alpha, u0, v0, u1, v1, min, max, max, max, max, max, max, max, min, min, max, min, 0F, 1F, 0F);
        face(vertexConsumer, matrix, normal, packedLight, alpha, u0, v0, u1, v1, min, min, min, max, min, min, max, min, max, min, min, max, 0F, -1F, 0F);
        poseStack.m_85849_();
    }

    private static void face(
            com.mojang.blaze3d.vertex.VertexConsumer vertexConsumer,
            Matrix4f matrix,
            Matrix3f normal,
            int packedLight,
            float alpha,
            float u0,
            float v0,
            float u1,
            float v1,
            float x0,
            float y0,
            float z0,
            float x1,
            float y1,
            float z1,
            float x2,
            float y2,
            float z2,
            float x3,
            float y3,
            float z3,
            float nx,
            float ny,
            float nz
    ) {
        // Corners 0 and 1 take v1 and corners 2 and 3 take v0, with u0 on corners 0 and 3. On the
        // four side faces corners 0 and 1 form the low-y edge, so v1 lands at the bottom.
        vertex(vertexConsumer, matrix, normal, packedLight, alpha, x0, y0, z0, u0, v1, nx, ny, nz);
        vertex(vertexConsumer, matrix, normal, packedLight, alpha, x1, y1, z1, u1, v1, nx, ny, nz);
        vertex(vertexConsumer, matrix, normal, packedLight, alpha, x2, y2, z2, u1, v0, nx, ny, nz);
        vertex(vertexConsumer, matrix, normal, packedLight, alpha, x3, y3, z3, u0, v0, nx, ny, nz);
    }

    private static void vertex(
            com.mojang.blaze3d.vertex.VertexConsumer vertexConsumer,
            Matrix4f matrix,
            Matrix3f normal,
            int packedLight,
            float alpha,
            float x,
            float y,
            float z,
            float u,
            float v,
            float nx,
            float ny,
            float nz
    ) {
        // Colour is white, with alpha scaled to 0..255 and clamped: 0.5 gives (int)127.5 = 127,
        // 1.2 gives 306 and then 255, and -0.1 gives -25 and then 0. The position goes through the
        // pose matrix and the normal through the normal matrix.
        vertexConsumer.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, Math.max(0, Math.min(255, (int) (alpha * 255F))))
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(normal, nx, ny, nz)
                .m_5752_();
    }

    private TexturedCubeRenderer() {}
}
