// Stand-in for Mojang's PoseStack: a stack of model (Matrix4f) and normal (Matrix3f) transforms on JOML.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.add(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void m_85837_(double x, double y, double z) {
        m_252880_((float) x, (float) y, (float) z);
    }

    public void m_252880_(float x, float y, float z) {
        poses.getLast().pose.translate(x, y, z);
    }

    public void m_85841_(float x, float y, float z) {
        Pose last = poses.getLast();
        last.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0.0F) last.normal.scale(-1.0F);
        } else if (x != 0.0F && y != 0.0F && z != 0.0F) {
            // Normals scale by the inverse, renormalised by the cube root of the volume change.
            float k = (float) Math.cbrt(x * y * z);
            last.normal.scale(k / x, k / y, k / z);
        }
    }

    public void m_252781_(Quaternionf rotation) {
        Pose last = poses.getLast();
        last.pose.rotate(rotation);
        last.normal.rotate(rotation);
    }

    public void m_85836_() {
        Pose last = poses.getLast();
        poses.addLast(new Pose(new Matrix4f(last.pose), new Matrix3f(last.normal)));
    }

    public void m_85849_() {
        // Vanilla popPose has no such check; this stub throws when only the base pose remains.
        if (poses.size() <= 1) throw new IllegalStateException("PoseStack popped more than pushed");
        poses.removeLast();
    }

    public Pose m_85850_() {
        return poses.getLast();
    }

    /** Stand-in: whether only the base pose is left (every push was popped). */
    public boolean clear() {
        return poses.size() == 1;
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f m_252922_() { return pose; }

        public Matrix3f m_252943_() { return normal; }
    }
}
