/*
 * Builds a Pose of body, arm and leg values plus crouch, recoil and assembly scalars for a mecha
 * entity, sampled anew on each call with a partial tick. sample derives gait terms from the
 * entity's tick age and movement vector and scales them with per-variant rate, mass and
 * leg-amplitude tables. It then passes the pose through applyLocomotion, a per-variant skill
 * method, applyHitReaction and applyDamage, in that order. Each stage returns a new Pose built
 * through copy, so a later stage either stacks on or replaces fields from the earlier ones. No
 * state is kept between calls; every input is read from the entity.
 */
package com.jalredex.iamgiant.client.render;

import com.jalredex.iamgiant.combat.MechaCombatUtil;
import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.entity.MechaPart;
import com.jalredex.iamgiant.entity.MechaSkill;
import com.jalredex.iamgiant.entity.MechaVariant;

import net.minecraft.util.Mth;

/**
 * Procedural pose driver for mecha models. The client samples a pose from the entity's current
 * movement, skill and damage state to move the model parts.
 */
public final class MechaAnimationController {
	/**
	 * Immutable snapshot handed to the model; no stage mutates one, each builds a fresh record, so
	 * an intermediate pose can be reused freely.
	 */
	public record Pose(float bodyPitch, float bodyYaw, float bodyRoll, float bodyBob,
		float leftArmPitch, float leftArmYaw, float leftArmRoll,
		float rightArmPitch, float rightArmYaw, float rightArmRoll,
		float leftLegPitch, float rightLegPitch, float crouch, float recoil, float assembly) {
	}

	/**
	 * Adding partial to the tick age makes every phase-driven term move smoothly between ticks.
	 * Order matters: most skill branches set arm and body fields to absolute values, which
	 * discards locomotion offsets while a skill runs, but hit and damage offsets are added
	 * afterwards and stack on whatever the skill produced.
	 */
	public static Pose sample(AbstractMechaEntity entity, float partial) {
		float age = entity.f_19797_ + partial;
		// The m_165924_ value is scaled by 3.6 and capped at 1, so 0.2 gives 0.72. Anything above
		// about 0.278 gives 1, and faster movement no longer widens the gait.
		float speed = Math.min(1f, (float) entity.m_20184_().m_165924_() * 3.6f);
		// forward and side are the m_82526_ results against MechaCombatUtil's horizontalLook and
		// rightVector. forward only decides the stride sign, while side feeds bodyRoll.
		float forward = (float) entity.m_20184_().m_82526_(MechaCombatUtil.horizontalLook(entity));
		float side = (float) entity.m_20184_().m_82526_(MechaCombatUtil.rightVector(entity));

		// Near-zero forward values are forced to +1 because Math.signum(0) is 0, which would wipe
		// out the stride. A negative forward gives -1 and mirrors the limb swing when backing up.
		float directionSign = Math.abs(forward) < 0.005f ? 1f : Math.signum(forward);
		// Phase speed per tick for each variant; at age 100 a CHICKEN's phase is 31 while a COW's
		// is 17. The switch has no default, so a new MechaVariant constant needs a case here and
		// in every other variant switch, or the class will not compile.
		float rate =
			switch (entity.getVariant()) {
				case CHICKEN -> 0.31f;
				case SNOW -> 0.25f;
				case SHEEP -> 0.235f;
				case VILLAGER -> 0.205f;
				case ZOMBIE -> 0.185f;
				case COW -> 0.17f;
				case IRON -> 0.18f;
				case PLATFORM -> 0.21f;
			};
		float phase = age * rate;
		// stride carries directionSign and flips with it; step does not, so it reads the same in
		// either direction. Both scale with speed and vanish when it is 0, leaving only leanNoise.
		float stride = Mth.m_14031_(phase) * speed * directionSign;
		float step = Mth.m_14154_(Mth.m_14089_(phase)) * speed;
		float secondHarmonic = Mth.m_14031_(phase * 2f) * speed;
		// leanNoise depends on age alone, so the idle sway continues while standing still.
		float leanNoise = Mth.m_14031_(age * 0.065f);

		float assembly = assemblyProgress(entity);
		// The difference between m_146908_ and f_19859_ goes through Mth.m_14177_ and then
		// Mth.m_14036_ with bounds -30 and 30. Later it adds 0.16 of itself to bodyYaw and takes
		// 0.10 of itself off bodyRoll.
		float turn =
			Mth.m_14036_(Mth.m_14177_(entity.m_146908_() - entity.f_19859_), -30f, 30f);
		// Scales the forward dip of bodyPitch on each step. With step at 1, a COW pitches by
		// -1.664 and a CHICKEN by only -0.928.
		float massFactor =
			switch (entity.getVariant()) {
				case ZOMBIE -> 0.94f;
				case PLATFORM -> 0.90f;
				case IRON -> 1.00f;
				case SNOW -> 0.72f;
				case CHICKEN -> 0.58f;
				case VILLAGER -> 0.86f;
				case SHEEP -> 0.78f;
				case COW -> 1.04f;
			};
		// Arms swing by the full amplitude, legs by 0.78 of it, in opposite directions. For SNOW
		// with stride 1, leftArmPitch is 30, and the legs are -23.4 and +23.4.
		float legAmplitude =
			switch (entity.getVariant()) {
				case SNOW -> 30f;
				case CHICKEN -> 34f;
				case COW -> 23f;
				case IRON -> 24f;
				case ZOMBIE -> 25f;
				case VILLAGER -> 26f;
				case SHEEP -> 28f;
				case PLATFORM -> 26f;
			};
		// Each arm's pitch has the opposite sign to the same-side leg, giving a cross-body swing.
		// Arm yaw and roll mirror between sides. Recoil starts at 0, and the IRON body bobs deeper
		// per step (0.11) than the others (0.075).
		Pose base = new Pose(
			leanNoise * 0.7f - step * 1.6f * massFactor,
			turn * 0.16f + stride * 1.5f,
			leanNoise * 0.25f + Mth.m_14036_(side * 16f, -5f, 5f) - turn * 0.10f
				+ secondHarmonic * 0.9f,
			leanNoise * 0.06f - step
				* (entity.getVariant() == MechaVariant.IRON ? 0.11f : 0.075f),
			stride * legAmplitude + step * 3f,
			-stride * 2.5f,
			-stride * 4f,
			-stride * legAmplitude + step * 3f,
			stride * 2.5f,
			stride * 4f,
			-stride * (legAmplitude * 0.78f),
			stride * (legAmplitude * 0.78f),
			step * 0.025f,
			0f,
			assembly);

		// Locomotion is applied before the skill stage, so an active skill that sets absolute limb
		// angles takes precedence over airborne and landing offsets.
		base = applyLocomotion(entity, base, speed);

		// PLATFORM has no skill method and keeps the locomotion pose as is.
		Pose result =
			switch (entity.getVariant()) {
				case IRON -> iron(entity, base);
				case SNOW -> snow(entity, base);
				case SHEEP -> sheep(entity, base);
				case COW -> cow(entity, base);
				case CHICKEN -> chicken(entity, base);
				case ZOMBIE -> zombie(entity, base);
				case VILLAGER -> villager(entity, base);
				case PLATFORM -> base;
			};
		// The hit reaction comes before damage; both add offsets, so their order changes only
		// which recoil value max keeps.
		result = applyHitReaction(entity, result);
		return applyDamage(entity, result);
	}



	/**
	 * Deploy takes priority over recovery. Deploy ticks map to 1 - t/80, so 20 ticks give 0.75;
	 * recovery ticks map to t/60, so 30 give 0.5. Nothing bounds the result, so it stays within 0
	 * to 1 only while deploy ticks are at most 80 and recovery ticks at most 60.
	 */
	private static float assemblyProgress(AbstractMechaEntity entity) {
		if (entity.getDeployTicks() > 0) {
			return 1f - entity.getDeployTicks() / 80f;
		}
		return entity.getRecoveryTicks() > 0 ? entity.getRecoveryTicks()
			/ 60f : 1f;
	}

	/**
	 * Like each per-variant method, returns base when no skill is active, or when the skill
	 * belongs to another variant through the default branch. Otherwise it maps skill progress from
	 * 0 to 1 onto a mostly absolute pose.
	 */
	private static Pose snow(AbstractMechaEntity entity, Pose base) {
		MechaSkill skill = entity.getActiveSkill();
		if (skill == null) {
			return base;
		}
		float progress = progress(entity, skill);
		float windup = bell(progress, 0.25f, 0.58f);
		return switch (skill) {
			// A combo stage of 1 mirrors the slash to the other side. progress × 1.45 reaches 1 at
			// about 0.69, so the wave finishes early and holds its end value for the rest of the
			// skill.
			case SNOW_BEAM_SABER -> {
				int stage = entity.getComboStage();
				float sideSign = stage == 1 ? -1f : 1f;
				float slashWave =
					Mth.m_14031_(Mth.m_14036_(progress * 1.45f, 0f, 1f) * Mth.f_144830_);
				yield copy(base, -7f + slashWave * 10f, sideSign * slashWave * 14f,
					sideSign * slashWave * 7f, base.bodyBob, -25f + slashWave * 38f,
					-30f * sideSign, -38f * sideSign, -105f + slashWave * 170f,
					45f * sideSign, 55f * sideSign, base.leftLegPitch, base.rightLegPitch,
					slashWave * 0.12f, slashWave, base.assembly);
			}
			case PUMPKIN_CANNON -> copy(base, -4f, 0f, 0f, base.bodyBob,
				-12f, -20f, -8f, -88f + windup * 12f, 4f, 0f, base.leftLegPitch,
				base.rightLegPitch, 0.05f, windup, base.assembly);
			case CONCENTRATED_SNOW_BOMB -> {
				// compress reaches 1 at progress 0.68, and release is non-zero only between 0.70
				// and 0.92. At progress 0.34, compress is smooth(0.5) = 0.5, giving arm pitch -45
				// - 26 = -71.
				float compress = smooth(Math.min(1f, progress / 0.68f));
				float release = progress > 0.70f ? bell(progress, 0.70f, 0.92f) : 0f;
				yield copy(base, -8f + release * 18f, 0f, 0f, base.bodyBob,
					-45f - compress * 52f + release * 80f, 30f, -18f,
					-45f - compress * 52f + release * 80f, -30f, 18f, -8f, 8f,
					compress * 0.18f, release, base.assembly);
			}
			case SNOW_GODS_ROAR -> copy(base, -16f, 0f,
				Mth.m_14031_(progress * 12f) * 1.5f, base.bodyBob, -62f, -42f, -30f, -62f,
				42f, 30f, -6f, 6f, 0.16f, Mth.m_14031_(progress * Mth.f_144830_),
				base.assembly);
			case PAULDRON_MISSILES -> copy(base, 8f, 0f, 0f, base.bodyBob, 18f, -18f,
				-12f, 18f, 18f, 12f, -4f, 4f, 0.12f,
				Mth.m_14031_(progress * 6f * Mth.f_144830_) * 0.45f, base.assembly);
			case COOLING_MIST -> {
				// rise reaches 1 once progress is 0.25, and the arm spread and crouch scale with
				// it.
				float rise = smooth(Math.min(1f, progress * 4f));
				yield copy(base, -5f, progress * 24f,
					Mth.m_14031_(progress * 8f) * 2f, base.bodyBob, -25f, -70f * rise,
					-85f * rise, -25f, 70f * rise, 85f * rise, -8f, 8f, rise * 0.16f,
					rise, base.assembly);
			}
			case FROST_BARRIER -> copy(base, 18f, 0f, 0f, base.bodyBob, -92f, -20f,
				-18f, -92f, 20f, 18f, 16f, -16f, 0.32f, windup, base.assembly);
			// A fixed pose that ignores progress and every base field except assembly; bodyBob is
			// set outright and recoil is 0.
			case BLIZZARD_CHARGE -> copy(base, 26f, 0f, 0f, -0.10f, 42f, -8f, -12f,
				42f, 8f, 12f, 18f, 18f, 0.38f, 0f, base.assembly);
			case ETERNAL_SNOWFIELD -> {
				// The arms lift by progress 0.20, open between 0.18 and 0.46, and clap between
				// 0.86 and 1. At 0.32, open is smooth(0.5) = 0.5, so arm pitch is -170 + 45 =
				// -125.
				float arms = smooth(Math.min(1f, progress / 0.20f));
				float open = smooth(Mth.m_14036_((progress - 0.18f) / 0.28f, 0f, 1f));
				float clap = bell(progress, 0.86f, 1f);
				yield copy(base, -12f + clap * 24f, progress * 18f, 0f,
					base.bodyBob + Mth.m_14031_(progress * 16f) * 0.08f,
					-170f * arms + open * 90f + clap * 110f, -65f * open, -35f,
					-170f * arms + open * 90f + clap * 110f, 65f * open, 35f,
					-5f, 5f, 0.14f, clap, base.assembly);
			}
			default -> base;
		};
	}

	private static Pose iron(AbstractMechaEntity entity, Pose base) {
		MechaSkill skill = entity.getActiveSkill();
		if (skill == null) {
			return base;
		}
		float progress = progress(entity, skill);
		float strike = bell(progress, 0.28f, 0.62f);
		return switch (skill) {
			// Odd combo stages punch with the right arm and even ones with the left. The swing
			// argument stops growing at progress 1/1.65, about 0.606.
			case IRON_FIST_COMBO -> {
				int stage = entity.getComboStage();
				float swing = Mth.m_14031_(Mth.m_14036_(progress * 1.65f, 0f, 1f)
					* Mth.f_144830_);
				boolean rightPunch = stage % 2 == 1;
				yield copy(base, -4f + swing * 11f, rightPunch ? -swing * 7f : swing * 7f,
					0f, base.bodyBob,
					rightPunch ? 18f : -80f + swing * 125f, rightPunch ? -16f : -8f,
					rightPunch ? -8f : -22f, rightPunch ? -80f + swing * 125f : 18f,
					rightPunch ? 8f : 16f, rightPunch ? 22f : 8f, -swing * 8f,
					swing * 8f, swing * 0.12f, swing, base.assembly);
			}
			case ANVIL_SMASH -> {
				// The raise runs over progress 0 to 0.48 and the slam over 0.48 to 0.70. At 0.59,
				// slam is smooth(0.5) = 0.5 and raise is 1, so arm pitch is -155 + 95 = -60.
				float raise = smooth(Math.min(1f, progress / 0.48f));
				float slam = smooth(Mth.m_14036_((progress - 0.48f) / 0.22f, 0f, 1f));
				yield copy(base, -12f * raise + 38f * slam, 0f, 0f, base.bodyBob,
					-155f * raise + 190f * slam, -12f, -8f, -155f * raise + 190f * slam,
					12f, 8f, 12f * slam, -12f * slam, slam * 0.32f, slam,
					base.assembly);
			}
			case STEEL_STORM -> copy(base, -7f, 0f, 0f, base.bodyBob,
				12f, -18f, -8f, -92f + strike * 18f, 6f, 0f, -4f, 4f, 0.10f,
				strike, base.assembly);
			case PETAL_SHIELD -> copy(base, -4f, progress * 22f, 0f, base.bodyBob,
				-55f, -62f, -48f, -55f, 62f, 48f, -5f, 5f, 0.16f,
				Mth.m_14031_(progress * 8f * Mth.f_144830_) * 0.25f, base.assembly);
			case GRAVITY_THROW -> {
				float grab = smooth(Math.min(1f, progress / 0.28f));
				// hold follows grab until 0.72, then falls back. At 0.86, (0.86 - 0.72)/0.28 = 0.5
				// and smooth gives 0.5, so hold is 0.5 while throwWave peaks.
				float hold =
					progress < 0.72f ? grab : 1f - smooth((progress - 0.72f) / 0.28f);
				float throwWave = bell(progress, 0.70f, 1f);
				yield copy(base, -15f + throwWave * 28f, 12f * hold, 0f,
					base.bodyBob, -82f * hold + throwWave * 150f, -38f, -22f,
					18f, 10f, 8f, 8f, -8f, hold * 0.22f, throwWave,
					base.assembly);
			}
			case FURNACE_OVERDRIVE -> copy(base, -10f,
				Mth.m_14031_(progress * 18f) * 2f, Mth.m_14031_(progress * 24f) * 1.5f,
				base.bodyBob + Mth.m_14031_(progress * 30f) * 0.05f, -18f, -10f, -12f,
				-18f, 10f, 12f, -8f, 8f, 0.18f, Mth.m_14031_(progress * 20f) * 0.20f,
				base.assembly);
			case ROSE_REACTOR_PULSE -> {
				float openWave = Mth.m_14031_(progress * Mth.f_144830_);
				yield copy(base, -12f, progress * 16f, 0f, base.bodyBob,
					-45f - openWave * 45f, -55f * openWave, -35f * openWave,
					-45f - openWave * 45f, 55f * openWave, 35f * openWave,
					-8f, 8f, openWave * 0.20f, openWave, base.assembly);
			}
			// Fixed charging pose, independent of progress.
			case THRUSTER_RAM -> copy(base, 30f, 0f, 0f, -0.14f, 38f, -8f, -16f,
				38f, 8f, 16f, 20f, 20f, 0.42f, 0f, base.assembly);
			case STEEL_JUDGEMENT -> {
				// The raise (to 0.28) and the slam bell (0.22 to 0.55) overlap, so the slam starts
				// before the arms are fully up. land adds from 0.76 onward, and crouch grows from
				// 0.22 to 0.40.
				float raise = smooth(Math.min(1f, progress / 0.28f));
				float slam = bell(progress, 0.22f, 0.55f);
				float land = smooth(Mth.m_14036_((progress - 0.76f) / 0.24f, 0f, 1f));
				yield copy(base, -18f * raise + 26f * slam + land * 16f, 0f, 0f,
					base.bodyBob, -172f * raise + slam * 145f + land * 80f, -18f,
					-10f, -172f * raise + slam * 145f + land * 80f, 18f, 10f,
					-10f, 10f, 0.22f + land * 0.18f, slam, base.assembly);
			}
			default -> base;
		};
	}

	private static Pose villager(AbstractMechaEntity entity, Pose base) {
		MechaSkill skill = entity.getActiveSkill();
		if (skill == null) {
			return base;
		}
		float progress = progress(entity, skill);
		float launch = bell(progress, 0.22f, 0.58f);
		float recover = smooth(Math.min(1f, progress / 0.55f));
		return switch (skill) {
			case EMERALD_BURST -> copy(base, -5f + launch * 7f, launch * -4f, 0f,
				base.bodyBob, 18f, -22f, -14f, -94f + launch * 24f, 8f, 8f, -4f, 4f,
				0.08f, launch, base.assembly);
			case PRICE_HIKE_PUNCH -> {
				// Uses its own wider bell from 0.45 to 0.84 instead of the shared launch wave.
				float punch = bell(progress, 0.45f, 0.84f);
				yield copy(base, -10f + punch * 22f, -8f + punch * 15f, punch * 4f,
					base.bodyBob, -26f, -12f, -10f, -118f + punch * 208f, 14f,
					28f, -punch * 12f, punch * 12f, 0.10f + punch * 0.12f, punch,
					base.assembly);
			}
			case BLACK_MARKET_SALE -> {
				float toss = bell(progress, 0.40f, 0.78f);
				yield copy(base, -12f + toss * 21f, -10f * toss, 0f, base.bodyBob,
					-18f, -30f, -12f, -142f + toss * 205f, 35f, 34f, -5f, 5f,
					0.16f, toss, base.assembly);
			}
			case MINI_GOLEM_RUSH -> {
				float open = smooth(Math.min(1f, progress / 0.35f));
				float release = bell(progress, 0.34f, 0.65f);
				yield copy(base, -8f + release * 14f, 0f, 0f, base.bodyBob,
					-65f * open + release * 90f, -48f, -24f,
					-65f * open + release * 90f, 48f, 24f, -8f, 8f,
					open * 0.14f, release, base.assembly);
			}
			case INFLATION_FIELD -> copy(base, -6f, progress * 28f,
				Mth.m_14031_(progress * 16f) * 1.2f, base.bodyBob, -52f, -62f, -48f,
				-52f, 62f, 48f, -8f, 8f, 0.18f,
				Mth.m_14031_(progress * 8f * Mth.f_144830_) * 0.20f, base.assembly);
			// Fixed boost pose that leaves progress unused.
			case TAX_EVASION_BOOST -> copy(base, 31f, -8f, -14f, -0.14f, 36f, -12f,
				-22f, 48f, 18f, 28f, 22f, 30f, 0.44f, 0f, base.assembly);
			case INSTALLMENT_MISSILE -> copy(base, -9f, 0f, -3f, base.bodyBob,
				-12f, -28f, -12f, -106f + launch * 32f, 5f, 4f, -5f, 5f, 0.12f,
				launch, base.assembly);
			case MONOPOLY_SHIELD -> {
				float open = Mth.m_14031_(progress * Mth.f_144830_);
				yield copy(base, -4f, progress * 24f, 0f, base.bodyBob, -62f,
					-78f * open, -72f * open, -62f, 78f * open, 72f * open,
					-6f, 6f, 0.16f, open, base.assembly);
			}
			case ECONOMIC_BUBBLE -> {
				// The arms rise until 0.28 and stay raised until the release bell from 0.68 to
				// 0.97 brings them through, adding up to 190 degrees.
				float raise = smooth(Math.min(1f, progress / 0.28f));
				float release = bell(progress, 0.68f, 0.97f);
				yield copy(base, -16f * raise + release * 32f, progress * 18f, 0f,
					base.bodyBob + Mth.m_14031_(progress * 18f) * 0.06f,
					-172f * raise + release * 190f, -35f, -20f,
					-172f * raise + release * 190f, 35f, 20f, -10f, 10f,
					0.20f + release * 0.18f, release, base.assembly);
			}
			default -> base;
		};
	}

	private static Pose chicken(AbstractMechaEntity entity, Pose base) {
		MechaSkill skill = entity.getActiveSkill();
		if (skill == null) {
			return base;
		}
		float progress = progress(entity, skill);
		// flap and wave are shared by several chicken skills below, so changing them alters every
		// skill that reads them.
		float flap = Mth.m_14031_(progress * 10f * Mth.f_144830_);
		float wave = bell(progress, 0.22f, 0.58f);
		return switch (skill) {
			case EGG_BURST -> copy(base, -8f + wave * 8f, flap * 2f, flap * 3f,
				base.bodyBob, -8f + flap * 12f, -36f, -48f, -94f + wave * 30f,
				12f, 18f, -8f, 8f, 0.10f, wave, base.assembly);
			case YOLK_SPRAY -> copy(base, -25f, 0f, flap * 1.2f, base.bodyBob,
				-38f, -48f, -42f, -38f, 48f, 42f, -10f, 10f, 0.22f,
				Mth.m_14031_(progress * Mth.f_144830_), base.assembly);
			case CHICK_BOMBER -> {
				float throwPhase = bell(progress, 0.36f, 0.72f);
				yield copy(base, -12f + throwPhase * 20f, -throwPhase * 10f,
					throwPhase * 5f, base.bodyBob, -24f, -50f, -50f,
					-148f + throwPhase * 220f, 30f, 48f, -8f, 8f, 0.18f,
					throwPhase, base.assembly);
			}
			case BEAK_DRILL -> copy(base, 26f, Mth.m_14031_(progress * 36f) * 4f,
				Mth.m_14031_(progress * 24f) * 3f, -0.10f, 32f, -18f, -24f, 32f,
				18f, 24f, 20f, 20f, 0.36f,
				Mth.m_14031_(progress * 18f) * 0.20f, base.assembly);
			case SHELL_BARRIER -> {
				// Every shell value scales with shell, which reaches 1 at progress 0.22, so the
				// pose grows from neutral.
				float shell = smooth(Math.min(1f, progress / 0.22f));
				yield copy(base, 12f * shell, 0f, 0f, base.bodyBob,
					-92f * shell, -62f, -82f, -92f * shell, 62f, 82f,
					22f * shell, 22f * shell, 0.34f * shell, shell,
					base.assembly);
			}
			// Yaw grows by up to 96 degrees over the skill. The arms move in opposite directions
			// with flap, and recoil uses its absolute value, so it never goes negative.
			case FEATHER_STORM -> copy(base, -4f, progress * 96f, flap * 10f,
				base.bodyBob, -12f + flap * 72f, -82f, -88f, -12f - flap * 72f,
				82f, 88f, -8f, 8f, 0.12f, Math.abs(flap), base.assembly);
			case LOW_ALTITUDE_BOMBING -> copy(base, 22f, 0f, flap * 2f, -0.16f,
				18f, -72f, -84f, 18f, 72f, 84f, 36f, 36f, 0.40f, wave,
				base.assembly);
			case HEN_SWARM -> {
				float spawn = bell(progress, 0.25f, 0.70f);
				yield copy(base, -10f + spawn * 14f, progress * 20f, flap * 3f,
					base.bodyBob, -70f + spawn * 80f, -52f, -46f,
					-70f + spawn * 80f, 52f, 46f, -5f, 5f, 0.16f, spawn,
					base.assembly);
			}
			case FAMILY_BUCKET_JUDGEMENT -> {
				// ascend completes by progress 0.25; the dive bell covers the last third, from
				// 0.68 to 1.
				float ascend = smooth(Math.min(1f, progress / 0.25f));
				float dive = bell(progress, 0.68f, 1f);
				yield copy(base, -22f * ascend + dive * 42f, progress * 60f, flap * 4f,
					base.bodyBob + Mth.m_14031_(progress * 20f) * 0.08f,
					-130f * ascend + dive * 160f, -78f, -88f,
					-130f * ascend + dive * 160f, 78f, 88f, 30f, 30f, 0.30f,
					dive, base.assembly);
			}
			default -> base;
		};
	}

	private static Pose zombie(AbstractMechaEntity entity, Pose base) {
		MechaSkill skill = entity.getActiveSkill();
		if (skill == null) {
			return base;
		}
		float progress = progress(entity, skill);
		// tremor is scaled by a different factor in each zombie skill.
		float tremor = Mth.m_14031_(progress * 24f) * 4f;
		float throwWave = bell(progress, 0.35f, 0.72f);
		return switch (skill) {
			case ROTTEN_THROW -> copy(base, -12f + throwWave * 18f, -8f * throwWave,
				tremor * 0.3f, base.bodyBob, 14f, -12f, -8f,
				-142f + throwWave * 215f, 24f, 32f, -6f, 6f, 0.14f, throwWave,
				base.assembly);
			case STENCH_BREATH -> copy(base, -28f, tremor * 0.4f, tremor * 0.25f,
				base.bodyBob, -38f, -36f, -26f, -38f, 36f, 26f, -8f, 8f, 0.24f,
				Mth.m_14031_(progress * Mth.f_144830_), base.assembly);
			case SHOVEL_QUAKE -> {
				float raise = smooth(Math.min(1f, progress / 0.50f));
				float slam = bell(progress, 0.48f, 0.84f);
				yield copy(base, -18f * raise + slam * 45f, 0f, tremor * 0.2f,
					base.bodyBob, -165f * raise + slam * 220f, -20f, -12f,
					-135f * raise + slam * 185f, 18f, 10f, slam * 14f,
					-slam * 14f, 0.12f + slam * 0.30f, slam, base.assembly);
			}
			case ZOMBIE_SWARM -> copy(base, -14f, progress * 16f, tremor * 0.4f,
				base.bodyBob, -62f, -58f, -44f, -62f, 58f, 44f, -6f, 6f, 0.18f,
				Math.abs(tremor) * 0.08f, base.assembly);
			case BURROW_AMBUSH -> {
				// sink lowers the body and bends the legs until 0.45, then the erupt bell from
				// 0.55 to 0.92 reverses them. At 0.225, sink is smooth(0.5) = 0.5, giving
				// bodyPitch 24, leg pitch 26 and bodyBob lowered by 0.225.
				float sink = smooth(Math.min(1f, progress / 0.45f));
				float erupt = bell(progress, 0.55f, 0.92f);
				yield copy(base, 48f * sink - erupt * 65f, 0f, tremor * 0.3f,
					base.bodyBob - sink * 0.45f + erupt * 0.65f, 42f * sink - erupt * 110f,
					-24f, -18f, 42f * sink - erupt * 110f, 24f, 18f,
					52f * sink - erupt * 40f, 52f * sink - erupt * 40f, 0.55f * sink,
					erupt, base.assembly);
			}
			case UNDEAD_FRENZY -> copy(base, -16f + tremor, progress * 24f,
				tremor * 0.7f, base.bodyBob + Mth.m_14031_(progress * 40f) * 0.04f,
				-32f + Mth.m_14031_(progress * 30f) * 48f, -12f, -18f,
				-32f - Mth.m_14031_(progress * 30f) * 48f, 12f, 18f, -10f, 10f, 0.20f,
				Math.abs(tremor) * 0.10f, base.assembly);
			case DECAY_AURA -> copy(base, -10f, progress * 28f, tremor * 0.35f,
				base.bodyBob, -82f, -62f, -52f, -82f, 62f, 52f, -8f, 8f, 0.18f,
				Mth.m_14031_(progress * 8f * Mth.f_144830_) * 0.20f, base.assembly);
			case DETACHED_FIST -> {
				// The launch bell (0.22 to 0.58) and the retract bell (0.62 to 0.95) do not
				// overlap. Recoil takes whichever of the two is active.
				float launch = bell(progress, 0.22f, 0.58f);
				float retract = bell(progress, 0.62f, 0.95f);
				yield copy(base, -8f + launch * 12f, -launch * 10f + retract * 8f,
					tremor * 0.2f, base.bodyBob, 12f, -10f, -8f,
					-168f + launch * 250f - retract * 120f, 8f, 34f, -5f, 5f,
					0.12f, Math.max(launch, retract), base.assembly);
			}
			case ZOMBIE_APOCALYPSE -> {
				// rise completes by 0.25; the finale bell from 0.75 to 1 swings the arms down by
				// up to 180 degrees.
				float rise = smooth(Math.min(1f, progress / 0.25f));
				float finale = bell(progress, 0.75f, 1f);
				yield copy(base, -25f * rise + finale * 40f, progress * 22f, tremor * 0.5f,
					base.bodyBob + Mth.m_14031_(progress * 18f) * 0.06f,
					-165f * rise + finale * 180f, -55f, -35f,
					-165f * rise + finale * 180f, 55f, 35f, -10f, 10f, 0.24f,
					finale, base.assembly);
			}
			default -> base;
		};
	}

	private static Pose sheep(AbstractMechaEntity entity, Pose base) {
		MechaSkill skill = entity.getActiveSkill();
		if (skill == null) {
			return base;
		}
		float progress = progress(entity, skill);
		float bounce = Mth.m_14031_(progress * 8f * Mth.f_144830_);
		float spit = bell(progress, 0.24f, 0.60f);
		return switch (skill) {
			case WOOL_SCATTER -> copy(base, -5f + spit * 8f, 0f, bounce * 1.5f,
				base.bodyBob, 14f, -28f, -18f, -96f + spit * 26f, 8f, 10f,
				-4f, 4f, 0.10f, spit, base.assembly);
			case LIQUID_WOOL_JET -> copy(base, -24f, 0f, bounce, base.bodyBob,
				-45f, -46f, -34f, -45f, 46f, 34f, -8f, 8f, 0.22f,
				Mth.m_14031_(progress * Mth.f_144830_), base.assembly);
			case HORN_CHARGE -> copy(base, 35f, 0f, bounce * 0.5f, -0.16f,
				40f, -14f, -20f, 40f, 14f, 20f, 24f, 24f, 0.48f, 0f,
				base.assembly);
			case YARN_MISSILE -> copy(base, -8f, 0f, -4f, base.bodyBob, 10f, -25f,
				-16f, -110f + spit * 32f, 8f, 10f, -5f, 5f, 0.12f, spit,
				base.assembly);
			case WOOL_BASTION -> {
				// All the bracing values scale with position, which reaches 1 at progress 0.28.
				float position = smooth(Math.min(1f, progress / 0.28f));
				yield copy(base, 22f * position, 0f, 0f, base.bodyBob,
					-105f * position, -28f, -25f, -105f * position, 28f, 25f,
					18f * position, 18f * position, 0.38f * position, position,
					base.assembly);
			}
			case CUD_CANNON -> {
				float launch = bell(progress, 0.34f, 0.72f);
				yield copy(base, -28f + launch * 36f, 0f, bounce * 0.4f,
					base.bodyBob, -35f, -35f, -25f, -35f, 35f, 25f, -8f, 8f,
					0.20f, launch, base.assembly);
			}
			case SHEEP_SWARM -> copy(base, -8f, progress * 30f, bounce * 2f,
				base.bodyBob + Math.abs(bounce) * 0.05f, -62f + bounce * 18f,
				-55f, -48f, -62f - bounce * 18f, 55f, 48f, -8f, 8f, 0.14f,
				Math.abs(bounce), base.assembly);
			case BLEAT_SONIC -> copy(base, -22f, 0f, bounce * 0.6f, base.bodyBob,
				-58f, -62f, -50f, -58f, 62f, 50f, -6f, 6f, 0.22f,
				Mth.m_14031_(progress * Mth.f_144830_), base.assembly);
			// bodyYaw sweeps up to 220 degrees over the skill, with arms held wide and recoil
			// following the absolute value of bounce.
			case WOOL_TORNADO -> copy(base, -8f, progress * 220f, bounce * 4f,
				base.bodyBob + Mth.m_14031_(progress * 18f) * 0.08f, -92f, -82f, -82f,
				-92f, 82f, 82f, -12f, 12f, 0.18f, Math.abs(bounce), base.assembly);
			default -> base;
		};
	}

	private static Pose cow(AbstractMechaEntity entity, Pose base) {
		MechaSkill skill = entity.getActiveSkill();
		if (skill == null) {
			return base;
		}
		float progress = progress(entity, skill);
		float weightShift = Mth.m_14031_(progress * 12f) * 2f;
		float charge = bell(progress, 0.36f, 0.74f);
		return switch (skill) {
			case MILK_JET -> copy(base, -24f, 0f, weightShift * 0.2f, base.bodyBob,
				-42f, -36f, -24f, -42f, 36f, 24f, -8f, 8f, 0.22f,
				Mth.m_14031_(progress * Mth.f_144830_), base.assembly);
			case MOO_SONIC -> copy(base, -16f, 0f, weightShift * 0.3f, base.bodyBob,
				-68f, -58f, -44f, -68f, 58f, 44f, -8f, 8f, 0.24f,
				Mth.m_14031_(progress * Mth.f_144830_), base.assembly);
			case STEAK_HAMMER -> {
				// The slam bell begins at 0.48, exactly when raise reaches 1, so the hammer drops
				// straight from the top of the lift.
				float raise = smooth(Math.min(1f, progress / 0.48f));
				float slam = bell(progress, 0.48f, 0.84f);
				yield copy(base, -14f * raise + slam * 44f, 0f, weightShift * 0.2f,
					base.bodyBob, -165f * raise + slam * 220f, -18f, -12f,
					-145f * raise + slam * 195f, 16f, 10f, slam * 14f,
					-slam * 14f, 0.14f + slam * 0.34f, slam, base.assembly);
			}
			case SPORE_FOG -> copy(base, -10f, progress * 24f,
				weightShift * 0.45f, base.bodyBob, -55f, -62f, -46f, -55f,
				62f, 46f, -7f, 7f, 0.18f,
				Mth.m_14031_(progress * 6f * Mth.f_144830_) * 0.20f, base.assembly);
			// Fixed rush pose with a forward body pitch of 38, independent of progress.
			case BULL_RUSH -> copy(base, 38f, 0f, weightShift * 0.25f, -0.17f,
				48f, -16f, -24f, 48f, 16f, 24f, 30f, 30f, 0.52f, 0f,
				base.assembly);
			case MILK_DRONE -> {
				float launch = bell(progress, 0.20f, 0.55f);
				yield copy(base, -8f + launch * 15f, -launch * 8f, 0f,
					base.bodyBob, -35f, -45f, -28f, -130f + launch * 190f, 28f,
					35f, -5f, 5f, 0.14f, launch, base.assembly);
			}
			case CUD_BLIND -> {
				float spit = bell(progress, 0.32f, 0.72f);
				yield copy(base, -26f + spit * 34f, 0f, weightShift * 0.2f,
					base.bodyBob, -40f, -36f, -25f, -40f, 36f, 25f, -8f, 8f,
					0.22f, spit, base.assembly);
			}
			case BELL_FIELD -> copy(base, -12f, progress * 20f, weightShift * 0.8f,
				base.bodyBob, -72f, -65f, -55f, -72f, 65f, 55f, -8f, 8f,
				0.20f, Math.abs(weightShift) * 0.18f, base.assembly);
			case BEEF_FEAST -> {
				// The lift completes at 0.30, and the slam bell from 0.64 to 0.96 brings the arms
				// down by up to 190 degrees.
				float lift = smooth(Math.min(1f, progress / 0.30f));
				float slam = bell(progress, 0.64f, 0.96f);
				yield copy(base, -20f * lift + slam * 38f, 0f, weightShift * 0.25f,
					base.bodyBob + Mth.m_14031_(progress * 16f) * 0.05f,
					-172f * lift + slam * 190f, -28f, -18f,
					-172f * lift + slam * 190f, 28f, 18f, -10f, 10f,
					0.24f + slam * 0.16f, slam, base.assembly);
			}
			default -> base;
		};
	}

	/**
	 * Three cases. Airborne with thrust above 0.01 gives a per-variant thrust pose that replaces
	 * the arm and leg values. Airborne without thrust adds rise and fall offsets. On the ground, a
	 * landing pulse is added while landing ticks remain; otherwise base is returned.
	 */
	private static Pose applyLocomotion(AbstractMechaEntity entity, Pose base, float speed) {
		double vertical = entity.m_20184_().f_82480_;
		if (!entity.m_20096_()) {
			float thrust = entity.getAirThrustVisual();
			if (thrust > 0.01f) {
				// Adding m_19879_() × 0.17 to the tick count puts entities with different values
				// out of step. SNOW uses a faster multiplier (0.92) than the others (0.62).
				float power = Mth.m_14031_((entity.f_19797_ + entity.m_19879_() * 0.17f)
					* (entity.getVariant() == MechaVariant.SNOW ? 0.92f : 0.62f));
				return switch (entity.getVariant()) {
					case CHICKEN -> copy(base, base.bodyPitch - 21f * thrust,
						base.bodyYaw, base.bodyRoll + power * 4f,
						base.bodyBob + power * 0.13f,
						12f + power * 24f, -72f, -82f, 12f - power * 24f, 72f, 82f,
						42f + power * 10f, 42f - power * 10f, 0.32f, base.recoil,
						base.assembly);
					case SNOW -> copy(base, base.bodyPitch - 16f * thrust,
						base.bodyYaw, base.bodyRoll + power * 2.2f * thrust,
						base.bodyBob + power * 0.10f * thrust,
						30f + power * 8f, -24f, -28f, 30f - power * 8f, 24f, 28f,
						34f + power * 9f, 34f - power * 9f, 0.26f * thrust,
						base.recoil, base.assembly);
					case IRON -> copy(base, base.bodyPitch - 8f * thrust,
						base.bodyYaw, base.bodyRoll + power * 0.85f * thrust,
						base.bodyBob + power * 0.045f * thrust,
						18f, -12f, -14f, 18f, 12f, 14f,
						27f + power * 3f, 27f - power * 3f, 0.20f * thrust,
						base.recoil, base.assembly);
					// Unlike the other variants, COW adds to bodyPitch under thrust instead of
					// subtracting.
					case COW -> copy(base, base.bodyPitch + 10f * thrust,
						base.bodyYaw, base.bodyRoll + power * 0.75f,
						base.bodyBob + power * 0.035f,
						48f, -14f, -20f, 48f, 14f, 20f,
						45f + power * 2f, 45f - power * 2f, 0.42f, base.recoil,
						base.assembly);
					// Asymmetric arms and legs plus a fixed +5 roll give ZOMBIE a lopsided thrust
					// pose.
					case ZOMBIE -> copy(base, base.bodyPitch - 7f * thrust,
						base.bodyYaw + power * 1.5f, base.bodyRoll + 5f
							+ power * 2.8f,
						base.bodyBob + power * 0.06f,
						38f + power * 10f, -22f, -28f, 12f - power * 7f, 16f, 12f,
						28f + power * 5f, 34f - power * 4f, 0.24f, base.recoil,
						base.assembly);
					case VILLAGER -> copy(base, base.bodyPitch - 12f * thrust,
						base.bodyYaw + power * 1.2f, base.bodyRoll + power * 1f,
						base.bodyBob + power * 0.05f,
						26f, -18f, -18f, 34f, 18f, 24f, 31f, 31f, 0.24f,
						base.recoil, base.assembly);
					case SHEEP -> copy(base, base.bodyPitch - 10f * thrust,
						base.bodyYaw, base.bodyRoll + power * 1.6f,
						base.bodyBob + power * 0.07f, 24f, -42f, -52f, 24f,
						42f, 52f, 36f, 36f, 0.28f, base.recoil, base.assembly);
					case PLATFORM -> copy(base, base.bodyPitch - 10f * thrust,
						base.bodyYaw, base.bodyRoll + power * 1.5f,
						base.bodyBob + power * 0.06f,
						24f, -18f, -22f, 24f, 18f, 22f, 32f, 32f, 0.24f,
						base.recoil, base.assembly);
				};
			}
			// rise is the vertical component × 2.4 bounded to -1 and 1; fall uses only downward
			// values × 1.7, bounded to 0 and 1. At -0.3, rise is -0.72 and fall 0.51, so bodyPitch
			// gains 5.76 + 6.12 = 11.88.
			float rise = Mth.m_14036_((float) vertical * 2.4f, -1f, 1f);
			float fall = Mth.m_14036_((float) -vertical * 1.7f, 0f, 1f);
			// Scales the 22-degree arm lift, giving SNOW a fuller spread (22) than the others
			// (15.84).
			float glide = entity.getVariant() == MechaVariant.SNOW ? 1f : 0.72f;
			return copy(base, base.bodyPitch - 8f * rise + 12f * fall,
				base.bodyYaw, base.bodyRoll, base.bodyBob + 0.10f * rise,
				base.leftArmPitch + 22f * glide - 18f * fall, base.leftArmYaw - 10f,
				base.leftArmRoll - 8f, base.rightArmPitch + 22f * glide - 18f * fall,
				base.rightArmYaw + 10f, base.rightArmRoll + 8f,
				28f - rise * 10f, 28f - rise * 10f, 0.20f + fall * 0.14f,
				base.recoil, base.assembly);
		}
		// Landing ticks map to ratio = 1 - landing/20. At 10 ticks, ratio is 0.5 and the pulse
		// argument is 0.825 before the bounds.
		int landing = entity.getLandingTicks();
		if (landing <= 0) {
			return base;
		}
		float ratio = 1f - landing / 20f;
		float pulse = Mth.m_14031_(Mth.m_14036_(ratio * 1.65f, 0f, 1f)
			* Mth.f_144830_) * 0.30f;
		// Recoil keeps the larger of the existing value and the pulse, so a stronger earlier
		// recoil is not weakened.
		return copy(base, base.bodyPitch + pulse * 18f, base.bodyYaw, base.bodyRoll,
			base.bodyBob - pulse * 0.55f, base.leftArmPitch - pulse * 22f, base.leftArmYaw, base.leftArmRoll,
			base.rightArmPitch - pulse * 22f, base.rightArmYaw, base.rightArmRoll,
			base.leftLegPitch + pulse * 32f, base.rightLegPitch + pulse * 32f,
			base.crouch + pulse, Math.max(base.recoil, pulse), base.assembly);
	}

	/**
	 * Skipped when f_20916_ is 0 or below. pulse is f_20916_/10 bounded to 0 and 1, so 5 gives
	 * 0.5. The parity of m_19879_() fixes the direction each entity lurches toward, and IRON's
	 * reaction is damped to 0.75. Leg pitches are left unchanged.
	 */
	private static Pose applyHitReaction(AbstractMechaEntity entity, Pose base) {
		if (entity.f_20916_ <= 0) {
			return base;
		}
		float pulse = Mth.m_14036_(entity.f_20916_ / 10f, 0f, 1f);
		float wave = Mth.m_14031_(pulse * Mth.f_144830_) * (entity.getVariant() == MechaVariant.IRON ? 0.75f : 1f);
		float side = (entity.m_19879_() & 1) == 0 ? 1f : -1f;
		return copy(base, base.bodyPitch + wave * 8f, base.bodyYaw + side * wave * 6f,
			base.bodyRoll + side * wave * 5f, base.bodyBob - wave * 0.10f,
			base.leftArmPitch + wave * 12f, base.leftArmYaw, base.leftArmRoll - side * wave * 8f,
			base.rightArmPitch + wave * 12f, base.rightArmYaw, base.rightArmRoll - side * wave * 8f,
			base.leftLegPitch, base.rightLegPitch, base.crouch + wave * 0.08f,
			Math.max(base.recoil, wave), base.assembly);
	}

	/**
	 * Runs on every sample. Each offset scales with a damage stage, so all stages at 0 reproduce
	 * base exactly. A left arm at stage 2 droops 24 degrees, rolls -8.4 and tips bodyRoll by 1.92.
	 * Legs at stage 2 keep 0.64 of their swing plus ±10.
	 */
	private static Pose applyDamage(AbstractMechaEntity entity, Pose base) {
		float leftHang = entity.getPartDamageStage(MechaPart.LEFT_ARM) * 12f;
		float rightHang = entity.getPartDamageStage(MechaPart.RIGHT_ARM) * 12f;
		float legStagger = entity.getPartDamageStage(MechaPart.LEGS);
		float headTilt = entity.getPartDamageStage(MechaPart.HEAD);
		return copy(base, base.bodyPitch + legStagger * 2.5f, base.bodyYaw,
			base.bodyRoll + (leftHang - rightHang) * 0.08f, base.bodyBob,
			base.leftArmPitch + leftHang, base.leftArmYaw, base.leftArmRoll - leftHang * 0.35f,
			base.rightArmPitch + rightHang, base.rightArmYaw, base.rightArmRoll + rightHang * 0.35f,
			base.leftLegPitch * (1f - legStagger * 0.18f) + legStagger * 5f,
			base.rightLegPitch * (1f - legStagger * 0.18f) - legStagger * 5f,
			base.crouch + legStagger * 0.05f + headTilt * 0.01f, base.recoil, base.assembly);
	}

	/**
	 * durationTicks is raised to at least 1 to avoid dividing by zero. 15 ticks into a 30-tick
	 * skill gives 0.5, and overshoot is bounded to 1.
	 */
	private static float progress(AbstractMechaEntity entity, MechaSkill skill) {
		return Mth.m_14036_(entity.getSkillTick() / (float) Math.max(1, skill.durationTicks()), 0f, 1f);
	}

	/**
	 * Computes 3v² - 2v³ after bounding v, so callers can pass raw ratios such as progress/0.48. 0
	 * gives 0, 0.25 gives 0.15625, 0.5 gives 0.5 and 1 gives 1.
	 */
	private static float smooth(float value) {
		value = Mth.m_14036_(value, 0f, 1f);
		return value * value * (3f - 2f * value);
	}

	/**
	 * Returns exactly 0 at or outside the window, so each phase stays silent before and after its
	 * own span. Inside, the position is normalized: 0.45 in (0.28, 0.62) becomes 0.5 before
	 * scaling by Mth.f_144830_.
	 */
	private static float bell(float value, float enter, float exit) {
		if (value <= enter || value >= exit) {
			return 0f;
		}
		return Mth.m_14031_((value - enter) / (exit - enter) * Mth.f_144830_);
	}

	/**
	 * The first argument is ignored and every field comes from the explicit arguments, so a caller
	 * must pass base.x itself to keep a field.
	 */
	private static Pose copy(Pose ignored, float bodyPitch, float bodyYaw, float bodyRoll, float bodyBob,
		float leftArmPitch, float leftArmYaw, float leftArmRoll, float rightArmPitch, float rightArmYaw, float rightArmRoll, float leftLegPitch, float rightLegPitch,
		float crouch, float recoil, float assembly) {
		return new Pose(bodyPitch, bodyYaw, bodyRoll, bodyBob, leftArmPitch, leftArmYaw, leftArmRoll, rightArmPitch, rightArmYaw,
			rightArmRoll, leftLegPitch, rightLegPitch, crouch, recoil, assembly);
	}

	/**
	 * Holds only static methods, so instances are not allowed.
	 */
	private MechaAnimationController() {
	}
}
