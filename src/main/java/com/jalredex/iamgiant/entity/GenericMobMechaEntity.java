/*
 * Runs a mecha entity whose stats, size, movement, skills, maintenance inputs and landing effects
 * all come from a MechaDefinition, found by an id that is held locally and mirrored into synced
 * entity data. definition() caches the resolved definition and refetches it when the id changes
 * or, on the client, when the manager's revision moves; the stat getters below all read through
 * it. Each server tick, tickVariantServer applies a reloaded definition if it can, counts down the
 * nine skill-slot cooldowns and the timers kept in persistent data, and moves at most one active
 * skill through start, windup, commit, then finish or interrupt. Skill and transform state live in
 * synced keys so clients can read them, while the cooldown array itself stays on the server and is
 * mirrored into a tag every fifth tick or on change.
 */
package com.jalredex.iamgiant.entity;

import com.jalredex.iamgiant.IAmGiantAndProudMod;
import com.jalredex.iamgiant.combat.MechaAdvancedVfx;
import com.jalredex.iamgiant.combat.MechaCombatUtil;
import com.jalredex.iamgiant.combat.MechaEffectEmitter;
import com.jalredex.iamgiant.data.MechaCoreData;
import com.jalredex.iamgiant.network.MechaAuxActionC2SPacket;
import com.jalredex.iamgiant.platform.action.DataDrivenSkillExecutor;
import com.jalredex.iamgiant.platform.action.MechaPassiveController;
import com.jalredex.iamgiant.platform.action.SkillConditionEvaluator;
import com.jalredex.iamgiant.platform.definition.FrameArchetype;
import com.jalredex.iamgiant.platform.definition.MechaDefinition;
import com.jalredex.iamgiant.platform.definition.MechaDefinitionManager;
import com.jalredex.iamgiant.platform.definition.SkillDefinition;
import com.jalredex.iamgiant.platform.definition.SkillDefinitionManager;
import com.jalredex.iamgiant.platform.model.DataDrivenMechaState;
import com.jalredex.iamgiant.platform.movement.MechaMovementProfile;
import com.jalredex.iamgiant.platform.movement.MovementProfileRegistry;
import com.jalredex.iamgiant.platform.support.PlatformSupportEntity;
import com.jalredex.iamgiant.platform.visual.VisualEffectResolver;
import com.jalredex.iamgiant.registry.ModItems;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * State shared between server logic and client rendering goes through the synced accessors below;
 * the plain fields exist only on the side that sets them.
 */
public final class GenericMobMechaEntity extends AbstractMechaEntity implements DataDrivenMechaState {
    /**
     * Id stored when setDefinitionId gets null, and the synced default before any id is set.
     */
    private static final ResourceLocation FALLBACK_ID = IAmGiantAndProudMod.id("missing_definition");
    /**
     * Synced copy of the definition id; getMechaDefinitionId reads it ahead of localDefinitionId,
     * so the client resolves the same definition as the server.
     */
    private static final EntityDataAccessor<String> DEFINITION_ID = SynchedEntityData
            .m_135353_(GenericMobMechaEntity.class, EntityDataSerializers.f_135030_);
    /**
     * Id of the running skill as text; an empty string means no skill is active, and each skill
     * method tests for that with isBlank.
     */
    private static final EntityDataAccessor<String> ACTIVE_PLATFORM_SKILL = SynchedEntityData
            .m_135353_(GenericMobMechaEntity.class, EntityDataSerializers.f_135030_);
    /**
     * Ticks elapsed in the active skill; tickPlatformSkill adds one before comparing against the
     * commit and duration ticks.
     */
    private static final EntityDataAccessor<Integer> PLATFORM_SKILL_TICK = SynchedEntityData
            .m_135353_(GenericMobMechaEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Slot 0..8 that started the active skill, or -1 when idle; slot 8 selects the alternate
     * windup and commit effects.
     */
    private static final EntityDataAccessor<Integer> PLATFORM_SKILL_SLOT = SynchedEntityData
            .m_135353_(GenericMobMechaEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Energy paid when the active skill started; interrupts refund a fraction of it, and it
     * returns to 0 whenever the skill state clears.
     */
    private static final EntityDataAccessor<Integer> RESERVED_ENERGY = SynchedEntityData
            .m_135353_(GenericMobMechaEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Turns true once the skill reaches its commit tick; it decides when the cooldown starts and
     * which refund and interrupt rules apply.
     */
    private static final EntityDataAccessor<Boolean> PLATFORM_SKILL_COMMITTED = SynchedEntityData
            .m_135353_(GenericMobMechaEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Client-readable mirror of platformCooldowns as keys s0..s8, rebuilt by
     * syncPlatformCooldowns.
     */
    private static final EntityDataAccessor<CompoundTag> PLATFORM_COOLDOWNS = SynchedEntityData
            .m_135353_(GenericMobMechaEntity.class, EntityDataSerializers.f_135042_);
    /**
     * Named transform state; tickTemporaryPlatformStates clears it when TRANSFORM_TICKS steps from
     * 1 to 0.
     */
    private static final EntityDataAccessor<String> TRANSFORM_STATE = SynchedEntityData
            .m_135353_(GenericMobMechaEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> TRANSFORM_TICKS = SynchedEntityData
            .m_135353_(GenericMobMechaEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Snapshot of movement flags and counters copied from persistent data every fifth server tick
     * for client reading.
     */
    private static final EntityDataAccessor<CompoundTag> MOVEMENT_TELEMETRY = SynchedEntityData
            .m_135353_(GenericMobMechaEntity.class, EntityDataSerializers.f_135042_);

    /**
     * Cooldown ticks for skill slots 0..8, counted down on the server and saved as an int array.
     */
    private final int[] platformCooldowns = new int[9];
    /**
     * Id set on this side; used when the synced value can't be read or parsed.
     */
    private ResourceLocation localDefinitionId;
    /**
     * Guards the one-time fill of part armor, energy and health to their maxima; loading sets it
     * true so saved values are not overwritten.
     */
    private boolean definitionCapacitiesInitialized;
    /**
     * Definition last resolved by definition(); reset to null whenever the id changes.
     */
    private transient MechaDefinition cachedDefinition;
    /**
     * Manager revision the cache reflects; -1 makes the next check refetch.
     */
    private transient long appliedDefinitionRevision = -1L;
    /**
     * Fingerprint of the cached definition; empty means there is no baseline yet, and
     * applyReloadIfSafe then adopts the next definition outright.
     */
    private transient String structuralFingerprint = "";

    public GenericMobMechaEntity(EntityType<? extends GenericMobMechaEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        // super runs first so the parent's synced keys exist, then each key declared here gets its
        // idle default: fallback id, no skill, slot -1, zero energy and empty tags.
        super.m_8097_();
        this.f_19804_.m_135372_(DEFINITION_ID, FALLBACK_ID.toString());
        this.f_19804_.m_135372_(ACTIVE_PLATFORM_SKILL, "");
        this.f_19804_.m_135372_(PLATFORM_SKILL_TICK, 0);
        this.f_19804_.m_135372_(PLATFORM_SKILL_SLOT, -1);
        this.f_19804_.m_135372_(RESERVED_ENERGY, 0);
        this.f_19804_.m_135372_(PLATFORM_SKILL_COMMITTED, false);
        this.f_19804_.m_135372_(PLATFORM_COOLDOWNS, new CompoundTag());
        this.f_19804_.m_135372_(TRANSFORM_STATE, "");
        this.f_19804_.m_135372_(TRANSFORM_TICKS, 0);
        this.f_19804_.m_135372_(MOVEMENT_TELEMETRY, new CompoundTag());
    }

    /**
     * Public entry: a new id also fills parts, energy and health to the new maxima, unless that
     * fill has already happened once for this entity.
     */
    public void setDefinitionId(ResourceLocation id) {
        setDefinitionId(id, true);
    }

    /**
     * Stores the id and drops the cached definition so the next definition() call refetches, then
     * writes the synced id, reapplies attributes and calls m_6210_.
     */
    private void setDefinitionId(ResourceLocation id, boolean initializeCapacities) {
        this.localDefinitionId = id == null ? FALLBACK_ID : id;
        this.cachedDefinition = null;
        this.appliedDefinitionRevision = -1L;
        // A runtime failure in the synced write is swallowed; localDefinitionId already holds the
        // id, and getMechaDefinitionId falls back to it.
        try {
            this.f_19804_.m_135381_(DEFINITION_ID, this.localDefinitionId.toString());
        } catch (RuntimeException ignored) {}
        this.applyResolvedAttributes();
        this.m_6210_();
        // The fill runs at most once per entity: both load paths pass false and then mark
        // capacities initialized, so saved armor, energy and health survive a reload.
        if (initializeCapacities && !this.definitionCapacitiesInitialized) {
            for (MechaPart part : MechaPart.values()) {
                this.setPartArmor(part, this.getMaxPartArmor(part));
            }
            this.setEnergy(this.getMaxEnergy());
            this.m_21153_(this.m_21233_());
            this.definitionCapacitiesInitialized = true;
        }
    }

    @Override
    public ResourceLocation getMechaDefinitionId() {
        // Try to read from synced data, fallback to local value or default.
        try {
            // A null parse result, or any runtime error while reading the key, falls through to
            // the local id and then to FALLBACK_ID.
            ResourceLocation synced = ResourceLocation.m_135820_(this.f_19804_.m_135370_(DEFINITION_ID));
            if (synced != null) {
                return synced;
            }
        } catch (RuntimeException ignored) {}
        return this.localDefinitionId == null ? FALLBACK_ID : this.localDefinitionId;
    }

    /**
     * Returns the cached definition unless the id no longer matches the cached one's id or, on the
     * client only, the manager revision has moved since caching. An id with no entry becomes
     * MechaDefinition.missing(id), so callers get a placeholder instead of null.
     */
    public MechaDefinition definition() {
        boolean clientSide = this.m_9236_() != null && this.m_9236_().f_46443_;
        long revision = MechaDefinitionManager.INSTANCE.revision(clientSide);
        ResourceLocation definitionId = this.getMechaDefinitionId();
        boolean idChanged = this.cachedDefinition == null || !definitionId.equals(this.cachedDefinition.id());
        // On the server the revision alone never triggers a refetch here; applyReloadIfSafe
        // handles that case so it can keep health, energy and armor ratios.
        boolean clientRegistryAdvanced = clientSide && this.appliedDefinitionRevision != revision;
        if (!idChanged && !clientRegistryAdvanced && this.cachedDefinition != null) {
            return this.cachedDefinition;
        }
        MechaDefinition definition = MechaDefinitionManager.INSTANCE.get(definitionId, clientSide);
        if (definition == null) {
            definition = MechaDefinition.missing(definitionId);
        }
        this.cachedDefinition = definition;
        // Refreshing the fingerprint and revision here gives applyReloadIfSafe its baseline for
        // the next comparison.
        this.structuralFingerprint = definition.structuralFingerprint();
        this.appliedDefinitionRevision = revision;
        return this.cachedDefinition;
    }
    public ResourceLocation movementProfileId() {
        String value = this.definition().movementProfile();
        // A bare name without a colon is placed in the iamgiantandproud namespace, so "hover"
        // becomes iamgiantandproud:hover; an unparsable value falls back to ground_biped.
        ResourceLocation parsed = ResourceLocation.m_135820_(value != null && value.indexOf(':') < 0 ? "iamgiantandproud:" + value : value);
        return parsed == null ? IAmGiantAndProudMod.id("ground_biped") : parsed;
    }

    public MechaMovementProfile movementProfile() {
        return MovementProfileRegistry.resolve(this.movementProfileId());
    }

    public boolean hasValidDefinition() {
        return MechaDefinitionManager.INSTANCE.get(this.getMechaDefinitionId(), this.m_9236_().f_46443_) != null;
    }

    public void emitMovementThruster() {
        // While moving, the exhaust points against the velocity; when nearly still it points
        // straight down.
        Vec3 backward = this.m_20184_().m_165925_() > 1.0E-5 ? this.m_20184_().m_82541_().m_82548_() : new Vec3(0.0, -1.0, 0.0);
        // The outlet sits 8% of m_20206_ above the position, but at least 0.8 up; 20 gives 1.6,
        // while 5 gives 0.4 and is raised to 0.8.
        Vec3 outlet = this.m_20182_().m_82520_(0.0, Math.max(0.8, this.m_20206_() * 0.08), 0.0);
        VisualEffectResolver.thruster(this, outlet, backward, this.definition().visual());
    }

    /**
     * Reads a number from the definition's raw movement object; a missing or non-object movement
     * section, or a missing key, returns the fallback.
     */
    public double movementNumber(String key, double fallback) {
        var movement = this.definition().raw().has("movement") && this.definition().raw().get("movement").isJsonObject()
                ? this.definition().raw().getAsJsonObject("movement") : new com.google.gson.JsonObject();
        return movement.has(key) ? movement.get(key).getAsDouble() : fallback;
    }

    @Override
    public MechaVariant getVariant() {
        // Definitions without a legacy variant report PLATFORM.
        return this.definition().legacyVariant() == null ? MechaVariant.PLATFORM : this.definition().legacyVariant();
    }

    @Override
    protected int getBaseEnergyCapacity() {
        return this.definition().energy().capacity();
    }

    @Override
    public int getMaxPartArmor(MechaPart part) {
        return this.definition().armor(part);
    }

    @Override
    protected double cockpitHeight() {
        return this.definition().cockpitHeight();
    }

    @Override
    protected double baseMoveSpeed() {
        return this.definition().movement().speed();
    }

    @Override
    protected int airThrustEnergyCost() {
        // thrust_cost scaled by 0.1, floored and kept at 0 or more: the default 4.0 gives 0, while
        // 25 gives 2.
        return Math.max(0, (int) Math.floor(this.movementNumber("thrust_cost", 4.0) * 0.1));
    }

    @Override
    protected double airThrustTargetLift() {
        // lift scaled by 1.42 with a floor of 0.62: the default 0.40 gives 0.568, so the floor
        // applies, while 0.5 gives 0.71.
        return Math.max(0.62, this.movementNumber("lift", 0.40) * 1.42);
    }

    @Override
    protected double airThrustLiftStep() {
        // lift_step scaled by 1.62 with a floor of 0.145: the default 0.078 gives about 0.126, so
        // the floor applies, while 0.1 gives 0.162.
        return Math.max(0.145, this.movementNumber("lift_step", 0.078) * 1.62);
    }

    @Override
    protected double airThrustForwardStep() {
        // forward_thrust scaled by 1.68 with a floor of 0.095: the default 0.042 gives about
        // 0.071, so the floor applies.
        return Math.max(0.095, this.movementNumber("forward_thrust", 0.042) * 1.68);
    }

    @Override
    protected ItemStack coreStack() {
        var item = ForgeRegistries.ITEMS.getValue(this.definition().coreItem());
        // If the registry returns null or Items.f_41852_ for the core item id, the generic mob
        // mecha core is used; either way the stack is then stamped with this mecha's definition
        // id.
        ItemStack stack = new ItemStack(item == null || item == Items.f_41852_ ? ModItems.MOB_MECHA_CORE.get() : item);
        MechaCoreData.setDefinitionId(stack, this.getMechaDefinitionId());
        return stack;
    }

    @Override
    protected void tickVariantServer() {
        // Order matters: a reload is applied first so the movement profile, regen and skill logic
        // below see the newest definition. Cooldowns drop before the skill tick, so a cooldown set
        // at commit starts falling on the following tick.
        this.applyReloadIfSafe();
        this.movementProfile().tickServer(this);
        for (int i = 0; i < this.platformCooldowns.length; i++) {
            if (this.platformCooldowns[i] > 0) {
                this.platformCooldowns[i]--;
            }
        }
        // Passive regen is added once per 20 ticks; a negative configured value counts as 0.
        if (this.f_19797_ % 20 == 0) {
            this.addEnergy(Math.max(0, this.definition().energy().passiveRegen()));
        }
        this.tickTemporaryPlatformStates();
        // These snapshots reach clients only every fifth tick, so client readings can trail the
        // server by up to four ticks; skill start, commit and interrupt sync cooldowns at once
        // instead.
        if (this.f_19797_ % 5 == 0) {
            this.syncPlatformCooldowns();
            this.syncMovementTelemetry();
        }
        this.tickPlatformSkill();
        // While ridden, airborne and able to thrust but not thrusting, a fall faster than 0.1 per
        // tick is capped at 0.1 with slight horizontal damping, and f_19789_ is reset to 0.
        if (this.m_20160_() && !this.m_20096_() && this.canUseThrustParts()) {
            Vec3 velocity = this.m_20184_();
            if (this.getAirThrustTicks() <= 0 && velocity.f_82480_ < -0.1) {
                this.m_20334_(velocity.f_82479_ * 0.995, -0.1, velocity.f_82481_ * 0.995);
                this.f_19789_ = 0.0F;
            }
        }
        // Amorphous frames on the ground hop while the player's f_20902_ or f_20900_ exceeds 0.02
        // in size: every sixth tick vertical speed is raised to at least move_bounce, default
        // 0.48.
        if (this.definition().frameArchetype() == FrameArchetype.AMORPHOUS && this.m_20160_() && this.m_20096_()
                && this.m_6688_() instanceof Player pilot && (Math.abs(pilot.f_20902_) > 0.02F || Math.abs(pilot.f_20900_) > 0.02F)) {
            if (this.f_19797_ % 6 == 0) {
                Vec3 velocity = this.m_20184_();
                this.m_20334_(velocity.f_82479_, Math.max(velocity.f_82480_, this.movementNumber("move_bounce", 0.48)), velocity.f_82481_);
                this.f_19789_ = 0.0F;
            }
        }
        MechaPassiveController.tick(this, this.definition());
        // PlatformSalvageBoost counts down by one per tick and stops at 0.
        int boost = this.getPersistentData().m_128451_("PlatformSalvageBoost");
        if (boost > 0) {
            this.getPersistentData().m_128405_("PlatformSalvageBoost", boost - 1);
        }
    }

    @Override
    public void m_7023_(Vec3 travelVector) {
        // When isOperational, m_6084_ and m_20160_ hold and the controller is a Player, the
        // movement profile handles travel; the parent's travel runs only if those fail or the
        // profile returns false.
        if (this.isOperational() && this.m_6084_() && this.m_20160_() && this.m_6688_() instanceof Player pilot
                && this.movementProfile().travel(this, travelVector, pilot)) {
            return;
        }
        super.m_7023_(travelVector);
    }

    @Override
    public void handleAuxAction(MechaAuxActionC2SPacket.Action action) {
        // Aux actions need an operational mecha with a controller; the movement profile gets first
        // refusal and the parent handles what it declines.
        if (!this.isOperational() || this.m_6688_() == null) {
            return;
        }
        if (!this.movementProfile().handleAuxAction(this, action)) {
            super.handleAuxAction(action);
        }
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        // Any remaining PlatformInvulnerableTicks make the entity report invulnerable to every
        // source; tickTemporaryPlatformStates counts them down.
        return this.getPersistentData().m_128451_("PlatformInvulnerableTicks") > 0 || super.m_6673_(source);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean result = super.m_6469_(source, amount);
        // Reactions run only when the parent accepted the damage; hits of 12 or more get the
        // stronger effect, and each accepted hit tries a DAMAGE interrupt, subject to the skill's
        // interrupt policy.
        if (result) {
            this.movementProfile().onDamaged(this, source, amount);
            MechaPassiveController.onDamaged(this, this.definition(), source, amount);
            VisualEffectResolver.damage(this, amount >= 12.0F, this.definition().visual());
            this.interruptPlatformSkill(InterruptCause.DAMAGE, null);
        }
        return result;
    }

    @Override
    protected void m_20351_(Entity passenger) {
        super.m_20351_(passenger);
        // Only a player passenger leaving triggers the profile hook and a PILOT_EXIT interrupt.
        if (passenger instanceof Player player) {
            this.movementProfile().onPilotExit(this, player);
            this.interruptPlatformSkill(InterruptCause.PILOT_EXIT, null);
        }
    }


    /**
     * Server only. Supports are spread sideways about the centre 1.2 apart at 35% of m_20206_,
     * each drifting forward at 0.2: count 3 gives offsets -1, 0 and 1. Count 0 or less still
     * spawns one, but the offset uses count, so count 0 places it 0.5 to the right.
     */
    public void spawnMovementSupport(ResourceLocation supportId, int count, double lifetimeSeconds) {
        if (this.m_9236_().f_46443_) {
            return;
        }
        Vec3 forward = MechaCombatUtil.horizontalLook(this);
        Vec3 right = MechaCombatUtil.rightVector(this);
        for (int index = 0; index < Math.max(1, count); index++) {
            double centered = index - (count - 1) * 0.5;
            var support = PlatformSupportEntity.spawn(this, supportId,
                    this.m_20182_().m_82520_(0.0, this.m_20206_() * 0.35, 0.0).m_82549_(right.m_82490_(centered * 1.2)),
                    forward.m_82490_(0.2).m_82549_(right.m_82490_(centered * 0.08)), null);
            if (support != null) {
                // Seconds become ticks at 20 per second with a 20-tick minimum; 2.5 seconds gives
                // 50 ticks and 0.5 seconds is raised to 20.
                support.getPersistentData().m_128405_("ForcedLifetime", Math.max(20, (int) (lifetimeSeconds * 20.0)));
            }
        }
    }

    @Override
    public void usePrimaryAttack(ServerPlayer pilot) {
        // The primary attack is skill slot 0.
        this.useSkill(pilot, 0);
    }

    @Override
    public void useSkill(ServerPlayer pilot, int slot) {
        // Slots outside 0..8 or past the end of the definition's skill list are rejected before
        // platformCooldowns, which has nine entries, is indexed.
        if (slot < 0 || slot > 8 || slot >= this.definition().skills().size()) {
            this.sendSkillFeedback(pilot, "missing_skill", 0, 0, "");
            return;
        }
        SkillDefinition skill = this.skillAt(slot);
        this.tryStartPlatformSkill(pilot, skill, slot, this.platformCooldowns[slot]);
    }

    /**
     * Checks run in a fixed order and only the first failure is reported: operational and piloted
     * by this player, no skill already active, no weapon lock, slot off cooldown, skill resolved,
     * required parts intact, start condition met, enough energy. Energy is spent only after every
     * check passes, and the cooldown starts at commit, not here.
     */
    private void tryStartPlatformSkill(ServerPlayer pilot, SkillDefinition skill, int slot, int cooldown) {
        if (!this.isOperational() || pilot != this.m_6688_()) {
            this.sendSkillFeedback(pilot, "not_operational", 0, 0, "");
            return;
        }
        if (!this.platformSkillId().isBlank()) {
            this.sendSkillFeedback(pilot, "busy", 0, 0, this.platformSkillId());
            return;
        }
        if (this.getWeaponLockTicks() > 0) {
            this.sendSkillFeedback(pilot, "weapon_lock", this.getWeaponLockTicks(), 0, "");
            return;
        }
        if (cooldown > 0) {
            this.sendSkillFeedback(pilot, "cooldown", cooldown, 0, "");
            return;
        }
        if (skill == null) {
            this.sendSkillFeedback(pilot, "missing_skill", 0, 0, "");
            return;
        }
        String broken = this.firstBrokenRequiredPart(skill);
        if (!broken.isBlank()) {
            this.sendSkillFeedback(pilot, "part", 0, 0, broken);
            return;
        }
        String conditionReason = SkillConditionEvaluator.failureReason(this, skill.startCondition());
        if (!conditionReason.isBlank()) {
            this.sendSkillFeedback(pilot, "condition", 0, 0, conditionReason);
            return;
        }
        if (this.getEnergy() < skill.energyCost()) {
            this.sendSkillFeedback(pilot, "energy", skill.energyCost(), this.getEnergy(), "");
            return;
        }
        // consumeEnergy's result is checked as well, with the same feedback, rather than relying
        // on the balance check alone.
        if (!this.consumeEnergy(skill.energyCost())) {
            this.sendSkillFeedback(pilot, "energy", skill.energyCost(), this.getEnergy(), "");
            return;
        }
        // Starting state is tick 0 and uncommitted, with the cost paid kept for refunds;
        // tickPlatformSkill advances it from here.
        this.f_19804_.m_135381_(ACTIVE_PLATFORM_SKILL, skill.id().toString());
        this.f_19804_.m_135381_(PLATFORM_SKILL_TICK, 0);
        this.f_19804_.m_135381_(PLATFORM_SKILL_SLOT, slot);
        this.f_19804_.m_135381_(RESERVED_ENERGY, skill.energyCost());
        this.f_19804_.m_135381_(PLATFORM_SKILL_COMMITTED, false);
        this.syncPlatformCooldowns();
    }

    /**
     * Returns the lower-case name of the first required part with armor 0 or less, in
     * requiredParts order, or an empty string when all are intact or skill is null; partsAllow
     * runs the same test as a boolean.
     */
    public String firstBrokenRequiredPart(SkillDefinition skill) {
        if (skill == null) {
            return "";
        }
        for (MechaPart part : skill.requiredParts()) {
            if (this.getPartArmor(part) <= 0) {
                return part.name().toLowerCase(Locale.ROOT);
            }
        }
        return "";
    }

    /**
     * Per server tick: resolve the active skill from the server-side manager and interrupt if it
     * is gone, check parts and channel condition, advance the tick, show windup, commit at
     * commitTick, run the skill's actions for this tick, and finish at durationTicks.
     */
    private void tickPlatformSkill() {
        String active = this.f_19804_.m_135370_(ACTIVE_PLATFORM_SKILL);
        if (active.isBlank()) {
            return;
        }
        ResourceLocation id = ResourceLocation.m_135820_(active);
        SkillDefinition skill = id == null ? null : SkillDefinitionManager.INSTANCE.get(id, false);
        if (skill == null) {
            this.interruptPlatformSkill(InterruptCause.DEFINITION_REMOVED, null);
            return;
        }
        boolean committed = this.f_19804_.m_135370_(PLATFORM_SKILL_COMMITTED);
        if (!this.partsAllow(skill) || !SkillConditionEvaluator.matches(this, skill.channelCondition())) {
            // Failing parts or channel condition are ignored for UNINTERRUPTIBLE skills and for
            // committed CONTINUE_AFTER_COMMIT skills; otherwise the cause is PART_DESTROYED when
            // parts fail and CONDITION_FAILED when only the condition fails.
            if (committed && skill.interruptPolicy() == SkillDefinition.InterruptPolicy.CONTINUE_AFTER_COMMIT
                    || skill.interruptPolicy() == SkillDefinition.InterruptPolicy.UNINTERRUPTIBLE) {
                // A committed skill with this policy, or an uninterruptible one, keeps running.
            } else {
                this.interruptPlatformSkill(this.partsAllow(skill) ? InterruptCause.CONDITION_FAILED : InterruptCause.PART_DESTROYED, skill);
                return;
            }
        }
        int tick = this.f_19804_.m_135370_(PLATFORM_SKILL_TICK) + 1;
        this.f_19804_.m_135381_(PLATFORM_SKILL_TICK, tick);
        // With commitTick 10, windup effects play at ticks 3, 6 and 9 and the commit happens at
        // tick 10.
        if (!committed && tick < skill.commitTick() && tick % 3 == 0) {
            MechaAdvancedVfx.windup(this, MechaAdvancedVfx.socketForShape(MechaAdvancedVfx.shapeForSkill(skill)),
                    tick, this.f_19804_.m_135370_(PLATFORM_SKILL_SLOT) == 8);
        }
        // Commit comes before DataDrivenSkillExecutor.tick on the same tick, so actions at the
        // commit tick already see the committed flag and the started cooldown.
        if (!committed && tick >= skill.commitTick()) {
            this.commitPlatformSkill(skill);
        }
        DataDrivenSkillExecutor.tick(this, skill, tick);
        // With a duration of 20, actions run for ticks 1 through 20 and the state clears after the
        // tick-20 actions; a duration below commitTick ends the skill before commit, and
        // finishPlatformSkill commits it then.
        if (tick >= skill.durationTicks()) {
            this.finishPlatformSkill();
        }
    }

    /**
     * Starts the slot's full cooldown; a slot outside 0..8, such as -1, skips the cooldown but
     * still plays the commit effect.
     */
    private void commitPlatformSkill(SkillDefinition skill) {
        this.f_19804_.m_135381_(PLATFORM_SKILL_COMMITTED, true);
        int slot = this.f_19804_.m_135370_(PLATFORM_SKILL_SLOT);
        if (slot >= 0 && slot < this.platformCooldowns.length) {
            this.platformCooldowns[slot] = skill.cooldownTicks();
        }
        MechaAdvancedVfx.commit(this, MechaAdvancedVfx.shapeForSkill(skill), slot == 8);
        this.syncPlatformCooldowns();
    }

    private void finishPlatformSkill() {
        SkillDefinition skill = this.activeSkillDefinition();
        // A skill that ends before its commit tick is committed here, so its cooldown still
        // starts.
        if (skill != null && !this.f_19804_.m_135370_(PLATFORM_SKILL_COMMITTED)) {
            this.commitPlatformSkill(skill);
        }
        this.clearPlatformSkillState();
    }

    private SkillDefinition activeSkillDefinition() {
        ResourceLocation id = ResourceLocation.m_135820_(this.f_19804_.m_135370_(ACTIVE_PLATFORM_SKILL));
        // Resolves with this side's manager, unlike tickPlatformSkill, which always asks the
        // server-side one.
        return id == null ? null : SkillDefinitionManager.INSTANCE.get(id, this.m_9236_().f_46443_);
    }

    private void clearPlatformSkillState() {
        this.f_19804_.m_135381_(ACTIVE_PLATFORM_SKILL, "");
        this.f_19804_.m_135381_(PLATFORM_SKILL_TICK, 0);
        this.f_19804_.m_135381_(PLATFORM_SKILL_SLOT, -1);
        this.f_19804_.m_135381_(RESERVED_ENERGY, 0);
        this.f_19804_.m_135381_(PLATFORM_SKILL_COMMITTED, false);
    }

    /**
     * Does nothing when idle, and an unresolvable skill is just cleared with no refund or cancel
     * actions. UNINTERRUPTIBLE skills ignore every cause but DEATH; committed
     * CONTINUE_AFTER_COMMIT skills ignore every cause but DEATH and DEFINITION_REMOVED. Otherwise
     * it refunds energy, applies a partial cooldown, runs the cancel actions, then clears state
     * and syncs.
     */
    private void interruptPlatformSkill(InterruptCause cause, SkillDefinition supplied) {
        if (this.platformSkillId().isBlank()) {
            return;
        }
        SkillDefinition skill = supplied == null ? this.activeSkillDefinition() : supplied;
        if (skill == null) {
            this.clearPlatformSkillState();
            return;
        }
        boolean committed = this.f_19804_.m_135370_(PLATFORM_SKILL_COMMITTED);
        if (skill.interruptPolicy() == SkillDefinition.InterruptPolicy.UNINTERRUPTIBLE && cause != InterruptCause.DEATH) {
            return;
        }
        if (committed && skill.interruptPolicy() == SkillDefinition.InterruptPolicy.CONTINUE_AFTER_COMMIT
                && cause != InterruptCause.DEATH && cause != InterruptCause.DEFINITION_REMOVED) {
            return;
        }
        int reserved = this.f_19804_.m_135370_(RESERVED_ENERGY);
        // The refund fraction comes from the refund policy for the committed or uncommitted case,
        // clamped to 0..1 and floored: reserved 30 at 0.5 refunds 15, reserved 5 at 0.5 refunds 2.
        int refund = (int) Math.floor(reserved * Mth.m_14008_(skill.refundPolicy().energy(committed), 0.0, 1.0));
        if (refund > 0) {
            this.addEnergy(refund);
        }
        int slot = this.f_19804_.m_135370_(PLATFORM_SKILL_SLOT);
        // The interrupted cooldown rounds up and never shortens one already running: cooldownTicks
        // 100 at 0.25 gives 25, so a slot already at 60 from its commit stays at 60.
        int interruptedCooldown = (int) Math.ceil(skill.cooldownTicks() * Mth.m_14008_(skill.refundPolicy().cooldown(committed), 0.0, 1.0));
        if (slot >= 0 && slot < this.platformCooldowns.length) {
            this.platformCooldowns[slot] = Math.max(this.platformCooldowns[slot], interruptedCooldown);
        }
        // Cancel actions run before the state clears, so they still see the active skill id, tick
        // and slot.
        DataDrivenSkillExecutor.executeNow(this, skill.cancelActions());
        this.clearPlatformSkillState();
        this.syncPlatformCooldowns();
    }

    @Override
    public void m_6667_(DamageSource source) {
        // DEATH is sent before the parent runs, and it passes both policy guards, so even
        // uninterruptible skills are cancelled and refunded first.
        this.interruptPlatformSkill(InterruptCause.DEATH, null);
        super.m_6667_(source);
    }

    private boolean partsAllow(SkillDefinition skill) {
        for (MechaPart part : skill.requiredParts()) {
            if (this.getPartArmor(part) <= 0) {
                return false;
            }
        }
        return true;
    }

    public SkillDefinition skillAt(int slot) {
        // Maps a slot to a skill id in the definition's list and resolves it on this side;
        // out-of-range slots or unknown ids give null.
        return slot >= 0 && slot < this.definition().skills().size()
                ? SkillDefinitionManager.INSTANCE.get(this.definition().skills().get(slot), this.m_9236_().f_46443_) : null;
    }

    public int getPlatformCooldown(int slot) {
        if (this.m_9236_().f_46443_) {
            // The client reads the synced tag, which can be up to five ticks stale, and the server
            // reads the array; both clamp the slot into 0..8, so slot 12 reads slot 8.
            return this.f_19804_.m_135370_(PLATFORM_COOLDOWNS).m_128451_("s" + Mth.m_14045_(slot, 0, 8));
        }
        return this.platformCooldowns[Mth.m_14045_(slot, 0, 8)];
    }

    public int getBaseWeaponCooldown() {
        return this.getPlatformCooldown(0);
    }

    public SkillDefinition primaryAttackDefinition() {
        return this.skillAt(0);
    }


    /**
     * Adds deltaTicks, negative to shorten, to each slot, optionally skipping the active slot, and
     * clamps each to 0..72000, then syncs at once; when idle the active slot is -1, so every slot
     * shifts either way.
     */
    public void shiftPlatformCooldowns(int deltaTicks, boolean includeCurrent) {
        int activeSlot = this.f_19804_.m_135370_(PLATFORM_SKILL_SLOT);
        for (int index = 0; index < this.platformCooldowns.length; index++) {
            if (includeCurrent || index != activeSlot) {
                this.platformCooldowns[index] = Mth.m_14045_(this.platformCooldowns[index] + deltaTicks, 0, 72_000);
            }
        }
        this.syncPlatformCooldowns();
    }

    /**
     * Copies movement-profile state from persistent data into one tag under shorter names, such as
     * MovementWallNormalX to NormalX; absent keys read as false or 0, and OxygenMax comes from the
     * definition's oxygen_capacity, default 1200.
     */
    private void syncMovementTelemetry() {
        var persistent = this.getPersistentData();
        CompoundTag telemetry = new CompoundTag();
        telemetry.m_128359_("Profile", this.movementProfileId().toString());
        telemetry.m_128379_("Attached", persistent.m_128471_("MovementAttached"));
        telemetry.m_128379_("PoweredFlight", persistent.m_128471_("MovementPoweredFlight"));
        telemetry.m_128379_("InvalidProfile", persistent.m_128471_("InvalidMovementProfile"));
        telemetry.m_128379_("StructuralReloadPending", persistent.m_128471_("StructuralReloadPending"));
        telemetry.m_128379_("SkeletonCalibrated", persistent.m_128471_("SkeletonEagleEyeReady"));
        telemetry.m_128347_("NormalX", persistent.m_128459_("MovementWallNormalX"));
        telemetry.m_128347_("NormalY", persistent.m_128459_("MovementWallNormalY"));
        telemetry.m_128347_("NormalZ", persistent.m_128459_("MovementWallNormalZ"));
        telemetry.m_128405_("Oxygen", persistent.m_128451_("MovementOxygen"));
        telemetry.m_128405_("OxygenMax", (int) Math.round(this.movementNumber("oxygen_capacity", 1200.0)));
        telemetry.m_128405_("Depth", persistent.m_128451_("MovementDepth"));
        telemetry.m_128405_("StrandedTicks", persistent.m_128451_("MovementStrandedTicks"));
        telemetry.m_128405_("BurrowTicks", persistent.m_128451_("MovementBurrowTicks"));
        // The revision is a long, so values above Integer.MAX_VALUE are capped, while the unset -1
        // passes through as -1.
        telemetry.m_128405_("DefinitionRevision", (int) Math.min(Integer.MAX_VALUE, this.appliedDefinitionRevision));
        this.f_19804_.m_135381_(MOVEMENT_TELEMETRY, telemetry);
    }

    /**
     * Holds whatever the last sync wrote; the readers below return false or 0 for keys it lacks.
     */
    public CompoundTag movementTelemetry() {
        return this.f_19804_.m_135370_(MOVEMENT_TELEMETRY);
    }

    public boolean movementFlag(String key) {
        return this.movementTelemetry().m_128471_(key);
    }

    public int movementTelemetryInt(String key) {
        return this.movementTelemetry().m_128451_(key);
    }

    public double movementTelemetryDouble(String key) {
        return this.movementTelemetry().m_128459_(key);
    }

    private void syncPlatformCooldowns() {
        // Writes all nine slots as s0..s8 into a fresh tag and replaces the synced value, matching
        // the keys getPlatformCooldown reads on the client.
        CompoundTag tag = new CompoundTag();
        for (int index = 0; index < this.platformCooldowns.length; index++) {
            tag.m_128405_("s" + index, this.platformCooldowns[index]);
        }
        this.f_19804_.m_135381_(PLATFORM_COOLDOWNS, tag);
    }

    @Override
    public String platformSkillId() {
        return this.f_19804_.m_135370_(ACTIVE_PLATFORM_SKILL);
    }

    @Override
    public int platformSkillTick() {
        return this.f_19804_.m_135370_(PLATFORM_SKILL_TICK);
    }

    public int platformSkillSlot() {
        return this.f_19804_.m_135370_(PLATFORM_SKILL_SLOT);
    }

    @Override
    public String platformTransformState() {
        return this.f_19804_.m_135370_(TRANSFORM_STATE);
    }

    @Override
    public int platformTransformTicks() {
        return this.f_19804_.m_135370_(TRANSFORM_TICKS);
    }

    /**
     * A null state is stored as empty and negative ticks as 0; with 0 ticks the state stays until
     * replaced, since the countdown clears it only when stepping from 1 to 0.
     */
    public void setPlatformTransform(String state, int ticks) {
        this.f_19804_.m_135381_(TRANSFORM_STATE, state == null ? "" : state);
        this.f_19804_.m_135381_(TRANSFORM_TICKS, Math.max(0, ticks));
    }

    /**
     * Counts down the timers kept in persistent data and the synced transform timer; detached-part
     * timers drop while positive and their keys are removed once they reach 0.
     */
    private void tickTemporaryPlatformStates() {
        CompoundTag data = this.getPersistentData();
        int invulnerableTicks = data.m_128451_("PlatformInvulnerableTicks");
        if (invulnerableTicks > 0) {
            data.m_128405_("PlatformInvulnerableTicks", invulnerableTicks - 1);
        }
        this.tickPlatformTether(data);
        this.tickPlatformDive(data);
        int transformTicks = this.f_19804_.m_135370_(TRANSFORM_TICKS);
        if (transformTicks > 0) {
            this.f_19804_.m_135381_(TRANSFORM_TICKS, transformTicks - 1);
            // A transform set with 3 ticks is cleared on the third tick, when the counter goes
            // from 1 to 0.
            if (transformTicks == 1) {
                this.f_19804_.m_135381_(TRANSFORM_STATE, "");
            }
        }
        for (MechaPart part : MechaPart.values()) {
            String key = "Detached_" + part.name();
            int ticks = data.m_128451_(key);
            if (ticks > 0) {
                data.m_128405_(key, ticks - 1);
            } else {
                data.m_128473_(key);
            }
        }
    }

    /**
     * A dive ends on m_20096_, f_19863_ or its last tick, and until then only counts down. Damage
     * is base, default 34, plus fall times PlatformDiveDamagePerBlock with that bonus capped at
     * 54; radius is base, default 8, plus 0.18 per block fallen, capped at plus 5. A 20-block fall
     * at 2 per block gives 74 damage and radius 11.6.
     */
    private void tickPlatformDive(CompoundTag data) {
        int ticks = data.m_128451_("PlatformDiveTicks");
        if (ticks <= 0) {
            return;
        }
        boolean impact = this.m_20096_() || this.f_19863_ || ticks == 1;
        if (!impact) {
            data.m_128405_("PlatformDiveTicks", ticks - 1);
            return;
        }
        // Fall is the drop from PlatformDiveStartY to the current Y, and counts as 0 when ending
        // higher.
        double fall = Math.max(0.0, data.m_128459_("PlatformDiveStartY") - this.m_20186_());
        float baseDamage = data.m_128441_("PlatformDiveDamage") ? data.m_128457_("PlatformDiveDamage") : 34.0F;
        float damage = baseDamage + (float) Math.min(54.0, fall * data.m_128459_("PlatformDiveDamagePerBlock"));
        double radius = data.m_128441_("PlatformDiveRadius") ? data.m_128459_("PlatformDiveRadius") : 8.0;
        radius += Math.min(5.0, fall * 0.18);
        double knockback = data.m_128441_("PlatformDiveKnockback") ? data.m_128459_("PlatformDiveKnockback") : 1.7;
        String style = data.m_128461_("PlatformDiveImpactStyle");
        // An empty impact style falls back to the definition's visual profile.
        if (style.isBlank()) {
            style = this.definition().visualProfile();
        }
        List<LivingEntity> targets = MechaCombatUtil.damageRadius(
                this,
                this.m_20182_(),
                radius,
                damage,
                knockback,
                false);
        for (LivingEntity target : targets) {
            MechaEffectEmitter.hitConfirmByStyle(this, target, true, style);
        }
        MechaEffectEmitter.mobImpactBurstByStyle(this, this.m_20182_(), radius, 96, true, style);
        this.triggerShake(12);
        // Every dive key is removed so the next dive starts from its defaults.
        data.m_128473_("PlatformDiveTicks");
        data.m_128473_("PlatformDiveStartY");
        data.m_128473_("PlatformDiveDamage");
        data.m_128473_("PlatformDiveDamagePerBlock");
        data.m_128473_("PlatformDiveRadius");
        data.m_128473_("PlatformDiveKnockback");
        data.m_128473_("PlatformDiveImpactStyle");
    }

    /**
     * Pulls the mecha toward a stored anchor. When the timer runs out the anchor keys are removed;
     * within 1.5 of the anchor (squared distance under 2.25) or when m_6084_ is false, the timer
     * is zeroed and the next tick removes the keys.
     */
    private void tickPlatformTether(CompoundTag data) {
        int ticks = data.m_128451_("PlatformTetherTicks");
        if (ticks <= 0) {
            data.m_128473_("PlatformTetherX");
            data.m_128473_("PlatformTetherY");
            data.m_128473_("PlatformTetherZ");
            return;
        }
        Vec3 anchor = new Vec3(data.m_128459_("PlatformTetherX"), data.m_128459_("PlatformTetherY"), data.m_128459_("PlatformTetherZ"));
        Vec3 delta = anchor.m_82546_(this.m_20191_().m_82399_());
        if (delta.m_82556_() < 1.5 * 1.5 || !this.m_6084_()) {
            data.m_128405_("PlatformTetherTicks", 0);
            return;
        }
        // Each tick velocity keeps 98.5% and gains PlatformTetherStrength, clamped to 0.02..0.35,
        // toward the anchor; an absent strength reads as 0 and so becomes 0.02.
        double pull = Mth.m_14008_(data.m_128459_("PlatformTetherStrength"), 0.02, 0.35);
        this.m_20256_(this.m_20184_().m_82490_(0.985).m_82549_(delta.m_82541_().m_82490_(pull)));
        this.f_19812_ = true;
        data.m_128405_("PlatformTetherTicks", ticks - 1);
    }

    @Override
    protected boolean tryMaintenance(Player player, ItemStack held) {
        // Any non-empty held item counts as handled, even one not in the maintenance list, which
        // only earns a message.
        if (held.m_41619_()) {
            return false;
        }
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(held.m_41720_());
        MechaDefinition.MaintenanceValue value = this.definition().maintenance().inputs().get(itemId);
        if (value == null) {
            if (!this.m_9236_().f_46443_) {
                player.m_5661_(Component.m_237110_(
                        "message.iamgiantandproud.invalid_supply",
                        held.m_41786_()), true);
            }
            return true;
        }

        // The name is taken before the stack shrinks, so the message can still name the item.
        Component suppliedName = held.m_41786_().m_6881_();
        this.addEnergy(value.energy());
        this.repairPlatformParts(value.repair());
        // A listed item adds its energy and repair, and one item is used up unless the player's
        // f_35937_ flag is set.
        if (!player.m_150110_().f_35937_) {
            held.m_41774_(1);
        }
        if (!this.m_9236_().f_46443_) {
            player.m_5661_(Component.m_237110_(
                    "message.iamgiantandproud.supply_applied",
                    suppliedName,
                    value.energy(),
                    value.repair()), true);
        }
        return true;
    }

    public void repairPlatformParts(int amount) {
        // Negative amounts become 0.
        this.repairAll(Math.max(0, amount));
    }

    @Override
    protected void onHeavyLanding(double impactSpeed) {
        MechaDefinition.Landing landing = this.definition().landing();
        // Radius grows 4 per unit of impact speed, at most 7 extra, and damage grows by
        // impactScale per unit: speed 1.5 on a radius-6 landing gives radius 12. Strong effects
        // need speed 1.0 or more, and the shake fires only when something was hit.
        double radius = landing.radius() + Math.min(7.0, impactSpeed * 4.0);
        List<LivingEntity> targets = MechaCombatUtil.damageRadius(this, this.m_20182_(), radius,
                (float) (landing.damage() + impactSpeed * landing.impactScale()), landing.knockback(), false);
        for (LivingEntity target : targets) {
            MechaEffectEmitter.hitConfirmByStyle(this, target, impactSpeed >= 1.0, this.definition().visualProfile());
        }
        MechaEffectEmitter.mobImpactBurstByStyle(this, this.m_20182_(), radius * 0.55, 80, impactSpeed >= 1.0, this.definition().visualProfile());
        if (!targets.isEmpty()) {
            this.triggerShake(8);
        }
    }

    /**
     * Server-side reload: nothing happens until the manager revision changes. Without a baseline
     * the new definition is adopted outright; a changed structural fingerprint is only flagged and
     * the old definition kept; otherwise the new one replaces it while health, energy and each
     * part keep their fraction of the new maxima, and any pending flag is cleared.
     */
    private void applyReloadIfSafe() {
        long revision = MechaDefinitionManager.INSTANCE.revision(false);
        if (revision == this.appliedDefinitionRevision) {
            return;
        }
        MechaDefinition latest = MechaDefinitionManager.INSTANCE.get(this.getMechaDefinitionId(), false);
        if (latest == null) {
            // If the id no longer resolves, the old definition stays and the revision is left
            // unapplied, so the check repeats every tick.
            return;
        }
        if (this.cachedDefinition == null || this.structuralFingerprint.isBlank()) {
            this.cachedDefinition = latest;
            this.structuralFingerprint = latest.structuralFingerprint();
            this.appliedDefinitionRevision = revision;
            this.applyResolvedAttributes();
            this.m_6210_();
            return;
        }
        if (!this.structuralFingerprint.equals(latest.structuralFingerprint())) {
            // Structural changes are not applied live; they are only flagged as pending.
            this.getPersistentData().m_128379_("StructuralReloadPending", true);
            // Marking the revision applied stops this from repeating every tick; the flag stays
            // until a later reload whose fingerprint matches clears it.
            this.appliedDefinitionRevision = revision;
            return;
        }
        // Ratios are taken before the attributes change, with Math.max guarding zero maxima: 30 of
        // 60 health with a new maximum of 100 gives 50, and health is kept at 1 or more.
        double healthRatio = this.m_21223_() / Math.max(1.0, this.m_21233_());
        int oldEnergyMax = Math.max(1, this.getMaxEnergy());
        double energyRatio = (double) this.getEnergy() / oldEnergyMax;
        EnumMap<MechaPart, Double> partRatios = new EnumMap<>(MechaPart.class);
        for (MechaPart part : MechaPart.values()) {
            partRatios.put(part, (double) this.getPartArmor(part) / Math.max(1, this.getMaxPartArmor(part)));
        }
        this.cachedDefinition = latest;
        this.appliedDefinitionRevision = revision;
        this.applyResolvedAttributes();
        this.m_21153_((float) Mth.m_14008_(healthRatio * this.m_21233_(), 1.0, this.m_21233_()));
        this.setEnergy((int) Math.round(energyRatio * this.getMaxEnergy()));
        for (MechaPart part : MechaPart.values()) {
            this.setPartArmor(part, (int) Math.round(partRatios.getOrDefault(part, 1.0) * this.getMaxPartArmor(part)));
        }
        this.movementProfile().onDefinitionReload(this);
        this.getPersistentData().m_128473_("StructuralReloadPending");
    }

    public boolean hasPendingStructuralReload() {
        return this.getPersistentData().m_128471_("StructuralReloadPending");
    }

    /**
     * Copies the definition's combat numbers and movement speed onto each attribute the entity
     * has, skipping any that are absent, sets step height, then lowers current health if it now
     * exceeds the maximum.
     */
    private void applyResolvedAttributes() {
        MechaDefinition.Combat combat = this.definition().combat();
        if (this.m_21051_(Attributes.f_22276_) != null) {
            this.m_21051_(Attributes.f_22276_).m_22100_(combat.maxHealth());
        }
        if (this.m_21051_(Attributes.f_22284_) != null) {
            this.m_21051_(Attributes.f_22284_).m_22100_(combat.armor());
        }
        if (this.m_21051_(Attributes.f_22285_) != null) {
            this.m_21051_(Attributes.f_22285_).m_22100_(combat.toughness());
        }
        if (this.m_21051_(Attributes.f_22281_) != null) {
            this.m_21051_(Attributes.f_22281_).m_22100_(combat.attackDamage());
        }
        if (this.m_21051_(Attributes.f_22278_) != null) {
            this.m_21051_(Attributes.f_22278_).m_22100_(combat.knockbackResistance());
        }
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(this.definition().movement().speed());
        }
        this.m_274367_((float) this.definition().movement().stepHeight());
        if (this.m_21223_() > this.m_21233_()) {
            this.m_21153_(this.m_21233_());
        }
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Size ignores pose and comes straight from the definition's width and height.
        MechaDefinition.Dimensions dimensions = this.definition().dimensions();
        return EntityDimensions.m_20395_((float) dimensions.width(), (float) dimensions.height());
    }

    @Override
    protected boolean usesLegacyAirThrust() {
        return false;
    }

    @Override
    protected double airThrustHorizontalDamping() {
        // Small avian frames use a damping factor of 0.988; the others use 0.970.
        return this.definition().frameArchetype() == FrameArchetype.SMALL_AVIAN ? 0.988D : 0.970D;
    }

    @Override
    protected double jumpVelocity() {
        // The archetype sets the default, jump_velocity in the movement object overrides it, and
        // the result is at least 2.02.
        double fallback = switch (this.definition().frameArchetype()) {
            case SMALL_AVIAN -> 2.16D;
            case ARTHROPOD -> 2.14D;
            case QUADRUPED_HEAVY -> 2.06D;
            case AQUATIC -> 2.04D;
            case AMORPHOUS -> 2.28D;
            case HOVERING -> 2.08D;
            default -> 2.08D;
        };
        return Math.max(2.02D, this.numberFromMovement("jump_velocity", fallback));
    }

    @Override
    protected double chargedJumpBonus() {
        // Amorphous frames default to 1.18 and others to 0.88, with 0.72 as the floor.
        return Math.max(0.72D, this.numberFromMovement("charged_jump_bonus",
                this.definition().frameArchetype() == FrameArchetype.AMORPHOUS ? 1.18D : 0.88D));
    }

    @Override
    protected double thrustOutletHeight() {
        // Defaults to 6.5% of m_20206_, at least 0.8.
        return this.numberFromMovement("thruster_height", Math.max(0.8D, this.m_20206_() * 0.065D));
    }

    @Override
    protected double waterMovementMultiplier() {
        return this.numberFromMovement("water_multiplier", 1.0D);
    }

    @Override
    protected float incomingDamageMultiplier() {
        // Top-level damage_taken_multiplier, default 0.64, with no clamp.
        return (float) this.numberFromRoot("damage_taken_multiplier", 0.64D);
    }

    @Override
    protected void emitLiftThruster(Vec3 outlet, Vec3 backward) {
        MechaEffectEmitter.liftThrusterByStyle(this, outlet, backward, this.definition().visualProfile());
    }

    @Override
    public boolean protectsCivilians() {
        // Read from the raw JSON root; absent means false.
        return this.definition().raw().has("protects_civilians") && this.definition().raw().get("protects_civilians").getAsBoolean();
    }

    private double numberFromRoot(String key, double fallback) {
        // Same lookup as numberFromMovement, but on the definition's root object.
        return this.definition().raw().has(key) ? this.definition().raw().get(key).getAsDouble() : fallback;
    }

    /**
     * Same as movementNumber; both read the movement object from the raw JSON on each call.
     */
    private double numberFromMovement(String key, double fallback) {
        var movement = this.definition().raw().has("movement") && this.definition().raw().get("movement").isJsonObject()
                ? this.definition().raw().getAsJsonObject("movement") : new com.google.gson.JsonObject();
        return movement.has(key) ? movement.get(key).getAsDouble() : fallback;
    }

    @Override
    protected void writeVariantCoreState(CompoundTag tag) {
        // Only the definition id and the nine cooldowns are written here.
        tag.m_128359_("DefinitionId", this.getMechaDefinitionId().toString());
        tag.m_128385_("PlatformCooldowns", this.platformCooldowns);
    }

    @Override
    protected void readVariantCoreState(CompoundTag tag) {
        if (tag.m_128441_("DefinitionId")) {
            ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("DefinitionId"));
            if (id != null) {
                this.setDefinitionId(id, false);
            }
        }
        this.definitionCapacitiesInitialized = true;
        Arrays.fill(this.platformCooldowns, 0);
        int[] saved = tag.m_128465_("PlatformCooldowns");
        System.arraycopy(saved, 0, this.platformCooldowns, 0, Math.min(saved.length, this.platformCooldowns.length));
        this.syncPlatformCooldowns();
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // DefinitionId comes from a nested MechaState tag if present, otherwise from the top
        // level, and is set before super.m_7378_ reads the tag; attributes are applied again and
        // m_6210_ runs afterwards.
        CompoundTag state = tag.m_128441_("MechaState") ? tag.m_128469_("MechaState") : tag;
        if (state.m_128441_("DefinitionId")) {
            ResourceLocation id = ResourceLocation.m_135820_(state.m_128461_("DefinitionId"));
            if (id != null) {
                this.setDefinitionId(id, false);
            }
        }
        super.m_7378_(tag);
        this.applyResolvedAttributes();
        this.m_6210_();
        this.definitionCapacitiesInitialized = true;
    }

    /**
     * Only DEATH overrides UNINTERRUPTIBLE, and only DEATH or DEFINITION_REMOVED stop a committed
     * CONTINUE_AFTER_COMMIT skill.
     */
    private enum InterruptCause {DAMAGE, PILOT_EXIT, PART_DESTROYED, CONDITION_FAILED, DEFINITION_REMOVED, DEATH}
}
