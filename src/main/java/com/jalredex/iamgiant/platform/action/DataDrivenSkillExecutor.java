/*
 * Maps action type ids from skill JSON to handlers and runs them against a mecha entity, either on
 * the ticks each action is scheduled for or all at once. A static registry is filled once by the
 * class initializer. Each handler reads its parameters from the action's JsonObject through small
 * typed getters that use a default when a key is absent. Handlers then spawn projectiles or
 * supports, deal area or aimed damage, queue movement, or write counters into the mecha's
 * persistent data for other code to read. Unknown action types, and missing projectile or support
 * definitions met by volley and summon atoms, are logged once per id and otherwise skipped.
 */
package com.jalredex.iamgiant.platform.action;

import com.google.gson.JsonObject;
import com.jalredex.iamgiant.IAmGiantAndProudMod;
import com.jalredex.iamgiant.combat.MechaCombatUtil;
import com.jalredex.iamgiant.combat.MechaEffectEmitter;
import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.entity.GenericMobMechaEntity;
import com.jalredex.iamgiant.entity.MechaPart;
import com.jalredex.iamgiant.platform.definition.ProjectileDefinitionManager;
import com.jalredex.iamgiant.platform.definition.SkillDefinition;
import com.jalredex.iamgiant.platform.definition.SupportDefinitionManager;
import com.jalredex.iamgiant.platform.projectile.PlatformProjectileEntity;
import com.jalredex.iamgiant.platform.support.PlatformSupportEntity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/** Executes data-driven skill atoms. */
public final class DataDrivenSkillExecutor {

    /**
     * Registry keyed by the full action id. Registering an id a second time replaces the earlier
     * handler, because put overwrites.
     */
    private static final Map<ResourceLocation, ActionHandler> HANDLERS = new LinkedHashMap<>();
    /**
     * Holds ids already logged as having no handler. add returns true only the first time, so a
     * missing type is logged once rather than on every tick it fires. The concurrent set lets any
     * thread add to it.
     */
    private static final Set<ResourceLocation> REPORTED_MISSING_ACTIONS = ConcurrentHashMap.newKeySet();
    /**
     * Same once-only logging guard as above, for projectile definition ids that projectileVolley
     * could not find.
     */
    private static final Set<ResourceLocation> REPORTED_MISSING_PROJECTILES = ConcurrentHashMap.newKeySet();
    /**
     * Same once-only logging guard, for support definition ids that summon could not find.
     */
    private static final Set<ResourceLocation> REPORTED_MISSING_SUPPORTS = ConcurrentHashMap.newKeySet();

    /**
     * Overload for built-in atoms: the bare path is turned into a full id by
     * IAmGiantAndProudMod.id before it is stored.
     */
    public static void register(String path, ActionHandler handler) {
        register(IAmGiantAndProudMod.id(path), handler);
    }

    /**
     * Null id or handler is rejected with IllegalArgumentException before anything is stored, so
     * the map never holds nulls and a null from HANDLERS.get always means the type is
     * unregistered.
     */
    public static synchronized void register(ResourceLocation id, ActionHandler handler) {
        if (id == null || handler == null) {
            throw new IllegalArgumentException("action id/handler");
        }
        HANDLERS.put(id, handler);
    }

    public static boolean hasHandler(ResourceLocation id) {
        return HANDLERS.containsKey(id);
    }

    /**
     * Returns an immutable snapshot: callers cannot change the registry through it, and later
     * registrations do not show up in it.
     */
    public static Map<ResourceLocation, ActionHandler> handlers() {
        return Map.copyOf(HANDLERS);
    }

    /**
     * Called with the running skill's current tick. Every action whose firesAt(tick) is true is
     * dispatched in list order, so several actions may fire on the same tick. An action of an
     * unregistered type is skipped and the rest still run.
     */
    public static void tick(AbstractMechaEntity mecha, SkillDefinition skill, int tick) {
        for (SkillDefinition.ActionSpec action : skill.actions()) {
            if (!action.firesAt(tick)) {
                continue;
            }
            ActionHandler handler = HANDLERS.get(action.type());
            if (handler == null) {
                if (REPORTED_MISSING_ACTIONS.add(action.type())) {
                    IAmGiantAndProudMod.LOGGER.error("No runtime action handler for data-driven skill atom {}", action.type());
                }
                continue;
            }
            // No exception is caught here, so a handler that throws stops the remaining actions
            // for this tick.
            handler.execute(mecha, action);
        }
    }

    /** Executes every atom immediately, ignoring their tick windows. */
    public static void executeNow(AbstractMechaEntity mecha, List<SkillDefinition.ActionSpec> actions) {
        for (SkillDefinition.ActionSpec action : actions) {
            // Same lookup and once-only logging as tick, with its own log message so the two call
            // paths can be told apart.
            ActionHandler handler = HANDLERS.get(action.type());
            if (handler == null) {
                if (REPORTED_MISSING_ACTIONS.add(action.type())) {
                    IAmGiantAndProudMod.LOGGER.error("No runtime action handler for immediate data-driven skill atom {}", action.type());
                }
                continue;
            }
            handler.execute(mecha, action);
        }
    }

    static {
        // Built-in atoms. Some ids share one handler: ground_slam uses radial and split_squad uses
        // summon, so they differ only in id and JSON data.
        register("projectile_volley", DataDrivenSkillExecutor::projectileVolley);
        register("beam", DataDrivenSkillExecutor::beam);
        register("cone", DataDrivenSkillExecutor::cone);
        register("radial", DataDrivenSkillExecutor::radial);
        register("ground_slam", DataDrivenSkillExecutor::radial);
        register("charge", DataDrivenSkillExecutor::charge);
        register("summon", DataDrivenSkillExecutor::summon);
        // Shield sets the charge count outright, with a default of 10; it does not add to charges
        // already held.
        register("shield", (mecha, action) -> mecha.setShieldCharges(integer(action.data(), "charges", 10)));
        // The heal amount, default 4, is read as a double and passed to m_5634_ as a float.
        register("heal", (mecha, action) -> mecha.m_5634_((float) number(action.data(), "amount", 4)));
        register("burrow", DataDrivenSkillExecutor::burrow);
        register("impulse", DataDrivenSkillExecutor::impulse);
        register("flight", DataDrivenSkillExecutor::flight);
        register("grapple", DataDrivenSkillExecutor::grapple);
        register("effect_field", DataDrivenSkillExecutor::effectField);
        register("detach_part", DataDrivenSkillExecutor::detachPart);
        register("transform", DataDrivenSkillExecutor::transform);
        register("visual_burst", DataDrivenSkillExecutor::visualBurst);
        register("projectile_rain", DataDrivenSkillExecutor::projectileRain);
        register("target_barrage", DataDrivenSkillExecutor::targetBarrage);
        register("tether", DataDrivenSkillExecutor::tether);
        register("dive", DataDrivenSkillExecutor::dive);
        register("split_squad", DataDrivenSkillExecutor::summon);
        register("engulf", DataDrivenSkillExecutor::engulf);
        register("place_zone", DataDrivenSkillExecutor::placeZone);
        register("cooldown_shift", DataDrivenSkillExecutor::cooldownShift);
        // Max with the current value means a shorter lock never cuts a longer one short: 60 ticks
        // remaining and ticks 40 leaves 60, while 10 remaining becomes 40.
        register("weapon_lock", (mecha, action) -> mecha.setWeaponLockTicks(
                Math.max(mecha.getWeaponLockTicks(), integer(action.data(), "ticks", 40))));
        // Same max rule as weapon_lock, kept in persistent data under PlatformInvulnerableTicks
        // with a default of 20 ticks.
        register("invulnerability", (mecha, action) -> mecha.getPersistentData().m_128405_(
                "PlatformInvulnerableTicks",
                Math.max(mecha.getPersistentData().m_128451_("PlatformInvulnerableTicks"),
                        integer(action.data(), "ticks", 20))));
        register("self_effect", DataDrivenSkillExecutor::selfEffect);
    }

    private DataDrivenSkillExecutor() {
    }

    /**
     * Applies a registry effect to the caster itself. A missing effect key, or an id the registry
     * does not know, makes this a no-op. The effect is built as not ambient, with visibility taken
     * from show_particles, which defaults to false.
     */
    private static void selfEffect(AbstractMechaEntity mecha, SkillDefinition.ActionSpec action) {
        JsonObject data = action.data();
        ResourceLocation id = resource(data, "effect", null);
        var effect = id == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(id);
        if (effect == null) {
            return;
        }
        mecha.m_7292_(new MobEffectInstance(effect, integer(data, "duration", 60),
                integer(data, "amplifier", 0), false, bool(data, "show_particles", false)));
    }

    private static void projectileVolley(AbstractMechaEntity mecha, SkillDefinition.ActionSpec action) {
        JsonObject data = action.data();
        ResourceLocation projectileId = resource(data, "projectile", null);
        // Nothing is fired when the key is absent or no definition is found. The lookup is also
        // given a flag read from the mecha's level.
        if (projectileId == null || ProjectileDefinitionManager.INSTANCE.get(projectileId, mecha.m_9236_().f_46443_) == null) {
            if (projectileId != null && REPORTED_MISSING_PROJECTILES.add(projectileId)) {
                IAmGiantAndProudMod.LOGGER.error("Skill references missing projectile definition {}", projectileId);
            }
            return;
        }
        // Count is clamped to at least 1, so a zero or negative count still fires one shot.
        int count = Math.max(1, integer(data, "count", 1));
        // JSON gives the spread in degrees; it is converted once to radians and later multiplied
        // by each shot's offset.
        double spread = Math.toRadians(number(data, "spread_degrees", 0));
        double speed = number(data, "speed", 0.8);
        float power = (float) number(data, "power", 1);
        // 技能存在性/形状/特效由 JSON 定义；具体命中修饰器在 Java 中直接读取天赋标记。
        if (mecha instanceof GenericMobMechaEntity generic) {
            var tag = generic.getPersistentData();
            // The eagle-eye flag is consumed: one volley gets 1.4x power and 1.15x speed, then the
            // flag is cleared and SkeletonCalibration is reset to 0, so the next volley is normal
            // unless the flag is set again.
            if (tag.m_128471_("SkeletonEagleEyeReady")) {
                power *= 1.4F;
                speed *= 1.15;
                tag.m_128379_("SkeletonEagleEyeReady", false);
                tag.m_128405_("SkeletonCalibration", 0);
            }
            if (tag.m_128471_("SkeletonNightStealth")) {
                speed *= 1.3;
            }
            // This check and the one below use the same m_20072_ test with opposite results, so
            // exactly one of the water and air multipliers applies.
            if (generic.m_20072_()) {
                power *= (float) number(data, "water_power_multiplier", 1.0);
            }
            // Depth bonus grows linearly past safe_depth: depth 30, safe 20 and scale 0.05 give 1
            // + 10 * 0.05 = 1.5x power. The default scale of 0 leaves power unchanged.
            int depth = generic.getPersistentData().m_128451_("MovementDepth");
            int safeDepth = integer(data, "safe_depth", 20);
            if (depth > safeDepth) {
                power *= (float) (1.0 + (depth - safeDepth) * number(data, "depth_power_scale", 0.0));
            }
            if (!generic.m_20072_()) {
                power *= (float) number(data, "air_power_multiplier", 1.0);
            }
        }
        Vec3 forward = mecha.getAimDirection();
        Vec3 side = MechaCombatUtil.rightVector(mecha);
        // The muzzle position is pushed forward_offset blocks along the aim direction, so shots
        // start just ahead of the socket.
        Vec3 origin = mecha.getSocketPosition(string(data, "socket", "muzzle_primary"))
                .m_82549_(forward.m_82490_(number(data, "forward_offset", 0.25)));
        // One homing target serves the whole volley. It is the aimed target within range and width
        // 3 if there is one, otherwise the nearest target to the mecha within range. It is null
        // when homing is off or nothing is found.
        LivingEntity homingTarget = bool(data, "homing", false)
                ? MechaCombatUtil.aimedTarget(mecha, number(data, "range", 48.0), 3.0)
                .orElseGet(() -> MechaCombatUtil.nearestTarget(mecha, mecha.m_20182_(), number(data, "range", 48.0)).orElse(null))
                : null;
        for (int i = 0; i < count; i++) {
            // Offsets are centred on zero: count 3 gives -1, 0, 1 and count 4 gives -1.5, -0.5,
            // 0.5, 1.5. With a 10 degree spread and count 3, the three angle arguments come to
            // -10, 0 and +10 degrees in radians. Each spawn point also shifts offset * 0.3 blocks
            // sideways.
            double offset = count == 1 ? 0 : i - (count - 1) * 0.5;
            Vec3 velocity = forward.m_82524_((float) (offset * spread)).m_82541_().m_82490_(speed);
            PlatformProjectileEntity.spawn(mecha, projectileId, origin.m_82549_(side.m_82490_(offset * 0.3)), velocity, power, homingTarget);
        }
    }

    /**
     * A beam is a thin damage cone whose apex angle is derived from width and range.
     */
    private static void beam(AbstractMechaEntity mecha, SkillDefinition.ActionSpec action) {
        JsonObject data = action.data();
        Vec3 origin = mecha.getSocketPosition(string(data, "socket", "muzzle_primary"));
        Vec3 direction = mecha.getAimDirection();
        double range = number(data, "range", 28.0);
        double width = number(data, "width", 1.4);
        // Unlike cone and radial, beam damage passes through the water/air and depth scaling.
        float damage = environmentScaledDamage(mecha, data, (float) number(data, "damage", 14.0));
        // Full angle is 2 * atan(width / max(1, range)) in degrees. Width 1.4 and range 28 give
        // about 2.86 degrees, so about 5.72 in all. The max keeps a range under 1 from widening
        // the beam past what a range of 1 gives.
        List<LivingEntity> hits = MechaCombatUtil.damageCone(mecha, origin, direction, range,
                Math.toDegrees(Math.atan2(width, Math.max(1.0, range))) * 2.0,
                damage, number(data, "knockback", 0.25), bool(data, "freeze", false));
        for (LivingEntity hit : hits) {
            applyEffect(hit, data);
            hitConfirm(mecha, hit, bool(data, "heavy", false), data);
        }
        // Energy is a flat amount per entity hit: 3 per hit and 4 hits add 12. Nothing is added
        // when there are no hits or the value is not positive.
        if (!hits.isEmpty() && integer(data, "energy_per_hit", 0) > 0) {
            mecha.addEnergy(integer(data, "energy_per_hit", 0) * hits.size());
        }
        // The beam visual is drawn even on a miss; only the shake depends on hits.
        MechaEffectEmitter.platformBeam(mecha, origin, direction, range, integer(data, "particles", 22));
        if (!hits.isEmpty()) {
            mecha.triggerShake(bool(data, "heavy", false) ? 8 : 3);
        }
    }

    /**
     * Same hit pipeline as beam, but the cone angle comes straight from JSON and damage is not
     * scaled by the environment.
     */
    private static void cone(AbstractMechaEntity mecha, SkillDefinition.ActionSpec action) {
        JsonObject data = action.data();
        Vec3 origin = mecha.getSocketPosition(string(data, "socket", "muzzle_primary"));
        List<LivingEntity> hits = MechaCombatUtil.damageCone(mecha, origin, mecha.getAimDirection(),
                number(data, "range", 12.0), number(data, "angle", 45.0), (float) number(data, "damage", 12.0),
                number(data, "knockback", 0.8), bool(data, "freeze", false));
        for (LivingEntity hit : hits) {
            applyEffect(hit, data);
            hitConfirm(mecha, hit, bool(data, "heavy", false), data);
        }
        if (!hits.isEmpty()) {
            mecha.triggerShake(bool(data, "heavy", false) ? 9 : 4);
        }
    }

    private static void radial(AbstractMechaEntity mecha, SkillDefinition.ActionSpec action) {
        JsonObject data = action.data();
        // The centre is raised by height, default 0. This handler also serves ground_slam, and
        // burrow calls it.
        Vec3 center = mecha.m_20182_().m_82520_(0, number(data, "height", 0), 0);
        List<LivingEntity> hits = MechaCombatUtil.damageRadius(mecha, center, number(data, "radius", 7.0),
                (float) number(data, "damage", 15.0), number(data, "knockback", 1.0), bool(data, "freeze", false));
        for (LivingEntity hit : hits) {
            applyEffect(hit, data);
            hitConfirm(mecha, hit, bool(data, "heavy", false), data);
        }
        // The burst uses the same radius as the damage and is drawn whether or not anything was
        // hit.
        MechaEffectEmitter.mobImpactBurstByStyle(mecha, center, number(data, "radius", 7.0),
                integer(data, "particles", 48), bool(data, "heavy", false), impactStyle(mecha, data));
        if (!hits.isEmpty()) {
            mecha.triggerShake(bool(data, "heavy", false) ? 10 : 5);
        }
    }

    /**
     * Only configures the charge; startCharge owns the movement and impact. No damage is dealt
     * here.
     */
    private static void charge(AbstractMechaEntity mecha, SkillDefinition.ActionSpec action) {
        JsonObject data = action.data();
        // Generic mob mechas derive defaults from their definition: movement speed 0.25 gives
        // max(0.9, 1.25) = 1.25, while 0.1 gives 0.5, which is raised to 0.9. Other mechas use
        // fixed defaults.
        double defaultSpeed = mecha instanceof GenericMobMechaEntity generic
                ? Math.max(0.9, generic.definition().movement().speed() * 5.0)
                : 1.15;
        float defaultDamage = mecha instanceof GenericMobMechaEntity generic
                ? (float) (generic.definition().combat().attackDamage() * 1.35)
                : 72.0f;
        String defaultStyle = mecha instanceof GenericMobMechaEntity generic
                ? generic.definition().visualProfile()
                : MechaEffectEmitter.visualProfile(mecha);
        mecha.startCharge(integer(data, "ticks", 24), number(data, "speed", defaultSpeed),
                (float) number(data, "damage", defaultDamage),
                number(data, "knockback", 2.2), string(data, "impact_style", defaultStyle));
    }

    private static void summon(AbstractMechaEntity mecha, SkillDefinition.ActionSpec action) {
        JsonObject data = action.data();
        ResourceLocation supportId = resource(data, "support", null);
        // Same validation and once-only logging as projectileVolley, against support definitions.
        if (supportId == null || SupportDefinitionManager.INSTANCE.get(supportId, mecha.m_9236_().f_46443_) == null) {
            if (supportId != null && REPORTED_MISSING_SUPPORTS.add(supportId)) {
                IAmGiantAndProudMod.LOGGER.error("Skill references missing support definition {}", supportId);
            }
            return;
        }
        int count = Math.max(1, integer(data, "count", 1));
        // The target is resolved once for all summons: the aimed target first, otherwise the
        // nearest target within range, otherwise null.
        LivingEntity target = MechaCombatUtil.aimedTarget(mecha, number(data, "range", 40.0), 3.0)
                .orElseGet(() -> MechaCombatUtil.nearestTarget(mecha, mecha.m_20182_(), number(data, "range", 40.0)).orElse(null));
        Vec3 forward = MechaCombatUtil.horizontalLook(mecha);
        Vec3 side = MechaCombatUtil.rightVector(mecha);
        for (int i = 0; i < count; i++) {
            // No count == 1 special case is needed, because (1 - 1) * 0.5 is 0. Units are placed
            // 1.2 blocks apart sideways and given a small sideways speed of offset * 0.04, so a
            // group fans out.
            double offset = i - (count - 1) * 0.5;
            Vec3 spawn = mecha.getSocketPosition(string(data, "socket", "muzzle_primary"))
                    .m_82549_(forward.m_82490_(number(data, "forward_offset", 1))).m_82549_(side.m_82490_(offset * 1.2));
            PlatformSupportEntity.spawn(mecha, supportId, spawn,
                    forward.m_82490_(number(data, "speed", 0.35)).m_82549_(side.m_82490_(offset * 0.04)), target);
        }
    }

    /**
     * Shifts the mecha distance blocks along its horizontal look, keeping Y, then runs radial with
     * the same data.
     */
    private static void burrow(AbstractMechaEntity mecha, SkillDefinition.ActionSpec action) {
        JsonObject data = action.data();
        Vec3 forward = MechaCombatUtil.horizontalLook(mecha);
        double distance = number(data, "distance", 6.0);
        mecha.m_6021_(mecha.m_20185_() + forward.f_82479_ * distance, mecha.m_20186_(),
                mecha.m_20189_() + forward.f_82481_ * distance);
        // radial runs after the m_6021_ call and reads the mecha's position through m_20182_ at
        // that point.
        radial(mecha, action);
    }

    private static void impulse(AbstractMechaEntity mecha, SkillDefinition.ActionSpec action) {
        JsonObject data = action.data();
        Vec3 forward = MechaCombatUtil.horizontalLook(mecha);
        // The push is queued through queueSkillImpulse rather than applied here: forward scales
        // the horizontal look, and up adds a separate vertical part.
        mecha.queueSkillImpulse(forward.m_82490_(number(data, "forward", 1.0)).m_82520_(0, number(data, "up", 0), 0));
        mecha.f_19812_ = true;
    }

    private static void flight(AbstractMechaEntity mecha, SkillDefinition.ActionSpec action) {
        JsonObject data = action.data();
        // Air thrust is extended to at least ticks and never shortened. impulse then reads forward
        // and up from the same data.
        mecha.setAirThrustTicks(Math.max(mecha.getAirThrustTicks(), integer(data, "ticks", 6)));
        impulse(mecha, action);
    }

    /**
     * Pulls the aimed target toward a point height blocks above the mecha. The target keeps 35% of
     * its old velocity and gains strength in the pull direction. No damage is dealt.
     */
    private static void grapple(AbstractMechaEntity mecha, SkillDefinition.ActionSpec action) {
        JsonObject data = action.data();
        LivingEntity target = MechaCombatUtil.aimedTarget(mecha, number(data, "range", 22.0), number(data, "width", 2.5)).orElse(null);
        if (target == null) {
            return;
        }
        Vec3 toMecha = mecha.m_20182_().m_82520_(0, number(data, "height", 7.0), 0).m_82546_(target.m_20182_());
        double strength = number(data, "strength", 0.8);
        target.m_20256_(target.m_20184_().m_82490_(0.35).m_82549_(toMecha.m_82541_().m_82490_(strength)));
        target.f_19812_ = true;
        applyEffect(target, data);
        hitConfirm(mecha, target, false, data);
    }

    private static void effectField(AbstractMechaEntity mecha, SkillDefinition.ActionSpec action) {
        JsonObject data = action.data();
        double radius = number(data, "radius", 9.0);
        // Each living entity in the radius gets the effect and, when damage is positive, that
        // damage, every time the atom fires.
        for (LivingEntity target : MechaCombatUtil.livingInRadius(mecha, mecha.m_20182_(), radius)) {
            applyEffect(target, data);
            if (number(data, "damage", 0) > 0) {
                MechaCombatUtil.hurtTarget(mecha, target, (float) number(data, "damage", 0));
            }
        }
    }

    private static void detachPart(AbstractMechaEntity mecha, SkillDefinition.ActionSpec action) {
        JsonObject data = action.data();
        ResourceLocation supportId = resource(data, "support", IAmGiantAndProudMod.id("returning_part"));
        MechaPart part;
        try {
            // Part names are upper-cased, so any case matches. An unknown name falls back to
            // RIGHT_ARM instead of failing the atom.
            part = MechaPart.valueOf(string(data, "part", "RIGHT_ARM").toUpperCase());
        } catch (IllegalArgumentException ignored) {
            part = MechaPart.RIGHT_ARM;
        }
        // A part with no armor left is not launched, and no visual counter is set.
        if (mecha.getPartArmor(part) <= 0) {
            return;
        }
        Vec3 forward = MechaCombatUtil.horizontalLook(mecha);
        Vec3 side = MechaCombatUtil.rightVector(mecha);
        // Only LEFT_ARM spawns from muzzle_left and shifts left; every other part uses
        // muzzle_right and shifts right.
        double sideSign = part == MechaPart.LEFT_ARM ? -1.0 : 1.0;
        Vec3 spawn = mecha.getSocketPosition(part == MechaPart.LEFT_ARM ? "muzzle_left" : "muzzle_right")
                .m_82549_(forward.m_82490_(0.75)).m_82549_(side.m_82490_(0.35 * sideSign));
        LivingEntity target = MechaCombatUtil.aimedTarget(mecha, number(data, "range", 36.0), 3.0).orElse(null);
        PlatformSupportEntity.spawn(mecha, supportId, spawn,
                forward.m_82490_(number(data, "speed", 0.9)), target);
        // The per-part counter, Detached_ plus the enum name, is overwritten rather than extended.
        mecha.getPersistentData().m_128405_("Detached_" + part.name(), integer(data, "visual_ticks", 50));
    }

    private static void transform(AbstractMechaEntity mecha, SkillDefinition.ActionSpec action) {
        JsonObject data = action.data();
        String state = string(data, "state", "default");
        // The default duration is the action's inclusive tick window: start 10 and end 29 give 20,
        // and a window whose end is before its start still gives 1. Mechas other than generic ones
        // ignore this atom.
        int duration = integer(data, "duration", Math.max(1, action.endTick() - action.startTick() + 1));
        if (mecha instanceof GenericMobMechaEntity generic) {
            generic.setPlatformTransform(state, duration);
        }
    }

    private static void projectileRain(AbstractMechaEntity mecha, SkillDefinition.ActionSpec action) {
        JsonObject data = action.data();
        ResourceLocation projectileId = resource(data, "projectile", null);
        if (projectileId == null) return;
        // Count is clamped to at least 1, default 12.
        int count = Math.max(1, integer(data, "count", 12));
        double radius = number(data, "radius", 12.0);
        double spawnHeight = number(data, "spawn_height", 16.0);
        double downwardSpeed = number(data, "downward_speed", 1.1);
        Vec3 center = mecha.m_20182_().m_82549_(mecha.getAimDirection()
                .m_82490_(number(data, "forward", 8.0)));
        LivingEntity preferredTarget = MechaCombatUtil.aimedTarget(mecha, number(data, "range", 52.0), 4.0).orElse(null);
        // When center_on_target is true, which is the default, the rain centres on the aimed
        // target; otherwise it centres forward blocks ahead along the aim direction.
        if (preferredTarget != null && bool(data, "center_on_target", true)) center = preferredTarget.m_20182_();
        // Seeded from m_19879_ times 31 plus f_19797_ times 17, so the scatter depends only on
        // those two values.
        Random random = new Random(mecha.m_19879_() * 31L + mecha.f_19797_ * 17L);
        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * Mth.f_144832_;
            // The square root of a uniform sample spreads points evenly over the disc's area
            // instead of bunching them near the centre. Each projectile also gets a random extra
            // height from 0 up to 4 blocks.
            double distance = Math.sqrt(random.nextDouble()) * radius;
            Vec3 spawn = center.m_82520_(Math.cos(angle) * distance, spawnHeight + random.nextDouble() * 4.0,
                    Math.sin(angle) * distance);
            // With homing on, each drop looks for the nearest target to its own spawn point,
            // falling back to the aimed target, which may be null.
            LivingEntity target = bool(data, "homing", false)
                    ? MechaCombatUtil.nearestTarget(mecha, spawn, number(data, "homing_range", 20.0)).orElse(preferredTarget)
                    : null;
            PlatformProjectileEntity.spawn(mecha, projectileId, spawn, new Vec3(0, -downwardSpeed, 0),
                    environmentScaledPower(mecha, data, (float) number(data, "power", 1.0)), target);
        }
    }

    private static void targetBarrage(AbstractMechaEntity mecha, SkillDefinition.ActionSpec action) {
        JsonObject data = action.data();
        ResourceLocation projectileId = resource(data, "projectile", null);
        if (projectileId == null) return;
        double radius = number(data, "radius", 24.0);
        int perTarget = Math.max(1, integer(data, "per_target", 1));
        double spawnHeight = number(data, "spawn_height", 14.0);
        // Every living entity in the radius gets per_target projectiles placed on a 2-block ring
        // above it, evenly spaced by i / perTarget of the angle constant, each 0.35 blocks higher
        // than the last.
        for (LivingEntity target : MechaCombatUtil.livingInRadius(mecha, mecha.m_20182_(), radius)) {
            for (int i = 0; i < perTarget; i++) {
                double angle = Mth.f_144832_ * i / perTarget;
                Vec3 spawn = target.m_20182_().m_82520_(Math.cos(angle) * 2.0, spawnHeight + i * 0.35, Math.sin(angle) * 2.0);
                // Each shot is aimed from its own spawn point toward the target, at speed. Homing
                // defaults to true here, unlike volley and rain.
                Vec3 velocity = target.m_20191_().m_82399_().m_82546_(spawn).m_82541_()
                        .m_82490_(number(data, "speed", 1.1));
                PlatformProjectileEntity.spawn(mecha, projectileId, spawn, velocity,
                        environmentScaledPower(mecha, data, (float) number(data, "power", 1.0)),
                        bool(data, "homing", true) ? target : null);
            }
        }
    }

    private static void tether(AbstractMechaEntity mecha, SkillDefinition.ActionSpec action) {
        JsonObject data = action.data();
        LivingEntity target = MechaCombatUtil.aimedTarget(mecha, number(data, "range", 28.0),
                number(data, "width", 3.0)).orElse(null);
        if (target == null) return;
        // pull_self moves the mecha toward the target through queued velocity; otherwise the
        // target's velocity is set directly toward the mecha. Either way, 25% of the pulled side's
        // old velocity is kept.
        boolean pullSelf = bool(data, "pull_self", false);
        double strength = number(data, "strength", 1.0);
        if (pullSelf) {
            Vec3 delta = target.m_20191_().m_82399_().m_82546_(mecha.m_20191_().m_82399_());
            if (delta.m_82556_() > 0.01) {
                mecha.queueSkillVelocity(mecha.m_20184_().m_82490_(0.25).m_82549_(delta.m_82541_().m_82490_(strength)));
                mecha.f_19812_ = true;
            }
        } else {
            Vec3 delta = mecha.m_20191_().m_82399_().m_82546_(target.m_20191_().m_82399_());
            if (delta.m_82556_() > 0.01) {
                target.m_20256_(target.m_20184_().m_82490_(0.25).m_82549_(delta.m_82541_().m_82490_(strength)));
                target.f_19812_ = true;
            }
        }
        // The hit visual plays only when damage is positive and hurtTarget reports success. The
        // effect below is applied whether or not damage landed.
        if (number(data, "damage", 0) > 0 && MechaCombatUtil.hurtTarget(mecha, target, (float) number(data, "damage", 0))) {
            hitConfirm(mecha, target, bool(data, "heavy", false), data);
        }
        applyEffect(target, data);
    }

    private static void dive(AbstractMechaEntity mecha, SkillDefinition.ActionSpec action) {
        JsonObject data = action.data();
        Vec3 forward = MechaCombatUtil.horizontalLook(mecha);
        // Math.abs makes down always push downward, even if the JSON gives a negative value.
        mecha.queueSkillVelocity(forward.m_82490_(number(data, "forward", 0.45))
                .m_82520_(0.0, -Math.abs(number(data, "down", 1.45)), 0.0));
        mecha.f_19812_ = true;
        // This atom only queues motion and stores the dive's parameters in persistent data; no
        // damage is dealt here. The start Y is recorded next to the per-block damage value.
        CompoundTag tag = mecha.getPersistentData();
        tag.m_128347_("PlatformDiveStartY", mecha.m_20186_());
        tag.m_128405_("PlatformDiveTicks", integer(data, "ticks", 24));
        tag.m_128350_("PlatformDiveDamage", (float) number(data, "damage", 34.0));
        tag.m_128347_("PlatformDiveDamagePerBlock", number(data, "damage_per_block", 2.2));
        tag.m_128347_("PlatformDiveRadius", number(data, "radius", 8.0));
        tag.m_128347_("PlatformDiveKnockback", number(data, "knockback", 1.7));
        tag.m_128359_("PlatformDiveImpactStyle", impactStyle(mecha, data));
    }

    private static void engulf(AbstractMechaEntity mecha, SkillDefinition.ActionSpec action) {
        JsonObject data = action.data();
        LivingEntity target = MechaCombatUtil.aimedTarget(mecha, number(data, "range", 7.0),
                number(data, "width", 4.0)).orElse(null);
        if (target == null) return;
        float damage = (float) number(data, "damage", 12.0);
        // Energy, healing and the rest of the effects follow only when hurtTarget reports that the
        // damage landed.
        if (!MechaCombatUtil.hurtTarget(mecha, target, damage)) return;
        // Default energy is half the damage, rounded, and at least 1: damage 12 gives 6, and
        // damage 1 gives round(0.5) = 1. Default healing is 20% of the damage, so 12 heals 2.4.
        mecha.addEnergy(integer(data, "energy_gain", Math.max(1, Math.round(damage * 0.5f))));
        mecha.m_5634_((float) number(data, "heal", damage * 0.2));
        target.m_20256_(Vec3.f_82478_);
        applyEffect(target, data);
        hitConfirm(mecha, target, true, data);
    }

    private static void placeZone(AbstractMechaEntity mecha, SkillDefinition.ActionSpec action) {
        JsonObject data = action.data();
        ResourceLocation projectileId = resource(data, "projectile", null);
        if (projectileId == null) return;
        // The zone is a projectile spawned forward blocks along the aim direction, raised by
        // height, with Vec3.f_82478_ as its velocity and no homing target.
        Vec3 center = mecha.m_20182_().m_82549_(mecha.getAimDirection().m_82490_(number(data, "forward", 5.0)))
                .m_82520_(0.0, number(data, "height", 0.2), 0.0);
        PlatformProjectileEntity.spawn(mecha, projectileId, center, Vec3.f_82478_,
                (float) number(data, "power", 1.0), null);
    }

    private static void cooldownShift(AbstractMechaEntity mecha, SkillDefinition.ActionSpec action) {
        if (mecha instanceof GenericMobMechaEntity generic) {
            // A negative tick count is the default (-20). include_current is passed through to the
            // mecha. Mechas other than generic ones ignore this atom.
            generic.shiftPlatformCooldowns(integer(action.data(), "ticks", -20), bool(action.data(), "include_current", false));
        }
    }

    private static void visualBurst(AbstractMechaEntity mecha, SkillDefinition.ActionSpec action) {
        JsonObject data = action.data();
        // Purely visual: no damage. Note that the particle count here is read from count, where
        // radial reads particles.
        MechaEffectEmitter.mobImpactBurstByStyle(mecha,
                mecha.m_20182_().m_82520_(0, number(data, "height", 7.0), 0),
                number(data, "radius", 4.0), integer(data, "count", 32),
                bool(data, "heavy", false), impactStyle(mecha, data));
    }

    private static void hitConfirm(AbstractMechaEntity mecha, LivingEntity hit, boolean heavy, JsonObject data) {
        MechaEffectEmitter.hitConfirmByStyle(mecha, hit, heavy, impactStyle(mecha, data));
    }

    /**
     * Style precedence is the impact_style key, then a generic mecha's definition visualProfile,
     * then the emitter's visualProfile for the mecha.
     */
    private static String impactStyle(AbstractMechaEntity mecha, JsonObject data) {
        String fallback = mecha instanceof GenericMobMechaEntity generic
                ? generic.definition().visualProfile()
                : MechaEffectEmitter.visualProfile(mecha);
        return string(data, "impact_style", fallback);
    }

    /**
     * Uses effect_duration and effect_amplifier, defaults 80 and 0, which are separate keys from
     * self_effect's duration and amplifier. An id the registry does not know is silently ignored.
     */
    private static void applyEffect(LivingEntity target, JsonObject data) {
        ResourceLocation effectId = resource(data, "effect", null);
        if (effectId == null) {
            return;
        }
        var effect = ForgeRegistries.MOB_EFFECTS.getValue(effectId);
        if (effect != null) {
            target.m_7292_(new MobEffectInstance(effect, integer(data, "effect_duration", 80), integer(data, "effect_amplifier", 0)));
        }
    }

    /** 按水中/空中与深度乘数缩放伤害，结果不小于 0。 */
    private static float environmentScaledDamage(AbstractMechaEntity mecha, JsonObject data, float base) {
        // Example: water multiplier 1.5 with depth 25, safe 20 and scale 0.1 gives 1.5 * (1 + 5 *
        // 0.1) = 2.25x. Mechas other than generic ones keep the base damage.
        double multiplier = 1.0;
        if (mecha instanceof GenericMobMechaEntity generic) {
            multiplier *= generic.m_20072_() ? number(data, "water_damage_multiplier", 1.0) : number(data, "air_damage_multiplier", 1.0);
            int depth = generic.getPersistentData().m_128451_("MovementDepth");
            int safeDepth = integer(data, "safe_depth", 20);
            if (depth > safeDepth) {
                multiplier *= 1.0 + (depth - safeDepth) * number(data, "depth_damage_scale", 0.0);
            }
        }
        return (float) Math.max(0.0, base * multiplier);
    }

    /**
     * Same scaling as environmentScaledDamage, but with the power keys; both read the same
     * safe_depth key.
     */
    private static float environmentScaledPower(AbstractMechaEntity mecha, JsonObject data, float base) {
        double multiplier = 1.0;
        if (mecha instanceof GenericMobMechaEntity generic) {
            multiplier *= generic.m_20072_() ? number(data, "water_power_multiplier", 1.0) : number(data, "air_power_multiplier", 1.0);
            int depth = generic.getPersistentData().m_128451_("MovementDepth");
            int safeDepth = integer(data, "safe_depth", 20);
            if (depth > safeDepth) {
                multiplier *= 1.0 + (depth - safeDepth) * number(data, "depth_power_scale", 0.0);
            }
        }
        return (float) Math.max(0.0, base * multiplier);
    }

    /**
     * An absent key returns the fallback. A present key is converted by Gson with no fallback if
     * conversion fails, and an explicit JSON null counts as present, so it is also converted
     * instead of falling back.
     */
    private static boolean bool(JsonObject data, String key, boolean fallback) {
        return data.has(key) ? data.get(key).getAsBoolean() : fallback;
    }

    /**
     * Same rule: a present key is converted by Gson, and the fallback is used only when the key is
     * absent.
     */
    private static int integer(JsonObject data, String key, int fallback) {
        return data.has(key) ? data.get(key).getAsInt() : fallback;
    }

    /**
     * Same rule for doubles; every number-valued parameter in this class passes through here.
     */
    private static double number(JsonObject data, String key, double fallback) {
        return data.has(key) ? data.get(key).getAsDouble() : fallback;
    }

    /**
     * Same rule for strings, which covers socket names, states and style names.
     */
    private static String string(JsonObject data, String key, String fallback) {
        return data.has(key) ? data.get(key).getAsString() : fallback;
    }

    /**
     * When m_135820_ returns null for the text, the fallback is used, just as for an absent key.
     */
    private static ResourceLocation resource(JsonObject data, String key, ResourceLocation fallback) {
        ResourceLocation parsed = data.has(key) ? ResourceLocation.m_135820_(data.get(key).getAsString()) : null;
        return parsed == null ? fallback : parsed;
    }

    /**
     * The signature every atom implements. It receives the whole ActionSpec so a handler can read
     * both data() and the tick window, as transform does with startTick and endTick.
     */
    @FunctionalInterface
    public interface ActionHandler {
        void execute(AbstractMechaEntity mecha, SkillDefinition.ActionSpec action);
    }
}
