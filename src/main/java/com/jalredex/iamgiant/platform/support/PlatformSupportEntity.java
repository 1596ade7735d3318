/*
 * Runs a summoned helper entity tied to a mecha owner, whose movement and attacks come from a
 * data-driven SupportDefinition looked up by a synced id. Each call of m_8119_ resolves the
 * definition and the owner, and removes the entity if either is gone. Otherwise it either keeps
 * the entity stuck to a bitten target or runs each listed behavior spec in order, dispatching on
 * the path string of the spec's type. Behaviors share the life counter for interval timing, the
 * synced target id as target memory, and contactCooldown, and most read tuning keys from the
 * spec's JSON with defaults taken from the definition. Owner, target and attached entity are held
 * as numeric entity ids, with -1 meaning none, and are saved to NBT alongside life and cooldown.
 */
package com.jalredex.iamgiant.platform.support;

import com.google.gson.JsonObject;
import com.jalredex.iamgiant.combat.MechaCombatUtil;
import com.jalredex.iamgiant.combat.MechaEffectEmitter;
import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.platform.definition.SupportDefinition;
import com.jalredex.iamgiant.platform.definition.SupportDefinitionManager;
import com.jalredex.iamgiant.registry.ModEntities;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class PlatformSupportEntity extends Entity {
    /**
     * Synced values: the definition id as a string, plus owner, target and attached entity as
     * level entity ids, where -1 means none.
     */
    private static final EntityDataAccessor<String> DEFINITION_ID = SynchedEntityData.m_135353_(PlatformSupportEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.m_135353_(PlatformSupportEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> TARGET_ID = SynchedEntityData.m_135353_(PlatformSupportEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ATTACHED_ID = SynchedEntityData.m_135353_(PlatformSupportEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Counts calls of m_8119_ since spawn; it drives every interval check (life % interval) and
     * the lifetime limit, and is saved under Life.
     */
    private int life;
    /**
     * Calls left before escortKick may hit again; it drops by one per m_8119_ call until it
     * reaches zero.
     */
    private int contactCooldown;

    public PlatformSupportEntity(EntityType<? extends PlatformSupportEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Synced fields, position and velocity are all set before m_7967_, so the entity enters the
     * level already configured; a null target is stored as -1 and the seeking behaviors search for
     * one later.
     */
    public static PlatformSupportEntity spawn(AbstractMechaEntity owner, ResourceLocation definitionId, Vec3 position, Vec3 velocity, LivingEntity target) {
        PlatformSupportEntity entity = new PlatformSupportEntity(ModEntities.PLATFORM_SUPPORT.get(), owner.m_9236_());
        entity.f_19804_.m_135381_(DEFINITION_ID, definitionId.toString());
        entity.f_19804_.m_135381_(OWNER_ID, owner.m_19879_());
        entity.f_19804_.m_135381_(TARGET_ID, target == null ? -1 : target.m_19879_());
        entity.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
        entity.m_20256_(velocity);
        owner.m_9236_().m_7967_(entity);
        return entity;
    }

    @Override
    protected void m_8097_() {
        // Defaults mark an unconfigured entity: the placeholder id and -1 for every entity link.
        this.f_19804_.m_135372_(DEFINITION_ID, "iamgiantandproud:missing");
        this.f_19804_.m_135372_(OWNER_ID, -1);
        this.f_19804_.m_135372_(TARGET_ID, -1);
        this.f_19804_.m_135372_(ATTACHED_ID, -1);
    }

    public ResourceLocation getDefinitionId() {
        // If the stored string does not parse, m_135820_ yields null and the placeholder
        // iamgiantandproud:missing id is used instead.
        ResourceLocation id = ResourceLocation.m_135820_(this.f_19804_.m_135370_(DEFINITION_ID));
        return id == null ? new ResourceLocation("iamgiantandproud", "missing") : id;
    }

    public SupportDefinition definition() {
        // May return null; m_8119_ removes the entity when it does.
        return SupportDefinitionManager.INSTANCE.get(this.getDefinitionId(), this.m_9236_().f_46443_);
    }

    private AbstractMechaEntity owner() {
        // Yields null when the id resolves to nothing or to an entity that is not an
        // AbstractMechaEntity.
        return this.m_9236_().m_6815_(this.f_19804_.m_135370_(OWNER_ID)) instanceof AbstractMechaEntity mecha ? mecha : null;
    }

    private LivingEntity target() {
        return this.m_9236_().m_6815_(this.f_19804_.m_135370_(TARGET_ID)) instanceof LivingEntity living ? living : null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.life++;
        if (this.contactCooldown > 0) this.contactCooldown--;
        SupportDefinition definition = this.definition();
        AbstractMechaEntity owner = this.owner();
        // Without a definition or a living owner the entity is removed, but only when f_46443_ is
        // false; otherwise it just skips the rest of this call.
        if (definition == null || owner == null || !owner.m_6084_()) {
            if (!this.m_9236_().f_46443_) this.m_146870_();
            return;
        }
        // When f_46443_ is true the entity only moves by its current velocity and runs no
        // behaviors.
        if (this.m_9236_().f_46443_) {
            this.m_6478_(MoverType.SELF, this.m_20184_());
            return;
        }
        // A positive ForcedLifetime in persistent data can only shorten the definition's lifetime:
        // forced 40 with definition 100 gives 40, while forced 200 still gives 100.
        int forcedLifetime = this.getPersistentData().m_128451_("ForcedLifetime");
        int lifetime = forcedLifetime > 0 ? Math.min(forcedLifetime, definition.lifetime()) : definition.lifetime();
        // While latched onto a target, the attach logic replaces every behavior and the lifetime
        // check for this call.
        if (this.tickAttached(owner, definition)) return;
        for (SupportDefinition.BehaviorSpec behavior : definition.behaviors()) {
            // Behaviors run in definition order, several can act in one call, and unknown type
            // paths are ignored.
            switch (behavior.type().m_135815_()) {
                case "seek" -> this.seek(owner, definition, behavior.data(), false);
                case "wall_climb_seek" -> this.seek(owner, definition, behavior.data(), true);
                case "orbit" -> this.orbit(owner, definition, behavior.data());
                case "orbit_heal" -> this.orbitHeal(owner, definition, behavior.data());
                case "orbit_attack" -> this.orbitAttack(owner, definition, behavior.data());
                case "return_to_owner" -> this.returnToOwner(owner, definition, behavior.data());
                case "explode_on_contact" -> this.explodeOnContact(owner, definition, behavior.data());
                case "attach_bite" -> this.attachBite(owner, definition, behavior.data());
                case "escort_kick" -> this.escortKick(owner, definition, behavior.data());
                case "projectile_intercept" -> this.interceptProjectiles(owner, definition, behavior.data());
                case "area_anchor" -> this.areaAnchor(owner, definition, behavior.data());
                case "pulse_damage" -> this.pulseDamage(owner, definition, behavior.data());
                case "spawn_children_on_contact" -> this.spawnChildrenOnContact(owner, definition, behavior.data());
                default -> { }
            }
            // Checks m_213877_ after each behavior, so once one has called m_146870_ (explosion,
            // pickup, consume, child spawn) the remaining behaviors are skipped.
            if (this.m_213877_()) return;
        }
        // Past its lifetime the entity is removed unless it has return_to_owner, which instead
        // flies it back and removes it on pickup.
        if (this.life > lifetime) {
            if (definition.behavior("return_to_owner") == null) this.m_146870_();
        }
    }

    /**
     * Returns true while attached to a living target, which makes m_8119_ skip everything else. A
     * dead or missing target clears ATTACHED_ID and returns false, so normal behaviors resume in
     * the same call.
     */
    private boolean tickAttached(AbstractMechaEntity owner, SupportDefinition definition) {
        int attachedId = this.f_19804_.m_135370_(ATTACHED_ID);
        if (attachedId < 0) return false;
        Entity attached = this.m_9236_().m_6815_(attachedId);
        if (!(attached instanceof LivingEntity living) || !living.m_6084_()) {
            this.f_19804_.m_135381_(ATTACHED_ID, -1);
            return false;
        }
        // Pins the support at 65% of the target's height with zero velocity; a 2-block-tall target
        // puts it 1.3 above the feet.
        this.m_6034_(living.m_20185_(), living.m_20186_() + living.m_20206_() * 0.65D, living.m_20189_());
        this.m_20256_(Vec3.f_82478_);
        SupportDefinition.BehaviorSpec bite = definition.behavior("attach_bite");
        // Bite timing and damage come from the attach_bite spec when present, else a bite every 10
        // calls at the definition's damage; Math.max(1, …) keeps a zero interval from causing a
        // division by zero.
        int interval = bite == null ? 10 : integer(bite.data(), "interval", 10);
        if (this.life % Math.max(1, interval) == 0 && MechaCombatUtil.validTarget(owner, living)) {
            float damage = bite == null ? definition.damage() : (float) number(bite.data(), "damage", definition.damage());
            if (MechaCombatUtil.hurtTarget(owner, living, damage)) MechaEffectEmitter.hitConfirmByStyle(owner, living, false, definition.impactStyle());
        }
        return true;
    }

    private void seek(AbstractMechaEntity owner, SupportDefinition definition, JsonObject data, boolean wallClimb) {
        LivingEntity target = this.validTarget(owner, number(data, "range", 48.0D));
        // Aims at the centre of the target's bounding box, or, with no target, at a point 6 blocks
        // along the owner's aim direction.
        Vec3 desired = target != null ? target.m_20191_().m_82399_().m_82546_(this.m_20182_()) : owner.getAimDirection().m_82490_(6.0D);
        // With wallClimb on and f_19862_ set, the desired vector gains 3.5 upward, which makes the
        // entity climb.
        if (wallClimb && this.f_19862_) desired = desired.m_82520_(0.0D, 3.5D, 0.0D);
        // A near-zero desired vector leaves the velocity unchanged instead of being normalized.
        if (desired.m_82556_() > 0.001D) {
            double speed = number(data, "speed", definition.speed());
            double blend = number(data, "steering", 0.24D);
            // Blends old velocity toward the desired direction: with steering 0.24 and speed 1.0,
            // a still entity gains 0.24 along that direction, and repeated calls converge on speed
            // 1.0 heading that way.
            this.m_20256_(this.m_20184_().m_82490_(1.0D - blend).m_82549_(desired.m_82541_().m_82490_(speed * blend)));
        }
        this.m_6478_(MoverType.SELF, this.m_20184_());
    }

    /**
     * Keeps the remembered target while it is alive and still valid for the owner. Otherwise it
     * picks the nearest valid target within range of this entity and stores its id, or -1, in
     * TARGET_ID so all behaviors share it.
     */
    private LivingEntity validTarget(AbstractMechaEntity owner, double range) {
        LivingEntity current = this.target();
        if (current != null && current.m_6084_() && MechaCombatUtil.validTarget(owner, current)) return current;
        LivingEntity next = MechaCombatUtil.nearestTarget(owner, this.m_20182_(), range).orElse(null);
        this.f_19804_.m_135381_(TARGET_ID, next == null ? -1 : next.m_19879_());
        return next;
    }

    private void orbit(AbstractMechaEntity owner, SupportDefinition definition, JsonObject data) {
        double radius = number(data, "radius", 4.0D);
        double height = number(data, "height", owner.m_20206_() * 0.45D);
        // Adding the entity id offsets the phase, so several orbiters of one owner spread around
        // the circle instead of overlapping.
        double angle = this.life * number(data, "angular_speed", 0.12D) + this.m_19879_();
        // The sine of half the angle adds a vertical bob of up to one block around the chosen
        // height.
        Vec3 desired = owner.m_20182_().m_82520_(Math.cos(angle) * radius, height + Math.sin(angle * 0.5D), Math.sin(angle) * radius);
        // Velocity is a fraction of the remaining gap, 25% by default, so the entity eases toward
        // the moving orbit point rather than snapping to it.
        this.m_20256_(desired.m_82546_(this.m_20182_()).m_82490_(number(data, "follow_strength", 0.25D)));
        this.m_6478_(MoverType.SELF, this.m_20184_());
    }

    private void orbitHeal(AbstractMechaEntity owner, SupportDefinition definition, JsonObject data) {
        this.orbit(owner, definition, data);
        int interval = integer(data, "interval", 20);
        if (this.life % Math.max(1, interval) != 0) return;
        // Heals the owner by amount, which defaults to at least 1, and its m_6688_ entity, if any,
        // by half; amount 4 gives 4 and 2.
        float amount = (float) number(data, "amount", Math.max(1, definition.healAmount()));
        owner.m_5634_(amount);
        if (owner.m_6688_() != null) owner.m_6688_().m_5634_(amount * 0.5F);
    }

    private void orbitAttack(AbstractMechaEntity owner, SupportDefinition definition, JsonObject data) {
        this.orbit(owner, definition, data);
        // Orbits on every call but attacks only when life hits the interval, striking the shared
        // target within range.
        int interval = integer(data, "interval", 15);
        if (this.life % Math.max(1, interval) != 0) return;
        LivingEntity target = this.validTarget(owner, number(data, "range", 24.0D));
        if (target == null) return;
        if (MechaCombatUtil.hurtTarget(owner, target, (float) number(data, "damage", definition.damage()))) {
            MechaEffectEmitter.hitConfirmByStyle(owner, target, false, definition.impactStyle());
        }
    }

    private void returnToOwner(AbstractMechaEntity owner, SupportDefinition definition, JsonObject data) {
        // Return starts after after_ticks, which defaults to the lifetime minus 25 and is at least
        // 1; a lifetime of 100 starts the return at call 75.
        int returnAfter = integer(data, "after_ticks", Math.max(1, definition.lifetime() - 25));
        if (this.life < returnAfter) return;
        Vec3 destination = owner.m_20182_().m_82520_(0.0D, owner.m_20206_() * 0.45D, 0.0D);
        Vec3 desired = destination.m_82546_(this.m_20182_());
        // Compared against squared distance, so the default 4.0 means within 2 blocks; pickup
        // grants return_energy and removes the entity.
        if (desired.m_82556_() < number(data, "pickup_distance_sq", 4.0D)) {
            owner.addEnergy(integer(data, "return_energy", 0));
            this.m_146870_();
            return;
        }
        // Flies straight at constant speed toward a point at 45% of the owner's height.
        this.m_20256_(desired.m_82541_().m_82490_(number(data, "speed", definition.speed())));
        this.m_6478_(MoverType.SELF, this.m_20184_());
    }

    private void explodeOnContact(AbstractMechaEntity owner, SupportDefinition definition, JsonObject data) {
        LivingEntity target = this.validTarget(owner, number(data, "range", 48.0D));
        double distanceSq = number(data, "distance_sq", 3.0D);
        // Explodes within sqrt(distance_sq) of the target, about 1.73 blocks by default, or
        // whenever f_19862_ is set, even with no target.
        if ((target != null && this.m_20280_(target) < distanceSq) || this.f_19862_) this.explode(owner, definition, data);
    }

    private void attachBite(AbstractMechaEntity owner, SupportDefinition definition, JsonObject data) {
        // Attaches only once; after latching, tickAttached handles everything until the target
        // dies.
        if (this.f_19804_.m_135370_(ATTACHED_ID) >= 0) return;
        LivingEntity target = this.validTarget(owner, number(data, "range", 36.0D));
        if (target != null && this.m_20280_(target) < number(data, "attach_distance_sq", 2.5D)) this.f_19804_.m_135381_(ATTACHED_ID, target.m_19879_());
    }

    private void escortKick(AbstractMechaEntity owner, SupportDefinition definition, JsonObject data) {
        Vec3 forward = MechaCombatUtil.horizontalLook(owner);
        // Holds a point ahead of the owner along its horizontal look, 5 blocks forward and 1.5 up
        // by default, closing 22% of the gap per call.
        Vec3 desired = owner.m_20182_().m_82549_(forward.m_82490_(number(data, "forward", 5.0D))).m_82520_(0.0D, number(data, "height", 1.5D), 0.0D);
        this.m_20256_(desired.m_82546_(this.m_20182_()).m_82490_(0.22D));
        this.m_6478_(MoverType.SELF, this.m_20184_());
        if (this.contactCooldown > 0) return;
        List<LivingEntity> targets = MechaCombatUtil.livingInRadius(owner, this.m_20182_(), number(data, "radius", 3.5D));
        // Hits at most one target per pulse: the first that hurtTarget accepts is pushed along the
        // owner's facing at 1.4 horizontal and 0.55 up, and then the cooldown starts.
        for (LivingEntity target : targets) {
            if (!MechaCombatUtil.hurtTarget(owner, target, (float) number(data, "damage", definition.damage()))) continue;
            target.m_5997_(forward.f_82479_ * 1.4D, 0.55D, forward.f_82481_ * 1.4D);
            MechaEffectEmitter.hitConfirmByStyle(owner, target, true, definition.impactStyle());
            this.contactCooldown = integer(data, "cooldown", 20);
            break;
        }
    }

    private void interceptProjectiles(AbstractMechaEntity owner, SupportDefinition definition, JsonObject data) {
        this.orbit(owner, definition, data);
        AABB area = this.m_20191_().m_82400_(number(data, "radius", 2.2D));
        // Removes live projectiles within radius of the bounding box, except those whose m_19749_
        // is the owner.
        for (Projectile projectile : this.m_9236_().m_6443_(Projectile.class, area, value -> value.m_6084_() && value.m_19749_() != owner)) {
            projectile.m_146870_();
            MechaEffectEmitter.mobImpactBurstByStyle(owner, projectile.m_20182_(), 1.2D, 12, false, definition.impactStyle());
            // With consume set, the support is removed after its first interception and the scan
            // stops.
            if (bool(data, "consume", false)) {
                this.m_146870_();
                return;
            }
        }
    }

    private void areaAnchor(AbstractMechaEntity owner, SupportDefinition definition, JsonObject data) {
        // Velocity is zeroed on every call so the anchor stays in place.
        this.m_20256_(Vec3.f_82478_);
        int interval = integer(data, "interval", 10);
        if (this.life % Math.max(1, interval) != 0) return;
        double radius = number(data, "radius", definition.radius());
        if (bool(data, "heal_allies", false)) {
            // Heals the owner and its m_6688_ entity by the same heal amount, unlike orbitHeal,
            // which halves the second.
            owner.m_5634_((float) number(data, "heal", 1.0D));
            if (owner.m_6688_() != null) owner.m_6688_().m_5634_((float) number(data, "heal", 1.0D));
        }
        // pulseDamage reads the same data, so its interval matches and it fires in this same call.
        if (bool(data, "damage_enemies", false)) this.pulseDamage(owner, definition, data);
        MechaEffectEmitter.mobImpactBurstByStyle(owner, this.m_20182_(), radius, 12, false, definition.impactStyle());
    }

    private void pulseDamage(AbstractMechaEntity owner, SupportDefinition definition, JsonObject data) {
        int interval = integer(data, "interval", 10);
        if (this.life % Math.max(1, interval) != 0) return;
        // Radius, damage and knockback come from the spec with the definition as fallback; only
        // the hit entities returned by damageRadius get hit effects.
        List<LivingEntity> targets = MechaCombatUtil.damageRadius(owner, this.m_20182_(), number(data, "radius", definition.radius()), (float) number(data, "damage", definition.damage()), number(data, "knockback", 0.4D), false);
        for (LivingEntity target : targets) MechaEffectEmitter.hitConfirmByStyle(owner, target, false, definition.impactStyle());
    }

    private void spawnChildrenOnContact(AbstractMechaEntity owner, SupportDefinition definition, JsonObject data) {
        LivingEntity target = this.validTarget(owner, number(data, "range", 32.0D));
        // Triggers within sqrt(distance_sq) of the target, about 2.65 blocks by default.
        if (target == null || this.m_20280_(target) > number(data, "distance_sq", 7.0D)) return;
        this.spawnChildren(owner, data, target);
        // The parent is removed by default, so the split happens once.
        if (bool(data, "discard_parent", true)) this.m_146870_();
    }

    private void spawnChildren(AbstractMechaEntity owner, JsonObject data, LivingEntity target) {
        ResourceLocation child = resource(data, "support", null);
        // Skips a missing child id, and also one equal to this entity's own id, which would
        // otherwise let each child split again without end.
        if (child == null || child.equals(this.getDefinitionId())) return;
        // At least one child spawns even when count is zero or negative.
        int count = Math.max(1, integer(data, "count", 3));
        Vec3 right = MechaCombatUtil.rightVector(owner);
        for (int index = 0; index < count; index++) {
            // Spreads children evenly along the owner's right vector: count 3 gives offsets of -1,
            // 0 and 1 times 0.7 blocks, with sideways speeds of ±0.08 plus 0.12 upward; count 4
            // gives -1.5, -0.5, 0.5 and 1.5.
            double centered = index - (count - 1) * 0.5D;
            spawn(owner, child, this.m_20182_().m_82549_(right.m_82490_(centered * 0.7D)), right.m_82490_(centered * 0.08D).m_82520_(0.0D, 0.12D, 0.0D), target);
        }
    }

    private void explode(AbstractMechaEntity owner, SupportDefinition definition, JsonObject data) {
        double radius = number(data, "radius", definition.radius());
        float damage = (float) number(data, "damage", definition.damage());
        List<LivingEntity> targets = MechaCombatUtil.damageRadius(owner, this.m_20182_(), radius, damage, number(data, "knockback", 1.2D), false);
        for (LivingEntity target : targets) MechaEffectEmitter.hitConfirmByStyle(owner, target, true, definition.impactStyle());
        MechaEffectEmitter.mobImpactBurstByStyle(owner, this.m_20182_(), radius, 48, true, definition.impactStyle());
        // The shake only fires when at least one entity was hit, and the entity is removed either
        // way.
        if (!targets.isEmpty()) owner.triggerShake(7);
        this.m_146870_();
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // The definition id is stored under the key Behavior, and Attached falls back to -1 when
        // absent so it keeps its none marker.
        this.f_19804_.m_135381_(DEFINITION_ID, tag.m_128461_("Behavior"));
        this.f_19804_.m_135381_(OWNER_ID, tag.m_128451_("Owner"));
        this.f_19804_.m_135381_(TARGET_ID, tag.m_128451_("Target"));
        this.f_19804_.m_135381_(ATTACHED_ID, tag.m_128441_("Attached") ? tag.m_128451_("Attached") : -1);
        this.life = tag.m_128451_("Life");
        this.contactCooldown = tag.m_128451_("ContactCooldown");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Keys mirror those read in m_7378_, so the two methods must change together.
        tag.m_128359_("Behavior", this.f_19804_.m_135370_(DEFINITION_ID));
        tag.m_128405_("Owner", this.f_19804_.m_135370_(OWNER_ID));
        tag.m_128405_("Target", this.f_19804_.m_135370_(TARGET_ID));
        tag.m_128405_("Attached", this.f_19804_.m_135370_(ATTACHED_ID));
        tag.m_128405_("Life", this.life);
        tag.m_128405_("ContactCooldown", this.contactCooldown);
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Any damage destroys the support. When f_46443_ is false and owner and definition
        // resolve, an on_destroy_spawn spec first spawns children aimed at source.m_7639_ if that
        // is a LivingEntity, and with no target otherwise.
        if (!this.m_9236_().f_46443_) {
            AbstractMechaEntity owner = this.owner();
            SupportDefinition definition = this.definition();
            if (owner != null && definition != null) {
                SupportDefinition.BehaviorSpec spawn = definition.behavior("on_destroy_spawn");
                if (spawn != null) this.spawnChildren(owner, spawn.data(), source.m_7639_() instanceof LivingEntity living ? living : null);
            }
        }
        this.m_146870_();
        return true;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawning packet so clients can create this modded entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * Each reader returns the fallback only when the key is absent; a present value of the wrong
     * type makes Gson throw instead.
     */
    private static boolean bool(JsonObject root, String key, boolean fallback) {
        return root.has(key) ? root.get(key).getAsBoolean() : fallback;
    }

    private static int integer(JsonObject root, String key, int fallback) {
        return root.has(key) ? root.get(key).getAsInt() : fallback;
    }

    private static double number(JsonObject root, String key, double fallback) {
        return root.has(key) ? root.get(key).getAsDouble() : fallback;
    }

    private static ResourceLocation resource(JsonObject root, String key, ResourceLocation fallback) {
        // A present but unparsable string yields the fallback, just as a missing key does.
        ResourceLocation id = root.has(key) ? ResourceLocation.m_135820_(root.get(key).getAsString()) : null;
        return id == null ? fallback : id;
    }
}
