/*
 * Builds an iron mecha each frame out of textured boxes, block models and item models, posed from
 * one sampled animation pose. The main render method samples MechaAnimationController, shifts and
 * rotates the shared PoseStack for the body, and then hands that stack to part methods. Each part
 * method brackets its own joint transforms with m_85836_ and m_85849_, so one limb's rotations
 * never leak into the next. The pose's assembly fraction decides which parts appear. Per-part
 * damage stages, core heat, rust ticks, air thrust, overdrive, shield charges and the active
 * MechaSkill add, shrink or swap individual pieces.
 */
package com.jalredex.iamgiant.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.jalredex.iamgiant.client.camera.MechaViewRenderContext;
import com.jalredex.iamgiant.entity.IronMechaEntity;
import com.jalredex.iamgiant.entity.MechaPart;
import com.jalredex.iamgiant.entity.MechaSkill;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class IronMechaRenderer extends AbstractMechaRenderer<IronMechaEntity> {
    /**
     * Every vanillaUvBox call in this renderer samples this texture and passes 128, 128 alongside
     * it.
     */
    private static final ResourceLocation IRON_GOLEM_TEXTURE =
            new ResourceLocation("minecraft", "textures/entity/iron_golem/iron_golem.png");

    public IronMechaRenderer(EntityRendererProvider.Context context) {
        super(context, 8.5F);
    }

    @Override
    public void m_7392_(IronMechaEntity entity, float yaw, float partialTick,
                      PoseStack stack, MultiBufferSource buffers, int light) {
        // Returning here also skips the super call, so nothing from the base renderer is drawn for
        // this entity while its exterior is hidden.
        if (MechaViewRenderContext.shouldHideExterior(entity)) {
            return;
        }

        // The pose is sampled once per frame, and every part reads this same Pose, so limbs, head
        // and attachments agree on recoil, crouch and body angles.
        MechaAnimationController.Pose pose = MechaAnimationController.sample(entity, partialTick);
        // Opens the outer bracket. Every part drawn before the matching m_85849_ call inherits the
        // body offset and rotations set up below.
        stack.m_85836_();
        beginEntity(stack, entity);
        // The body sinks with crouch and moves with bob. For example, bob 0.2 and crouch 1.0 give
        // 0.2 - 2.55 = -2.35 on the second axis.
        stack.m_252880_(0.0F, pose.bodyBob() - pose.crouch() * 2.55F, 0.0F);
        // Yaw, pitch and roll are applied in this order. Rotations do not commute, so reordering
        // them changes the final body orientation.
        stack.m_252781_(Axis.f_252436_.m_252977_(pose.bodyYaw()));
        stack.m_252781_(Axis.f_252529_.m_252977_(pose.bodyPitch()));
        stack.m_252781_(Axis.f_252403_.m_252977_(pose.bodyRoll()));

        float assembly = pose.assembly();
        // The parts appear in stages as assembly grows. At assembly 0.5 the legs, torso and both
        // arms are drawn, but not the head (needs above 0.66) or the skill attachments (need above
        // 0.82).
        if (assembly > 0.08F) {
            renderLegs(entity, stack, buffers, light, pose, assembly);
        }
        if (assembly > 0.24F) {
            renderTorso(entity, stack, buffers, light, assembly);
        }
        if (assembly > 0.44F) {
            renderArm(entity, stack, buffers, light, false, pose.leftArmPitch(), pose.leftArmYaw(), pose.leftArmRoll(), pose);
            renderArm(entity, stack, buffers, light, true, pose.rightArmPitch(), pose.rightArmYaw(), pose.rightArmRoll(), pose);
        }
        if (assembly > 0.66F) {
            renderNeckAndHead(entity, stack, buffers, light, partialTick, pose);
        }
        if (assembly > 0.82F) {
            renderSkillAttachments(entity, stack, buffers, light, partialTick, pose);
        }
        // Rust streaks and the flight assembly do not check assembly, so they are drawn at any
        // assembly value.
        renderRust(entity, stack, buffers, light);
        renderFlightAssembly(entity, stack, buffers, light, partialTick);

        stack.m_85849_();
        // The super call comes after the outer bracket closes, so the base renderer sees the stack
        // without this method's body transform.
        super.m_7392_(entity, yaw, partialTick, stack, buffers, light);
    }

    private void renderTorso(IronMechaEntity entity, PoseStack stack, MultiBufferSource buffers,
            int light, float assembly) {
        // Rise lowers every torso piece while the mecha is assembling and reaches zero at full
        // assembly. For example, assembly 0.5 gives rise 3.0, so a piece given 11.5 - rise is
        // drawn at 8.5.
        float rise = (1.0F - assembly) * 6.0F;
        vanillaUvBox(stack, buffers, IRON_GOLEM_TEXTURE, light,
                0.0F, 11.5F - rise, 0.0F, 8.7F, 5.8F, 5.1F, 0.0F, 40.0F, 18.0F, 12.0F, 11.0F, 128.0F, 128.0F, 1.0F, false, 0.0F, 0.0F, 0.0F);
        block(stack, buffers, Blocks.f_50075_.m_49966_(), light, -3.85F, 13.7F - rise, -0.1F, 2.8F, 1.55F, 4.8F, 0.0F, 0.0F, 8.0F);
        block(stack, buffers, Blocks.f_50075_.m_49966_(), light, 3.85F, 13.7F - rise, -0.1F, 2.8F, 1.55F, 4.8F, 0.0F, 0.0F, -8.0F);
        block(stack, buffers, Blocks.f_50734_.m_49966_(), light, 0.0F, 7.9F - rise, -0.25F, 3.7F, 3.0F, 3.0F);
        block(stack, buffers, Blocks.f_50039_.m_49966_(), light, -1.45F, 8.15F - rise, 1.35F, 0.8F, 2.4F, 0.8F);
        block(stack, buffers, Blocks.f_50039_.m_49966_(), light, 1.45F, 8.15F - rise, 1.35F, 0.8F, 2.4F, 0.8F);
        // The core block is swapped once core heat exceeds 700. A heat of exactly 700 still uses
        // the cooler block.
        block(stack, buffers, entity.getCoreHeat() > 700 ? Blocks.f_50330_.m_49966_() : Blocks.f_50620_.m_49966_(), light, 0.0F, 11.05F - rise, 2.95F, 2.35F, 2.35F, 1.15F);
        item(stack, buffers, new ItemStack(Items.f_41940_), light, 0.0F, 11.15F - rise, 3.72F, 2.8F, 0.0F, 180.0F, 0.0F, entity.m_19879_());
        block(stack, buffers, Blocks.f_50330_.m_49966_(), light, -1.85F, 10.75F - rise, 2.75F, 1.25F, 0.28F, 0.28F, 0.0F, 0.0F, 12.0F);
        block(stack, buffers, Blocks.f_50330_.m_49966_(), light, 1.85F, 10.75F - rise, 2.75F, 1.25F, 0.28F, 0.28F, 0.0F, 0.0F, -12.0F);
        block(stack, buffers, Blocks.f_50079_.m_49966_(), light, -3.1F, 11.25F - rise, 2.62F, 0.5F, 4.8F, 0.5F, 0.0F, 0.0F, 12.0F);
        block(stack, buffers, Blocks.f_50079_.m_49966_(), light, -4.35F, 12.8F - rise, 2.55F, 2.2F, 0.42F, 0.52F, 0.0F, 0.0F, 18.0F);
        block(stack, buffers, Blocks.f_50075_.m_49966_(), light, 0.0F, 5.2F - rise, 0.0F, 4.4F, 1.8F, 3.9F);
        block(stack, buffers, Blocks.f_50075_.m_49966_(), light, -1.7F, 3.95F - rise, 1.45F, 1.85F, 2.25F, 0.78F, -12.0F, 0.0F, 4.0F);
        block(stack, buffers, Blocks.f_50075_.m_49966_(), light, 1.7F, 3.95F - rise, 1.45F, 1.85F, 2.25F, 0.78F, -12.0F, 0.0F, -4.0F);
        block(stack, buffers, Blocks.f_50734_.m_49966_(), light, -2.75F, 4.85F - rise, -0.95F, 1.15F, 1.2F, 2.65F);
        block(stack, buffers, Blocks.f_50734_.m_49966_(), light, 2.75F, 4.85F - rise, -0.95F, 1.15F, 1.2F, 2.65F);
        block(stack, buffers, Blocks.f_50620_.m_49966_(), light, 0.0F, 11.0F - rise, -3.35F, 4.4F, 5.4F, 1.8F, 0.0F, 180.0F, 0.0F);
        block(stack, buffers, Blocks.f_50075_.m_49966_(), light, -2.25F, 13.9F - rise, -3.55F, 1.1F, 5.3F, 1.1F);
        block(stack, buffers, Blocks.f_50075_.m_49966_(), light, 2.25F, 13.9F - rise, -3.55F, 1.1F, 5.3F, 1.1F);
        block(stack, buffers, Blocks.f_50734_.m_49966_(), light, -2.25F, 16.75F - rise, -3.55F, 1.05F, 0.75F, 1.05F);
        block(stack, buffers, Blocks.f_50734_.m_49966_(), light, 2.25F, 16.75F - rise, -3.55F, 1.05F, 0.75F, 1.05F);
        // Torso damage pieces are drawn after the intact torso, inside the same body transform.
        renderDamageTorso(entity, stack, buffers, light);
    }

    private void renderNeckAndHead(IronMechaEntity entity, PoseStack stack, MultiBufferSource buffers,
            int light, float partialTick, MechaAnimationController.Pose pose) {
        int stage = entity.getPartDamageStage(MechaPart.HEAD);
        float flight = entity.getAirThrustVisual();
        // The idle phase comes from the entity's f_19797_ plus partialTick, so the head sways
        // smoothly between ticks.
        float idle = Mth.m_14031_((entity.f_19797_ + partialTick) * 0.08F);
        // m_146909_ is scaled by 0.24 and given the bounds -10 and 12. Flight then tilts the head
        // by up to -6, and recoil adds 5 per unit. For example, 30 scales to 7.2, and full flight
        // brings it to 1.2.
        float headPitch = Mth.m_14036_(entity.m_146909_() * 0.24F, -10.0F, 12.0F)
                - flight * 6.0F + pose.recoil() * 5.0F;
        // The head turns against the body: bodyYaw 20 contributes -3.6, with bounds of ±5. The
        // idle sway then adds up to 1.5 times the idle value.
        float headYaw = idle * 1.5F + Mth.m_14036_(pose.bodyYaw() * -0.18F, -5.0F, 5.0F);

        stack.m_85836_();
        stack.m_252880_(0.0F, 15.7F, 0.05F);
        // The neck takes only 35% of the head pitch. The head's full pitch is applied again
        // further down, on top of this rotation.
        stack.m_252781_(Axis.f_252529_.m_252977_(headPitch * 0.35F));
        block(stack, buffers, Blocks.f_50734_.m_49966_(), light, 0.0F, 0.0F, 0.0F, 3.4F, 0.8F, 3.1F);
        block(stack, buffers, Blocks.f_50039_.m_49966_(), light, 0.0F, 0.72F, 0.0F, 1.45F, 1.35F, 1.45F);
        block(stack, buffers, Blocks.f_50075_.m_49966_(), light, 0.0F, 1.42F, 0.0F, 2.15F, 0.65F, 2.15F);
        // This second translation moves the pivot from the neck base to the head, so the yaw and
        // pitch below turn only the head and its face pieces.
        stack.m_252880_(0.0F, 2.25F, 0.18F);
        stack.m_252781_(Axis.f_252436_.m_252977_(headYaw));
        stack.m_252781_(Axis.f_252529_.m_252977_(headPitch));

        vanillaUvBox(stack, buffers, IRON_GOLEM_TEXTURE, light,
                0.0F, 0.0F, 0.0F, 4.45F, 4.35F, 4.25F, 0.0F, 0.0F, 8.0F, 10.0F, 8.0F, 128.0F, 128.0F, 1.0F, false, 0.0F, 0.0F, 0.0F);
        vanillaUvBox(stack, buffers, IRON_GOLEM_TEXTURE, light,
                0.0F, -0.55F, 2.55F, 1.05F, 2.1F, 1.15F, 24.0F, 0.0F, 2.0F, 4.0F, 2.0F, 128.0F, 128.0F, 1.0F, false, 0.0F, 0.0F, 0.0F);
        // Damage pieces add up: stage 3 draws both the stage-2 block and its own block.
        if (stage >= 2) {
            block(stack, buffers, Blocks.f_50734_.m_49966_(), light, 1.45F, -0.9F, 2.13F, 1.0F, 0.32F, 0.2F, 0.0F, 0.0F, -8.0F);
        }
        if (stage >= 3) {
            block(stack, buffers, Blocks.f_50174_.m_49966_(), light, -0.7F, 0.2F, 2.18F, 0.38F, 0.38F, 0.25F, 90.0F, 0.0F, 0.0F);
        }
        stack.m_85849_();
    }

    private void renderArm(IronMechaEntity entity, PoseStack stack, MultiBufferSource buffers, int light,
                           boolean right, float pitch, float yaw, float roll, MechaAnimationController.Pose pose) {
        int stage = entity.getPartDamageStage(right ? MechaPart.RIGHT_ARM : MechaPart.LEFT_ARM);
        float side = right ? 1.0F : -1.0F;
        // The armor shrinks with damage: stage 0 gives 1.0, stage 1 gives 0.86, stage 2 gives
        // 0.68, and stage 3 or any higher stage gives 0.42.
        float armorScale = stage == 0 ? 1.0F : stage == 1 ? 0.86F : stage == 2 ? 0.68F : 0.42F;
        // The elbow angle is computed before any transform because it depends only on the entity,
        // the pose and the shoulder pitch.
        float elbow = ironElbow(entity, right, pose, pitch);

        stack.m_85836_();
        // The side sign mirrors the shoulder to ±5.35. The same code then draws either arm, and
        // the !right flag passed to vanillaUvBox is the only other difference.
        stack.m_252880_(side * 5.35F, 14.1F, 0.0F);
        stack.m_252781_(Axis.f_252436_.m_252977_(yaw));
        stack.m_252781_(Axis.f_252403_.m_252977_(roll));
        stack.m_252781_(Axis.f_252529_.m_252977_(pitch));
        block(stack, buffers, Blocks.f_50734_.m_49966_(), light, 0.0F, 0.0F, 0.0F, 1.8F, 1.8F, 1.8F);
        // From stage 3 on, the upper-arm armor box is dropped, while the joint block and the two
        // rods are still drawn.
        if (stage < 3) {
            vanillaUvBox(stack, buffers, IRON_GOLEM_TEXTURE, light,
                    0.0F, -2.6F, 0.0F, 3.05F * armorScale, 5.25F * armorScale, 3.25F * armorScale,
                    60.0F, 21.0F, 4.0F, 15.0F, 6.0F, 128.0F, 128.0F, 1.0F, !right, 0.0F, 0.0F, 0.0F);
        }
        block(stack, buffers, Blocks.f_50039_.m_49966_(), light, -0.42F, -2.65F, -0.15F, 0.58F, 3.8F, 0.58F);
        block(stack, buffers, Blocks.f_50039_.m_49966_(), light, 0.42F, -2.65F, -0.15F, 0.58F, 3.8F, 0.58F);

        // The forearm frame hangs off the upper arm's end. The elbow rotation below therefore
        // affects the forearm and the hand together.
        stack.m_252880_(0.0F, -5.35F, 0.05F);
        stack.m_252781_(Axis.f_252529_.m_252977_(elbow));
        block(stack, buffers, Blocks.f_50734_.m_49966_(), light, 0.0F, 0.0F, 0.0F, 1.75F, 1.75F, 1.75F);
        if (stage < 3) {
            vanillaUvBox(stack, buffers, IRON_GOLEM_TEXTURE, light,
                    0.0F, -3.25F, 0.0F, 3.45F * armorScale, 6.3F * armorScale, 3.55F * armorScale,
                    60.0F, 36.0F, 4.0F, 15.0F, 6.0F, 128.0F, 128.0F, 1.0F, !right, 0.0F, 0.0F, 0.0F);
        } else {
            block(stack, buffers, Blocks.f_50183_.m_49966_(), light, 0.0F, -3.2F, 0.0F, 1.1F, 5.6F, 1.1F);
        }

        stack.m_252880_(0.0F, -6.35F, 0.15F);
        // The hand partly undoes the elbow bend and tips with recoil. For example, elbow 40 and
        // recoil 0.5 give -11.2 + 4 = -7.2.
        stack.m_252781_(Axis.f_252529_.m_252977_(-elbow * 0.28F + pose.recoil() * 8.0F));
        // The hand keeps a minimum width of 2.0. At stage 3, 3.0 × 0.42 = 1.26, so 2.0 is used.
        block(stack, buffers, Blocks.f_50075_.m_49966_(), light, 0.0F, -0.75F, 0.25F,
                Math.max(2.0F, 3.0F * armorScale), 2.2F, Math.max(2.0F, 3.0F * armorScale));
        // The left hand carries a slim rod, while the right hand carries a larger angled block.
        if (!right) {
            block(stack, buffers, Blocks.f_50079_.m_49966_(), light, -1.45F, -0.55F, 0.2F, 0.42F, 3.9F, 0.42F, 0.0F, 0.0F, 5.0F);
        } else {
            block(stack, buffers, Blocks.f_50322_.m_49966_(), light, 0.0F, -1.4F, 1.45F, 2.9F, 2.5F, 3.9F, -8.0F, 0.0F, 0.0F);
        }
        // Arm sparks start at damage stage 1, earlier than leg sparks.
        if (stage >= 1) {
            renderDamageSparks(stack, buffers, light, 0.8F, -2.7F, 1.2F, stage);
        }
        stack.m_85849_();
    }

    // Elbow bend in degrees, adjusted for air thrust and the active skill.
    private float ironElbow(IronMechaEntity entity, boolean right,
            MechaAnimationController.Pose pose, float armPitch) {
        // The base bend grows with the size of the shoulder pitch and with crouch. For example,
        // armPitch -60 and crouch 0.5 give 10.8 + 14 = 24.8 before the call with bounds 0 and 42.
        float elbow = Mth.m_14036_(Math.abs(armPitch) * 0.18F + pose.crouch() * 28.0F, 0.0F, 42.0F);
        if (entity.getAirThrustTicks() > 0) {
            elbow += 24.0F;
        }
        MechaSkill skill = entity.getActiveSkill();
        if (skill == MechaSkill.IRON_FIST_COMBO) {
            // This reads as (comboStage % 2 == 1) == right. On odd combo stages the right arm is
            // the active side, and on even stages the left arm is. The active arm bends with
            // recoil, while the other gets a fixed 16.
            boolean activeSide = entity.getComboStage() % 2 == 1 == right;
            elbow += activeSide ? 52.0F * pose.recoil() : 16.0F;
        } else if (skill == MechaSkill.ANVIL_SMASH || skill == MechaSkill.STEEL_JUDGEMENT) {
            elbow = 12.0F + pose.recoil() * 28.0F;
        } else if (skill == MechaSkill.PETAL_SHIELD) {
            elbow = 58.0F;
        } else if (skill == MechaSkill.GRAVITY_THROW && !right) {
            elbow = 62.0F - pose.recoil() * 30.0F;
        } else if (skill == MechaSkill.STEEL_STORM && right) {
            elbow = 28.0F + pose.recoil() * 24.0F;
        }
        // Whatever the branches produce, the final call passes bounds of -12 and 82.
        return Mth.m_14036_(elbow, -12.0F, 82.0F);
    }

    private void renderLegs(IronMechaEntity entity, PoseStack stack, MultiBufferSource buffers,
            int light, MechaAnimationController.Pose pose, float assembly) {
        int stage = entity.getPartDamageStage(MechaPart.LEGS);
        // The legs use the same damage ladder as the arms, except stage 3 and above keep 0.44
        // instead of 0.42.
        float armorScale = stage == 0 ? 1.0F : stage == 1 ? 0.86F : stage == 2 ? 0.68F : 0.44F;
        // The loop runs i = -1 (left) and then i = 1 (right). The sign of i mirrors each hip's
        // offset of 2.05.
        for (int i = -1; i <= 1; i += 2) {
            boolean right = i > 0;
            float pitch = right ? pose.rightLegPitch() : pose.leftLegPitch();
            // The knee bend adds stride, crouch and thrust. For example, pitch 30, no crouch and
            // full thrust give 9.6 + 26 = 35.6, with bounds 0 and 66.
            float knee = Mth.m_14036_(Math.abs(pitch) * 0.32F + pose.crouch() * 48.0F
                    + entity.getAirThrustVisual() * 26.0F, 0.0F, 66.0F);
            stack.m_85836_();
            // The hip offset scales with assembly: 5.3 at full assembly and 2.65 at assembly 0.5.
            stack.m_252880_(i * 2.05F, 5.3F - (1.0F - assembly) * 5.3F, 0.0F);
            stack.m_252781_(Axis.f_252529_.m_252977_(pitch));
            block(stack, buffers, Blocks.f_50734_.m_49966_(), light, 0.0F, 0.0F, 0.0F, 1.85F, 1.85F, 1.85F);
            if (stage < 3) {
                vanillaUvBox(stack, buffers, IRON_GOLEM_TEXTURE, light,
                        0.0F, -2.35F, 0.0F, 3.15F * armorScale, 4.6F * armorScale, 3.0F * armorScale,
                        37.0F, 0.0F, 6.0F, 8.0F, 5.0F, 128.0F, 128.0F, 1.0F, !right, 0.0F, 0.0F, 0.0F);
            }
            block(stack, buffers, Blocks.f_50039_.m_49966_(), light, 0.0F, -2.4F, 0.45F, 1.1F, 2.4F, 1.1F);
            stack.m_252880_(0.0F, -4.7F, 0.05F);
            stack.m_252781_(Axis.f_252529_.m_252977_(knee));
            block(stack, buffers, Blocks.f_50734_.m_49966_(), light, 0.0F, 0.0F, 0.0F, 1.8F, 1.55F, 1.8F);
            if (stage < 3) {
                vanillaUvBox(stack, buffers, IRON_GOLEM_TEXTURE, light,
                        0.0F, -2.25F, 0.0F, 3.5F * armorScale, 4.55F * armorScale, 3.35F * armorScale,
                        37.0F, 8.0F, 6.0F, 8.0F, 5.0F, 128.0F, 128.0F, 1.0F, !right, 0.0F, 0.0F, 0.0F);
            } else {
                block(stack, buffers, Blocks.f_50183_.m_49966_(), light, 0.0F, -2.2F, 0.0F, 1.15F, 4.2F, 1.15F);
            }
            stack.m_252880_(0.0F, -4.65F, 0.45F);
            // The foot counter-rotates by 72% of the knee bend. A knee of 35.6 tilts the foot by
            // -25.6.
            stack.m_252781_(Axis.f_252529_.m_252977_(-knee * 0.72F));
            // The foot keeps minimum sizes of 2.9 and 4.0. At stage 3, 4.0 × 0.44 = 1.76 and 5.0 ×
            // 0.44 = 2.2, so both minimums apply.
            block(stack, buffers, Blocks.f_50075_.m_49966_(), light, 0.0F, -0.4F, 1.15F,
                    Math.max(2.9F, 4.0F * armorScale), 1.35F, Math.max(4.0F, 5.0F * armorScale));
            block(stack, buffers, Blocks.f_50620_.m_49966_(), light, 0.0F, 0.0F, -1.65F, 1.25F, 1.1F, 0.75F, 0.0F, 180.0F, 0.0F);
            // Leg sparks appear only from stage 2, unlike the arms.
            if (stage >= 2) {
                renderDamageSparks(stack, buffers, light, 0.8F, -1.0F, 1.2F, stage);
            }
            stack.m_85849_();
        }
    }

    private void renderFlightAssembly(IronMechaEntity entity, PoseStack stack, MultiBufferSource buffers,
            int light, float partialTick) {
        float thrust = entity.getAirThrustVisual();
        // The whole thruster assembly is skipped at or below 0.01 visual thrust.
        if (thrust <= 0.01F) {
            return;
        }
        // A single pulse value per frame multiplies every ring radius, so all rings breathe in
        // step.
        float pulse = 0.82F + Mth.m_14031_((entity.f_19797_ + partialTick) * 0.9F) * 0.12F;
        for (int side = -1; side <= 1; side += 2) {
            block(stack, buffers, Blocks.f_50039_.m_49966_(), light,
                    side * 2.05F, -2.15F, -0.9F, 1.05F, 1.55F, 1.05F, 180.0F, 0.0F, 0.0F);
            // Rotating rings of thruster petals below each side.
            for (int ring = 0; ring < 3; ring++) {
                // The base radii are 1.35, 1.9 and 2.45 for rings 0 to 2, all scaled by thrust and
                // pulse.
                float radius = (1.35F + ring * 0.55F) * thrust * pulse;
                // Rings hold 5, 7 and 9 petals, so each side draws 21 petals around its nozzle
                // block.
                int petals = 5 + ring * 2;
                for (int i = 0; i < petals; i++) {
                    // The petals are spaced evenly around the ring and spin with the entity's age
                    // at 0.16 per tick. Each ring is offset by 0.45 so the rings do not line up.
                    double angle = (Math.PI * 2.0D * i / petals)
                            + (entity.f_19797_ + partialTick) * 0.16D + ring * 0.45D;
                    // This reads as ((i + ring) & 1), which alternates the two blocks by parity.
                    // Because each petal count is odd, the first and last petal of a ring share a
                    // block.
                    block(stack, buffers, (i + ring & 1) == 0
                                    ? Blocks.f_50330_.m_49966_() : Blocks.f_50452_.m_49966_(),
                            light, side * 2.05F + (float) Math.cos(angle) * radius,
                            -3.25F - ring * 0.65F, -0.9F + (float) Math.sin(angle) * radius,
                            0.42F + ring * 0.11F, 0.32F + ring * 0.08F, 0.58F + ring * 0.12F,
                            (float) Math.toDegrees(angle * 0.35D), (float) Math.toDegrees(-angle), ring * 17.0F);
                }
            }
        }
    }

    private void renderDamageTorso(IronMechaEntity entity, PoseStack stack, MultiBufferSource buffers, int light) {
        int stage = entity.getPartDamageStage(MechaPart.TORSO);
        // Stage 0 or any negative stage draws nothing.
        if (stage <= 0) {
            return;
        }
        block(stack, buffers, Blocks.f_50224_.m_49966_(), light, -2.1F, 11.8F, 2.7F, 1.6F, 0.28F, 0.25F, 0.0F, 0.0F, 15.0F);
        if (stage >= 2) {
            block(stack, buffers, Blocks.f_50734_.m_49966_(), light, 1.8F, 10.0F, 2.75F, 1.4F, 0.45F, 0.28F, 0.0F, 0.0F, -12.0F);
            block(stack, buffers, Blocks.f_50183_.m_49966_(), light, 0.7F, 8.5F, 2.45F, 0.5F, 2.0F, 0.4F, 12.0F, 0.0F, 0.0F);
        }
        // The torso gets sparks at every damaged stage. The second spark block appears at stage 2.
        renderDamageSparks(stack, buffers, light, 0.0F, 9.4F, 3.15F, stage);
    }

    private void renderDamageSparks(PoseStack stack, MultiBufferSource buffers,
                                    int light, float x, float y, float z, int stage) {
        // The first spark block sits 0.35 left of the given point, and the stage-2 block sits 0.4
        // right of it and 0.25 lower.
        block(stack, buffers, Blocks.f_50174_.m_49966_(), light,
                x - 0.35F, y, z, 0.35F, 0.55F, 0.35F, 0.0F, 0.0F, 18.0F);
        if (stage >= 2) {
            block(stack, buffers, Blocks.f_50450_.m_49966_(), light,
                    x + 0.4F, y - 0.25F, z, 0.35F, 0.35F, 0.35F, -12.0F, 0.0F, 0.0F);
        }
    }

    private void renderSkillAttachments(IronMechaEntity entity, PoseStack stack, MultiBufferSource buffers,
                                      int light, float partialTick, MechaAnimationController.Pose pose) {
        MechaSkill skill = entity.getActiveSkill();
        // These attachments are drawn in the body frame, after the limbs, so they follow the body
        // rotation but not any arm joint.
        if (skill == MechaSkill.ANVIL_SMASH) {
            block(stack, buffers, Blocks.f_50322_.m_49966_(), light,
                    0.0F, 6.0F, 5.0F, 4.4F, 4.2F, 4.6F, -90.0F, 0.0F, 0.0F);
        }
        // The orbiting shield shows while PETAL_SHIELD is active or while any shield charges
        // remain, even with no skill active.
        if (skill == MechaSkill.PETAL_SHIELD || entity.getShieldCharges() > 0) {
            for (int i = 0; i < 4; i++) {
                // The four petals sit 90° apart and orbit at 0.08 per tick. They bob with twice
                // the angle, so each rises and falls twice per revolution.
                double angle = (entity.f_19797_ + partialTick) * 0.08D + i * Math.PI * 0.5D;
                // Each orbiting item gets the entity's m_19879_ plus its index as the final
                // argument, so the four items receive different values.
                item(stack, buffers, new ItemStack(Items.f_41940_), light,
                        (float) Math.cos(angle) * 6.8F, 10.2F + (float) Math.sin(angle * 2.0D) * 1.4F,
                        (float) Math.sin(angle) * 6.8F, 3.8F, 0.0F, (float) Math.toDegrees(-angle), 0.0F,
                        entity.m_19879_() + i);
                block(stack, buffers, Blocks.f_50183_.m_49966_(), light,
                        (float) Math.cos(angle) * 5.8F, 10.2F, (float) Math.sin(angle) * 5.8F,
                        0.4F, 3.0F, 1.8F, 0.0F, (float) Math.toDegrees(-angle), 0.0F);
            }
        }
        // Overdrive pieces depend only on remaining overdrive ticks, not on the active skill.
        if (entity.getOverdriveTicks() > 0) {
            block(stack, buffers, Blocks.f_50330_.m_49966_(), light, 0.0F, 10.9F, 3.15F, 1.7F, 1.7F, 0.35F);
            block(stack, buffers, Blocks.f_50450_.m_49966_(), light, -1.6F, 7.2F, -1.8F, 0.55F, 3.2F, 0.55F);
            block(stack, buffers, Blocks.f_50450_.m_49966_(), light, 1.6F, 7.2F, -1.8F, 0.55F, 3.2F, 0.55F);
        }
        if (skill == MechaSkill.STEEL_JUDGEMENT) {
            for (int i = 0; i < 6; i++) {
                // Six blocks spaced 60° apart circle at radius 7.5. They turn at 0.03 per tick,
                // slower than the shield petals.
                double angle = i * Math.PI / 3.0D + (entity.f_19797_ + partialTick) * 0.03D;
                block(stack, buffers, Blocks.f_50322_.m_49966_(), light,
                        (float) Math.cos(angle) * 7.5F, 13.0F + (float) Math.sin(angle * 2.0D) * 1.0F,
                        (float) Math.sin(angle) * 7.5F, 1.2F, 1.2F, 1.2F, 0.0F, (float) Math.toDegrees(angle), 0.0F);
            }
        }
    }

    // Rust streaks start at 1200 rust ticks and grow with further rusting.
    private void renderRust(IronMechaEntity entity, PoseStack stack, MultiBufferSource buffers, int light) {
        if (entity.getRustTicks() < 1200) {
            return;
        }
        // Strength rises from 0 at 1200 ticks to 1.0 at 9200 ticks. For example, 5200 ticks give
        // 0.5, which widens the first streak from 1.5 to 2.0.
        float strength = Math.min(1.0F, (entity.getRustTicks() - 1200) / 8000.0F);
        block(stack, buffers, Blocks.f_152509_.m_49966_(), light,
                -2.6F, 12.2F, 2.78F, 1.5F + strength, 0.25F, 0.25F, 0.0F, 0.0F, 15.0F);
        // The second streak appears once strength passes 0.45, that is, beyond 4800 rust ticks.
        if (strength > 0.45F) {
            block(stack, buffers, Blocks.f_152508_.m_49966_(), light,
                    3.0F, 9.4F, 2.55F, 1.8F, 0.25F, 0.25F, 0.0F, 0.0F, -8.0F);
        }
    }
}
