/*
 * Draws the mecha entity as a set of block-state and item-stack pieces, all placed relative to one
 * shared PoseStack. m_7392_ samples an animation pose and applies the body offset and rotations.
 * It then calls the part helpers in a fixed order, each gated by how far the assembly value has
 * progressed, and each helper nests its own joint transforms inside the body transform. Per-part
 * damage stages read from the entity shrink, swap or drop armor pieces and add spark pieces. The
 * active skill bends the elbows and adds attachments, and air thrust adds rotating rings of items
 * below the body.
 */
package com.jalredex.iamgiant.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.jalredex.iamgiant.client.camera.MechaViewRenderContext;
import com.jalredex.iamgiant.entity.MechaPart;
import com.jalredex.iamgiant.entity.MechaSkill;
import com.jalredex.iamgiant.entity.SnowMechaEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class SnowMechaRenderer extends AbstractMechaRenderer<SnowMechaEntity> {
    public SnowMechaRenderer(EntityRendererProvider.Context context) {
        super(context, 7.0F);
    }

    @Override
    public void m_7392_(SnowMechaEntity entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int light) {
        // Returning here also skips the super.m_7392_ call at the end, so nothing from this
        // renderer or its parent is drawn for that entity.
        if (MechaViewRenderContext.shouldHideExterior(entity)) {
            return;
        }
        MechaAnimationController.Pose animation = MechaAnimationController.sample(entity, partialTick);
        // m_85836_ is paired with the m_85849_ before the super call, so every call between them
        // works inside the body transform built on the next lines.
        pose.m_85836_();
        beginEntity(pose, entity);
        // Crouch lowers the body while bob raises it; for example bodyBob 0.1 with crouch 1.0
        // gives 0.1 - 2.2 = -2.1.
        pose.m_252880_(0.0F, animation.bodyBob() - animation.crouch() * 2.2F, 0.0F);
        // The yaw, pitch and roll rotations are applied in this order, and the helpers below
        // inherit all three.
        pose.m_252781_(Axis.f_252436_.m_252977_(animation.bodyYaw()));
        pose.m_252781_(Axis.f_252529_.m_252977_(animation.bodyPitch()));
        pose.m_252781_(Axis.f_252403_.m_252977_(animation.bodyRoll()));

        float opacity = entity.getMistTicks() > 0 ? 0.38F : 1.0F;
        float assembly = animation.assembly();
        // The thresholds rise from legs to core, arms, head and then skill attachments, so parts
        // appear bottom-up as assembly grows toward 1; any part whose threshold is not exceeded is
        // not drawn at all.
        if (assembly > 0.08F) {
            renderLegs(entity, pose, buffer, light, animation, assembly);
        }
        if (assembly > 0.25F) {
            renderCoreBody(entity, pose, buffer, light, opacity, assembly);
        }
        if (assembly > 0.46F) {
            renderArm(entity, pose, buffer, light, false, animation.leftArmPitch(), animation.leftArmYaw(), animation.leftArmRoll());
            renderArm(entity, pose, buffer, light, true, animation.rightArmPitch(), animation.rightArmYaw(), animation.rightArmRoll());
        }
        if (assembly > 0.70F) {
            renderHead(entity, pose, buffer, light, opacity, partialTick, animation);
        }
        if (assembly > 0.82F) {
            renderSkillAttachments(entity, pose, buffer, light, partialTick, animation);
        }
        // Flight pieces are not gated by assembly and depend only on thrust.
        renderFlightAssembly(entity, pose, buffer, light, partialTick);
        pose.m_85849_();
        // The parent renderer runs after m_85849_, outside the body transforms applied above.
        super.m_7392_(entity, yaw, partialTick, pose, buffer, light);
    }

    /**
     * Every torso piece is placed in the body frame with no extra joint transform, so the body
     * offset and rotations alone move it.
     */
    private void renderCoreBody(SnowMechaEntity entity, PoseStack pose, MultiBufferSource buffer, int light, float opacity, float assembly) {
        // Subtracting the offset from each piece's vertical argument lowers the whole torso while
        // assembly is low; at assembly 0.5 the offset is 2.5, so the 9.4 piece is drawn at 6.9,
        // and at assembly 1.0 it sits at 9.4.
        float assemblyOffset = (1.0F - assembly) * 5.0F;
        block(pose, buffer, Blocks.f_50127_.m_49966_(), light, 0.0F, 9.4F - assemblyOffset, 0.0F, 4.4F, 4.8F, 3.4F);
        block(pose, buffer, Blocks.f_50127_.m_49966_(), light, 0.0F, 6.4F - assemblyOffset, 0.0F, 3.2F, 2.2F, 2.7F);
        block(pose, buffer, Blocks.f_50127_.m_49966_(), light, 0.0F, 11.2F - assemblyOffset, -0.5F, 3.1F, 2.2F, 4.0F, -6.0F, 0.0F, 0.0F);
        block(pose, buffer, Blocks.f_50127_.m_49966_(), light, -2.5F, 11.5F - assemblyOffset, 0.1F, 2.4F, 2.0F, 3.3F, -4.0F, 0.0F, 18.0F);
        block(pose, buffer, Blocks.f_50127_.m_49966_(), light, 2.5F, 11.5F - assemblyOffset, 0.1F, 2.4F, 2.0F, 3.3F, -4.0F, 0.0F, -18.0F);
        block(pose, buffer, Blocks.f_50354_.m_49966_(), light, -1.65F, 10.6F - assemblyOffset, 1.9F, 1.0F, 0.55F, 0.35F, 0.0F, 0.0F, -12.0F);
        block(pose, buffer, Blocks.f_50354_.m_49966_(), light, 1.65F, 10.6F - assemblyOffset, 1.9F, 1.0F, 0.55F, 0.35F, 0.0F, 0.0F, 12.0F);
        block(pose, buffer, Blocks.f_50143_.m_49966_(), light, 0.0F, 9.5F - assemblyOffset, 2.0F, 2.25F, 2.05F, 1.25F);
        block(pose, buffer, Blocks.f_50010_.m_49966_(), light, 0.0F, 7.2F - assemblyOffset, 0.0F, 1.6F, 2.1F, 1.6F);
        block(pose, buffer, Blocks.f_50730_.m_49966_(), light, 0.0F, 6.1F - assemblyOffset, 0.0F, 2.2F, 0.7F, 2.2F);
        block(pose, buffer, Blocks.f_50127_.m_49966_(), light, 0.0F, 4.9F - assemblyOffset, 0.0F, 4.6F, 1.35F, 3.3F);
        block(pose, buffer, Blocks.f_50127_.m_49966_(), light, -1.65F, 3.75F - assemblyOffset, 1.15F, 1.75F, 2.0F, 0.65F, -12.0F, 0.0F, 4.0F);
        block(pose, buffer, Blocks.f_50127_.m_49966_(), light, 1.65F, 3.75F - assemblyOffset, 1.15F, 1.75F, 2.0F, 0.65F, -12.0F, 0.0F, -4.0F);
        block(pose, buffer, Blocks.f_50354_.m_49966_(), light, -1.65F, 3.9F - assemblyOffset, -1.1F, 1.5F, 1.7F, 0.55F, 10.0F, 0.0F, 0.0F);
        block(pose, buffer, Blocks.f_50354_.m_49966_(), light, 1.65F, 3.9F - assemblyOffset, -1.1F, 1.5F, 1.7F, 0.55F, 10.0F, 0.0F, 0.0F);
        block(pose, buffer, Blocks.f_50127_.m_49966_(), light, 0.0F, 10.5F - assemblyOffset, -2.75F, 3.6F, 4.4F, 1.2F);
        block(pose, buffer, Blocks.f_50568_.m_49966_(), light, -1.15F, 9.4F - assemblyOffset, -3.5F, 0.85F, 2.6F, 0.75F);
        block(pose, buffer, Blocks.f_50568_.m_49966_(), light, 1.15F, 9.4F - assemblyOffset, -3.5F, 0.85F, 2.6F, 0.75F);
        block(pose, buffer, Blocks.f_50010_.m_49966_(), light, -1.25F, 14.2F - assemblyOffset, -2.8F, 0.42F, 3.0F, 0.42F, 12.0F, 0.0F, -12.0F);
        block(pose, buffer, Blocks.f_50010_.m_49966_(), light, 1.25F, 14.2F - assemblyOffset, -2.8F, 0.42F, 3.0F, 0.42F, 12.0F, 0.0F, 12.0F);
        // Torso damage pieces use fixed heights with no assemblyOffset, so they stay put while the
        // torso slides; renderCoreBody only runs once assembly exceeds 0.25.
        renderDamageTorso(entity, pose, buffer, light);
    }

    /**
     * The neck pieces use a softened pitch, while the head after the second translation gets the
     * full pitch plus idle yaw, all inside its own m_85836_ / m_85849_ pair.
     */
    private void renderHead(SnowMechaEntity entity, PoseStack pose, MultiBufferSource buffer, int light, float opacity, float partialTick, MechaAnimationController.Pose animation) {
        int damage = entity.getPartDamageStage(MechaPart.HEAD);
        float thrust = entity.getAirThrustVisual();
        // Look pitch is scaled by 0.20 and bounded to -10..12, then thrust tilts it further;
        // m_146909_() of 80 gives 16, bounded to 12, and thrust 1.0 lowers that to 5.
        float pitch = Mth.m_14036_(entity.m_146909_() * 0.20F, -10.0F, 12.0F) - thrust * 7.0F;
        // Idle sway is m_14031_ of tick time f_19797_ plus partialTick, scaled by 0.09 and
        // multiplied by 2.
        float yawIdle = Mth.m_14031_((entity.f_19797_ + partialTick) * 0.09F) * 2.0F;
        pose.m_85836_();
        pose.m_252880_(0.0F, 12.35F, 0.15F);
        // Only 32 percent of the head pitch is applied to the neck, so pitch 5 tilts the neck by
        // 1.6.
        pose.m_252781_(Axis.f_252529_.m_252977_(pitch * 0.32F));
        block(pose, buffer, Blocks.f_50127_.m_49966_(), light, 0.0F, 0.15F, 0.0F, 2.1F, 0.75F, 2.1F);
        block(pose, buffer, Blocks.f_50010_.m_49966_(), light, 0.0F, 0.82F, 0.0F, 0.78F, 1.05F, 0.78F);
        block(pose, buffer, Blocks.f_50730_.m_49966_(), light, 0.0F, 1.35F, 0.0F, 1.35F, 0.42F, 1.35F);
        // This translation stacks on the neck transform, so the head pivots from a point above the
        // neck pieces.
        pose.m_252880_(0.0F, 2.05F, 0.05F);
        // Subtracting 12 percent of bodyYaw partly cancels the body's turn for the head.
        pose.m_252781_(Axis.f_252436_.m_252977_(yawIdle - animation.bodyYaw() * 0.12F));
        pose.m_252781_(Axis.f_252529_.m_252977_(pitch));
        // At damage 2 or more the head uses a different block state, and its first rotation
        // argument grows by 2 per stage, for example 6 at stage 3.
        block(pose, buffer, damage >= 2 ? Blocks.f_50144_.m_49966_() : Blocks.f_50143_.m_49966_(), light,
                0.0F, 0.0F, 0.0F, 2.9F, 2.75F, 2.9F, damage * 2.0F, 0.0F, 0.0F);
        // The two side pieces are mirrored in x and angled -(40 + 4*damage) and +(40 + 4*damage),
        // so at stage 3 they sit at -52 and 52.
        block(pose, buffer, Blocks.f_50010_.m_49966_(), light, -0.76F, 1.9F, 0.65F, 0.3F, 2.5F, 0.3F, 0.0F, 0.0F, -40 - damage * 4);
        block(pose, buffer, Blocks.f_50010_.m_49966_(), light, 0.76F, 1.9F, 0.65F, 0.3F, 2.5F, 0.3F, 0.0F, 0.0F, 40 + damage * 4);
        // Below stage 3 two mirrored face pieces are drawn; at stage 3 they are replaced by a
        // single off-centre piece.
        if (damage < 3) {
            block(pose, buffer, Blocks.f_50489_.m_49966_(), light, -0.62F, 0.30F, 1.58F, 0.4F, 0.2F, 0.25F, 90.0F, 0.0F, 0.0F);
            block(pose, buffer, Blocks.f_50489_.m_49966_(), light, 0.62F, 0.30F, 1.58F, 0.4F, 0.2F, 0.25F, 90.0F, 0.0F, 0.0F);
        } else {
            block(pose, buffer, Blocks.f_50730_.m_49966_(), light, -0.58F, 0.25F, 1.52F, 0.30F, 0.25F, 0.2F);
        }
        pose.m_85849_();
    }

    /**
     * side mirrors the shoulder's x offset to 4.35 on the right and -4.35 on the left, and the
     * forearm is drawn after a second translation and elbow rotation that stack on the upper-arm
     * transform.
     */
    private void renderArm(SnowMechaEntity entity, PoseStack pose, MultiBufferSource buffer, int light, boolean right, float pitch, float yaw, float roll) {
        int damage = entity.getPartDamageStage(right ? MechaPart.RIGHT_ARM : MechaPart.LEFT_ARM);
        float side = right ? 1.0F : -1.0F;
        float elbow = snowElbow(entity, right, pitch);
        pose.m_85836_();
        pose.m_252880_(side * 4.35F, 12.1F, 0.0F);
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
        pose.m_252781_(Axis.f_252403_.m_252977_(roll));
        pose.m_252781_(Axis.f_252529_.m_252977_(pitch));
        block(pose, buffer, Blocks.f_50730_.m_49966_(), light, 0.0F, 0.0F, 0.0F, 1.35F, 1.35F, 1.35F);
        block(pose, buffer, Blocks.f_50010_.m_49966_(), light, 0.0F, -2.15F, 0.0F, 0.85F, 3.4F, 0.85F);
        if (damage < 3) {
            // Damage stages 0, 1 and 2 scale the armor to 1.0, 0.82 and 0.62; stage 3 skips the
            // armor branch entirely, leaving only the joint and strut pieces.
            float armorScale = damage == 0 ? 1.0F : (damage == 1 ? 0.82F : 0.62F);
            block(pose, buffer, damage >= 2 ? Blocks.f_152499_.m_49966_() : Blocks.f_50127_.m_49966_(), light,
                    0.0F, -0.35F, 0.0F, 2.9F * armorScale, 2.8F * armorScale, 3.0F * armorScale, 0.0F, 0.0F, right ? -12.0F : 12.0F);
        }
        // Moving 4.2 down before the elbow rotation makes the forearm pivot at the lower end of
        // the upper arm instead of at the shoulder.
        pose.m_252880_(0.0F, -4.2F, 0.08F);
        pose.m_252781_(Axis.f_252529_.m_252977_(elbow));
        block(pose, buffer, Blocks.f_50730_.m_49966_(), light, 0.0F, 0.0F, 0.0F, 1.15F, 1.15F, 1.15F);
        block(pose, buffer, Blocks.f_50010_.m_49966_(), light, 0.0F, -2.3F, 0.1F, 0.75F, 3.25F, 0.75F, -4.0F, 0.0F, 0.0F);
        if (damage < 3) {
            float armorScale = damage == 0 ? 1.0F : (damage == 1 ? 0.82F : 0.62F);
            // The right forearm gets a three-piece extension angled -26 on the first rotation
            // argument, while the left gets two plain armor pieces.
            if (right) {
                block(pose, buffer, Blocks.f_50143_.m_49966_(), light, 0.1F, -2.3F, 0.45F, 2.3F * armorScale, 3.35F * armorScale, 2.3F * armorScale, -12.0F, 0.0F, 0.0F);
                block(pose, buffer, Blocks.f_50010_.m_49966_(), light, 0.1F, -5.25F, 1.55F, 0.58F, 3.9F, 0.58F, -26.0F, 0.0F, 0.0F);
                block(pose, buffer, Blocks.f_50127_.m_49966_(), light, 0.1F, -6.65F, 2.35F, 0.8F, 0.85F, 0.8F, -26.0F, 0.0F, 0.0F);
            } else {
                block(pose, buffer, Blocks.f_50127_.m_49966_(), light, 0.0F, -2.35F, 0.0F, 2.35F * armorScale, 3.75F * armorScale, 2.35F * armorScale, -5.0F, 0.0F, 0.0F);
                block(pose, buffer, Blocks.f_50730_.m_49966_(), light, 0.0F, -4.75F, 0.35F, 1.95F * armorScale, 1.30F * armorScale, 2.15F * armorScale);
            }
        }
        // Sparks begin at damage stage 1 on arms, but only at stage 2 on legs.
        if (damage >= 1) {
            renderDamageSparks(pose, buffer, light, 0.0F, -2.1F, 0.8F, damage);
        }
        pose.m_85849_();
    }

    /**
     * The base bend grows with arm pitch, capped at 40 before thrust is added; skill cases then
     * add to or replace it, and the result is bounded to -10..82. For example, pitch -50 with
     * thrust 0.5 gives 10 + 17 = 27, and the left arm during SNOW_BEAM_SABER becomes 65.
     */
    private float snowElbow(SnowMechaEntity entity, boolean right, float armPitch) {
        float base = Mth.m_14036_(Math.abs(armPitch) * 0.20F, 0.0F, 40.0F) + entity.getAirThrustVisual() * 34.0F;
        MechaSkill skill = entity.getActiveSkill();
        // The saber bonus applies only to the left arm; for the right arm the later branches
        // cannot match that skill, so it keeps the base bend.
        if (skill == MechaSkill.SNOW_BEAM_SABER && !right) {
            base += 38.0F;
        } else if (skill == MechaSkill.PUMPKIN_CANNON && right) {
            // This grows with skill tick and is unbounded until the final bound; tick 200 gives
            // 88, which is returned as 82.
            base = 18.0F + entity.getSkillTick() * 0.35F;
        } else if (skill == MechaSkill.CONCENTRATED_SNOW_BOMB) {
            // These remaining cases replace the base on both arms, ignoring pitch and thrust.
            base = 58.0F;
        } else if (skill == MechaSkill.SNOW_GODS_ROAR || skill == MechaSkill.COOLING_MIST) {
            base = 48.0F;
        } else if (skill == MechaSkill.FROST_BARRIER) {
            base = 66.0F;
        }
        return Mth.m_14036_(base, -10.0F, 82.0F);
    }

    private void renderLegs(SnowMechaEntity entity, PoseStack pose, MultiBufferSource buffer, int light, MechaAnimationController.Pose animation, float assembly) {
        int damage = entity.getPartDamageStage(MechaPart.LEGS);
        // Stages 0 to 3 give scales 1.0, 0.86, 0.68 and 0.40; stage 3 only reaches the foot size,
        // because the shin armor branch is skipped then.
        float armorScale = damage == 0 ? 1.0F : (damage == 1 ? 0.86F : (damage == 2 ? 0.68F : 0.40F));
        // Iterates side = -1 then 1, mirroring the hip x offset and picking the left or right hip
        // pitch.
        for (int side = -1; side <= 1; side += 2) {
            float hip = side < 0 ? animation.leftLegPitch() : animation.rightLegPitch();
            // Knee bend combines hip swing, crouch and thrust, bounded to 0..72; hip 30 with
            // crouch 0.5 and no thrust gives 11.4 + 27.5 = 38.9.
            float knee = Mth.m_14036_(Math.abs(hip) * 0.38F + animation.crouch() * 55.0F + entity.getAirThrustVisual() * 38.0F, 0.0F, 72.0F);
            pose.m_85836_();
            // Low assembly lowers the hips by up to 4.5, so at assembly 0.1 the hip sits at 4.1 -
            // 4.05 = 0.05.
            pose.m_252880_(side * 1.85F, 4.1F - (1.0F - assembly) * 4.5F, 0.0F);
            pose.m_252781_(Axis.f_252529_.m_252977_(hip));
            block(pose, buffer, Blocks.f_50010_.m_49966_(), light, 0.0F, -1.45F, 0.0F, 1.15F, 3.1F, 1.15F);
            block(pose, buffer, Blocks.f_50730_.m_49966_(), light, 0.0F, -3.05F, 0.30F, 1.55F, 1.35F, 1.55F);
            pose.m_252880_(0.0F, -3.45F, 0.18F);
            pose.m_252781_(Axis.f_252529_.m_252977_(knee));
            if (damage < 3) {
                block(pose, buffer, damage >= 2 ? Blocks.f_152499_.m_49966_() : Blocks.f_50127_.m_49966_(), light, side * 0.15F, -2.2F, -0.1F, 3.2F * armorScale, 4.45F * armorScale, 3.5F * armorScale);
                block(pose, buffer, Blocks.f_50354_.m_49966_(), light, side * 0.15F, -3.8F, 1.4F, 1.85F * armorScale, 1.55F * armorScale, 0.68F);
            } else {
                block(pose, buffer, Blocks.f_50010_.m_49966_(), light, 0.0F, -2.2F, 0.0F, 0.9F, 4.2F, 0.9F);
            }
            pose.m_252880_(0.0F, -4.4F, 0.4F);
            // The foot is counter-rotated by 72 percent of the knee bend, so a 40 knee leaves the
            // foot tilted only 11.2 overall.
            pose.m_252781_(Axis.f_252529_.m_252977_(-knee * 0.72F));
            // The Math.max floors keep the foot from shrinking below 2.5 by 3.1 at high damage; at
            // scale 0.40, 3.6 * 0.4 = 1.44 is raised to 2.5.
            block(pose, buffer, Blocks.f_50730_.m_49966_(), light, side * 0.15F, -0.35F, 0.70F, Math.max(2.5F, 3.6F * armorScale), 1.15F, Math.max(3.1F, 4.3F * armorScale));
            block(pose, buffer, Blocks.f_50568_.m_49966_(), light, side * 0.15F, -0.1F, -1.3F, 1.25F, 0.58F, 0.78F);
            if (damage >= 2) {
                renderDamageSparks(pose, buffer, light, 0.0F, -1.6F, 0.8F, damage);
            }
            pose.m_85849_();
        }
    }

    /**
     * The thrust check returns early when thrust is at or below 0.01, so nothing is drawn for zero
     * thrust.
     */
    private void renderFlightAssembly(SnowMechaEntity entity, PoseStack pose, MultiBufferSource buffer, int light, float partialTick) {
        float thrust = entity.getAirThrustVisual();
        if (thrust <= 0.01F) {
            return;
        }
        // The pulse oscillates around 0.90 with amplitude 0.10 and scales every ring radius.
        float pulse = 0.90F + Mth.m_14031_((entity.f_19797_ + partialTick) * 1.05F) * 0.10F;
        for (int side = -1; side <= 1; side += 2) {
            block(pose, buffer, Blocks.f_50568_.m_49966_(), light, side * 1.90F, -2.2F, -0.9F, 1.1F, 1.45F, 1.1F, 180.0F, 0.0F, 0.0F);
            for (int ring = 0; ring < 4; ring++) {
                // Rings widen by 0.34 per step and scale with thrust; ring 3 at thrust 1.0 and
                // pulse 1.0 has radius 0.65 + 1.02 = 1.67.
                float radius = (0.65F + ring * 0.34F) * thrust * pulse;
                for (int crystal = 0; crystal < 6; crystal++) {
                    // Six crystals sit 60 degrees apart; the ring rotates 0.22 radians per tick,
                    // and each ring is offset a further 0.35 radians.
                    double angle = Math.PI * 2.0D * crystal / 6.0D + (entity.f_19797_ + partialTick) * 0.22D + ring * 0.35D;
                    // The last argument offsets m_19879_() by side*23 + ring*7 + crystal. Because
                    // crystal stays below 7 and the two sides fall in disjoint ranges (-23..3 and
                    // 23..49), each of the 48 items gets a different value.
                    item(pose, buffer, new ItemStack(Items.f_42452_), light,
                            side * 1.90F + (float) Math.cos(angle) * radius, -3.0F - ring * 0.50F,
                            -0.90F + (float) Math.sin(angle) * radius, 0.42F + ring * 0.08F, 0.0F, (float) Math.toDegrees(angle), 0.0F,
                            entity.m_19879_() + side * 23 + ring * 7 + crystal);
                }
            }
        }
    }

    /**
     * Stage 0 draws nothing, stage 1 adds one piece plus sparks, and stage 2 or more adds a second
     * piece.
     */
    private void renderDamageTorso(SnowMechaEntity entity, PoseStack pose, MultiBufferSource buffer, int light) {
        int damage = entity.getPartDamageStage(MechaPart.TORSO);
        if (damage <= 0) {
            return;
        }
        block(pose, buffer, Blocks.f_50730_.m_49966_(), light, -1.15F, 9.1F, 2.25F, 0.70F, 0.35F, 0.25F, 0.0F, 0.0F, 18.0F);
        if (damage >= 2) {
            block(pose, buffer, Blocks.f_50010_.m_49966_(), light, 1.2F, 8.4F, 2.1F, 0.50F, 1.7F, 0.35F, 8.0F, 0.0F, -15.0F);
        }
        renderDamageSparks(pose, buffer, light, 0.0F, 8.6F, 2.4F, damage);
    }

    /**
     * One spark piece is always drawn, and a second mirrored one is added at damage stage 2 or
     * more; positions are relative to the given x, y, z in the caller's current frame.
     */
    private void renderDamageSparks(PoseStack pose, MultiBufferSource buffer, int light, float x, float y, float z, int damage) {
        block(pose, buffer, Blocks.f_50354_.m_49966_(), light, x - 0.35F, y, z, 0.25F, 0.25F, 0.25F, 18.0F, 0.0F, 0.0F);
        if (damage >= 2) {
            block(pose, buffer, Blocks.f_50730_.m_49966_(), light, x + 0.35F, y - 0.25F, z, 0.28F, 0.28F, 0.28F, -12.0F, 0.0F, 0.0F);
        }
    }

    /**
     * Each check is independent, but only one skill value is active, so at most one attachment
     * group is drawn, all in the body frame.
     */
    private void renderSkillAttachments(SnowMechaEntity entity, PoseStack pose, MultiBufferSource buffer, int light, float partialTick, MechaAnimationController.Pose animation) {
        MechaSkill skill = entity.getActiveSkill();
        if (skill == MechaSkill.SNOW_BEAM_SABER) {
            block(pose, buffer, Blocks.f_50010_.m_49966_(), light, -5.0F, 4.2F, 1.8F, 0.58F, 2.8F, 0.58F, -35.0F, 0.0F, 0.0F);
            // Eight saber segments alternate between two block states, stepping down by 1.0 and
            // forward by 0.72 along the same -35 tilt as the hilt.
            for (int i = 0; i < 8; i++) {
                block(pose, buffer, i % 2 == 0 ? Blocks.f_50489_.m_49966_() : Blocks.f_50354_.m_49966_(), light,
                        -5.0F, 1.9F - i * 1.0F, 3.2F + i * 0.72F, 0.48F, 1.25F, 0.48F, -35.0F, 0.0F, 0.0F);
            }
        }
        // The bomb visual runs only for skill ticks 0 to 30, with a radius growing 0.085 per tick
        // and capped at 3.2; tick 30 gives 3.35, so it is drawn at 3.2.
        if (skill == MechaSkill.CONCENTRATED_SNOW_BOMB && entity.getSkillTick() < 31) {
            float radius = Math.min(3.2F, 0.8F + entity.getSkillTick() * 0.085F);
            for (int i = 0; i < 10; i++) {
                // Ten blocks sit 36 degrees apart around the point (-2.4, 10, 3.2), with heights
                // bobbing by sin(2*angle)*0.45.
                double angle = Math.PI * i / 5.0D + (entity.f_19797_ + partialTick) * 0.10D;
                block(pose, buffer, i % 2 == 0 ? Blocks.f_50127_.m_49966_() : Blocks.f_50354_.m_49966_(), light,
                        (float) Math.cos(angle) * radius - 2.4F, 10.0F + (float) Math.sin(angle * 2.0D) * 0.45F, (float) Math.sin(angle) * radius + 3.2F,
                        0.75F, 0.75F, 0.75F);
            }
            // The central item's scale argument follows the ring radius, so it grows with the
            // skill tick until 3.84 at the cap.
            item(pose, buffer, new ItemStack(Items.f_42452_), light, -2.4F, 10.0F, 3.2F, radius * 1.2F, 0.0F, 0.0F, 0.0F, entity.m_19879_());
        }
        if (skill == MechaSkill.PAULDRON_MISSILES) {
            for (int side = -1; side <= 1; side += 2) {
                // Three items per side step outward by 0.35 and down by 0.45 from the shoulder
                // area.
                for (int i = 0; i < 3; i++) {
                    item(pose, buffer, new ItemStack(Items.f_42452_), light,
                            side * (3.0F + i * 0.35F), 13.0F - i * 0.45F, 1.9F, 0.65F, 0.0F, 0.0F, 0.0F, entity.m_19879_() + i + side);
                }
            }
        }
        if (skill == MechaSkill.ETERNAL_SNOWFIELD) {
            // Twelve blocks sit 30 degrees apart on a radius-7 ring; the ring turns 0.05 radians
            // per tick, and heights wave by sin(3*angle)*1.4.
            for (int i = 0; i < 12; i++) {
                double angle = Math.PI * i / 6.0D + (entity.f_19797_ + partialTick) * 0.05D;
                block(pose, buffer, Blocks.f_50127_.m_49966_(), light,
                        (float) Math.cos(angle) * 7.0F, 10.0F + (float) Math.sin(angle * 3.0D) * 1.4F, (float) Math.sin(angle) * 7.0F, 0.55F, 0.55F, 0.55F);
            }
        }
    }
}
