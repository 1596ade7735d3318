/*
 * Pulls a camera point back toward the eye when a block collider lies on the straight line between
 * them, so a third-person view stops short of terrain.
 */
package com.jalredex.iamgiant.client.camera;

import com.jalredex.iamgiant.entity.AbstractMechaEntity;

import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class MechaCameraCollision {
    public static Vec3 resolve(AbstractMechaEntity mecha, Vec3 eye, Vec3 desired) {
        HitResult hit = mecha.m_9236_().m_45547_(new ClipContext(
                eye,
                desired,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                mecha));
        if (hit.m_6662_() == HitResult.Type.MISS) return desired;
        Vec3 delta = desired.m_82546_(eye);
        double length = delta.m_82553_();
        // A near-zero boom would make the divide below blow up, so the eye is returned instead.
        if (length < 1.0E-5) return eye;
        // Stops 0.35 short of the hit but never closer than 0.35 to the eye: with a hit 10 away
        // and a desired point 20 away, the result lies 9.65 along the line.
        double allowed = Math.max(0.35D, hit.m_82450_().m_82554_(eye) - 0.35D);
        return eye.m_82549_(delta.m_82490_(allowed / length));
    }

    private MechaCameraCollision() {
    }
}
