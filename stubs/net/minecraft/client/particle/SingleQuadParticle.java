// Stand-in for Minecraft's SingleQuadParticle: one camera-facing square of quadSize, rolled, tinted and lit.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws a square of half-width quadSize that faces the camera. The facing is rebuilt here from the
 * camera's yaw and pitch, whereas Minecraft takes the camera's own rotation.
 */
public abstract class SingleQuadParticle extends Particle {
    private static final Matrix4f IDENTITY = new Matrix4f();
    private static final Matrix3f NORMAL = new Matrix3f();
    protected float f_107663_;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        f_107663_ = 0.1F * (f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F;
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
        f_107663_ = 0.1F * (f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F;
    }

    @Override
    public void render(VertexConsumer consumer, Camera camera, float partialTick) {
        Vec3 cam = camera.getPosition();
        float px = (float) (xo + (x - xo) * partialTick - cam.f_82479_);
        float py = (float) (yo + (y - yo) * partialTick - cam.f_82480_);
        float pz = (float) (zo + (z - zo) * partialTick - cam.f_82481_);
        Quaternionf rotation = new Quaternionf().rotationYXZ((float) Math.toRadians(-camera.getYRot()), (float) Math.toRadians(camera.getXRot()), 0.0F);
        float roll = f_107204_ + (f_107231_ - f_107204_) * partialTick;
        if (roll != 0.0F) rotation.rotateZ(roll);
        float[][] corners = {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}};
        float[][] uvs = {{u1(), v1()}, {u1(), v0()}, {u0(), v0()}, {u0(), v1()}};
        int light = m_6355_(partialTick);
        for (int i = 0; i < 4; i++) {
            Vector3f corner = rotation.transform(new Vector3f(corners[i][0], corners[i][1], 0)).mul(f_107663_).add(px, py, pz);
            // Also writes overlay and normal, which Minecraft's particle vertices do not carry;
            // the counting consumer ignores both.
            consumer.m_252986_(IDENTITY, corner.x, corner.y, corner.z).m_7421_(uvs[i][0], uvs[i][1])
                    .m_6122_((int) (rCol * 255), (int) (gCol * 255), (int) (bCol * 255), (int) (Math.max(0, Math.min(1, f_107230_)) * 255))
                    .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(NORMAL, 0, 0, 1).m_5752_();
        }
    }

    /** Stand-in: the sprite's atlas UV bounds. */
    protected abstract float u0();
    protected abstract float u1();
    protected abstract float v0();
    protected abstract float v1();
}
