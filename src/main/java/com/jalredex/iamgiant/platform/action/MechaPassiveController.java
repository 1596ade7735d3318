/*
 * Runs per-tick and on-damage passive behaviour for mob mechas, chosen by the definition's passive
 * profile string. tick looks the profile up in a shared handler map, which a static block fills
 * with ten built-in handlers and register can extend or override. onDamaged instead switches on
 * two fixed profiles. Most handlers do their work only when f_19797_ is a multiple of 10, 20 or
 * 40, and several keep counters and flags in the mecha's persistent data between calls.
 */
package com.jalredex.iamgiant.platform.action;

import com.jalredex.iamgiant.IAmGiantAndProudMod;
import com.jalredex.iamgiant.combat.MechaCombatUtil;
import com.jalredex.iamgiant.entity.GenericMobMechaEntity;
import com.jalredex.iamgiant.platform.definition.MechaDefinition;
import com.jalredex.iamgiant.platform.support.PlatformSupportEntity;
import com.jalredex.iamgiant.platform.visual.VisualEffectResolver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class MechaPassiveController {

    @FunctionalInterface
    public interface PassiveHandler {

        void tick(GenericMobMechaEntity mecha, MechaDefinition definition);
    }

    /**
     * Handlers are keyed by profile id, and a later put with the same id replaces the earlier
     * handler.
     */
    private static final Map<String, PassiveHandler> HANDLERS = new HashMap<>();

    static {
        HANDLERS.put("villager_trade", MechaPassiveController::villagerTrade);
        HANDLERS.put("chicken_cycle", MechaPassiveController::chickenCycle);
        HANDLERS.put("zombie_daynight", MechaPassiveController::zombieDayNight);
        HANDLERS.put("sheep_graze", MechaPassiveController::sheepGraze);
        HANDLERS.put("cow_cleanse", MechaPassiveController::cowCleanse);
        HANDLERS.put("skeleton_calibration", MechaPassiveController::skeletonCalibration);
        HANDLERS.put("spider_sense", MechaPassiveController::spiderSense);
        HANDLERS.put("bee_harvest", MechaPassiveController::beeHarvest);
        HANDLERS.put("guardian_pressure", MechaPassiveController::guardianPressure);
        HANDLERS.put("slime_regeneration", MechaPassiveController::slimeRegeneration);
    }

    /**
     * Rejects null or blank ids and a null handler, while a valid id that already exists is
     * overwritten, built-in ones included.
     */
    public static synchronized void register(String id, PassiveHandler handler) {
        if (id == null || id.isBlank() || handler == null) {
            throw new IllegalArgumentException("passive id/handler");
        }
        HANDLERS.put(id, handler);
    }

    public static void tick(GenericMobMechaEntity mecha, MechaDefinition definition) {
        // A profile with no registered handler falls back to a do-nothing handler, so an unknown
        // id in a definition is silently ignored.
        HANDLERS.getOrDefault(definition.passiveProfile(), (ignored, ignoredDefinition) -> {
        }).tick(mecha, definition);
    }

    public static void onDamaged(GenericMobMechaEntity mecha, MechaDefinition definition, DamageSource source, float amount) {
        // Only two profiles react to damage, and the amount parameter is not used by either.
        switch (definition.passiveProfile()) {
            case "skeleton_calibration" -> skeletonFractureRecovery(mecha);
            case "bee_harvest" -> beeGuardResponse(mecha, source);
            default -> {
            }
        }
    }

    private static void skeletonFractureRecovery(GenericMobMechaEntity mecha) {
        // Carries on only when the drawn value is below 0.15.
        if (mecha.m_217043_().m_188500_() >= 0.15) {
            return;
        }
        mecha.addEnergy(28);
        VisualEffectResolver.burst(mecha, mecha.m_20191_().m_82399_(), 1.8, 14, false,
                mecha.definition().visual());
        // The shard count grows by one per trigger and stops at 99, so a stored 99 stays 99.
        mecha.getPersistentData().m_128405_("SkeletonVirtualBoneShards",
                Math.min(99, mecha.getPersistentData().m_128451_("SkeletonVirtualBoneShards") + 1));
    }

    private static void beeGuardResponse(GenericMobMechaEntity mecha, DamageSource source) {
        // Needs a living source entity and a drawn value below 0.25.
        if (!(source.m_7639_() instanceof LivingEntity attacker) || mecha.m_217043_().m_188500_() >= 0.25) {
            return;
        }
        // This vector points from the mecha toward the attacker, and each support receives it
        // scaled by 0.28.
        Vec3 direction = attacker.m_20182_().m_82546_(mecha.m_20182_()).m_82541_();
        for (int index = 0; index < 3; index++) {
            // Places three supports at angles 0, 2π/3 and 4π/3 on a circle of radius 2.2, rising
            // 0.25 per index; index 1 sits at about (-1.1, 1.65, 1.91) from the mecha.
            double angle = Math.PI * 2.0 * index / 3.0;
            Vec3 offset = new Vec3(Math.cos(angle) * 2.2, 1.4 + index * 0.25, Math.sin(angle) * 2.2);
            PlatformSupportEntity.spawn(mecha, IAmGiantAndProudMod.id("bee_guard"),
                    mecha.m_20182_().m_82549_(offset), direction.m_82490_(0.28), attacker);
        }
    }

    private static void villagerTrade(GenericMobMechaEntity mecha, MechaDefinition definition) {
        // Runs on every 20th value of f_19797_, and only while energy is below its maximum.
        if (mecha.f_19797_ % 20 != 0 || mecha.getEnergy() >= mecha.getMaxEnergy()) {
            return;
        }
        // Only items with a positive salvage value qualify, and the one with the lowest m_20280_
        // result is chosen.
        ItemEntity candidate = mecha.m_9236_().m_6443_(ItemEntity.class,
                        mecha.m_20191_().m_82400_(10.0), item -> item.m_6084_()
                                && salvageValue(item.m_32055_()) > 0).stream()
                .min(Comparator.comparingDouble(mecha::m_20280_)).orElse(null);
        if (candidate == null) {
            return;
        }
        ItemStack stack = candidate.m_32055_();
        int value = salvageValue(stack);
        // Takes a single item from the stack, and the entity is removed only once its stack is
        // empty.
        stack.m_41774_(1);
        if (stack.m_41619_()) {
            candidate.m_146870_();
        }
        mecha.addEnergy(value);
        // The boost counter is set to 40 on each trade rather than added to what remains.
        mecha.getPersistentData().m_128405_("PlatformSalvageBoost", 40);
    }

    private static int salvageValue(ItemStack stack) {
        // Checks run in order and the first match wins; a result of 0 means villagerTrade never
        // picks the item.
        if (stack.m_150930_(Items.f_42616_)) {
            return 48;
        }
        if (stack.m_150930_(Items.f_42417_)) {
            return 20;
        }
        if (stack.m_150930_(Items.f_42416_)) {
            return 10;
        }
        if (stack.m_150930_(Items.f_151052_)) {
            return 6;
        }
        if (stack.m_41614_()) {
            return 3;
        }
        return 0;
    }

    private static void chickenCycle(GenericMobMechaEntity mecha, MechaDefinition definition) {
        // Grants energy on every 40th f_19797_ value when m_20096_ is true and the motion measure
        // is under 0.002.
        if (mecha.f_19797_ % 40 == 0 && mecha.m_20096_()
                && mecha.m_20184_().m_165925_() < 0.002) {
            mecha.addEnergy(6);
        }
        if (!mecha.m_20096_()) {
            // While m_20096_ is false, only the y component is scaled by 0.94 on each call, so
            // -1.0 becomes -0.94 and then about -0.884.
            mecha.m_20256_(mecha.m_20184_().m_82542_(1.0, 0.94, 1.0));
        }
    }

    private static void zombieDayNight(GenericMobMechaEntity mecha, MechaDefinition definition) {
        BlockPos pos = mecha.m_20183_();
        // The damage branch needs both world checks to hold; otherwise the mecha earns 5 energy on
        // every 20th f_19797_ value.
        if (mecha.m_9236_().m_46461_() && mecha.m_9236_().m_45527_(pos)) {
            if (mecha.f_19797_ % 40 == 0) {
                mecha.m_6469_(mecha.m_269291_().m_269264_(), 1.0F);
            }
            if (mecha.m_6688_() != null && mecha.f_19797_ % 20 == 0) {
                // The effect lasts 25 ticks and is renewed on every 20th f_19797_ value, so one
                // renewal can overlap the next.
                mecha.m_6688_().m_7292_(new MobEffectInstance(MobEffects.f_19600_, 25, 0,
                        false, false));
            }
        } else if (mecha.f_19797_ % 20 == 0) {
            mecha.addEnergy(5);
        }
    }

    private static void sheepGraze(GenericMobMechaEntity mecha, MechaDefinition definition) {
        CompoundTag data = mecha.getPersistentData();
        // The cooldown drops by one on every call, floored at 0, before anything else is checked.
        int cooldown = Math.max(0, data.m_128451_("PlatformGrazeCooldown") - 1);
        data.m_128405_("PlatformGrazeCooldown", cooldown);
        // On the first call no health is stored yet, so the current value is used and no damage
        // can be detected.
        float lastHealth = data.m_128441_("PlatformGrazeHealth") ? data.m_128457_("PlatformGrazeHealth")
                : mecha.m_21223_();
        // A drop of more than 0.01 since the previous call counts as damage and resets channel
        // progress.
        boolean damaged = mecha.m_21223_() + 0.01F < lastHealth;
        data.m_128350_("PlatformGrazeHealth", mecha.m_21223_());
        if (damaged) {
            data.m_128405_("PlatformGrazeChannel", 0);
        }
        Player pilot = mecha.m_6688_() instanceof Player player ? player : null;
        BlockPos below = mecha.m_20183_().m_7495_();
        boolean validGround = mecha.m_9236_().m_8055_(below).m_60713_(Blocks.f_50440_);
        // Channeling needs a Player rider passing m_6144_, the mecha on the ground and nearly
        // still, the block below matching, no cooldown and no active platform skill; if any of
        // these fails, progress resets to 0.
        boolean channeling = pilot != null && pilot.m_6144_() && mecha.m_20096_()
                && mecha.m_20184_().m_165925_() < 0.001 && validGround && cooldown == 0
                && mecha.platformSkillId().isBlank();
        if (!channeling) {
            data.m_128405_("PlatformGrazeChannel", 0);
            return;
        }
        // Each channeling tick keeps the weapons locked and halts horizontal motion, leaving
        // vertical motion as it is.
        mecha.setWeaponLockTicks(Math.max(mecha.getWeaponLockTicks(), 5));
        mecha.setPlatformTransform("graze", 3);
        mecha.m_20334_(0.0, mecha.m_20184_().f_82480_, 0.0);
        int channel = data.m_128451_("PlatformGrazeChannel") + 1;
        data.m_128405_("PlatformGrazeChannel", channel);
        // At least 20 calls are needed even if the definition asks for fewer, so a channelTicks of
        // 10 still takes 20.
        int required = Math.max(20, definition.maintenance().channelTicks());
        if (channel < required) {
            return;
        }
        // On completion the block below is replaced, energy and part repair are granted, and the
        // cooldown starts at no less than 60.
        mecha.m_9236_().m_46597_(below, Blocks.f_50493_.m_49966_());
        mecha.addEnergy(80);
        mecha.repairPlatformParts(18);
        data.m_128405_("PlatformGrazeChannel", 0);
        data.m_128405_("PlatformGrazeCooldown", Math.max(60, definition.maintenance().cooldownTicks()));
    }

    private static void skeletonCalibration(GenericMobMechaEntity mecha, MechaDefinition definition) {
        CompoundTag data = mecha.getPersistentData();
        // Standing still with no platform skill adds one to calibration per call, capped at 60,
        // and any movement or active skill resets it to 0.
        boolean still = mecha.m_20184_().m_165925_() < 0.001
                && mecha.platformSkillId().isBlank();
        int calibration = still ? Math.min(60, data.m_128451_("SkeletonCalibration") + 1) : 0;
        data.m_128405_("SkeletonCalibration", calibration);
        // The flag becomes ready after 30 still calls; while a skill is active it keeps its
        // earlier value, since calibration is 0 then.
        data.m_128379_("SkeletonEagleEyeReady", calibration >= 30
                || !mecha.platformSkillId().isBlank() && data.m_128471_("SkeletonEagleEyeReady"));
        // A light value below 7 sets the stealth flag and adds 3 energy on every 20th value.
        int light = mecha.m_9236_().m_46803_(mecha.m_20183_());
        data.m_128379_("SkeletonNightStealth", light < 7);
        if (light < 7 && mecha.f_19797_ % 20 == 0) {
            mecha.addEnergy(3);
        }
    }

    private static void spiderSense(GenericMobMechaEntity mecha, MechaDefinition definition) {
        if (mecha.f_19797_ % 10 != 0) {
            return;
        }
        // Scans living entities within 20 of the bounds that are alive, are not the mecha and move
        // faster than 0.003; the 18-tick effect outlasts the 10-value gap between scans.
        for (LivingEntity target : mecha.m_9236_().m_6443_(LivingEntity.class,
                mecha.m_20191_().m_82400_(20.0), value -> value.m_6084_() && value != mecha
                        && value.m_20184_().m_165925_() > 0.003)) {
            if (MechaCombatUtil.validTarget(mecha, target)) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 18, 0, false, false));
            }
        }
        // This sits inside the every-10th gate, so it fires only on every 20th value.
        if (mecha.m_20184_().m_165925_() < 0.001 && mecha.f_19797_ % 20 == 0) {
            mecha.addEnergy(2);
        }
    }

    private static void beeHarvest(GenericMobMechaEntity mecha, MechaDefinition definition) {
        if (mecha.f_19797_ % 20 != 0) {
            return;
        }
        BlockPos center = mecha.m_20183_();
        boolean nectar = false;
        // Scans a 9 by 7 by 9 box, 567 positions in all, and stops at the first match.
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-4, -3, -4), center.m_7918_(4, 3, 4))) {
            BlockState state = mecha.m_9236_().m_8055_(pos);
            if (state.m_204336_(BlockTags.f_13041_) || state.m_60713_(Blocks.f_50718_)
                    || state.m_60713_(Blocks.f_50717_)) {
                nectar = true;
                break;
            }
        }
        if (nectar) {
            mecha.addEnergy(14);
            mecha.repairPlatformParts(3);
        }
    }

    private static void guardianPressure(GenericMobMechaEntity mecha, MechaDefinition definition) {
        if (mecha.m_20072_() && mecha.f_19797_ % 20 == 0) {
            mecha.addEnergy(7);
        }
        if (!mecha.m_20072_()) {
            // MovementStrandedTicks is read here but never written by this class.
            int stranded = mecha.getPersistentData().m_128451_("MovementStrandedTicks");
            // Stranded on land for too long: keep the weapons locked.
            if (stranded > 300) {
                mecha.setWeaponLockTicks(Math.max(mecha.getWeaponLockTicks(), 25));
            }
        }
    }

    private static void slimeRegeneration(GenericMobMechaEntity mecha, MechaDefinition definition) {
        // Both energy and healing need the mecha grounded and nearly still.
        boolean still = mecha.m_20184_().m_165925_() < 0.001 && mecha.m_20096_();
        if (still && mecha.f_19797_ % 20 == 0) {
            mecha.addEnergy(1);
            // Healing spends 4 energy per point, so with the +1 above each heal costs 3 net;
            // energy of 3 rises to 4 and is then spent down to 0.
            if (mecha.m_21223_() < mecha.m_21233_() && mecha.getEnergy() >= 4) {
                mecha.consumeEnergy(4);
                mecha.m_5634_(1.0F);
            }
        }
    }

    private static void cowCleanse(GenericMobMechaEntity mecha, MechaDefinition definition) {
        if (mecha.f_19797_ % 40 != 0) {
            return;
        }
        // The rider is cleansed first, then every player within 8 that the mecha reports as an
        // owner, so a rider who is also an owner is processed twice.
        if (mecha.m_6688_() instanceof Player player) {
            removeHarmful(player);
        }
        for (Player ally : mecha.m_9236_().m_6443_(Player.class, mecha.m_20191_().m_82400_(8.0),
                mecha::isOwnedBy)) {
            removeHarmful(ally);
        }
    }

    private static void removeHarmful(Player player) {
        // Loops over a copy, because removing effects while walking the live collection would
        // change it mid-iteration.
        for (MobEffectInstance effect : new ArrayList<>(player.m_21220_())) {
            if (effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                player.m_21195_(effect.m_19544_());
            }
        }
    }

    private MechaPassiveController() {
    }
}
