/*
 * Draws a box whose six faces read from a cuboid texture net instead of one shared rectangle. box
 * derives each face's pixel rectangle from u, v and the width, height and depth. quad turns those
 * pixels into 0..1 texture coordinates and can swap the horizontal edges, and vertex writes one
 * corner. Geometry, render-type choice, alpha clamping and pose handling follow
 * TexturedCubeRenderer; only the texture mapping differs.
 */
package com.jalredex.iamgiant.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class VanillaUvCuboidRenderer {
    public static void box(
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
            float u,
            float v,
            float width,
            float height,
            float depth,
            float textureWidth,
            float textureHeight,
            float alpha,
            boolean mirror
    ) {
        poseStack.m_85836_();
        poseStack.m_252880_(offsetX, offsetY, offsetZ);
        poseStack.m_85841_(scaleX, scaleY, scaleZ);
        var vertexConsumer = buffer.m_6299_(alpha < 0.99F ? RenderType.m_110473_(texture) : RenderType.m_110458_(texture));
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        float minX = -0.5F;
        float maxX = 0.5F;
        float minY = -0.5F;
        float maxY = 0.5F;
        float minZ = -0.5F;
        float maxZ = 0.5F;

        // With u 0, v 0, width 8, height 12 and depth 4, the net gives the -x side u 0..4, the
        // front 4..12, the +x side 12..16 and the back 16..24, all with v 4..16. The top gets u
        // 4..12 and the bottom u 12..20, both with v 0..4. These sizes are texture pixels and are
        // independent of scaleX/Y/Z.
        float frontU0 = u + depth;
        float frontU1 = frontU0 + width;
        float sideU0 = u;
        float sideU1 = u + depth;
        float backU0 = sideU1 + width + depth;
        float backU1 = backU0 + width;
        float rightU0 = frontU1;
        float rightU1 = frontU1 + depth;
        float sideUvY0 = v + depth;
        float sideUvY1 = sideUvY0 + height;
        float topU0 = u + depth;
        float topU1 = frontU1;
        float topV0 = v;
        float topV1 = v + depth;
        float bottomU0 = frontU1;
        float bottomU1 = frontU1 + width;

        quad(vertexConsumer, matrix, normal, packedLight, alpha, textureWidth, textureHeight, frontU0, sideUvY0, frontU1, sideUvY1, minX, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ, 0F, 0F, 1F, mirror);
        // The back face passes backU1 as its minimum and backU0 as its maximum, so it reads its
        // strip right to left relative to the front; the bottom face below does the same with its
        // u edges.
        quad(vertexConsumer, matrix, normal, packedLight, alpha, textureWidth, textureHeight, backU1, sideUvY0, backU0, sideUvY1, maxX, minY, minZ, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ, 0F, 0F, -1F, mirror);
        quad(vertexConsumer, matrix, normal, packedLight, alpha, textureWidth, textureHeight, sideU0, sideUvY0, sideU1, sideUvY1, minX, minY, minZ, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ, -1F, 0F, 0F, mirror);
        quad(vertexConsumer, matrix, normal, packedLight, alpha, textureWidth, textureHeight, rightU0, sideUvY0, rightU1, sideUvY1, maxX, minY, maxZ, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, 1F, 0F, 0F, mirror);
        // Top and bottom share the v range v to v+depth and differ only in u: the top starts after
        // the first depth strip and the bottom starts after the front.
        quad(vertexConsumer, matrix, normal, packedLight, alpha, textureWidth, textureHeight, topU0, topV0, topU1, topV1, minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, minX, maxY, minZ, 0F, 1F, 0F, mirror);
        quad(vertexConsumer, matrix, normal, packedLight, alpha, textureWidth, textureHeight, bottomU1, topV0, bottomU0, topV1, minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ, minX, minY, maxZ, 0F, -1F, 0F, mirror);

        poseStack.m_85849_();
    }

    private static void quad(
            com.mojang.blaze3d.vertex.VertexConsumer vertexConsumer,
            Matrix4f matrix,
            Matrix3f normal,
            int packedLight,
            float alpha,
            float textureWidth,
            float textureHeight,
            float minU,
            float minV,
            float maxU,
            float maxV,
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
            float nz,
            boolean mirror
    ) {
        // With mirror set, every face swaps its left and right u edges; the faces stay in place,
        // so the -x and +x sides still read their own strips.
        float u0 = mirror ? maxU : minU;
        float u1 = mirror ? minU : maxU;
        // Pixel values are divided by the texture size to give 0..1 coordinates, so u 12 on a
        // 64-wide texture becomes 0.1875; a zero size gives infinite or NaN coordinates. Corners 0
        // and 1 take maxV and corners 2 and 3 take minV.
        vertex(vertexConsumer, matrix, normal, packedLight, alpha, x0, y0, z0, u0 / textureWidth, maxV / textureHeight, nx, ny, nz);
        vertex(vertexConsumer, matrix, normal, packedLight, alpha, x1, y1, z1, u1 / textureWidth, maxV / textureHeight, nx, ny, nz);
        vertex(vertexConsumer, matrix, normal, packedLight, alpha, x2, y2, z2, u1 / textureWidth, minV / textureHeight, nx, ny, nz);
        vertex(vertexConsumer, matrix, normal, packedLight, alpha, x3, y3, z3, u0 / textureWidth, minV / textureHeight, nx, ny, nz);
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
        // Uses the same vertex layout as TexturedCubeRenderer: white colour with alpha times 255
        // clamped to 0..255, a fixed overlay, the caller's light, and the normal run through the
        // pose's normal matrix.
        vertexConsumer.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, Math.max(0, Math.min(255, (int) (alpha * 255F))))
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(normal, nx, ny, nz)
                .m_5752_();
    }

    private VanillaUvCuboidRenderer() {}
}
