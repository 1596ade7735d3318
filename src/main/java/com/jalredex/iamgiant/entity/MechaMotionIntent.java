/*
 * Collects skill-driven movement for one tick and merges it with locomotion, thrust and boost into
 * a single velocity. beginTick must run at the start of each tick; otherwise the previous tick's
 * impulses keep adding up and its overrides stay in force.
 */
package com.jalredex.iamgiant.entity;

import net.minecraft.world.phys.Vec3;

public final class MechaMotionIntent {
    private Vec3 skillImpulse = Vec3.f_82478_;
    private Vec3 skillVelocity;
    private Vec3 skillHorizontal;

    public void beginTick() {
        skillImpulse = Vec3.f_82478_;
        skillVelocity = null;
        skillHorizontal = null;
    }

    public void addSkillImpulse(Vec3 impulse) {
        if (impulse != null) {
            // Null impulses are ignored, and several impulses in one tick are summed.
            skillImpulse = skillImpulse.m_82549_(impulse);
        }
    }

    public void setSkillVelocity(Vec3 velocity) {
        skillVelocity = velocity;
    }

    public void setSkillHorizontal(Vec3 horizontal) {
        skillHorizontal = horizontal;
    }

    public Vec3 compose(Vec3 locomotion, Vec3 thrust, Vec3 boost) {
        // A skill velocity replaces locomotion; a skill horizontal overrides only x and z
        Vec3 result = skillVelocity == null ? locomotion : skillVelocity;
        if (skillHorizontal != null) {
            result = new Vec3(skillHorizontal.f_82479_, result.f_82480_, skillHorizontal.f_82481_);
        }
        // locomotion must be non-null unless a skill velocity is set, while a null thrust or boost
        // counts as zero. For example, locomotion (0.2,-0.1,0) with horizontal (1,y,0.5) and
        // impulse (0,0.3,0) gives (1,0.2,0.5) before thrust and boost.
        return result.m_82549_(skillImpulse).m_82549_(thrust == null ? Vec3.f_82478_ : thrust).m_82549_(boost == null ? Vec3.f_82478_ : boost);
    }
}
