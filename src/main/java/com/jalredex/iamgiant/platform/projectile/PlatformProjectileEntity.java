/*
 * A projectile whose flight and impact rules come from a data-driven definition, looked up each
 * tick by an id string kept in synced entity data. `spawn` sets the owner, definition, target,
 * power, position and motion, then adds the projectile to the owner's level. On the server, each
 * tick takes one of three paths: ride an attached entity until a fuse runs out, pulse a stationary
 * ground zone, or fly. Flying means trail, steering, hit test, move, then drag and gravity. Hits
 * are routed through attach, pierce, tether and bounce before the impact either opens a zone or
 * detonates. The client only moves the entity while the synced attached and zone values show it is
 * in free flight.
 */
package com.jalredex.iamgiant.platform.projectile;

import com.google.gson.JsonObject;
import com.jalredex.iamgiant.combat.MechaCombatUtil;
import com.jalredex.iamgiant.combat.MechaEffectEmitter;
import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.entity.GenericMobMechaEntity;
import com.jalredex.iamgiant.platform.definition.ProjectileDefinition;
import com.jalredex.iamgiant.platform.definition.ProjectileDefinitionManager;
import com.jalredex.iamgiant.platform.visual.VisualEffectResolver;
import com.jalredex.iamgiant.registry.ModEntities;

import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

public final class PlatformProjectileEntity extends Projectile {
    /**
     * Synced as a string, so an id that cannot be parsed can still be stored. It is resolved back
     * to a location on every read.
     */
    private static final EntityDataAccessor<String> DEFINITION_ID = SynchedEntityData.m_135353_(
        PlatformProjectileEntity.class, EntityDataSerializers.f_135030_);
    /**
     * Entity id of the homing target; -1 means none.
     */
    private static final EntityDataAccessor<Integer> TARGET = SynchedEntityData.m_135353_(
        PlatformProjectileEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Multiplier applied to the definition's damage for the direct hit and for chain hops. It is
     * also passed on, scaled, to split children.
     */
    private static final EntityDataAccessor<Float> POWER = SynchedEntityData.m_135353_(
        PlatformProjectileEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Entity id the projectile is stuck to; -1 means free. Any value of 0 or more makes both sides
     * skip normal flight.
     */
    private static final EntityDataAccessor<Integer> ATTACHED_ENTITY = SynchedEntityData.m_135353_(
        PlatformProjectileEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Remaining ground-zone ticks; a value above 0 switches the server tick to zone pulsing.
     */
    private static final EntityDataAccessor<Integer> ZONE_TICKS = SynchedEntityData.m_135353_(
        PlatformProjectileEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Ticks lived, counted on both sides. Zone pulses fire when this is a multiple of the
     * interval.
     */
    private int life;
    /**
     * One counter shared by pierce hits and bounces, so each is checked against its own limit
     * using the same count.
     */
    private int impacts;
    /**
     * Stays -1 until an attach hit sets it; counts down only while attached.
     */
    private int fuseTicks = -1;
    /**
     * Ids already passed through by pierce; the hit filter skips them so one target is not hit
     * twice.
     */
    private final Set<Integer> pierced = new HashSet<>();

    public PlatformProjectileEntity(EntityType<? extends PlatformProjectileEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Power is clamped to at least 0.1, and a null target is stored as -1. Position and motion are
     * set before the entity is added to the level.
     */
    public static PlatformProjectileEntity spawn(
        AbstractMechaEntity owner, ResourceLocation definitionId, Vec3 position, Vec3 motion, float power,
        LivingEntity target
    ) {
        PlatformProjectileEntity projectile = new PlatformProjectileEntity(ModEntities.PLATFORM_PROJECTILE.get(), owner.m_9236_());
        projectile.m_5602_(owner);
        projectile.setDefinitionId(definitionId);
        projectile.f_19804_.m_135381_(TARGET, target == null ? -1 : target.m_19879_());
        projectile.f_19804_.m_135381_(POWER, Math.max(0.1F, power));
        projectile.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
        projectile.m_20256_(motion);
        owner.m_9236_().m_7967_(projectile);
        return projectile;
    }

    @Override
    protected void m_8097_() {
        // These defaults are the "free, no target, no zone" state that every later check compares
        // against.
        this.f_19804_.m_135372_(DEFINITION_ID, "iamgiantandproud:missing");
        this.f_19804_.m_135372_(TARGET, -1);
        this.f_19804_.m_135372_(POWER, 1F);
        this.f_19804_.m_135372_(ATTACHED_ENTITY, -1);
        this.f_19804_.m_135372_(ZONE_TICKS, 0);
    }

    /**
     * If the stored string does not parse, this falls back to the same missing id used as the
     * default.
     */
    public ResourceLocation getDefinitionId() {
        ResourceLocation id = ResourceLocation.m_135820_(this.f_19804_.m_135370_(DEFINITION_ID));
        return id == null ? new ResourceLocation("iamgiantandproud", "missing") : id;
    }

    public void setDefinitionId(ResourceLocation id) {
        this.f_19804_.m_135381_(DEFINITION_ID, id.toString());
    }

    /**
     * Passes the level's client-side flag to the manager. It may return null, which the tick and
     * both hit handlers handle by idling or removing the entity.
     */
    public ProjectileDefinition definition() {
        return ProjectileDefinitionManager.INSTANCE.get(getDefinitionId(), this.m_9236_().f_46443_);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        life++;
        ProjectileDefinition definition = definition();
        // With no definition the entity just sits there; the server removes it once life passes 20
        // ticks.
        if (definition == null) {
            if (!this.m_9236_().f_46443_ && life > 20) {
                this.m_146870_();
            }
            return;
        }

        // The client only predicts movement, and only during free flight. All hits, damage and
        // mode changes are left to the server.
        if (this.m_9236_().f_46443_) {
            if (this.f_19804_.m_135370_(ATTACHED_ENTITY) < 0 && this.f_19804_.m_135370_(ZONE_TICKS) <= 0) {
                this.m_6478_(MoverType.SELF, this.m_20184_());
            }
            return;
        }

        // The short circuit means an attached projectile never reaches zone handling, and neither
        // mode reaches flight.
        if (tickAttached(definition) || tickZone(definition)) {
            return;
        }

        emitTrail(definition);
        tickBehaviors(definition);

        // The hit test uses the filter below, which excludes the owner, self and pierced entities.
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hit.m_6662_() != HitResult.Type.MISS) {
            this.m_6532_(hit);
        }
        // Motion is read after hit handling, so a bounce or pierce that changed velocity during
        // this tick is already reflected here.
        Vec3 motion = this.m_20184_();
        // A hit may have removed, attached or zoned the projectile; in any of those cases it must
        // not move on.
        if (this.m_213877_() || this.f_19804_.m_135370_(ATTACHED_ENTITY) >= 0 || this.f_19804_.m_135370_(ZONE_TICKS) > 0) {
            return;
        }

        // Position is advanced by the full velocity directly, without collision. Then the rotation
        // is aimed along the velocity, and the velocity is damped horizontally by 0.995 and pulled
        // down by gravity. For example, motion (1, 0, 0) with gravity 0.05 becomes (0.995, -0.05,
        // 0).
        this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
        double horizontal = motion.m_165924_();
        this.m_146922_((float) (Mth.m_14136_(motion.f_82479_, motion.f_82481_) * Mth.f_144834_));
        this.m_146926_((float) (Mth.m_14136_(motion.f_82480_, horizontal) * Mth.f_144834_));
        this.m_20334_(motion.f_82479_ * 0.995D, motion.f_82480_ - definition.gravity(), motion.f_82481_ * 0.995D);
        // Life is incremented before this check, so with a lifetime of 100 the projectile is
        // removed on its 101st tick.
        if (life > definition.lifetime()) {
            this.m_146870_();
        }
    }

    /**
     * Returns true whenever attached, which suppresses flight for that tick. If the host is
     * missing or dead, the projectile detonates where it is, with no direct target. Otherwise it
     * snaps to the host's box center and burns one fuse tick. A fuse of 40 therefore detonates on
     * the 40th attached tick, with the host as direct target if it is living.
     */
    private boolean tickAttached(ProjectileDefinition definition) {
        int id = this.f_19804_.m_135370_(ATTACHED_ENTITY);
        if (id < 0) {
            return false;
        }
        Entity entity = this.m_9236_().m_6815_(id);
        if (entity == null || !entity.m_6084_()) {
            detonate(definition, this.m_20182_(), null);
            return true;
        }
        Vec3 center = entity.m_20191_().m_82399_();
        this.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
        this.m_20256_(Vec3.f_82478_);
        fuseTicks--;
        if (fuseTicks <= 0) {
            detonate(definition, center, entity instanceof LivingEntity living ? living : null);
        }
        return true;
    }

    /**
     * Keeps the projectile still and pulses damage every interval ticks. `Math.max(1, interval)`
     * guards against an interval of 0. With a ground_zone spec, the pulse radius defaults to at
     * least 2 and the damage to a quarter of the definition damage; base damage 20 gives 5 per
     * pulse. The decremented tick count is written back to synced data, and the entity is removed
     * when it reaches 0.
     */
    private boolean tickZone(ProjectileDefinition definition) {
        int ticks = this.f_19804_.m_135370_(ZONE_TICKS);
        if (ticks <= 0) {
            return false;
        }
        this.m_20256_(Vec3.f_82478_);
        ProjectileDefinition.BehaviorSpec zone = behavior(definition, "ground_zone");
        int interval = zone == null ? 10 : integer(zone.data(), "interval", 10);
        if (life % Math.max(1, interval) == 0) {
            double radius = zone == null ? definition.radius() : number(zone.data(), "radius", Math.max(2D, definition.radius()));
            float damage = zone == null ? definition.damage() * 0.25F : (float) number(zone.data(), "damage", definition.damage() * 0.25D);
            pulseArea(definition, this.m_20182_(), radius, damage, false);
        }
        ticks--;
        this.f_19804_.m_135381_(ZONE_TICKS, ticks);
        if (ticks <= 0) {
            this.m_146870_();
        }
        return true;
    }

    /**
     * Runs only on a server level with a non-blank particle id. The resolver gets a fallback
     * particle, and the count is capped at 12.
     */
    private void emitTrail(ProjectileDefinition definition) {
        if (this.m_9236_() instanceof ServerLevel serverLevel && definition.trailCount() > 0 && !definition.trailParticle().isBlank()) {
            ParticleOptions particle = VisualEffectResolver.particle(definition.trailParticle(), ParticleTypes.f_123797_);
            serverLevel.m_8767_(particle, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                Math.min(12, definition.trailCount()), 0.08D, 0.08D, 0.08D, 0.015D);
        }
    }

    /**
     * Homing strength comes from the spec's data, else from the definition. Boomerang starts once
     * life reaches `return_tick` (default 18).
     */
    private void tickBehaviors(ProjectileDefinition definition) {
        ProjectileDefinition.BehaviorSpec homing = behavior(definition, "homing");
        if (homing != null) {
            updateHoming(number(homing.data(), "strength", definition.homingStrength()));
        }

        ProjectileDefinition.BehaviorSpec boomerang = behavior(definition, "boomerang");
        if (boomerang != null && life >= integer(boomerang.data(), "return_tick", 18)) {
            Entity owner = this.m_19749_();
            if (owner != null) {
                Vec3 to = owner.m_20191_().m_82399_().m_82546_(this.m_20182_());
                // A squared distance under 4 means within 2 blocks of the owner's center. A mecha
                // owner is then granted `return_energy` and the projectile is removed.
                if (to.m_82556_() < 4D) {
                    if (owner instanceof AbstractMechaEntity mecha) {
                        mecha.addEnergy(integer(boomerang.data(), "return_energy", 0));
                    }
                    this.m_146870_();
                    return;
                }
                // Keeps 65% of the current velocity and adds the direction to the owner scaled by
                // 35% of speed. Speed defaults to at least 0.8.
                double speed = number(boomerang.data(), "speed", Math.max(0.8D, this.m_20184_().m_82553_()));
                this.m_20256_(this.m_20184_()
                    .m_82490_(0.65D)
                    .m_82549_(to.m_82541_().m_82490_(speed * 0.35D)));
            }
        }
    }

    /**
     * Blends the current velocity toward the target's center. The desired speed is the current
     * speed, but at least 0.25. Strength is clamped to 0..1: 0.2 gives 0.8 × velocity + 0.2 ×
     * desired, and 1 turns fully in one tick.
     */
    private void updateHoming(double strength) {
        Entity entity = this.m_9236_().m_6815_(this.f_19804_.m_135370_(TARGET));
        if (!(entity instanceof LivingEntity target) || !target.m_6084_()) {
            return;
        }
        Vec3 desired = target.m_20191_().m_82399_().m_82546_(this.m_20182_()).m_82541_()
            .m_82490_(Math.max(0.25D, this.m_20184_().m_82553_()));
        double amount = Mth.m_14008_(strength, 0D, 1D);
        this.m_20256_(this.m_20184_().m_82490_(1D - amount).m_82549_(desired.m_82490_(amount)));
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // Excludes the owner, the projectile itself and already-pierced entities. When the owner
        // is a mecha, living candidates are judged by `MechaCombatUtil.validTarget`; everything
        // else falls back to the base rule.
        if (entity == this.m_19749_() || entity == this || pierced.contains(entity.m_19879_())) {
            return false;
        }
        if (this.m_19749_() instanceof AbstractMechaEntity mecha && entity instanceof LivingEntity living) {
            return MechaCombatUtil.validTarget(mecha, living);
        }
        return super.m_5603_(entity);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        ProjectileDefinition definition = definition();
        if (definition == null) {
            this.m_146870_();
            return;
        }
        // Priority is attach, then pierce, then normal impact. A non-living hit has no direct
        // target, so it skips attach and pierce and goes straight to the final impact.
        LivingEntity directTarget = result.m_82443_() instanceof LivingEntity living ? living : null;
        ProjectileDefinition.BehaviorSpec attach = behavior(definition, "attach_bomb");
        if (attach != null && directTarget != null) {
            // Setting the attached id is what makes the next server tick hand control to
            // `tickAttached`. `fuse_ticks` defaults to 40.
            this.f_19804_.m_135381_(ATTACHED_ENTITY, directTarget.m_19879_());
            fuseTicks = integer(attach.data(), "fuse_ticks", 40);
            this.m_20256_(Vec3.f_82478_);
            return;
        }
        ProjectileDefinition.BehaviorSpec pierce = behavior(definition, "pierce");
        // Pierce allows up to `max_targets` hits (default 5). The next hit after that ends in a
        // normal impact.
        if (pierce != null && directTarget != null && impacts < integer(pierce.data(), "max_targets", 5)) {
            impactDamage(definition, result.m_82450_(), directTarget);
            applyChain(definition, directTarget);
            applyDrag(definition, directTarget);
            pierced.add(directTarget.m_19879_());
            impacts++;
            // Moves the projectile 0.15 past the hit point along its travel direction, so the next
            // ray starts beyond the target. A near-zero velocity leaves it at the hit point.
            Vec3 direction = this.m_20184_().m_82556_() > 1.0E-6D ? this.m_20184_().m_82541_() : Vec3.f_82478_;
            this.m_146884_(result.m_82450_().m_82549_(direction.m_82490_(0.15D)));
            return;
        }
        finishImpact(definition, result.m_82450_(), directTarget);
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        ProjectileDefinition definition = definition();
        if (definition == null) {
            this.m_146870_();
            return;
        }
        ProjectileDefinition.BehaviorSpec tether = behavior(definition, "owner_tether");
        // Tether applies only when the owner is a `GenericMobMechaEntity`. It writes the hit point
        // and tuning into the owner's persistent data under the PlatformTether keys, then removes
        // the projectile without any damage.
        if (tether != null && this.m_19749_() instanceof GenericMobMechaEntity mecha) {
            Vec3 hit = result.m_82450_();
            CompoundTag tag = mecha.getPersistentData();
            tag.m_128347_("PlatformTetherX", hit.f_82479_);
            tag.m_128347_("PlatformTetherY", hit.f_82480_);
            tag.m_128347_("PlatformTetherZ", hit.f_82481_);
            tag.m_128347_("PlatformTetherStrength", number(tether.data(), "strength", 0.12D));
            tag.m_128405_("PlatformTetherTicks", integer(tether.data(), "duration_ticks", 60));
            this.m_146870_();
            return;
        }

        ProjectileDefinition.BehaviorSpec bounce = behavior(definition, "bounce");
        // Each bounce flips the velocity component on the axis of the face that was hit, then
        // scales by restitution. For example, (0.5, -1, 0) hitting a floor with 0.78 becomes
        // (0.39, 0.78, 0). The projectile is then nudged 0.08 off the surface along the new
        // direction.
        if (bounce != null && impacts < integer(bounce.data(), "max_bounces", 3)) {
            Vec3 velocity = this.m_20184_();
            double restitution = number(bounce.data(), "restitution", 0.78D);
            switch (result.m_82434_().m_122434_()) {
                case X -> velocity = new Vec3(-velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
                case Y -> velocity = new Vec3(velocity.f_82479_, -velocity.f_82480_, velocity.f_82481_);
                case Z -> velocity = new Vec3(velocity.f_82479_, velocity.f_82480_, -velocity.f_82481_);
            }
            impacts++;
            this.m_20256_(velocity.m_82490_(restitution));
            this.m_146884_(result.m_82450_().m_82549_(this.m_20184_().m_82541_().m_82490_(0.08D)));
            return;
        }
        finishImpact(definition, result.m_82450_(), null);
    }

    /**
     * With a ground_zone spec, the impact effects run just as in `detonate`, but the projectile
     * stays alive. It is lifted 0.05 above the hit point, stopped, and given `duration_ticks`
     * (default 100) of zone time.
     */
    private void finishImpact(ProjectileDefinition definition, Vec3 center, LivingEntity target) {
        ProjectileDefinition.BehaviorSpec zone = behavior(definition, "ground_zone");
        if (zone != null) {
            impactDamage(definition, center, target);
            applyChain(definition, target);
            applyDrag(definition, target);
            split(definition, center);
            this.f_19804_.m_135381_(ZONE_TICKS, integer(zone.data(), "duration_ticks", 100));
            this.m_6034_(center.f_82479_, center.f_82480_ + 0.05D, center.f_82481_);
            this.m_20256_(Vec3.f_82478_);
            return;
        }
        detonate(definition, center, target);
    }

    /**
     * Damage, chain, drag and split all run before removal, since each of them reads this
     * projectile's owner and synced data.
     */
    private void detonate(ProjectileDefinition definition, Vec3 center, LivingEntity directTarget) {
        impactDamage(definition, center, directTarget);
        applyChain(definition, directTarget);
        applyDrag(definition, directTarget);
        split(definition, center);
        this.m_146870_();
    }

    /**
     * Does nothing at all unless the owner is a mecha. The LinkedHashSet puts the direct target
     * first and removes duplicates from the radius search. Damage is the definition damage times
     * POWER.
     */
    private void impactDamage(ProjectileDefinition definition, Vec3 center, LivingEntity directTarget) {
        if (!(this.m_19749_() instanceof AbstractMechaEntity mecha)) {
            return;
        }
        Set<LivingEntity> targets = new LinkedHashSet<>();
        if (directTarget != null) {
            targets.add(directTarget);
        }
        if (definition.radius() > 0D) {
            targets.addAll(MechaCombatUtil.livingInRadius(mecha, center, definition.radius()));
        }
        Set<LivingEntity> hit = new LinkedHashSet<>();
        for (LivingEntity target : targets) {
            if (MechaCombatUtil.validTarget(mecha, target)
                && MechaCombatUtil.hurtTarget(mecha, target, this.m_269291_().m_269299_(this, mecha), definition.damage() * this.f_19804_.m_135370_(POWER))) {
                hit.add(target);
            }
        }
        // Only entities actually hurt get effects, knockback and a hit confirm. Knockback pushes
        // away from the center, with vertical lift of `min(0.8, knockback × 0.25)`: knockback 2
        // lifts 0.5, and knockback 4 is capped at 0.8.
        for (LivingEntity target : hit) {
            applyEffects(target, definition);
            if (definition.knockback() > 0D) {
                Vec3 push = target.m_20182_().m_82546_(center);
                if (push.m_82556_() > 1.0E-5D) {
                    target.m_5997_(push.m_82541_().f_82479_ * definition.knockback(), Math.min(0.8D, definition.knockback() * 0.25D),
                        push.m_82541_().f_82481_ * definition.knockback());
                }
            }
            // The hit confirm is flagged heavy when the radius is at least 5 or the damage at
            // least 40.
            MechaEffectEmitter.hitConfirmByStyle(mecha, target, definition.radius() >= 5D || definition.damage() >= 40F, definition.impactStyle());
        }
        // The burst is emitted even when nothing was hurt, with a radius of at least 1. Screen
        // shake needs at least one hit.
        MechaEffectEmitter.mobImpactBurstByStyle(mecha, center, Math.max(1D, definition.radius()),
            definition.radius() >= 5D ? 72 : 24, definition.radius() >= 5D, definition.impactStyle());
        if (!hit.isEmpty()) {
            mecha.triggerShake(definition.radius() >= 5D ? 10 : 4);
        }
    }

    /**
     * Damage and knockback are handled by `MechaCombatUtil.damageRadius`. Only the entities it
     * returns receive effects and hit confirms.
     */
    private void pulseArea(ProjectileDefinition definition, Vec3 center, double radius, float damage, boolean eruption) {
        if (!(this.m_19749_() instanceof AbstractMechaEntity mecha)) {
            return;
        }
        List<LivingEntity> damaged = MechaCombatUtil.damageRadius(mecha, center, radius, damage, definition.knockback(), false);
        for (LivingEntity target : damaged) {
            applyEffects(target, definition);
            MechaEffectEmitter.hitConfirmByStyle(mecha, target, eruption, definition.impactStyle());
        }
        MechaEffectEmitter.mobImpactBurstByStyle(mecha, center, radius, 24, eruption, definition.impactStyle());
    }

    /**
     * Hops from the previous victim to the nearest unused valid living entity within range. Damage
     * decays before each hop: with 20 damage, power 1 and decay 0.72, the hops deal 14.4, 10.37
     * and 7.46. The chain stops early when no candidate is left.
     */
    private void applyChain(ProjectileDefinition definition, LivingEntity directTarget) {
        ProjectileDefinition.BehaviorSpec chain = behavior(definition, "chain");
        if (chain == null || directTarget == null || !(this.m_19749_() instanceof AbstractMechaEntity mecha)) {
            return;
        }
        int count = integer(chain.data(), "count", 3);
        double range = number(chain.data(), "range", 7D);
        double decay = number(chain.data(), "damage_decay", 0.72D);
        LivingEntity previous = directTarget;
        Set<Integer> used = new HashSet<>();
        used.add(directTarget.m_19879_());
        float damage = definition.damage() * this.f_19804_.m_135370_(POWER);
        for (int i = 0; i < count; i++) {
            LivingEntity next = MechaCombatUtil.livingInRadius(mecha, previous.m_20182_(), range).stream()
                .filter(candidate -> !used.contains(candidate.m_19879_()) && MechaCombatUtil.validTarget(mecha, candidate))
                .min(Comparator.comparingDouble(previous::m_20280_))
                .orElse(null);
            if (next == null) {
                break;
            }
            damage *= decay;
            if (MechaCombatUtil.hurtTarget(mecha, next, this.m_269291_().m_269299_(this, mecha), damage)) {
                applyEffects(next, definition);
                MechaEffectEmitter.hitConfirmByStyle(mecha, next, false, definition.impactStyle());
            }
            // Ids are marked used even if the hurt fails, so the chain never returns to the same
            // entity.
            used.add(next.m_19879_());
            previous = next;
        }
    }

    /**
     * Pulls the direct target toward the owner (the default) or toward the projectile. The target
     * keeps 30% of its velocity and gains a unit pull times `strength` (default 0.8).
     */
    private void applyDrag(ProjectileDefinition definition, LivingEntity directTarget) {
        ProjectileDefinition.BehaviorSpec drag = behavior(definition, "drag");
        if (drag == null || directTarget == null) {
            return;
        }
        Entity anchor = bool(drag.data(), "toward_owner", true) ? this.m_19749_() : this;
        if (anchor == null) {
            return;
        }
        Vec3 pull = anchor.m_20191_().m_82399_().m_82546_(directTarget.m_20191_().m_82399_());
        // A squared distance above 0.01 means more than 0.1 blocks apart; closer than that, the
        // pull has no usable direction.
        if (pull.m_82556_() > 0.01D) {
            double strength = number(drag.data(), "strength", 0.8D);
            directTarget.m_20256_(directTarget.m_20184_().m_82490_(0.3D).m_82549_(pull.m_82541_().m_82490_(strength)));
            directTarget.f_19812_ = true;
        }
    }

    /**
     * Requires a mecha owner and a child id different from this projectile's own id. Count is at
     * least 2. Children are spaced by angle `i / count` of a Mth constant, all with the same
     * upward speed and no target.
     */
    private void split(ProjectileDefinition definition, Vec3 center) {
        ProjectileDefinition.BehaviorSpec split = behavior(definition, "split");
        if (split == null || !(this.m_19749_() instanceof AbstractMechaEntity mecha)) {
            return;
        }
        ResourceLocation child = resource(split.data(), "projectile", null);
        if (child == null || child.equals(getDefinitionId())) {
            return;
        }
        int count = Math.max(2, integer(split.data(), "count", 3));
        double speed = number(split.data(), "speed", 0.65D);
        for (int i = 0; i < count; i++) {
            double angle = Mth.f_144832_ * i / count;
            Vec3 motion = new Vec3(Math.cos(angle) * speed, number(split.data(), "up", 0.18D), Math.sin(angle) * speed);
            // Child power is the parent's POWER times the `power` factor (default 0.65), so power
            // 1 gives 0.65. `spawn` then clamps it to at least 0.1.
            spawn(mecha, child, center, motion, this.f_19804_.m_135370_(POWER)
                * (float) number(split.data(), "power", 0.65D), null);
        }
    }

    private void applyEffects(LivingEntity target, ProjectileDefinition definition) {
        // Effect ids that the Forge registry does not resolve are skipped.
        for (ProjectileDefinition.EffectSpec effect : definition.effects()) {
            MobEffect mobEffect = ForgeRegistries.MOB_EFFECTS.getValue(effect.id());
            if (mobEffect != null) {
                target.m_7292_(new MobEffectInstance(mobEffect, effect.duration(), effect.amplifier()));
            }
        }
    }

    /**
     * Compares only the path of each spec's type, ignoring its namespace. The first match wins, so
     * later specs of the same type are ignored.
     */
    private ProjectileDefinition.BehaviorSpec behavior(ProjectileDefinition definition, String type) {
        return definition.behaviors().stream()
            .filter(spec -> spec.type().m_135815_().equals(type))
            .findFirst()
            .orElse(null);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // The definition id is saved under the key "Behavior", and the pierced ids as an int
        // array.
        tag.m_128359_("Behavior", this.f_19804_.m_135370_(DEFINITION_ID));
        tag.m_128405_("Target", this.f_19804_.m_135370_(TARGET));
        tag.m_128350_("Power", this.f_19804_.m_135370_(POWER));
        tag.m_128405_("Attached", this.f_19804_.m_135370_(ATTACHED_ENTITY));
        tag.m_128405_("Life", life);
        tag.m_128405_("Impacts", impacts);
        tag.m_128405_("Fuse", fuseTicks);
        tag.m_128405_("Zone", this.f_19804_.m_135370_(ZONE_TICKS));
        tag.m_128385_("Pierced", pierced.stream().mapToInt(Integer::intValue).toArray());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.f_19804_.m_135381_(DEFINITION_ID, tag.m_128461_("Behavior"));
        this.f_19804_.m_135381_(TARGET, tag.m_128451_("Target"));
        // Power and Attached fall back to 1 and -1 when absent; the other keys use the tag's
        // defaults for missing entries.
        this.f_19804_.m_135381_(POWER, tag.m_128441_("Power") ? tag.m_128457_("Power") : 1F);
        this.f_19804_.m_135381_(ATTACHED_ENTITY, tag.m_128441_("Attached") ? tag.m_128451_("Attached") : -1);
        life = tag.m_128451_("Life");
        impacts = tag.m_128451_("Impacts");
        fuseTicks = tag.m_128451_("Fuse");
        this.f_19804_.m_135381_(ZONE_TICKS, tag.m_128451_("Zone"));
        // Loaded ids are added to the existing pierced set.
        for (int id : tag.m_128465_("Pierced")) {
            pierced.add(id);
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // The Forge spawning packet lets the client construct this entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * Each reader returns the fallback only when the key is absent. A present value of the wrong
     * kind makes Gson throw instead.
     */
    private static boolean bool(JsonObject object, String key, boolean fallback) {
        return object.has(key) ? object.get(key).getAsBoolean() : fallback;
    }

    private static int integer(JsonObject object, String key, int fallback) {
        return object.has(key) ? object.get(key).getAsInt() : fallback;
    }

    private static double number(JsonObject object, String key, double fallback) {
        return object.has(key) ? object.get(key).getAsDouble() : fallback;
    }

    private static ResourceLocation resource(JsonObject object, String key, ResourceLocation fallback) {
        // A string that fails to parse as a location also yields the fallback.
        ResourceLocation parsed = object.has(key) ? ResourceLocation.m_135820_(object.get(key).getAsString()) : null;
        return parsed == null ? fallback : parsed;
    }
}
