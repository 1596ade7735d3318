/*
 * Runs a piloted giant-robot mob whose game state is held almost entirely in synced entity data:
 * owner, core quality, energy, active skill, per-part armor and several countdowns. Each server
 * tick first reconciles the entity once with MechaDeploymentSavedData. It then either plays the
 * deployment or recovery countdown, or runs cooldowns, skill ticking, shared timers, variant logic
 * and thrust, in that order. Pilot input arrives through travel, useSkill and handleAuxAction, and
 * incoming damage is charged to one hit part before the base hurt runs. One CompoundTag layout,
 * built by writeCoreState and read by readCoreState, carries state between the core item, the
 * wreckage on death and the entity's own save.
 */
package com.jalredex.iamgiant.entity;

import com.jalredex.iamgiant.combat.IronSkillSystem;
import com.jalredex.iamgiant.combat.MechaAdvancedVfx;
import com.jalredex.iamgiant.combat.MechaCombatUtil;
import com.jalredex.iamgiant.combat.MechaEffectEmitter;
import com.jalredex.iamgiant.combat.MechaFootDefenseSystem;
import com.jalredex.iamgiant.combat.MobSkillSystem;
import com.jalredex.iamgiant.combat.SnowSkillSystem;
import com.jalredex.iamgiant.config.MechaConfig;
import com.jalredex.iamgiant.data.MechaCoreData;
import com.jalredex.iamgiant.data.MechaCoreQuality;
import com.jalredex.iamgiant.network.MechaAuxActionC2SPacket;
import com.jalredex.iamgiant.network.MechaSkillFeedbackS2CPacket;
import com.jalredex.iamgiant.network.ModNetwork;
import com.jalredex.iamgiant.registry.ModEntities;
import com.jalredex.iamgiant.world.MechaDeploymentSavedData;
import com.jalredex.iamgiant.world.MechaTraversalSystem;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply the variant, capacities, cockpit height, move speed, landing reaction and core
 * item. A new instance must go through initializeFromCore before it is spawned: without an owner
 * UUID the registry reconciliation, deployment completion and recovery stowing are all skipped.
 */
public abstract class AbstractMechaEntity extends PathfinderMob {
    /**
     * Mirrored by the ownerUuid field through setOwnerUuid. getOwnerUuid prefers this synced value
     * and falls back to the field only when the synced Optional is empty.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(AbstractMechaEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> CORE_QUALITY = SynchedEntityData.m_135353_(AbstractMechaEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ENERGY = SynchedEntityData.m_135353_(AbstractMechaEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Holds a MechaSkill ordinal, with -1 meaning no skill; getActiveSkill turns any out-of-range
     * value into null, so a stale ordinal cannot throw.
     */
    private static final EntityDataAccessor<Integer> ACTIVE_SKILL = SynchedEntityData.m_135353_(AbstractMechaEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> SKILL_TICK = SynchedEntityData.m_135353_(AbstractMechaEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> WEAPON_LOCK = SynchedEntityData.m_135353_(AbstractMechaEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Fuel ticks are only added here, in tryMaintenance, capped at 48,000; FUEL_GRADE is clamped
     * to 0..4 and feeds Iron's energy regeneration.
     */
    private static final EntityDataAccessor<Integer> FUEL_TICKS = SynchedEntityData.m_135353_(AbstractMechaEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> FUEL_GRADE = SynchedEntityData.m_135353_(AbstractMechaEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> CORE_HEAT = SynchedEntityData.m_135353_(AbstractMechaEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> MIST_TICKS = SynchedEntityData.m_135353_(AbstractMechaEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> OVERDRIVE_TICKS = SynchedEntityData.m_135353_(AbstractMechaEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> SHIELD_CHARGES = SynchedEntityData.m_135353_(AbstractMechaEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> SHAKE_TICKS = SynchedEntityData.m_135353_(AbstractMechaEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> LANDING_TICKS = SynchedEntityData.m_135353_(AbstractMechaEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> AIR_THRUST_TICKS = SynchedEntityData.m_135353_(AbstractMechaEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DEPLOY_TICKS = SynchedEntityData.m_135353_(AbstractMechaEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> RECOVERY_TICKS = SynchedEntityData.m_135353_(AbstractMechaEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Stores a MechaTraversalSystem.Obstruction ordinal; getObstruction clamps it into the enum's
     * range before indexing.
     */
    private static final EntityDataAccessor<Integer> OBSTRUCTION = SynchedEntityData.m_135353_(AbstractMechaEntity.class, EntityDataSerializers.f_135028_);
    /**
     * One armor value per MechaPart, each clamped by setPartArmor to 0..getMaxPartArmor(part). A
     * value of 0 means the part is broken, which blocks the skills that partsAllowSkill ties to
     * it.
     */
    private static final EntityDataAccessor<Integer> HEAD_ARMOR = SynchedEntityData.m_135353_(AbstractMechaEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> TORSO_ARMOR = SynchedEntityData.m_135353_(AbstractMechaEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> LEFT_ARM_ARMOR = SynchedEntityData.m_135353_(AbstractMechaEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> RIGHT_ARM_ARMOR = SynchedEntityData.m_135353_(AbstractMechaEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> LEGS_ARMOR = SynchedEntityData.m_135353_(AbstractMechaEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Filled by syncCooldowns with keys "s0".."s8" every 5 server ticks; clients read cooldowns
     * only from here, so their view can lag the server array by up to 4 ticks.
     */
    private static final EntityDataAccessor<CompoundTag> COOLDOWNS = SynchedEntityData.m_135353_(AbstractMechaEntity.class, EntityDataSerializers.f_135042_);
    /**
     * Set on the player's persistent data to this mecha's deployment token when the player mounts,
     * and removed on dismount or on a failed mount attempt.
     */
    public static final String PILOT_TOKEN_TAG = "iamgiantandproud.pilot_token";

    /**
     * Server-side cooldowns, one per skill slot 0..8, counted down each tick in tickCooldowns.
     * Slot 8 is left out of the faster countdown that some active skills grant.
     */
    private final int[] cooldowns = new int[9];
    private UUID ownerUuid;
    /**
     * Starts random and is replaced by the core's token in initializeFromCore or by the saved
     * token on load. Together with the generation it is the key every registry call uses.
     */
    private UUID deploymentToken = UUID.randomUUID();
    /**
     * Stays fixed for this entity. Stowing and wrecking each hand out deploymentGeneration + 1 to
     * the item or the wreckage, so the registry can tell the newer holder from this one.
     */
    private int deploymentGeneration;
    private UUID recoveringPlayer;
    private long recoveryStartedAt;
    private boolean wreckageSpawned;
    /**
     * Not saved, so each loaded instance reconciles with the registry once, on its first server
     * tick after load or spawn.
     */
    private boolean registryReconciled;
    /**
     * Both values are captured around the base tick: previousOnGround detects heavy landings, and
     * previousPosition is the start of the charge hit sweep and is exposed through
     * getPreviousPosition.
     */
    private boolean previousOnGround;
    private Vec3 previousPosition = Vec3.f_82478_;
    /**
     * comboStage ranges 0..2 and rises only through repeated combo inputs in useSkill. When
     * comboWindow counts down to 0 in tickCommonStates, the stage resets to 0.
     */
    private int comboStage;
    private int comboWindow;
    private int chargeTicks;
    private boolean chargeHit;
    /**
     * A negative speed, damage or knockback, or a blank style, means "use the variant default" in
     * tickChargeMovement. clearChargeProfile restores these sentinels when a charge ends.
     */
    private double chargeSpeedOverride = -1.0;
    private float chargeDamageOverride = -1.0f;
    private double chargeKnockbackOverride = -1.0;
    private String chargeImpactStyleOverride = "";
    /**
     * Fallback returned by getCoreQuality when the synced index is outside the enum; it is kept
     * equal to whatever setCoreQuality last stored.
     */
    private MechaCoreQuality localCoreQuality = MechaCoreQuality.STABLE;
    /**
     * Collects skill impulses and velocities queued during a tick. beginTick runs before the skill
     * steps so each tick starts from an empty queue, and applyMotionChannels folds the queue into
     * the velocity.
     */
    private final MechaMotionIntent motionIntent = new MechaMotionIntent();
    /**
     * Aim sent by the pilot through updateAimDirection. It counts as valid only while
     * authoritativeAimTicks is above 0, which gives 8 server ticks per update.
     */
    private Vec3 authoritativeAimDirection = Vec3.f_82478_;
    private Vec3 authoritativeAimOrigin = Vec3.f_82478_;
    private int authoritativeAimTicks;

    /**
     * Runs before any data is loaded, so the values set here (the 3f passed to m_274367_ and the
     * zeroed f_21364_) are shared by every variant regardless of its attribute builder.
     */
    protected AbstractMechaEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.m_274367_(3f);
        this.f_21364_ = 0;
    }

    /**
     * Per-type attribute sets, registered for the entity types. Snow trades health and armor for
     * speed: 900 health and 0.24 speed, against Iron's 1400 and 0.18.
     */
    public static AttributeSupplier.Builder createSnowAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 900.0D)
                .m_22268_(Attributes.f_22284_, 24.0D)
                .m_22268_(Attributes.f_22285_, 18.0D)
                .m_22268_(Attributes.f_22279_, 0.24D)
                .m_22268_(Attributes.f_22281_, 42.0D)
                .m_22268_(Attributes.f_22278_, 1.00D)
                .m_22268_(Attributes.f_22277_, 64.0D);
    }

    public static AttributeSupplier.Builder createIronAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 1400.0D)
                .m_22268_(Attributes.f_22284_, 30.0D)
                .m_22268_(Attributes.f_22285_, 24.0D)
                .m_22268_(Attributes.f_22279_, 0.18D)
                .m_22268_(Attributes.f_22281_, 58.0D)
                .m_22268_(Attributes.f_22278_, 1.00D)
                .m_22268_(Attributes.f_22277_, 64.0D);
    }

    /**
     * Mob frames go through mobFrameAttributes with health, armor, toughness, speed and attack
     * damage in that order. For example, Chicken is the lightest and fastest at 820 health and
     * 0.310 speed, and Platform the heaviest at 2400 health.
     */
    public static AttributeSupplier.Builder createVillagerAttributes() {
        return mobFrameAttributes(1120.0D, 26.0D, 20.0D, 0.235D, 46.0D);
    }

    public static AttributeSupplier.Builder createChickenAttributes() {
        return mobFrameAttributes(820.0D, 20.0D, 15.0D, 0.310D, 38.0D);
    }

    public static AttributeSupplier.Builder createZombieAttributes() {
        return mobFrameAttributes(1260.0D, 27.0D, 21.0D, 0.225D, 54.0D);
    }

    public static AttributeSupplier.Builder createSheepAttributes() {
        return mobFrameAttributes(1080.0D, 27.0D, 22.0D, 0.245D, 45.0D);
    }

    public static AttributeSupplier.Builder createCowAttributes() {
        return mobFrameAttributes(1380.0D, 29.0D, 24.0D, 0.228D, 56.0D);
    }

    public static AttributeSupplier.Builder createPlatformAttributes() {
        return mobFrameAttributes(2400.0D, 36.0D, 30.0D, 0.240D, 72.0D);
    }

    /**
     * Shares the Snow/Iron layout except that the last fixed attribute is 72.0 here instead of
     * 64.0; the 1.00 entry is the same for every frame.
     */
    private static AttributeSupplier.Builder mobFrameAttributes(
            double health, double armor, double armorToughness, double speed, double attackDamage) {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, health)
                .m_22268_(Attributes.f_22284_, armor)
                .m_22268_(Attributes.f_22285_, armorToughness)
                .m_22268_(Attributes.f_22279_, speed)
                .m_22268_(Attributes.f_22281_, attackDamage)
                .m_22268_(Attributes.f_22278_, 1.00D)
                .m_22268_(Attributes.f_22277_, 72.0D);
    }

    /**
     * Left empty so no AI goals are registered; the mecha moves only under a pilot, through skills
     * or through physics.
     */
    @Override
    protected void m_8099_() {
    }

    /**
     * Runs inside the base constructor, before subclass fields are initialised. The getMaxEnergy
     * and getMaxPartArmor overrides called here must therefore not rely on subclass instance
     * state.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(OWNER, Optional.empty());
        this.f_19804_.m_135372_(CORE_QUALITY, MechaCoreQuality.STABLE.ordinal());
        // CORE_QUALITY has to be defined on the line above first, because getMaxEnergy reads it;
        // with the default STABLE quality the starting energy is the base capacity plus STABLE's
        // bonus.
        this.f_19804_.m_135372_(ENERGY, this.getMaxEnergy());
        this.f_19804_.m_135372_(ACTIVE_SKILL, -1);
        this.f_19804_.m_135372_(SKILL_TICK, 0);
        this.f_19804_.m_135372_(WEAPON_LOCK, 0);
        this.f_19804_.m_135372_(FUEL_TICKS, 0);
        this.f_19804_.m_135372_(FUEL_GRADE, 0);
        this.f_19804_.m_135372_(CORE_HEAT, 0);
        this.f_19804_.m_135372_(MIST_TICKS, 0);
        this.f_19804_.m_135372_(OVERDRIVE_TICKS, 0);
        this.f_19804_.m_135372_(SHIELD_CHARGES, 0);
        this.f_19804_.m_135372_(SHAKE_TICKS, 0);
        this.f_19804_.m_135372_(LANDING_TICKS, 0);
        this.f_19804_.m_135372_(AIR_THRUST_TICKS, 0);
        this.f_19804_.m_135372_(DEPLOY_TICKS, 0);
        this.f_19804_.m_135372_(RECOVERY_TICKS, 0);
        this.f_19804_.m_135372_(OBSTRUCTION, MechaTraversalSystem.Obstruction.NONE.ordinal());
        this.f_19804_.m_135372_(HEAD_ARMOR, this.getMaxPartArmor(MechaPart.HEAD));
        this.f_19804_.m_135372_(TORSO_ARMOR, this.getMaxPartArmor(MechaPart.TORSO));
        this.f_19804_.m_135372_(LEFT_ARM_ARMOR, this.getMaxPartArmor(MechaPart.LEFT_ARM));
        this.f_19804_.m_135372_(RIGHT_ARM_ARMOR, this.getMaxPartArmor(MechaPart.RIGHT_ARM));
        this.f_19804_.m_135372_(LEGS_ARMOR, this.getMaxPartArmor(MechaPart.LEGS));
        this.f_19804_.m_135372_(COOLDOWNS, new CompoundTag());
    }

    public abstract MechaVariant getVariant();

    protected abstract int getBaseEnergyCapacity();

    /**
     * An infinite core reports a fixed 999,999 ceiling, and consumeEnergy and addEnergy keep it
     * full. Otherwise the ceiling is additive: a base capacity of 400 with a quality bonus of 50
     * gives 450.
     */
    public int getMaxEnergy() {
        return this.getCoreQuality().infinite()
                ? 999_999
                : this.getBaseEnergyCapacity() + this.getCoreQuality().bonusEnergy();
    }

    public abstract int getMaxPartArmor(MechaPart part);

    protected abstract double cockpitHeight();

    protected abstract double baseMoveSpeed();

    protected abstract void tickVariantServer();

    protected abstract void onHeavyLanding(double impactSpeed);

    protected abstract ItemStack coreStack();

    /**
     * Builds an id in the iamgiantandproud namespace from the lowercased variant name (SNOW gives
     * "snow"). The same id is used for MechaDefinitionManager lookups and is stored into the core
     * item on recovery.
     */
    public ResourceLocation getMechaDefinitionId() {
        return new ResourceLocation("iamgiantandproud", this.getVariant().name().toLowerCase(Locale.ROOT));
    }

    public double getCockpitHeight() {
        return this.cockpitHeight();
    }

    /**
     * Air-thrust tuning chooses Snow's values for SNOW only; Iron and every mob frame share the
     * second set: heavier cost, lower lift ceiling, slower lift and forward gain, and stronger
     * horizontal damping.
     */
    protected int airThrustEnergyCost() {
        return this.getVariant() == MechaVariant.SNOW ? 1 : 2;
    }

    protected double airThrustTargetLift() {
        return this.getVariant() == MechaVariant.SNOW ? 0.68D : 0.56D;
    }

    protected double airThrustLiftStep() {
        return this.getVariant() == MechaVariant.SNOW ? 0.145D : 0.118D;
    }

    protected double airThrustForwardStep() {
        return this.getVariant() == MechaVariant.SNOW ? 0.082D : 0.062D;
    }

    protected double airThrustHorizontalDamping() {
        return this.getVariant() == MechaVariant.SNOW ? 0.985D : 0.965D;
    }

    protected double jumpVelocity() {
        return this.getVariant() == MechaVariant.SNOW ? 2.12D : 2.06D;
    }

    protected double chargedJumpBonus() {
        return this.getVariant() == MechaVariant.SNOW ? 0.92D : 0.82D;
    }

    protected double thrustOutletHeight() {
        return this.getVariant() == MechaVariant.SNOW ? 1.0D : 1.35D;
    }

    /**
     * Only IRON is slowed in water, to 60% in travel; every other variant moves at full speed.
     */
    protected double waterMovementMultiplier() {
        return this.getVariant() == MechaVariant.IRON ? 0.60D : 1.0D;
    }

    /**
     * Applied in hurt after the player damage scale. IRON keeps 48% of a hit and every other
     * variant keeps 64%.
     */
    protected float incomingDamageMultiplier() {
        return this.getVariant() == MechaVariant.IRON ? 0.48F : 0.64F;
    }

    protected boolean usesLegacyAirThrust() {
        return true;
    }

    /**
     * For any non-Snow variant each emission also adds 1 core heat. tickAirThrust emits every
     * second tick, so heat rises about 10 per second until the setter's cap of 1000.
     */
    protected void emitLiftThruster(Vec3 outlet, Vec3 backward) {
        if (this.getVariant() == MechaVariant.SNOW) {
            MechaEffectEmitter.snowLiftThruster(this, outlet, backward);
        } else {
            MechaEffectEmitter.roseLiftThruster(this, outlet, backward);
            this.setCoreHeat(this.getCoreHeat() + 1);
        }
    }

    /**
     * Hooks for variant-specific fields. writeVariantCoreState runs last in writeCoreState, and
     * readVariantCoreState runs after all base fields are restored but before cooldowns are
     * synced.
     */
    protected void writeVariantCoreState(CompoundTag tag) {
    }

    protected void readVariantCoreState(CompoundTag tag) {
    }

    /**
     * Rejects a core that belongs to another player. An unowned core is initialised on the spot
     * and bound to the deployer, which mutates the stack. Token, generation, quality and saved
     * state are then copied in, and an 80-tick deployment starts.
     */
    public boolean initializeFromCore(ItemStack sourceCore, ServerPlayer deployer) {
        UUID storedOwner = MechaCoreData.owner(sourceCore);
        if (storedOwner != null && !storedOwner.equals(deployer.m_20148_())) {
            return false;
        }
        if (storedOwner == null) {
            MechaCoreData.initializeNew(sourceCore, this.getVariant(), deployer.m_20148_());
            storedOwner = deployer.m_20148_();
        }
        this.setOwnerUuid(storedOwner);
        this.deploymentToken = MechaCoreData.token(sourceCore);
        this.deploymentGeneration = MechaCoreData.generation(sourceCore);
        // Quality is set before readCoreState so the energy ceiling is right when saved energy is
        // clamped; readCoreState sets it again if the state tag carries its own quality.
        this.setCoreQuality(MechaCoreData.coreQuality(sourceCore));
        this.readCoreState(MechaCoreData.state(sourceCore));
        this.setDeployTicks(80);
        this.setRecoveryTicks(0);
        return true;
    }

    /**
     * Captures position, the previous ground flag and vertical speed before the base tick moves
     * the entity, so the landing check below compares before-move speed with after-move grounding.
     */
    @Override
    public void m_8119_() {
        this.previousPosition = this.m_20182_();
        boolean wasGrounded = this.previousOnGround;
        double verticalBefore = this.m_20184_().f_82480_;
        super.m_8119_();
        // Updated after the base tick, so on the next tick wasGrounded holds this tick's final
        // ground state.
        this.previousOnGround = this.m_20096_();
        if (!this.m_9236_().f_46443_) {
            // The registry decides whether this instance is still the live holder of the token and
            // generation. If it is rejected, the mecha ejects its riders and removes itself before
            // any other logic runs. Only the first tick after load or spawn asks.
            if (!this.registryReconciled && this.m_9236_() instanceof ServerLevel serverLevel && this.ownerUuid != null) {
                MechaDeploymentSavedData.Stage stage = this.getDeployTicks() > 0
                        ? MechaDeploymentSavedData.Stage.DEPLOYING
                        : this.getRecoveryTicks() > 0
                                ? MechaDeploymentSavedData.Stage.RECOVERING
                                : MechaDeploymentSavedData.Stage.ACTIVE;
                this.registryReconciled = true;
                if (!MechaDeploymentSavedData.get(serverLevel).reconcileEntity(
                        this.deploymentToken, this.deploymentGeneration, this.ownerUuid, this.m_20148_(),
                        this.m_9236_().m_46472_().m_135782_().toString(), stage)) {
                    this.m_20153_();
                    this.m_146870_();
                    return;
                }
            }
            // While deploying or recovering, cooldowns, skills, energy regeneration and thrust are
            // all frozen, because the countdown handlers return straight out of the tick.
            if (this.getDeployTicks() > 0) {
                this.tickDeployment();
                return;
            }
            if (this.getRecoveryTicks() > 0) {
                this.tickRecovery();
                return;
            }
            this.motionIntent.beginTick();
            if (this.authoritativeAimTicks > 0) {
                this.authoritativeAimTicks--;
            }
            // The order matters: cooldowns tick first, then the active skill, then shared timers
            // and charge movement, then variant logic, and thrust last, after this tick's skill
            // motion has been queued.
            this.tickCooldowns();
            this.tickSkillState();
            this.tickCommonStates();
            this.tickVariantServer();
            MechaThrustController.tick(this);
            // A heavy landing needs the mecha to have been airborne last tick, grounded now, and
            // falling faster than 0.45 before moving. At -1.2 it gets 6 + ceil(8.4) = 15 landing
            // ticks. The clamp keeps the result within 8..18, and 18 is reached once the fall
            // speed passes about 1.57.
            if (!wasGrounded && this.m_20096_() && verticalBefore < -0.45D) {
                this.setLandingTicks(Mth.m_14045_(6 + Mth.m_14165_(Math.abs(verticalBefore) * 7.0D), 8, 18));
                this.onHeavyLanding(Math.abs(verticalBefore));
            }
            // Cooldowns are pushed to clients only every 5th tick to limit data updates; the
            // server array stays authoritative.
            if (this.f_19797_ % 5 == 0) {
                this.syncCooldowns();
            }
        }
    }

    /**
     * Holds the mecha still and counts the deployment down; at 0 the entity becomes operational.
     */
    private void tickDeployment() {
        this.m_20256_(Vec3.f_82478_);
        int next = this.getDeployTicks() - 1;
        this.setDeployTicks(next);
        if (this.f_19797_ % 5 == 0) {
            // The effect height is max(1, 20 - next) * 0.4. With next starting at 79 it stays at
            // 0.4 blocks until next drops below 19, then climbs; next = 10 gives 4.0 blocks.
            Vec3 effectCenter = this.m_20182_().m_82520_(0, Math.max(1, 20 - next) * .4, 0);
            if (this instanceof GenericMobMechaEntity generic) {
                com.jalredex.iamgiant.platform.visual.VisualEffectResolver.deployment(
                        this, effectCenter, 2.5, 18, generic.definition().visual(), false);
            } else if (this.getVariant() == MechaVariant.SNOW) {
                MechaEffectEmitter.snowBurst(this, effectCenter, 2.5, 18);
            } else {
                MechaEffectEmitter.ironImpact(this, effectCenter, 2.5, 18);
            }
        }
        // On the final tick the registry records the deployment as active, and a closing effect
        // (definition visuals for generic frames, otherwise a sound) marks the transition.
        if (next == 0 && this.m_9236_() instanceof ServerLevel serverLevel && this.ownerUuid != null) {
            MechaDeploymentSavedData.get(serverLevel).markActive(
                    this.deploymentToken, this.deploymentGeneration, this.ownerUuid, this.m_20148_(),
                    this.m_9236_().m_46472_().m_135782_().toString());
            if (this instanceof GenericMobMechaEntity generic) {
                com.jalredex.iamgiant.platform.visual.VisualEffectResolver.deployment(
                        this, this.m_20182_().m_82520_(0, this.m_20206_() * .4, 0), 3.0, 36,
                        generic.definition().visual(), true);
            } else {
                this.m_9236_().m_5594_(null, this.m_20183_(), this.getVariant() == MechaVariant.SNOW
                        ? SoundEvents.f_12476_ : SoundEvents.f_12009_, SoundSource.HOSTILE,
                        2.5F, this.getVariant() == MechaVariant.SNOW ? .75F : .55F);
            }
        }
    }

    /**
     * Mirror of tickDeployment for stowing. The effect height next * 0.18 starts near 10.6 blocks
     * at next = 59 and sinks to the ground as the countdown ends.
     */
    private void tickRecovery() {
        this.m_20256_(Vec3.f_82478_);
        int next = this.getRecoveryTicks() - 1;
        this.setRecoveryTicks(next);
        if (this.f_19797_ % 5 == 0) {
            Vec3 effectCenter = this.m_20182_().m_82520_(0, next * .18, 0);
            if (this instanceof GenericMobMechaEntity generic) {
                com.jalredex.iamgiant.platform.visual.VisualEffectResolver.deployment(
                        this, effectCenter, 2.2, 14, generic.definition().visual(), false);
            } else if (this.getVariant() == MechaVariant.SNOW) {
                MechaEffectEmitter.snowBurst(this, effectCenter, 2.2, 14);
            } else {
                MechaEffectEmitter.ironImpact(this, effectCenter, 2.0, 14);
            }
        }
        if (next == 0) {
            this.completeRecovery();
        }
    }

    /**
     * Turns the mecha back into its core item. The item carries generation + 1 and the current
     * state, and the drop is owned by the owner, can be picked up at once and is flagged
     * invulnerable. On a non-server level or with no owner it returns without dropping, and the
     * entity simply continues with recovery ticks at 0.
     */
    private void completeRecovery() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel) || this.ownerUuid == null) {
            return;
        }
        int nextGeneration = this.deploymentGeneration + 1;
        ItemStack result = this.coreStack();
        CompoundTag state = new CompoundTag();
        this.writeCoreState(state);
        MechaCoreData.storeState(result, this.getMechaDefinitionId(), this.getVariant(),
                this.deploymentToken, nextGeneration, this.ownerUuid, state);
        // The drop spawns one block above the mecha's feet.
        ItemEntity drop = new ItemEntity(this.m_9236_(), this.m_20185_(), this.m_20186_() + 1, this.m_20189_(), result);
        drop.m_266426_(this.ownerUuid);
        drop.m_32010_(0);
        drop.m_149678_();
        drop.m_20331_(true);
        // If the level refuses the drop, the mecha stays and is re-registered as active under its
        // unchanged generation, so the core is not lost or duplicated.
        if (!serverLevel.m_7967_(drop)) {
            this.recoveringPlayer = null;
            MechaDeploymentSavedData.get(serverLevel).markActive(
                    this.deploymentToken, this.deploymentGeneration, this.ownerUuid, this.m_20148_(),
                    this.m_9236_().m_46472_().m_135782_().toString());
            return;
        }
        // The registry is moved to the new generation before the entity is removed, so only the
        // dropped item matches the registry from now on.
        MechaDeploymentSavedData.get(serverLevel).markStowed(this.deploymentToken, nextGeneration, this.ownerUuid);
        this.m_146870_();
    }

    /**
     * Recovery may start only for the owner, while nobody rides, no skill is active and no
     * deployment or recovery is already running. It lasts 60 ticks and marks the registry as
     * recovering; any damage taken meanwhile cancels it through hurt.
     */
    public boolean beginRecovery(ServerPlayer player) {
        if (!this.isOwnedBy(player) || this.m_20160_() || this.getActiveSkill() != null
                || this.getDeployTicks() > 0 || this.getRecoveryTicks() > 0) {
            return false;
        }
        this.setRecoveryTicks(60);
        this.recoveringPlayer = player.m_20148_();
        this.recoveryStartedAt = this.m_9236_().m_46467_();
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            MechaDeploymentSavedData.get(serverLevel).markRecovering(
                    this.deploymentToken, this.deploymentGeneration, this.ownerUuid, this.m_20148_(),
                    this.m_9236_().m_46472_().m_135782_().toString());
        }
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11738_, SoundSource.HOSTILE, 1.8F, .65F);
        return true;
    }

    /**
     * Does nothing unless a recovery is in progress. Otherwise it zeroes the countdown and returns
     * the registry entry to active under the same generation.
     */
    private void cancelRecovery() {
        if (this.getRecoveryTicks() <= 0) {
            return;
        }
        this.setRecoveryTicks(0);
        this.recoveringPlayer = null;
        if (this.m_9236_() instanceof ServerLevel serverLevel && this.ownerUuid != null) {
            MechaDeploymentSavedData.get(serverLevel).markActive(
                    this.deploymentToken, this.deploymentGeneration, this.ownerUuid, this.m_20148_(),
                    this.m_9236_().m_46472_().m_135782_().toString());
        }
    }

    /**
     * Shared per-tick upkeep: energy regeneration, foot defense, all decaying timers, combo
     * expiry, charge motion, shield and overdrive upkeep, then step effects while moving.
     */
    private void tickCommonStates() {
        this.tickCoreRecharge();
        MechaFootDefenseSystem.tick(this);
        // The charged-jump window lives in persistent data under "MechaChargedJumpWindow". A
        // normal jump sets it to 18, and it decays here one tick at a time.
        int jumpWindow = this.getPersistentData().m_128451_("MechaChargedJumpWindow");
        if (jumpWindow > 0) {
            this.getPersistentData().m_128405_("MechaChargedJumpWindow", jumpWindow - 1);
        }
        if (this.getWeaponLockTicks() > 0) {
            this.setWeaponLockTicks(this.getWeaponLockTicks() - 1);
        }
        if (this.getMistTicks() > 0) {
            this.setMistTicks(this.getMistTicks() - 1);
        }
        if (this.getShakeTicks() > 0) {
            this.setShakeTicks(this.getShakeTicks() - 1);
        }
        if (this.getLandingTicks() > 0) {
            this.setLandingTicks(this.getLandingTicks() - 1);
        }
        if (this.getAirThrustTicks() > 0) {
            this.setAirThrustTicks(this.getAirThrustTicks() - 1);
        }
        if (this.comboWindow > 0 && --this.comboWindow == 0) {
            this.comboStage = 0;
        }
        if (this.chargeTicks > 0) {
            this.tickChargeMovement();
        }
        // Shield charges cost 3 energy once per second, and overdrive costs 2 energy every second
        // tick (20 per second) on top of its countdown. Either one ends at once when energy runs
        // short.
        if (this.getShieldCharges() > 0) {
            this.interceptNearbyProjectiles();
            if (this.f_19797_ % 20 == 0 && !this.consumeEnergy(3)) {
                this.setShieldCharges(0);
            }
        }
        if (this.getOverdriveTicks() > 0) {
            this.setOverdriveTicks(this.getOverdriveTicks() - 1);
            if (this.f_19797_ % 2 == 0 && !this.consumeEnergy(2)) {
                this.setOverdriveTicks(0);
            }
        }
        // Runs only while piloted and moving faster than 0.1 blocks per tick horizontally, since
        // the check compares the squared horizontal speed with 0.01.
        if (this.m_20160_() && this.m_20184_().m_165925_() > 0.01D) {
            if (this instanceof GenericMobMechaEntity generic) {
                // Generic mob frames read "step_interval" from their movement definition (default
                // 11, floor 4) and pay no walking energy. They may also step while the
                // "MovementAttached" flag is set in persistent data.
                int stepInterval = Math.max(4, (int) Math.round(generic.movementNumber("step_interval", 11.0D)));
                if ((this.m_20096_() || this.getPersistentData().m_128471_("MovementAttached"))
                        && this.f_19797_ % stepInterval == 0) {
                    // The foot alternates with (tick / interval) & 1. With interval 10, tick 20
                    // gives 0 and a step on the -right (left) side, and tick 30 gives 1 and a step
                    // on the right; the offset is 22% of the width.
                    double side = (this.f_19797_ / stepInterval & 1) == 0 ? -1.0D : 1.0D;
                    Vec3 foot = this.m_20182_().m_82549_(MechaCombatUtil.rightVector(this).m_82490_(side * this.m_20205_() * .22D));
                    com.jalredex.iamgiant.platform.visual.VisualEffectResolver.step(
                            this, foot, generic.definition().visual());
                    this.triggerShake(2);
                }
                return;
            }
            // Walking drains 1 energy every 5 ticks for Snow (4 per second) and every 7 ticks for
            // other built-in variants (about 2.9 per second).
            int interval = this.getVariant() == MechaVariant.SNOW ? 5 : 7;
            if (this.f_19797_ % interval == 0) {
                this.consumeEnergy(1);
            }
            int stepInterval = this.getVariant() == MechaVariant.SNOW ? 10 : 14;
            if (this.m_20096_() && this.f_19797_ % stepInterval == 0) {
                double side = (this.f_19797_ / stepInterval & 1) == 0 ? -1.0D : 1.0D;
                Vec3 foot = this.m_20182_().m_82549_(MechaCombatUtil.rightVector(this).m_82490_(side * this.m_20205_() * .22D));
                if (this.getVariant() == MechaVariant.SNOW) {
                    MechaEffectEmitter.snowBurst(this, foot, 1.1, 9);
                    this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12483_, SoundSource.HOSTILE,
                            1.5F, .62F);
                } else {
                    MechaEffectEmitter.ironImpact(this, foot, 1.2, 8);
                    this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12010_, SoundSource.HOSTILE,
                            1.9F, .55F);
                }
                this.triggerShake(2);
            }
        }
    }

    /**
     * An infinite core is refilled every tick. Otherwise, once per second, the quality's passive
     * regeneration is added, plus 1 for Snow, or fuel grade - 1 for Iron: grade 4 adds 3, and
     * grade 0 or 1 adds nothing.
     */
    private void tickCoreRecharge() {
        if (this.hasInfiniteEnergyCore()) {
            if (this.getEnergy() < this.getMaxEnergy()) {
                this.setEnergy(this.getMaxEnergy());
            }
            return;
        }
        if (this.f_19797_ % 20 == 0) {
            int regen = this.getCoreQuality().passiveRegenPerSecond();
            if (this.getVariant() == MechaVariant.SNOW) {
                regen++;
            } else if (this.getVariant() == MechaVariant.IRON) {
                regen += Math.max(0, this.getFuelGrade() - 1);
            }
            this.addEnergy(regen);
        }
    }

    /**
     * Every slot drops by 1 per tick. While one of the listed skills is active, slots 0..7 drop
     * one more on even ticks, about 1.5 times as fast; slot 8 never gets the bonus.
     */
    private void tickCooldowns() {
        for (int i = 0; i < this.cooldowns.length; i++) {
            if (this.cooldowns[i] > 0) {
                this.cooldowns[i]--;
            }
        }
        if (this.getActiveSkill() == MechaSkill.ETERNAL_SNOWFIELD
                || this.getActiveSkill() == MechaSkill.ECONOMIC_BUBBLE
                || this.getActiveSkill() == MechaSkill.FAMILY_BUCKET_JUDGEMENT
                || this.getActiveSkill() == MechaSkill.ZOMBIE_APOCALYPSE
                || this.getActiveSkill() == MechaSkill.WOOL_TORNADO
                || this.getActiveSkill() == MechaSkill.BEEF_FEAST) {
            for (int i = 0; i < this.cooldowns.length - 1; i++) {
                if (this.cooldowns[i] > 0 && this.f_19797_ % 2 == 0) {
                    this.cooldowns[i]--;
                }
            }
        }
    }

    /**
     * The skill tick is advanced before dispatch, so the first tick a skill system sees is 1.
     * Windup visuals play every third tick before the presentation commit tick, and the commit
     * visual plays once, on that exact tick. The skill ends after the tick whose number reaches
     * its duration.
     */
    private void tickSkillState() {
        MechaSkill skill = this.getActiveSkill();
        if (skill == null) {
            return;
        }
        int tick = this.getSkillTick() + 1;
        this.setSkillTick(tick);
        int presentationCommit = MechaAdvancedVfx.presentationCommitTick(skill);
        if (tick < presentationCommit && tick % 3 == 0) {
            MechaAdvancedVfx.windup(this,
                    MechaAdvancedVfx.socketForShape(MechaAdvancedVfx.legacyShape(skill)), tick, skill.slot() == 8);
        } else if (tick == presentationCommit) {
            MechaAdvancedVfx.commit(this, MechaAdvancedVfx.legacyShape(skill), skill.slot() == 8);
        }
        if (this.getVariant() == MechaVariant.SNOW) {
            SnowSkillSystem.tick(this, skill, tick);
        } else if (this.getVariant() == MechaVariant.IRON) {
            IronSkillSystem.tick(this, skill, tick);
        } else {
            MobSkillSystem.tick(this, skill, tick);
        }
        if (tick >= skill.durationTicks()) {
            this.finishSkill();
        }
    }

    /**
     * The primary attack is simply skill slot 0 and goes through every useSkill check.
     */
    public void usePrimaryAttack(ServerPlayer pilot) {
        this.useSkill(pilot, 0);
    }

    /**
     * The checks run in a fixed order, and the first failure decides the feedback reason: not
     * operational, wrong pilot or bad slot; weapon lock; no skill in that slot; busy; cooldown;
     * energy; broken part. Only if all pass are energy and cooldown spent and the variant's skill
     * system started.
     */
    public void useSkill(ServerPlayer pilot, int slot) {
        if (!this.isOperational() || pilot != this.m_6688_() || slot < 0 || slot > 8) {
            this.sendSkillFeedback(pilot, "not_operational", 0, 0, "");
            return;
        }
        if (this.getWeaponLockTicks() > 0) {
            this.sendSkillFeedback(pilot, "weapon_lock", this.getWeaponLockTicks(), 0, "");
            return;
        }
        MechaSkill requested = MechaSkill.bySlot(this.getVariant(), slot);
        if (requested == null) {
            this.sendSkillFeedback(pilot, "missing_skill", 0, 0, "");
            return;
        }
        // A second Gravity Throw input while Iron holds a target releases it and ends the skill,
        // skipping the busy, cooldown and energy checks.
        if (requested == MechaSkill.GRAVITY_THROW
                && this instanceof IronMechaEntity iron && iron.hasGrabbedTarget()) {
            iron.throwGrabbedTarget();
            this.finishSkill();
            return;
        }
        if (this.getActiveSkill() != null) {
            // Repeating a combo skill from tick 8 of its own run advances comboStage, capped at 2,
            // and refreshes the 18-tick window without spending energy. Any other input during a
            // skill is answered "busy" with the active skill's name.
            if ((requested == MechaSkill.SNOW_BEAM_SABER || requested == MechaSkill.IRON_FIST_COMBO)
                    && this.getActiveSkill() == requested && this.getSkillTick() >= 8) {
                this.comboStage = Math.min(2, this.comboStage + 1);
                this.comboWindow = 18;
                return;
            }
            this.sendSkillFeedback(pilot, "busy", 0, 0, this.getActiveSkill().name());
            return;
        }
        if (this.cooldowns[slot] > 0) {
            this.sendSkillFeedback(pilot, "cooldown", this.cooldowns[slot], 0, "");
            return;
        }
        if (this.getEnergy() < requested.energyCost()) {
            this.sendSkillFeedback(pilot, "energy", requested.energyCost(), this.getEnergy(), "");
            return;
        }
        if (!this.partsAllowSkill(requested)) {
            this.sendSkillFeedback(pilot, "part", 0, 0, this.firstBrokenPartForSkill(requested));
            return;
        }
        // Cooldown is set at activation, so it runs down while the skill is still playing.
        this.consumeEnergy(requested.energyCost());
        this.cooldowns[slot] = requested.cooldownTicks();
        this.setActiveSkill(requested);
        this.setSkillTick(0);
        this.comboStage = 0;
        this.comboWindow = 18;
        if (this.getVariant() == MechaVariant.SNOW) {
            SnowSkillSystem.begin(this, requested);
        } else if (this.getVariant() == MechaVariant.IRON) {
            IronSkillSystem.begin(this, requested);
        } else {
            MobSkillSystem.begin(this, requested);
        }
    }

    /**
     * A null pilot means no one to notify, so nothing is sent. Otherwise the reason code and its
     * two numbers go only to that player, tagged with this entity's id.
     */
    protected void sendSkillFeedback(ServerPlayer pilot, String reason, int required,
                                     int current, String detail) {
        if (pilot == null) {
            return;
        }
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> pilot),
                new MechaSkillFeedbackS2CPacket(this.m_19879_(), reason, required, current, detail));
    }

    /**
     * Matches partsAllowSkill case for case and names the part to report. It returns "" when the
     * skill is allowed and "unknown" when none of the listed parts is broken. For example, Wool
     * Bastion with the torso intact but both arms broken reports "right_arm".
     */
    public String firstBrokenPartForSkill(MechaSkill skill) {
        if (this.partsAllowSkill(skill)) {
            return "";
        }
        return switch (skill) {
            case SNOW_BEAM_SABER, CONCENTRATED_SNOW_BOMB, IRON_FIST_COMBO, ANVIL_SMASH,
                    GRAVITY_THROW, PRICE_HIKE_PUNCH, MINI_GOLEM_RUSH, FEATHER_STORM,
                    ROTTEN_THROW, SHOVEL_QUAKE, STEAK_HAMMER ->
                    this.firstBrokenPart(MechaPart.RIGHT_ARM, MechaPart.LEFT_ARM);
            case PUMPKIN_CANNON, STEEL_STORM, EMERALD_BURST, BLACK_MARKET_SALE,
                    WOOL_SCATTER, YARN_MISSILE, DETACHED_FIST ->
                    this.firstBrokenPart(MechaPart.RIGHT_ARM);
            case PAULDRON_MISSILES, PETAL_SHIELD, FURNACE_OVERDRIVE, ROSE_REACTOR_PULSE,
                    COOLING_MIST, FROST_BARRIER, ETERNAL_SNOWFIELD, STEEL_JUDGEMENT,
                    INFLATION_FIELD, MONOPOLY_SHIELD, ECONOMIC_BUBBLE, SHELL_BARRIER,
                    HEN_SWARM, FAMILY_BUCKET_JUDGEMENT,
                    ZOMBIE_SWARM, UNDEAD_FRENZY, DECAY_AURA, ZOMBIE_APOCALYPSE,
                    SHEEP_SWARM, WOOL_TORNADO,
                    MOO_SONIC, SPORE_FOG, MILK_DRONE, BELL_FIELD, BEEF_FEAST ->
                    this.firstBrokenPart(MechaPart.TORSO);
            case BLIZZARD_CHARGE, THRUSTER_RAM, TAX_EVASION_BOOST ->
                    this.firstBrokenPart(MechaPart.LEGS);
            case SNOW_GODS_ROAR, YOLK_SPRAY, BEAK_DRILL, STENCH_BREATH, LIQUID_WOOL_JET,
                    CUD_CANNON, BLEAT_SONIC, MILK_JET, CUD_BLIND ->
                    this.firstBrokenPart(MechaPart.HEAD);
            case INSTALLMENT_MISSILE -> this.firstBrokenPart(MechaPart.RIGHT_ARM, MechaPart.HEAD);
            case EGG_BURST, CHICK_BOMBER -> this.firstBrokenPart(MechaPart.RIGHT_ARM, MechaPart.TORSO);
            case LOW_ALTITUDE_BOMBING -> this.firstBrokenPart(MechaPart.TORSO, MechaPart.LEGS);
            case BURROW_AMBUSH -> this.firstBrokenPart(MechaPart.HEAD, MechaPart.LEGS);
            case HORN_CHARGE -> this.firstBrokenPart(MechaPart.HEAD, MechaPart.LEGS);
            case BULL_RUSH -> this.firstBrokenPart(MechaPart.HEAD, MechaPart.LEGS);
            case WOOL_BASTION -> this.partOperational(MechaPart.TORSO)
                    ? this.firstBrokenPart(MechaPart.RIGHT_ARM, MechaPart.LEFT_ARM)
                    : this.firstBrokenPart(MechaPart.TORSO);
        };
    }

    /**
     * Returns the first broken part in argument order, lowercased; the order of the arguments
     * decides which part is named when several are broken.
     */
    private String firstBrokenPart(MechaPart... requiredParts) {
        for (MechaPart part : requiredParts) {
            if (!this.partOperational(part)) {
                return part.name().toLowerCase(Locale.ROOT);
            }
        }
        return "unknown";
    }

    /**
     * Arm skills need at least one arm, so they fail only when both arms are broken. As a switch
     * expression over the enum, any new MechaSkill constant must be added here and in
     * firstBrokenPartForSkill, or the code no longer compiles.
     */
    public boolean partsAllowSkill(MechaSkill skill) {
        return switch (skill) {
            // Arm skills
            case SNOW_BEAM_SABER, CONCENTRATED_SNOW_BOMB, IRON_FIST_COMBO, ANVIL_SMASH -> this.anyArmOperational();
            case PRICE_HIKE_PUNCH -> this.anyArmOperational();
            case MINI_GOLEM_RUSH, FEATHER_STORM, ROTTEN_THROW, SHOVEL_QUAKE -> this.anyArmOperational();
            case STEAK_HAMMER -> this.anyArmOperational();
            case GRAVITY_THROW -> this.anyArmOperational();
            // Right-arm weapons
            case PUMPKIN_CANNON, STEEL_STORM -> this.partOperational(MechaPart.RIGHT_ARM);
            case EMERALD_BURST, BLACK_MARKET_SALE -> this.partOperational(MechaPart.RIGHT_ARM);
            case WOOL_SCATTER, YARN_MISSILE -> this.partOperational(MechaPart.RIGHT_ARM);
            case DETACHED_FIST -> this.partOperational(MechaPart.RIGHT_ARM);
            // Torso skills
            case PAULDRON_MISSILES -> this.partOperational(MechaPart.TORSO);
            case PETAL_SHIELD, FURNACE_OVERDRIVE, ROSE_REACTOR_PULSE, COOLING_MIST,
                    FROST_BARRIER, ETERNAL_SNOWFIELD, STEEL_JUDGEMENT,
                    INFLATION_FIELD, MONOPOLY_SHIELD, ECONOMIC_BUBBLE ->
                    this.partOperational(MechaPart.TORSO);
            case SHELL_BARRIER, HEN_SWARM, FAMILY_BUCKET_JUDGEMENT,
                    ZOMBIE_SWARM, UNDEAD_FRENZY, DECAY_AURA, ZOMBIE_APOCALYPSE,
                    SHEEP_SWARM, WOOL_TORNADO,
                    MOO_SONIC, SPORE_FOG, MILK_DRONE, BELL_FIELD, BEEF_FEAST ->
                    this.partOperational(MechaPart.TORSO);
            // Leg skills
            case BLIZZARD_CHARGE, THRUSTER_RAM -> this.partOperational(MechaPart.LEGS);
            case TAX_EVASION_BOOST -> this.partOperational(MechaPart.LEGS);
            // Head skills
            case SNOW_GODS_ROAR -> this.partOperational(MechaPart.HEAD);
            case YOLK_SPRAY, BEAK_DRILL -> this.partOperational(MechaPart.HEAD);
            case STENCH_BREATH -> this.partOperational(MechaPart.HEAD);
            case LIQUID_WOOL_JET, CUD_CANNON, BLEAT_SONIC -> this.partOperational(MechaPart.HEAD);
            case MILK_JET, CUD_BLIND -> this.partOperational(MechaPart.HEAD);
            // Skills needing two parts
            case INSTALLMENT_MISSILE -> this.partOperational(MechaPart.RIGHT_ARM)
                    && this.partOperational(MechaPart.HEAD);
            case EGG_BURST, CHICK_BOMBER -> this.partOperational(MechaPart.RIGHT_ARM)
                    && this.partOperational(MechaPart.TORSO);
            case LOW_ALTITUDE_BOMBING -> this.partOperational(MechaPart.TORSO)
                    && this.partOperational(MechaPart.LEGS);
            case BURROW_AMBUSH -> this.partOperational(MechaPart.LEGS)
                    && this.partOperational(MechaPart.HEAD);
            case HORN_CHARGE -> this.partOperational(MechaPart.HEAD)
                    && this.partOperational(MechaPart.LEGS);
            case BULL_RUSH -> this.partOperational(MechaPart.HEAD)
                    && this.partOperational(MechaPart.LEGS);
            case WOOL_BASTION -> this.anyArmOperational() && this.partOperational(MechaPart.TORSO);
        };
    }

    /**
     * A part counts as working while its armor is above 0; there is no partial threshold here.
     */
    private boolean partOperational(MechaPart part) {
        return this.getPartArmor(part) > 0;
    }

    private boolean anyArmOperational() {
        return this.partOperational(MechaPart.LEFT_ARM) || this.partOperational(MechaPart.RIGHT_ARM);
    }

    /**
     * Clears only the skill and its tick; combo stage and window are left to expire on their own
     * in tickCommonStates.
     */
    public void finishSkill() {
        this.setActiveSkill(null);
        this.setSkillTick(0);
    }

    /**
     * Uses the sentinel profile, so every value falls back to the variant default in
     * tickChargeMovement.
     */
    public void startCharge(int ticks) {
        this.startCharge(ticks, -1.0, -1.0F, -1.0, "");
    }

    public void startCharge(int ticks, double speed, float damage, double knockback,
                            String impactStyle) {
        // Math.max keeps a longer charge already running, but the hit flag and the whole override
        // profile are replaced in either case.
        this.chargeTicks = Math.max(this.chargeTicks, ticks);
        this.chargeHit = false;
        this.chargeSpeedOverride = speed;
        this.chargeDamageOverride = damage;
        this.chargeKnockbackOverride = knockback;
        this.chargeImpactStyleOverride = impactStyle == null ? "" : impactStyle;
    }

    private void clearChargeProfile() {
        this.chargeSpeedOverride = -1.0;
        this.chargeDamageOverride = -1.0F;
        this.chargeKnockbackOverride = -1.0;
        this.chargeImpactStyleOverride = "";
    }

    /**
     * Moves the mecha forward once per tick of an active charge. Default speed is 1.45 for Snow
     * and 1.15 otherwise, and overdrive multiplies it by 1.18 (Snow: 1.711). A head- or
     * torso-height obstruction ends the charge with a shake, and the first target swept between
     * the previous and current position is hit once.
     */
    private void tickChargeMovement() {
        this.chargeTicks--;
        Vec3 forward = MechaCombatUtil.horizontalLook(this);
        double speed = this.chargeSpeedOverride > 0.0
                ? this.chargeSpeedOverride
                : this.getVariant() == MechaVariant.SNOW ? 1.45D : 1.15D;
        if (this.getOverdriveTicks() > 0) {
            speed *= 1.18D;
        }
        MechaTraversalSystem.Obstruction obstruction =
                MechaTraversalSystem.prepare(this, forward.m_82490_(speed), 26.0D);
        this.setObstruction(obstruction);
        if (obstruction == MechaTraversalSystem.Obstruction.HEAD
                || obstruction == MechaTraversalSystem.Obstruction.TORSO) {
            this.chargeTicks = 0;
            this.clearChargeProfile();
            this.triggerShake(8);
            return;
        }
        // Horizontal motion goes through the motion intent rather than being set directly, so it
        // is combined with the other motion channels.
        this.queueSkillHorizontal(forward.m_82490_(speed));
        this.f_19812_ = true;
        if (this.chargeImpactStyleOverride.isBlank()) {
            MechaEffectEmitter.thruster(this, this.m_20182_().m_82520_(0, 2, 0),
                    forward.m_82548_(), this.getVariant() == MechaVariant.SNOW);
        } else {
            MechaEffectEmitter.liftThrusterByStyle(this, this.m_20182_().m_82520_(0, 2, 0),
                    forward.m_82548_(), this.chargeImpactStyleOverride);
        }
        if (!this.chargeHit) {
            // The hit box spans from last tick's position to this tick's, inflated by 2.0, so a
            // fast charge cannot pass through a target between ticks.
            AABB swept = MechaCombatUtil.sweptAabb(this.m_20191_(), this.previousPosition,
                    this.m_20182_(), 2.0);
            MechaCombatUtil.firstSweptTarget(this, swept, this.previousPosition, this.m_20182_())
                    .ifPresent(target -> {
                        float damage = this.chargeDamageOverride > 0.0f
                                ? this.chargeDamageOverride
                                : switch (this.getVariant()) {
                                    case SNOW -> 68.0f;
                                    case IRON -> 82.0f;
                                    case VILLAGER -> 66.0f;
                                    case CHICKEN -> 52.0f;
                                    case ZOMBIE -> 76.0f;
                                    case SHEEP -> 72.0f;
                                    case COW -> 84.0f;
                                    case PLATFORM -> 64.0f;
                                };
                        // Default knockback is 2.5 along the charge direction with 0.65 upward.
                        // Snow also freezes the target, and Zombie adds a 100-tick effect at
                        // amplifier 1.
                        if (MechaCombatUtil.hurtTarget(this, target, damage)) {
                            double chargeKnockback = this.chargeKnockbackOverride > 0.0
                                    ? this.chargeKnockbackOverride
                                    : 2.5;
                            target.m_5997_(forward.f_82479_ * chargeKnockback, .65,
                                    forward.f_82481_ * chargeKnockback);
                            if (this.getVariant() == MechaVariant.SNOW) {
                                MechaCombatUtil.freeze(target, 160, 3);
                            }
                            if (this.getVariant() == MechaVariant.ZOMBIE) {
                                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 1));
                            }
                            if (this.chargeImpactStyleOverride.isBlank()) {
                                MechaEffectEmitter.hitConfirmByVariant(this, target, true);
                            } else {
                                MechaEffectEmitter.hitConfirmByStyle(
                                        this, target, true, this.chargeImpactStyleOverride);
                            }
                            this.triggerShake(this.getVariant().isHeavyFrame() ? 14 : 12);
                        }
                        // The charge ends on the first target even when hurtTarget reports no
                        // damage, so one charge never hits twice.
                        this.chargeHit = true;
                        this.chargeTicks = 0;
                        this.clearChargeProfile();
                    });
        }
        if (this.chargeTicks <= 0) {
            this.clearChargeProfile();
        }
    }

    /**
     * Needs an operational mecha with a controlling rider, and the thrust controller gets the
     * first chance to consume the action. A plain jump needs working legs, ground contact and no
     * head obstruction, and opens an 18-tick window. A charged jump within that window adds the
     * variant bonus to the current vertical speed and closes the window.
     */
    public void handleAuxAction(MechaAuxActionC2SPacket.Action action) {
        if (!this.isOperational() || this.m_6688_() == null) {
            return;
        }
        if (MechaThrustController.handleAction(this, action)) {
            return;
        }
        if (action == MechaAuxActionC2SPacket.Action.JUMP
                && this.getPartArmor(MechaPart.LEGS) > 0 && this.m_20096_()
                && this.getObstruction() != MechaTraversalSystem.Obstruction.HEAD) {
            this.m_20334_(this.m_20184_().f_82479_, this.jumpVelocity(), this.m_20184_().f_82481_);
            this.getPersistentData().m_128405_("MechaChargedJumpWindow", 18);
            MechaFootDefenseSystem.takeoffPulse(this, false);
            this.f_19812_ = true;
            return;
        }
        if (action == MechaAuxActionC2SPacket.Action.CHARGED_JUMP && this.getPartArmor(MechaPart.LEGS) > 0
                && this.getPersistentData().m_128451_("MechaChargedJumpWindow") > 0) {
            this.getPersistentData().m_128405_("MechaChargedJumpWindow", 0);
            this.m_20256_(this.m_20184_().m_82520_(0, this.chargedJumpBonus(), 0));
            MechaFootDefenseSystem.takeoffPulse(this, true);
            this.f_19812_ = true;
        }
    }

    /**
     * Lift thrust needs a rider, a controller and working legs, and stops at once if
     * MechaTraversalSystem reports no room to rise 0.42. It spends energy every second tick and
     * sets the vertical speed to min(target, vy + step): Snow at vy 0.3 gets min(0.68, 0.445) =
     * 0.445.
     */
    private void tickAirThrust() {
        if (!this.m_20160_() || this.m_6688_() == null || this.getPartArmor(MechaPart.LEGS) <= 0) {
            this.setAirThrustTicks(0);
            return;
        }
        if (!MechaTraversalSystem.canAscend(this, 0.42D)) {
            this.setAirThrustTicks(0);
            this.setObstruction(MechaTraversalSystem.Obstruction.HEAD);
            if (this.f_19797_ % 6 == 0) {
                this.triggerShake(4);
            }
            return;
        }
        int energyCost = this.airThrustEnergyCost();
        if (this.f_19797_ % 2 == 0 && !this.consumeEnergy(energyCost)) {
            this.setAirThrustTicks(0);
            return;
        }
        Vec3 forward = MechaCombatUtil.horizontalLook(this);
        Vec3 velocity = this.m_20184_();
        double targetLift = this.airThrustTargetLift();
        double liftStep = this.airThrustLiftStep();
        double forwardStep = this.airThrustForwardStep();
        double newY = Math.min(targetLift, velocity.f_82480_ + liftStep);
        double horizontalDamping = this.airThrustHorizontalDamping();
        // Horizontal speed is damped and then nudged along the look direction, so sustained thrust
        // settles at a steady glide instead of building up without limit.
        Vec3 next = new Vec3(
                velocity.f_82479_ * horizontalDamping + forward.f_82479_ * forwardStep,
                newY,
                velocity.f_82481_ * horizontalDamping + forward.f_82481_ * forwardStep
        );
        this.m_20256_(next);
        this.f_19812_ = true;
        // f_19789_ is zeroed while thrusting so the height climbed does not build up as a fall.
        this.f_19789_ = 0.0F;
        if (this.f_19797_ % 2 == 0) {
            Vec3 outlet = this.m_20182_().m_82520_(0, this.thrustOutletHeight(), 0)
                    .m_82549_(forward.m_82490_(-.65));
            this.emitLiftThruster(outlet, forward.m_82548_());
        }
    }

    /**
     * Without an operational state, a living entity and a player pilot, the base travel runs
     * unchanged. Otherwise the mecha takes the pilot's yaw and 15% of the pitch, strafes at 55% of
     * the input, and reverses at 35%.
     */
    @Override
    public void m_7023_(Vec3 travelVector) {
        if (!this.isOperational() || !this.m_6084_() || !this.m_20160_()
                || !(this.m_6688_() instanceof Player pilot)) {
            super.m_7023_(travelVector);
            return;
        }
        this.m_146922_(pilot.m_146908_());
        this.m_146926_(pilot.m_146909_() * .15F);
        float strafe = pilot.f_20900_ * .55F;
        float forwardInput = pilot.f_20902_;
        if (forwardInput < 0) {
            forwardInput *= .35F;
        }
        // The multipliers stack. Base 0.2 with legs at 40% (x0.72), energy below 12% (x0.72) and
        // overdrive (x1.35) gives about 0.140.
        double speed = this.baseMoveSpeed();
        double legRatio = this.getPartRatio(MechaPart.LEGS);
        if (legRatio <= 0.0D) {
            speed *= .22D;
        } else if (legRatio < .25D) {
            speed *= .40D;
        } else if (legRatio < .55D) {
            speed *= .72D;
        }
        if (this.getEnergy() <= 0) {
            speed *= .38D;
        } else if (this.getEnergy() < this.getMaxEnergy() * .12D) {
            speed *= .72D;
        }
        if (this.m_20069_()) {
            speed *= this.waterMovementMultiplier();
        }
        if (this.getOverdriveTicks() > 0) {
            speed *= 1.35D;
        }
        this.m_7910_((float) speed);
        Vec3 intended = MechaCombatUtil.horizontalLook(this).m_82490_(forwardInput * speed)
                .m_82549_(MechaCombatUtil.rightVector(this).m_82490_(strafe * speed));
        // The obstruction is computed from the intended step before moving, so traversal can
        // prepare the path and the synced obstruction reflects this tick's input.
        this.setObstruction(MechaTraversalSystem.prepare(this, intended));
        Vec3 before = this.m_20182_();
        super.m_7023_(new Vec3(strafe, travelVector.f_82480_, forwardInput));
        // On the server, if input asked for motion but the mecha barely moved, it slides along the
        // wall with 80% of the intended step. If no slide is possible it shakes every 12 ticks.
        if (!this.m_9236_().f_46443_ && intended.m_165925_() > 0.0001D
                && this.m_20182_().m_82546_(before).m_165925_() < 0.0001D) {
            Vec3 slide = MechaTraversalSystem.wallSlide(this, intended.m_82490_(.8));
            if (slide.m_165925_() > .00001D) {
                this.m_6478_(MoverType.SELF, slide);
            } else if (this.f_19797_ % 12 == 0) {
                this.triggerShake(3);
            }
        }
    }

    /**
     * Deploying or recovering swallows every interaction. A sneaking player holding the creative
     * fuel canister is passed through to the item. Non-owners are refused with a message, and for
     * owners sneaking means maintenance or recovery, while not sneaking means boarding.
     */
    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        if (this.getDeployTicks() > 0 || this.getRecoveryTicks() > 0) {
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        if (player.m_6144_() && held.m_41720_() instanceof com.jalredex.iamgiant.item.CreativeInfiniteFuelCanisterItem) return InteractionResult.PASS;
        if (!this.isOwnedBy(player)) {
            if (!this.m_9236_().f_46443_) {
                player.m_5661_(Component.m_237115_("message.iamgiantandproud.not_owner"), true);
            }
            return InteractionResult.FAIL;
        }
        if (!this.m_9236_().f_46443_ && player.m_6144_()) {
            if (this.tryMaintenance(player, held)) {
                return InteractionResult.CONSUME;
            }
            if (!this.m_20160_() && player instanceof ServerPlayer serverPlayer
                    && this.beginRecovery(serverPlayer)) {
                player.m_5661_(Component.m_237115_("message.iamgiantandproud.recovery_started"), true);
                return InteractionResult.CONSUME;
            }
        }
        if (!this.m_20160_() && !player.m_6144_()) {
            if (!this.m_9236_().f_46443_) {
                // The token records which deployment the player boarded; a refused mount removes
                // any leftover token.
                if (player.m_7998_(this, true)) {
                    player.getPersistentData().m_128362_(PILOT_TOKEN_TAG, deploymentToken);
                    player.m_5661_(Component.m_237110_("message.iamgiantandproud.entered", this.m_5446_()), true);
                } else { player.getPersistentData().m_128473_(PILOT_TOKEN_TAG); }
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        return super.m_6071_(player, hand);
    }

    /**
     * Consumes one item unless the player is in creative mode. The checks are ordered, so for Iron
     * the repair item is matched before any fuel. Snow repairs 32, 22 or 12 per item; Iron repairs
     * 26; mob frames gain 40 to 56 energy from their own item.
     */
    protected boolean tryMaintenance(Player player, ItemStack held) {
        if (!this.isOwnedBy(player)) {
            return false;
        }
        if (this.getVariant() == MechaVariant.SNOW
                && (held.m_150930_(Items.f_41981_) || held.m_150930_(Items.f_42201_)
                || held.m_150930_(Items.f_42363_))) {
            this.repairAll(held.m_150930_(Items.f_42363_) ? 32 : held.m_150930_(Items.f_42201_) ? 22 : 12);
            if (!player.m_150110_().f_35937_) {
                held.m_41774_(1);
            }
            return true;
        }
        if (this.getVariant() == MechaVariant.IRON && held.m_150930_(Items.f_42416_)) {
            this.repairAll(26);
            if (!player.m_150110_().f_35937_) {
                held.m_41774_(1);
            }
            return true;
        }
        if (this.getVariant() == MechaVariant.IRON) {
            // Fuel adds burn time capped at 48,000 and can only raise the grade. The f_42448_ fuel
            // hands back an f_42446_ stack, which is dropped when the inventory is full.
            FuelInfo fuel = this.fuelInfo(held);
            if (fuel.burnTicks > 0) {
                this.setFuelTicks(Math.min(48_000, this.getFuelTicks() + fuel.burnTicks));
                this.setFuelGrade(Math.max(this.getFuelGrade(), fuel.grade));
                if (!player.m_150110_().f_35937_) {
                    if (held.m_150930_(Items.f_42448_)) {
                        held.m_41774_(1);
                        if (!player.m_150109_().m_36054_(new ItemStack(Items.f_42446_))) {
                            player.m_36176_(new ItemStack(Items.f_42446_), false);
                        }
                    } else {
                        held.m_41774_(1);
                    }
                }
                return true;
            }
        }
        if (this.getVariant() == MechaVariant.VILLAGER && held.m_150930_(Items.f_42616_)) {
            this.addEnergy(48);
            if (!player.m_150110_().f_35937_) { held.m_41774_(1); }
            return true;
        }
        if (this.getVariant() == MechaVariant.CHICKEN && held.m_150930_(Items.f_42521_)) {
            this.addEnergy(42);
            if (!player.m_150110_().f_35937_) { held.m_41774_(1); }
            return true;
        }
        if (this.getVariant() == MechaVariant.ZOMBIE && held.m_150930_(Items.f_42583_)) {
            this.addEnergy(44);
            if (!player.m_150110_().f_35937_) { held.m_41774_(1); }
            return true;
        }
        if (this.getVariant() == MechaVariant.SHEEP
                && (held.m_150930_(Items.f_42405_) || held.m_150930_(Items.f_42276_))) {
            this.addEnergy(40);
            if (!player.m_150110_().f_35937_) { held.m_41774_(1); }
            return true;
        }
        if (this.getVariant() == MechaVariant.COW && held.m_150930_(Items.f_42455_)) {
            this.addEnergy(56);
            if (!player.m_150110_().f_35937_) {
                held.m_41774_(1);
                if (!player.m_150109_().m_36054_(new ItemStack(Items.f_42446_))) {
                    player.m_36176_(new ItemStack(Items.f_42446_), false);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Maps an item to burn ticks and grade; (0, 0) means it is not fuel and tryMaintenance moves
     * on. The grade is later clamped to 0..4 by setFuelGrade.
     */
    private FuelInfo fuelInfo(ItemStack stack) {
        if (stack.m_150930_(Items.f_42414_)) {
            return new FuelInfo(1_600, 1);
        }
        if (stack.m_150930_(Items.f_42413_)) {
            return new FuelInfo(1_600, 2);
        }
        if (stack.m_150930_(Items.f_42200_)) {
            return new FuelInfo(16_000, 2);
        }
        if (stack.m_150930_(Items.f_42585_)) {
            return new FuelInfo(2_400, 4);
        }
        if (stack.m_150930_(Items.f_42448_)) {
            return new FuelInfo(20_000, 3);
        }
        return new FuelInfo(0, 0);
    }

    private record FuelInfo(int burnTicks, int grade) {
    }

    /**
     * Each part gains the amount up to its own maximum, and health rises by 65% of the amount: a
     * 26-point repair heals 16.9.
     */
    protected void repairAll(int amount) {
        for (MechaPart part : MechaPart.values()) {
            this.setPartArmor(part, Math.min(this.getMaxPartArmor(part), this.getPartArmor(part) + amount));
        }
        this.m_5634_(amount * .65F);
    }

    /**
     * Accepts only the owning player, only while operational and only when no one is already
     * aboard, so the mecha seats one pilot.
     */
    @Override
    protected boolean m_7310_(Entity passenger) {
        return this.isOperational() && this.m_20197_().isEmpty()
                && passenger instanceof Player player && this.isOwnedBy(player);
    }

    /**
     * The first passenger counts as the controller only if it is a living entity; otherwise there
     * is no pilot, and travel and skills reject input.
     */
    @Nullable
    @Override
    public LivingEntity m_6688_() {
        return this.m_146895_() instanceof LivingEntity living ? living : null;
    }

    /**
     * The seat sits 0.25 blocks behind the centre along the facing direction, at the subclass's
     * cockpit height.
     */
    @Override
    protected void m_19956_(Entity passenger, MoveFunction moveFunction) {
        if (this.m_20363_(passenger)) {
            Vec3 forward = MechaCombatUtil.horizontalLook(this);
            moveFunction.m_20372_(passenger,
                    this.m_20185_() - forward.f_82479_ * .25,
                    this.m_20186_() + this.cockpitHeight(),
                    this.m_20189_() - forward.f_82481_ * .25);
        }
    }

    /**
     * Dismounting clears the pilot token set when the player boarded.
     */
    @Override
    protected void m_20351_(Entity passenger) {
        super.m_20351_(passenger);
        if (passenger instanceof Player player) {
            player.getPersistentData().m_128473_(PILOT_TOKEN_TAG);
        }
    }

    /**
     * Tries six base points in order: right side, left side, behind, in front (each 0.65 to 0.70
     * of the width plus 2 blocks out), then a low point, then above the head. For width 4 the side
     * points are 4.6 blocks out. If none has a safe spot, the passenger stays where it is.
     */
    @Override
    public Vec3 m_7688_(LivingEntity passenger) {
        Vec3 forward = MechaCombatUtil.horizontalLook(this);
        Vec3 right = MechaCombatUtil.rightVector(this);
        Vec3[] candidates = new Vec3[] {
                this.m_20182_().m_82549_(right.m_82490_(this.m_20205_() * .65 + 2.0)),
                this.m_20182_().m_82549_(right.m_82490_(-this.m_20205_() * .65 - 2.0)),
                this.m_20182_().m_82549_(forward.m_82490_(-this.m_20205_() * .70 - 2.0)),
                this.m_20182_().m_82549_(forward.m_82490_(this.m_20205_() * .70 + 2.0)),
                this.m_20182_().m_82520_(0, Math.min(6.0, this.m_20206_() * .28), 0),
                this.m_20182_().m_82520_(0, this.m_20206_() + 1.0, 0)
        };
        for (Vec3 base : candidates) {
            Vec3 safe = this.findSafeDismount(passenger, base);
            if (safe != null) {
                return safe;
            }
        }
        return passenger.m_20182_();
    }

    /**
     * Scans from 3 blocks above the base point down to 3 below, so the highest valid spot wins. A
     * spot needs a block below with a sturdy top face and room for the passenger's box at the
     * block's centre.
     */
    @Nullable
    private Vec3 findSafeDismount(LivingEntity passenger, Vec3 base) {
        for (int dy = 3; dy >= -3; dy--) {
            BlockPos feet = BlockPos.m_274561_(base.f_82479_, base.f_82480_ + dy, base.f_82481_);
            BlockPos below = feet.m_7495_();
            if (!this.m_9236_().m_8055_(below).m_60783_(this.m_9236_(), below,
                    Direction.UP)) {
                continue;
            }
            Vec3 candidate = Vec3.m_82539_(feet);
            AABB moved = passenger.m_20191_().m_82383_(candidate.m_82546_(passenger.m_20182_()));
            if (this.m_9236_().m_45756_(passenger, moved)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Sources in the f_268549_ tag are refused outright. Every other hit, even one the base later
     * refuses, cancels recovery. Damage is then scaled by the player config (for player
     * attackers), by the variant multiplier and by 0.2 when a shield blocks a source with a direct
     * entity.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (source.m_269533_(DamageTypeTags.f_268549_)) {
            return false;
        }
        if (this.getRecoveryTicks() > 0) {
            this.cancelRecovery();
        }
        if (source.m_7639_() instanceof Player) {
            amount *= MechaConfig.PLAYER_VS_MECHA_DAMAGE_SCALE.get().floatValue();
        }
        amount *= this.incomingDamageMultiplier();
        boolean shielded = this.getShieldCharges() > 0 && source.m_7640_() != null;
        if (shielded) {
            amount *= .20f;
        }
        // A hit the base hurt refuses (invulnerable, dead, or within the last hit's cooldown) wears nothing down
        if (this.m_6673_(source) || this.m_21224_() || this.f_19802_ > 10 && amount <= this.f_20898_) {
            return false;
        }
        // A shield charge is spent only after the hit is accepted, so refused hits leave charges
        // intact.
        if (shielded) {
            this.setShieldCharges(this.getShieldCharges() - 1);
        }
        MechaPart part = this.determineHitPart(source);
        int before = this.getPartArmor(part);
        // Part armor loses ceil(amount x 1.6) of the scaled amount. Raw 100 from a player with a
        // scale of 0.5, on Iron (x0.48) behind a shield (x0.2), leaves 4.8 health damage and costs
        // the hit part 8 armor.
        this.setPartArmor(part, Math.max(0, before - Mth.m_14167_(amount * 1.60f)));
        if (before > 0 && this.getPartArmor(part) == 0) {
            this.triggerShake(12);
        }
        return super.m_6469_(source, amount);
    }

    /**
     * Without a source position the torso takes the hit. Otherwise the height above the feet picks
     * head (above 78%) or legs (below 32%), and in between the sideways offset picks an arm when
     * it exceeds 28% of the width. For a mecha 10 tall and 4 wide, a hit 5 up and 1.5 to the right
     * lands on the right arm.
     */
    private MechaPart determineHitPart(DamageSource source) {
        Vec3 sourcePos = source.m_7270_();
        if (sourcePos == null) {
            return MechaPart.TORSO;
        }
        double relativeY = sourcePos.f_82480_ - this.m_20186_();
        if (relativeY > this.m_20206_() * .78) {
            return MechaPart.HEAD;
        }
        if (relativeY < this.m_20206_() * .32) {
            return MechaPart.LEGS;
        }
        Vec3 local = sourcePos.m_82546_(this.m_20182_());
        double lateral = local.m_82526_(MechaCombatUtil.rightVector(this));
        if (Math.abs(lateral) > this.m_20205_() * .28) {
            return lateral > 0 ? MechaPart.RIGHT_ARM : MechaPart.LEFT_ARM;
        }
        return MechaPart.TORSO;
    }

    /**
     * Looks 4 blocks around the hitbox, skipping projectiles owned by the mecha or its pilot. Each
     * one caught is sent away from the centre at speed 1.2 with 0.15 lift, is re-owned by the
     * mecha and costs one charge. Once charges reach 0 the rest pass.
     */
    protected void interceptNearbyProjectiles() {
        AABB shieldBox = this.m_20191_().m_82400_(4.0);
        this.m_9236_().m_6249_(this, shieldBox, entity -> entity instanceof Projectile)
                .forEach(entity -> {
                    if (entity instanceof Projectile projectile && projectile.m_19749_() != this
                            && projectile.m_19749_() != this.m_6688_() && this.getShieldCharges() > 0) {
                        Vec3 away = projectile.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                        projectile.m_20256_(away.m_82490_(1.2).m_82520_(0, .15, 0));
                        projectile.m_5602_(this);
                        this.setShieldCharges(Math.max(0, this.getShieldCharges() - 1));
                    }
                });
    }

    /**
     * The factors multiply: overdrive gives 1.35, a broken torso 0.65, and both together 0.8775.
     */
    public float outgoingDamageMultiplier() {
        float value = 1.0f;
        if (this.getOverdriveTicks() > 0) {
            value *= 1.35f;
        }
        if (this.getPartArmor(MechaPart.TORSO) <= 0) {
            value *= .65f;
        }
        return value;
    }

    public boolean protectsCivilians() {
        return this.getVariant() == MechaVariant.IRON;
    }

    /**
     * Keeps the field and the synced entry in step, so getOwnerUuid gives the same answer on
     * server and client.
     */
    private void setOwnerUuid(@Nullable UUID value) {
        this.ownerUuid = value;
        this.f_19804_.m_135381_(OWNER, Optional.ofNullable(value));
    }

    /**
     * Allies are, in order: whatever the base counts, the owner, any mecha with the same owner,
     * and then, only while the owner is in this level, other mechas whose owners are allied with
     * ours, and entities allied with the owner.
     */
    @Override
    public boolean m_7307_(Entity entity) {
        if (super.m_7307_(entity)) {
            return true;
        }
        UUID ownerId = this.getOwnerUuid();
        if (ownerId == null) {
            return false;
        }
        if (entity instanceof Player player && ownerId.equals(player.m_20148_())) {
            return true;
        }
        if (entity instanceof AbstractMechaEntity other && ownerId.equals(other.getOwnerUuid())) {
            return true;
        }
        Player owner = this.m_9236_().m_46003_(ownerId);
        if (owner == null) {
            return false;
        }
        if (entity instanceof AbstractMechaEntity other && other.getOwnerUuid() != null) {
            Player otherOwner = this.m_9236_().m_46003_(other.getOwnerUuid());
            return otherOwner != null && owner.m_7307_(otherOwner);
        }
        return owner.m_7307_(entity);
    }

    public boolean isOwnedBy(Player player) {
        UUID owner = this.getOwnerUuid();
        return owner != null && owner.equals(player.m_20148_());
    }

    @Nullable
    public UUID getOwnerUuid() {
        // Prefers the synced value, which clients also have, and falls back to the server-side
        // field when it is empty.
        return this.f_19804_.m_135370_(OWNER).orElse(this.ownerUuid);
    }

    public UUID getDeploymentToken() {
        return this.deploymentToken;
    }

    public int getDeploymentGeneration() {
        return this.deploymentGeneration;
    }

    /**
     * Operational means fully deployed, not being recovered and alive; skills, boarding, travel
     * and aux actions all require it.
     */
    public boolean isOperational() {
        return this.getDeployTicks() <= 0 && this.getRecoveryTicks() <= 0 && this.m_6084_();
    }

    /**
     * On a server with an owner, death spawns a wreckage at generation + 1. Its state keeps 8% of
     * max health (at least 1) and a broken torso. If the wreckage cannot be added, the mecha
     * cancels its own death at 1 health with a 200-tick weapon lock and returns before the base
     * death runs.
     */
    @Override
    public void m_6667_(DamageSource source) {
        if (!this.wreckageSpawned && !this.m_9236_().f_46443_
                && this.m_9236_() instanceof ServerLevel serverLevel && this.ownerUuid != null) {
            int wreckGeneration = this.deploymentGeneration + 1;
            CompoundTag state = new CompoundTag();
            this.writeCoreState(state);
            state.m_128350_("Health", Math.max(1.0f, this.m_21233_() * .08f));
            state.m_128405_("Armor_" + MechaPart.TORSO.name(), 0);
            MechaWreckageEntity wreckage = ModEntities.MECHA_WRECKAGE.get().m_20615_(serverLevel);
            boolean added = false;
            if (wreckage != null) {
                wreckage.initialize(this.getMechaDefinitionId(), this.getVariant(), this.deploymentToken,
                        wreckGeneration, this.ownerUuid, state);
                wreckage.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_(), 0);
                added = serverLevel.m_7967_(wreckage);
            }
            if (added && wreckage != null) {
                // The flag stops a second death call from spawning a second wreckage; riders are
                // ejected before the base death runs.
                this.wreckageSpawned = true;
                MechaDeploymentSavedData.get(serverLevel).markWreckage(
                        this.deploymentToken, wreckGeneration, this.ownerUuid, wreckage.m_20148_(),
                        this.m_9236_().m_46472_().m_135782_().toString());
                this.m_20153_();
            } else {
                this.m_21153_(1.0f);
                this.setWeaponLockTicks(Math.max(this.getWeaponLockTicks(), 200));
                MechaDeploymentSavedData.get(serverLevel).markActive(
                        this.deploymentToken, this.deploymentGeneration, this.ownerUuid, this.m_20148_(),
                        this.m_9236_().m_46472_().m_135782_().toString());
                return;
            }
        }
        super.m_6667_(source);
    }

    /**
     * Left empty so the mecha drops no loot; its only remains are the wreckage created on death.
     */
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
    }

    /**
     * Fall handling returns false without applying anything, which fits the landing handling done
     * in the tick.
     */
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    /**
     * Only other mechas can push this one; players and ordinary mobs walking into it do not move
     * it.
     */
    @Override
    protected void m_7324_(Entity entity) {
        if (entity instanceof AbstractMechaEntity) {
            super.m_7324_(entity);
        }
    }

    /**
     * Reads the synced ordinal and falls back to the local copy if it is out of range, so a client
     * never indexes past the enum.
     */
    public MechaCoreQuality getCoreQuality() {
        int index = this.f_19804_.m_135370_(CORE_QUALITY);
        if (index >= 0 && index < MechaCoreQuality.values().length) {
            return MechaCoreQuality.values()[index];
        }
        return this.localCoreQuality;
    }

    /**
     * A null quality becomes STABLE. Energy is then clamped to the new ceiling, so moving off an
     * infinite core drops stored energy to the finite maximum.
     */
    public void setCoreQuality(MechaCoreQuality quality) {
        this.localCoreQuality = quality == null ? MechaCoreQuality.STABLE : quality;
        this.f_19804_.m_135381_(CORE_QUALITY, this.localCoreQuality.ordinal());
        this.setEnergy(Math.min(this.getEnergy(), this.getMaxEnergy()));
    }
    public boolean hasInfiniteEnergyCore() { return this.getCoreQuality().infinite(); }
    public int getEnergy() { return this.f_19804_.m_135370_(ENERGY); }
    /**
     * Every energy write is clamped to 0..getMaxEnergy, so negative or oversized values cannot be
     * stored.
     */
    public void setEnergy(int value) { this.f_19804_.m_135381_(ENERGY, Mth.m_14045_(value, 0, this.getMaxEnergy())); }
    public void addEnergy(int value) {
        if (this.hasInfiniteEnergyCore()) { this.setEnergy(this.getMaxEnergy()); return; }
        this.setEnergy(this.getEnergy() + value);
    }
    /**
     * An infinite core always succeeds and refills. A non-positive amount succeeds without change,
     * and a shortfall returns false and takes nothing, so there are no partial payments.
     */
    public boolean consumeEnergy(int amount) {
        if (this.hasInfiniteEnergyCore()) { this.setEnergy(this.getMaxEnergy()); return true; }
        if (amount <= 0) { return true; }
        if (this.getEnergy() < amount) { return false; }
        this.setEnergy(this.getEnergy() - amount); return true;
    }
    public int getFuelTicks(){return this.f_19804_.m_135370_(FUEL_TICKS);} public void setFuelTicks(int v){this.f_19804_.m_135381_(FUEL_TICKS,Math.max(0,v));}
    public int getFuelGrade(){return this.f_19804_.m_135370_(FUEL_GRADE);} public void setFuelGrade(int v){this.f_19804_.m_135381_(FUEL_GRADE,Mth.m_14045_(v,0,4));}
    public int getCoreHeat(){return this.f_19804_.m_135370_(CORE_HEAT);} public void setCoreHeat(int v){this.f_19804_.m_135381_(CORE_HEAT,Mth.m_14045_(v,0,1000));}
    public int getWeaponLockTicks(){return this.f_19804_.m_135370_(WEAPON_LOCK);} public void setWeaponLockTicks(int v){this.f_19804_.m_135381_(WEAPON_LOCK,Math.max(0,v));}
    public int getMistTicks(){return this.f_19804_.m_135370_(MIST_TICKS);} public void setMistTicks(int v){this.f_19804_.m_135381_(MIST_TICKS,Math.max(0,v));}
    public int getOverdriveTicks(){return this.f_19804_.m_135370_(OVERDRIVE_TICKS);} public void setOverdriveTicks(int v){this.f_19804_.m_135381_(OVERDRIVE_TICKS,Math.max(0,v));}
    public int getShieldCharges(){return this.f_19804_.m_135370_(SHIELD_CHARGES);} public void setShieldCharges(int v){this.f_19804_.m_135381_(SHIELD_CHARGES,Math.max(0,v));}
    public int getShakeTicks(){return this.f_19804_.m_135370_(SHAKE_TICKS);} public void setShakeTicks(int v){this.f_19804_.m_135381_(SHAKE_TICKS,Math.max(0,v));}
    /**
     * Landing ticks are capped at 20 and air-thrust ticks at 8, whatever the caller passes.
     */
    public int getLandingTicks(){return this.f_19804_.m_135370_(LANDING_TICKS);} public void setLandingTicks(int v){this.f_19804_.m_135381_(LANDING_TICKS,Mth.m_14045_(v,0,20));}
    public int getAirThrustTicks(){return this.f_19804_.m_135370_(AIR_THRUST_TICKS);} public void setAirThrustTicks(int v){this.f_19804_.m_135381_(AIR_THRUST_TICKS,Mth.m_14045_(v,0,8));}
    /**
     * Turns thrust ticks into a 0..1 visual strength that saturates at 3: 2 ticks give about 0.67,
     * and 3 or more give 1.
     */
    public float getAirThrustVisual(){return Mth.m_14036_(this.getAirThrustTicks()/3.0f,0.0f,1.0f);}
    /**
     * Only extends a shake; a shorter request never cuts a stronger one short.
     */
    public void triggerShake(int ticks){this.setShakeTicks(Math.max(this.getShakeTicks(),ticks));}
    public int getDeployTicks(){return this.f_19804_.m_135370_(DEPLOY_TICKS);} public void setDeployTicks(int v){this.f_19804_.m_135381_(DEPLOY_TICKS,Math.max(0,v));}
    public int getRecoveryTicks(){return this.f_19804_.m_135370_(RECOVERY_TICKS);} public void setRecoveryTicks(int v){this.f_19804_.m_135381_(RECOVERY_TICKS,Math.max(0,v));}
    public MechaTraversalSystem.Obstruction getObstruction(){int id=Mth.m_14045_(this.f_19804_.m_135370_(OBSTRUCTION),0,MechaTraversalSystem.Obstruction.values().length-1);return MechaTraversalSystem.Obstruction.values()[id];}
    public void setObstruction(MechaTraversalSystem.Obstruction obstruction){this.f_19804_.m_135381_(OBSTRUCTION,obstruction.ordinal());}
    public int getSkillTick(){return this.f_19804_.m_135370_(SKILL_TICK);} private void setSkillTick(int v){this.f_19804_.m_135381_(SKILL_TICK,Math.max(0,v));}
    public int getComboStage(){return this.comboStage;} public Vec3 getPreviousPosition(){return this.previousPosition;}
    @Nullable public MechaSkill getActiveSkill(){int ordinal=this.f_19804_.m_135370_(ACTIVE_SKILL);return ordinal>=0&&ordinal<MechaSkill.values().length?MechaSkill.values()[ordinal]:null;}
    private void setActiveSkill(@Nullable MechaSkill skill){this.f_19804_.m_135381_(ACTIVE_SKILL,skill==null?-1:skill.ordinal());}
    /**
     * The client answers from the synced tag and the server from the live array. The slot is
     * clamped to 0..8 in both cases, so an out-of-range slot reads the nearest end.
     */
    public int getCooldown(int slot){if(this.m_9236_().f_46443_){return this.f_19804_.m_135370_(COOLDOWNS).m_128451_("s"+Mth.m_14045_(slot,0,8));}return this.cooldowns[Mth.m_14045_(slot,0,8)];}
    /**
     * Builds a fresh tag each time, so the data entry holds a new object and the update is sent.
     */
    private void syncCooldowns(){CompoundTag tag=new CompoundTag();for(int i=0;i<this.cooldowns.length;i++){tag.m_128405_("s"+i,this.cooldowns[i]);}this.f_19804_.m_135381_(COOLDOWNS,tag);}
    public int getPartArmor(MechaPart part){return switch(part){case HEAD->this.f_19804_.m_135370_(HEAD_ARMOR);case TORSO->this.f_19804_.m_135370_(TORSO_ARMOR);case LEFT_ARM->this.f_19804_.m_135370_(LEFT_ARM_ARMOR);case RIGHT_ARM->this.f_19804_.m_135370_(RIGHT_ARM_ARMOR);case LEGS->this.f_19804_.m_135370_(LEGS_ARMOR);};}
    /**
     * The max(1, ...) guard avoids dividing by zero for a part whose maximum armor is 0, which
     * then reads as ratio 0.
     */
    public double getPartRatio(MechaPart part){return (double)this.getPartArmor(part)/Math.max(1,this.getMaxPartArmor(part));}
    /**
     * Stages: 0 at 55% or more, 1 from 25%, 2 above 0, and 3 when broken; 30% armor gives stage 1.
     */
    public int getPartDamageStage(MechaPart part){double ratio=this.getPartRatio(part);return ratio<=0?3:ratio<.25?2:ratio<.55?1:0;}
    /**
     * A damaged head lowers sensor efficiency in steps: 1.0, 0.75, 0.52 and 0.35 when broken.
     * getAimDirection turns this into aim wobble.
     */
    public double getSensorEfficiency(){double ratio=this.getPartRatio(MechaPart.HEAD);return ratio<=0?.35:ratio<.25?.52:ratio<.55?.75:1.0;}
    public void updateAimDirection(Vec3 requested, ServerPlayer pilot) { updateAimDirection(requested, pilot, 0); }
    /**
     * Accepted only from the current pilot and for a non-zero vector. A request more than 35
     * degrees from the pilot's own look (dot product below about 0.819) is replaced by that look,
     * which limits how far a client can bend the aim.
     */
    public void updateAimDirection(Vec3 requested, ServerPlayer pilot, int cameraMode) {
        if (pilot == null || pilot != this.m_6688_() || requested == null || requested.m_82556_() < 1.0e-8) return;
        Vec3 normalized = requested.m_82541_();
        Vec3 vanilla = pilot.m_20154_().m_82541_();
        if (normalized.m_82526_(vanilla) < Math.cos(Math.toRadians(35.0))) { normalized = vanilla; }
        this.authoritativeAimDirection = normalized;
        this.authoritativeAimOrigin = this.computeAuthoritativeCameraOrigin(normalized, cameraMode);
        this.authoritativeAimTicks = 8;
    }
    /**
     * Rebuilds the pilot's camera position on the server. Mode 0 applies the first-person offset.
     * Mode 2 places the camera in front at 1.18 times the distance with no shoulder shift, and any
     * other mode places it behind with the shoulder shift. Built-in camera values are used when no
     * definition is loaded.
     */
    private Vec3 computeAuthoritativeCameraOrigin(Vec3 viewDirection, int cameraMode) {
        Vec3 anchor = this.getCameraAnchor(1.0f);
        com.jalredex.iamgiant.platform.definition.MechaDefinition definition =
                com.jalredex.iamgiant.platform.definition.MechaDefinitionManager.INSTANCE.get(this.getMechaDefinitionId(), false);
        com.jalredex.iamgiant.platform.definition.MechaDefinition.Camera camera = definition == null
                ? new com.jalredex.iamgiant.platform.definition.MechaDefinition.Camera(
                        .56, new com.jalredex.iamgiant.platform.definition.MechaDefinition.Offset(0, 0, .15),
                        Math.max(28, this.m_20206_() * 1.45), Math.max(4.8, this.m_20206_() * .25), 2.2,
                        Math.max(3.8, this.m_20205_() * .55), .78)
                : definition.camera();
        Vec3 horizontal = new Vec3(viewDirection.f_82479_, 0.0, viewDirection.f_82481_);
        // A straight-up or straight-down view has no horizontal part, so +Z is used to keep the
        // right vector defined.
        if (horizontal.m_82556_() < 1e-6) { horizontal = new Vec3(0, 0, 1); } else { horizontal = horizontal.m_82541_(); }
        Vec3 right = new Vec3(-horizontal.f_82481_, 0, horizontal.f_82479_);
        if (cameraMode == 0) {
            com.jalredex.iamgiant.platform.definition.MechaDefinition.Offset offset = camera.firstPersonOffset();
            return anchor.m_82549_(right.m_82490_(offset.x())).m_82520_(0, offset.y(), 0)
                    .m_82549_(horizontal.m_82490_(offset.z()));
        }
        boolean front = cameraMode == 2;
        double distance = camera.thirdPersonDistance() * (front ? 1.18 : 1.0);
        Vec3 desired = anchor.m_82549_(horizontal.m_82490_(front ? distance : -distance))
                .m_82520_(0, camera.thirdPersonLift(), 0)
                .m_82549_(right.m_82490_(front ? 0 : camera.thirdPersonShoulder()));
        net.minecraft.world.phys.HitResult hit = this.m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(
                anchor, desired, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS) { return desired; }
        Vec3 delta = desired.m_82546_(anchor);
        double length = delta.m_82553_();
        if (length < 1e-5) { return anchor; }
        // A blocked camera is pulled 0.35 short of the hit but never closer than 0.35 to the
        // anchor: a desired distance of 20 with a hit at 10 gives 9.65.
        double safe = Math.max(.35, hit.m_82450_().m_82554_(anchor) - .35);
        return anchor.m_82549_(delta.m_82490_(safe / length));
    }
    /**
     * The source is chosen by priority: a fresh authoritative aim, then the pilot's look, then the
     * body's yaw. Below full head efficiency the aim wobbles, using a phase built from the tick
     * and the token hash so each mecha sways differently.
     */
    public Vec3 getAimDirection() {
        LivingEntity pilot = this.m_6688_();
        Vec3 look;
        if (this.authoritativeAimTicks > 0 && this.authoritativeAimDirection.m_82556_() > 1.0e-8) {
            look = this.authoritativeAimDirection.m_82541_();
        } else if (pilot != null) {
            look = pilot.m_20154_().m_82541_();
        } else {
            float yaw = (float) Math.toRadians(-this.m_146908_());
            look = new Vec3(Math.sin(yaw), 0.0, Math.cos(yaw)).m_82541_();
        }
        double sensor = this.getSensorEfficiency();
        if (sensor >= .999) {
            return look;
        }
        double phase = this.f_19797_ * .71 + (this.deploymentToken.hashCode() & 255) * .11;
        // At efficiency 0.52 the yaw error reaches at most 0.48 x 9 = 4.32 degrees, and the
        // vertical error at most 0.0384.
        float yawError = (float) Math.toRadians(Math.sin(phase) * (1.0 - sensor) * 9.0);
        double verticalError = Math.cos(phase * .83) * (1.0 - sensor) * .08;
        return look.m_82524_(yawError).m_82520_(0, verticalError, 0).m_82541_();
    }
    /**
     * Interpolates between last tick's and this tick's position, then lifts by the definition's
     * pivot ratio of the height (0.56 when no definition is loaded).
     */
    public Vec3 getCameraAnchor(float partialTick) {
        double ratio = .56;
        com.jalredex.iamgiant.platform.definition.MechaDefinition definition =
                com.jalredex.iamgiant.platform.definition.MechaDefinitionManager.INSTANCE.get(this.getMechaDefinitionId(), this.m_9236_().f_46443_);
        if (definition != null) { ratio = definition.camera().pivotHeightRatio(); }
        double x = Mth.m_14139_(partialTick, this.f_19854_, this.m_20185_());
        double y = Mth.m_14139_(partialTick, this.f_19855_, this.m_20186_()) + this.m_20206_() * ratio;
        double z = Mth.m_14139_(partialTick, this.f_19856_, this.m_20189_());
        return new Vec3(x, y, z);
    }
    public Vec3 getAimOrigin() {
        // An expired or unset authoritative origin falls back to the current camera anchor.
        return this.authoritativeAimTicks > 0 && this.authoritativeAimOrigin.m_82556_() > 1.0e-8
                ? this.authoritativeAimOrigin
                : this.getCameraAnchor(1.0f);
    }
    /**
     * Socket offsets are fractions of width (x, z) and height (y) in the mecha's yaw frame.
     * Definition sockets take priority, and otherwise a few built-in names have defaults. For
     * width 4 and height 12, "muzzle_primary" sits 7.44 up and 1.72 forward.
     */
    public Vec3 getSocketPosition(String socketName) {
        double x = 0;
        double y = .56;
        double z = 0;
        com.jalredex.iamgiant.platform.definition.MechaDefinition definition =
                com.jalredex.iamgiant.platform.definition.MechaDefinitionManager.INSTANCE.get(
                this.getMechaDefinitionId(), this.m_9236_().f_46443_);
        if (definition != null) {
            var offset = definition.sockets().get(socketName,
                    new com.jalredex.iamgiant.platform.definition.MechaDefinition.Offset(0, .56, 0));
            x = offset.x(); y = offset.y(); z = offset.z();
        } else if ("muzzle_primary".equals(socketName)) {
            y = .62; z = .43;
        } else if ("muzzle_left".equals(socketName)) {
            x = -.28; y = .58; z = .36;
        } else if ("muzzle_right".equals(socketName)) {
            x = .28; y = .58; z = .36;
        } else if ("muzzle_head".equals(socketName)) {
            y = .78; z = .34;
        } else if (socketName.startsWith("thruster")) {
            y = .10; z = -.34;
        }
        // The forward vector comes from the body yaw alone, so pitch never tilts socket positions.
        Vec3 forward = new Vec3(-Mth.m_14031_((float) Math.toRadians(this.m_146908_())), 0.0,
                Mth.m_14089_((float) Math.toRadians(this.m_146908_())));
        Vec3 right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        return this.m_20182_()
                .m_82549_(right.m_82490_(x * this.m_20205_()))
                .m_82520_(0.0, y * this.m_20206_(), 0.0)
                .m_82549_(forward.m_82490_(z * this.m_20205_()));
    }
    /**
     * These only queue motion on the intent; nothing moves until applyMotionChannels composes it.
     */
    public void queueSkillImpulse(Vec3 impulse) { this.motionIntent.addSkillImpulse(impulse); }
    public void queueSkillVelocity(Vec3 velocity) { this.motionIntent.setSkillVelocity(velocity); }
    public void queueSkillHorizontal(Vec3 horizontal) { this.motionIntent.setSkillHorizontal(horizontal); }
    /**
     * Combines queued skill motion with the thrust and boost channels into the new velocity. The
     * velocity-changed flag is raised only when thrust or boost is non-zero.
     */
    public void applyMotionChannels(Vec3 thrust, Vec3 boost) {
        Vec3 composed = this.motionIntent.compose(this.m_20184_(), thrust, boost);
        this.m_20256_(composed);
        if (thrust.m_82556_() > 0.0 || boost.m_82556_() > 0.0) { this.f_19812_ = true; }
    }
    /**
     * Generic frames need a working torso plus legs or at least one arm; the built-in variants
     * need only working legs.
     */
    public boolean canUseThrustParts() {
        if (this instanceof GenericMobMechaEntity) {
            return this.getPartArmor(MechaPart.TORSO) > 0
                    && (this.getPartArmor(MechaPart.LEGS) > 0
                    || this.getPartArmor(MechaPart.LEFT_ARM) > 0
                    || this.getPartArmor(MechaPart.RIGHT_ARM) > 0);
        }
        return this.getPartArmor(MechaPart.LEGS) > 0;
    }
    public boolean usesThreeDimensionalBoost() { return this instanceof GenericMobMechaEntity; }
    /**
     * Generic frames pay 38% of their "boost_cost" rounded, at least 10 (the default 38 gives 14).
     * Snow pays 12, and the other built-in variants pay 16.
     */
    public int boostEnergyCost() {
        if (this instanceof GenericMobMechaEntity generic) {
            return Math.max(10, (int) Math.round(generic.movementNumber("boost_cost", 38.0) * .38));
        }
        return this.getVariant() == MechaVariant.SNOW ? 12 : 16;
    }
    public double boostSpeed() {
        if (this instanceof GenericMobMechaEntity generic) {
            // The default "boost_speed" of 1.35 gives 1.8225, and any smaller result is raised to
            // 1.65.
            return Math.max(1.65, generic.movementNumber("boost_speed", 1.35) * 1.35);
        }
        return this.getVariant() == MechaVariant.SNOW ? 1.95 : 1.72;
    }
    /**
     * Values are clamped to 0..max for that part, so over-repair and negative damage are absorbed
     * here.
     */
    public void setPartArmor(MechaPart part,int value){value=Mth.m_14045_(value,0,this.getMaxPartArmor(part));switch(part){case HEAD->this.f_19804_.m_135381_(HEAD_ARMOR,value);case TORSO->this.f_19804_.m_135381_(TORSO_ARMOR,value);case LEFT_ARM->this.f_19804_.m_135381_(LEFT_ARM_ARMOR,value);case RIGHT_ARM->this.f_19804_.m_135381_(RIGHT_ARM_ARMOR,value);case LEGS->this.f_19804_.m_135381_(LEGS_ARMOR,value);}}
    /**
     * Writes StateVersion 3, quality, health, energy, fuel, heat, weapon lock, the cooldown array
     * and each part's armor, and only then the variant fields. A variant key with the same name as
     * a base key would overwrite it.
     */
    public void writeCoreState(CompoundTag tag){tag.m_128405_("StateVersion",3);tag.m_128359_("CoreQuality",this.getCoreQuality().name());tag.m_128350_("Health",this.m_21223_());tag.m_128405_("Energy",this.getEnergy());tag.m_128405_("FuelTicks",this.getFuelTicks());tag.m_128405_("FuelGrade",this.getFuelGrade());tag.m_128405_("CoreHeat",this.getCoreHeat());tag.m_128405_("WeaponLock",this.getWeaponLockTicks());tag.m_128385_("Cooldowns",this.cooldowns);for(MechaPart part:MechaPart.values()){tag.m_128405_("Armor_"+part.name(),this.getPartArmor(part));}this.writeVariantCoreState(tag);}
    /**
     * An empty tag changes nothing. Quality is restored first so the energy ceiling is right. A
     * missing health reads as 0 and is clamped to 1, missing energy or armor means full, and saved
     * cooldowns are zero-padded or truncated to 9 slots before being synced.
     */
    public void readCoreState(CompoundTag tag){if(tag.m_128456_()){return;}if(tag.m_128441_("CoreQuality")){this.setCoreQuality(MechaCoreQuality.byName(tag.m_128461_("CoreQuality")));}this.m_21153_(Mth.m_14036_(tag.m_128457_("Health"),1,this.m_21233_()));this.setEnergy(tag.m_128441_("Energy")?tag.m_128451_("Energy"):this.getMaxEnergy());this.setFuelTicks(tag.m_128451_("FuelTicks"));this.setFuelGrade(tag.m_128451_("FuelGrade"));this.setCoreHeat(tag.m_128451_("CoreHeat"));this.setWeaponLockTicks(tag.m_128451_("WeaponLock"));int[] saved=tag.m_128465_("Cooldowns");Arrays.fill(this.cooldowns,0);System.arraycopy(saved,0,this.cooldowns,0,Math.min(saved.length,this.cooldowns.length));for(MechaPart part:MechaPart.values()){String key="Armor_"+part.name();this.setPartArmor(part,tag.m_128441_(key)?tag.m_128451_(key):this.getMaxPartArmor(part));}this.readVariantCoreState(tag);this.syncCooldowns();}
    /**
     * The core state is nested under "MechaState", while deployment token, generation, countdowns,
     * owner and recovery data sit at the top level of the entity save.
     */
    @Override public void m_7380_(CompoundTag tag){super.m_7380_(tag);CompoundTag state=new CompoundTag();this.writeCoreState(state);tag.m_128365_("MechaState",state);tag.m_128362_("DeploymentToken",this.deploymentToken);tag.m_128405_("DeploymentGeneration",this.deploymentGeneration);tag.m_128405_("DeployTicks",this.getDeployTicks());tag.m_128405_("RecoveryTicks",this.getRecoveryTicks());if(this.ownerUuid!=null){tag.m_128362_("Owner",this.ownerUuid);}if(this.recoveringPlayer!=null){tag.m_128362_("RecoveringPlayer",this.recoveringPlayer);}tag.m_128356_("RecoveryStartedAt",this.recoveryStartedAt);}
    /**
     * Reads the nested state, or treats the whole tag as state when "MechaState" is absent. Token
     * and owner are taken only when stored as UUIDs. A missing countdown reads as 0, so such a
     * mecha loads fully active.
     */
    @Override public void m_7378_(CompoundTag tag){super.m_7378_(tag);if(tag.m_128441_("MechaState")){this.readCoreState(tag.m_128469_("MechaState"));}else{this.readCoreState(tag);}if(tag.m_128403_("DeploymentToken")){this.deploymentToken=tag.m_128342_("DeploymentToken");}if(tag.m_128441_("DeploymentGeneration")){this.deploymentGeneration=tag.m_128451_("DeploymentGeneration");}if(tag.m_128403_("Owner")){this.setOwnerUuid(tag.m_128342_("Owner"));}this.setDeployTicks(tag.m_128451_("DeployTicks"));this.setRecoveryTicks(tag.m_128451_("RecoveryTicks"));if(tag.m_128403_("RecoveringPlayer")){this.recoveringPlayer=tag.m_128342_("RecoveringPlayer");}this.recoveryStartedAt=tag.m_128454_("RecoveryStartedAt");}
    /**
     * Uses Forge's spawn packet so this entity type spawns on clients through the mod network
     * hooks rather than the plain vanilla spawn packet.
     */
    @Override public Packet<ClientGamePacketListener> m_5654_(){return NetworkHooks.getEntitySpawningPacket(this);}
}
