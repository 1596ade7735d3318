// Stand-in for Minecraft's Camera: where the view is (set up at the viewed entity's eyes) and where it looks.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private Entity entity;

    /** Stand-in for setup(...): at the entity's eyes (between last and this tick), looking its way. */
    public void setup(Entity entity, float partialTick) {
        this.entity = entity;
        // Unlike vanilla, never pulled back for third person; angles are not interpolated.
        m_90584_(Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()) + entity.m_20192_(),
                Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()));
        setAnglesInternal(entity.m_146908_(), entity.m_146909_());
    }

    protected void m_90584_(double x, double y, double z) { position = new Vec3(x, y, z); }

    /** Forge's setAnglesInternal: the angles after ViewportEvent.ComputeCameraAngles. */
    public void setAnglesInternal(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 getPosition() { return position; }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    public Entity getEntity() { return entity; }
}
