/*
 * Turns text effect specs from a mecha's MechaDefinition.Visual into particle, block and sound
 * objects, and uses them to play hit, burst, thruster, damage, step and deployment effects. The
 * three lookups, particle, block and sound, return the caller's fallback when a spec is blank,
 * unknown or unparseable, so a bad definition falls back to default effects instead of failing.
 * Every effect method does nothing unless the mecha's level is a ServerLevel. Hit, burst and
 * thruster also hand off to MechaAdvancedVfx, and deployment reaches it through burst. No state is
 * kept between calls.
 */
package com.jalredex.iamgiant.platform.visual;

import com.jalredex.iamgiant.combat.MechaAdvancedVfx;
import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.platform.definition.MechaDefinition;

import java.util.Locale;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

public final class VisualEffectResolver {
    /**
     * Accepts four forms after trimming and lowercasing with Locale.ROOT, so case does not matter:
     * item:<id>, block:<id>, dust:r,g,b,scale, or a bare particle type id. Any RuntimeException
     * from parsing or lookup, such as a malformed id or number, returns fallback instead of
     * propagating.
     */
    public static ParticleOptions particle(String spec, ParticleOptions fallback) {
        if (spec == null || spec.isBlank()) return fallback;
        String value = spec.trim().toLowerCase(Locale.ROOT);
        try {
            if (value.startsWith("item:")) {
                // substring(5) drops the five-character prefix, and a null id from m_135820_ is
                // treated as unknown.
                ResourceLocation id = ResourceLocation.m_135820_(value.substring(5));
                Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
                return item == null ? fallback : new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(item));
            }
            if (value.startsWith("block:")) {
                ResourceLocation id = ResourceLocation.m_135820_(value.substring(6));
                Block block = id == null ? null : ForgeRegistries.BLOCKS.getValue(id);
                // A null block and Blocks.f_50016_ both count as no block, so the fallback is
                // used.
                return block == null || block == Blocks.f_50016_ ? fallback : new BlockParticleOption(ParticleTypes.f_123794_, block.m_49966_());
            }
            if (value.startsWith("dust:")) {
                // Missing trailing values default to 1, so dust:1,0,0 gives red 1, green 0, blue 0
                // and scale 1, and values past the fourth are ignored. A bare dust: splits into
                // one empty string, whose parse throws and yields fallback.
                String[] values = value.substring(5).split(",");
                float red = values.length > 0 ? Float.parseFloat(values[0]) : 1f;
                float green = values.length > 1 ? Float.parseFloat(values[1]) : 1f;
                float blue = values.length > 2 ? Float.parseFloat(values[2]) : 1f;
                float scale = values.length > 3 ? Float.parseFloat(values[3]) : 1f;
                return new DustParticleOptions(new Vector3f(red, green, blue), scale);
            }
            ResourceLocation id = ResourceLocation.m_135820_(value);
            ParticleType<?> type = id == null ? null : ForgeRegistries.PARTICLE_TYPES.getValue(id);
            // A registered type that is not a SimpleParticleType also yields fallback.
            return type instanceof SimpleParticleType simple ? simple : fallback;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Same rule as the block: prefix in particle, but for an id that is already parsed: null or
     * Blocks.f_50016_ gives fallback.
     */
    public static Block block(ResourceLocation id, Block fallback) {
        Block block = id == null ? null : ForgeRegistries.BLOCKS.getValue(id);
        return block == null || block == Blocks.f_50016_ ? fallback : block;
    }

    /**
     * Only a null id or a null lookup result gives the fallback; unlike block, no registered value
     * is excluded.
     */
    public static SoundEvent sound(ResourceLocation id, SoundEvent fallback) {
        SoundEvent sound = id == null ? null : ForgeRegistries.SOUND_EVENTS.getValue(id);
        return sound == null ? fallback : sound;
    }

    /**
     * Light and heavy hits differ only in scale. Heavy raises the main particle count from 12 to
     * 25 and its last argument from 0.18 to 0.28, the critical count from 5 to 14, the damage
     * sound floats to 1.45 and 0.72, and the impact radius from 1.2 to 2.4. Only a heavy hit adds
     * the critical sound.
     */
    public static void hit(AbstractMechaEntity mecha, LivingEntity target, boolean heavy, MechaDefinition.Visual visual) {
        if (!(mecha.m_9236_() instanceof ServerLevel level)) return;
        Vec3 center = target.m_20191_().m_82399_();
        ParticleOptions main = particle(visual.hitParticle(), ParticleTypes.f_123797_);
        ParticleOptions critical = particle(visual.criticalParticle(), ParticleTypes.f_123813_);
        level.m_8767_(main, center.f_82479_, center.f_82480_, center.f_82481_,
                heavy ? 25 : 12, 0.42, 0.38, 0.42, heavy ? 0.28 : 0.18);
        // The critical layer sits 0.2 above the main layer around the same centre.
        level.m_8767_(critical, center.f_82479_, center.f_82480_ + 0.2, center.f_82481_,
                heavy ? 14 : 5, 0.34, 0.30, 0.34, 0.12);
        level.m_5594_(null, target.m_20183_(), sound(visual.damageSound(), SoundEvents.f_12008_),
                SoundSource.HOSTILE, heavy ? 1.45f : 1.0f, heavy ? 0.72f : 1.0f);
        if (heavy) level.m_5594_(null, target.m_20183_(), sound(visual.criticalSound(), SoundEvents.f_11913_), SoundSource.HOSTILE, 0.72f, 0.88f);
        MechaAdvancedVfx.impact(mecha, center, heavy ? 2.4 : 1.2, heavy);
        // Only mecha targets shake, 11 for heavy and 4 for light; other living targets get only
        // particles and sounds.
        if (target instanceof AbstractMechaEntity other) other.triggerShake(heavy ? 11 : 4);
    }

    /**
     * Count and radius scale both layers, with floors. With count 10 and radius 5 the main layer
     * gets 10 particles, horizontal spread 1.9 and vertical spread 0.9, the accent gets 5, and the
     * impact radius is 2.75. With count 2 and radius 1 these become 4, 0.38, 0.4, 3 and 1.0.
     */
    public static void burst(AbstractMechaEntity mecha, Vec3 center, double radius, int count, boolean heavy, MechaDefinition.Visual visual) {
        if (!(mecha.m_9236_() instanceof ServerLevel level)) return;
        ParticleOptions main = particle(visual.hitParticle(), ParticleTypes.f_123797_);
        ParticleOptions accent = particle(visual.criticalParticle(), ParticleTypes.f_123796_);
        level.m_8767_(main, center.f_82479_, center.f_82480_, center.f_82481_,
                Math.max(4, count), radius * 0.38, Math.max(0.4, radius * 0.18), radius * 0.38, heavy ? 0.30 : 0.18);
        level.m_8767_(accent, center.f_82479_, center.f_82480_ + 0.35, center.f_82481_,
                Math.max(3, count / 2), radius * 0.32, Math.max(0.3, radius * 0.15), radius * 0.32, 0.12);
        MechaAdvancedVfx.impact(mecha, center, Math.max(1.0, radius * 0.55), heavy);
    }

    public static void thruster(AbstractMechaEntity mecha, Vec3 center, Vec3 backward, MechaDefinition.Visual visual) {
        if (!(mecha.m_9236_() instanceof ServerLevel level)) return;
        ParticleOptions main = particle(visual.thrusterParticle(), ParticleTypes.f_123744_);
        ParticleOptions accent = particle(visual.criticalParticle(), ParticleTypes.f_123796_);
        // A backward vector whose m_82556_ is below 1.0E-6 is replaced by (0, -1, 0), so a
        // near-zero vector is never passed on to the offset or to MechaAdvancedVfx.thrust.
        Vec3 direction = backward.m_82556_() < 1.0E-6 ? new Vec3(0.0, -1.0, 0.0) : backward.m_82541_();
        level.m_8767_(main, center.f_82479_, center.f_82480_, center.f_82481_,
                18, 0.42, 0.28, 0.42, 0.18);
        // The accent cloud moves 0.65 along the direction's x and z and sits 0.35 below the
        // centre; the direction's y part does not move it.
        level.m_8767_(accent, center.f_82479_ + direction.f_82479_ * 0.65, center.f_82480_ - 0.35,
                center.f_82481_ + direction.f_82481_ * 0.65, 7, 0.48, 0.20, 0.48, 0.05);
        MechaAdvancedVfx.thrust(mecha, center, direction, false);
    }

    /**
     * Plays on the mecha itself rather than on a target. Heavy picks the critical particle spec
     * instead of the hit spec, though both fall back to ParticleTypes.f_123797_.
     */
    public static void damage(AbstractMechaEntity mecha, boolean heavy, MechaDefinition.Visual visual) {
        if (!(mecha.m_9236_() instanceof ServerLevel level)) return;
        level.m_5594_(null, mecha.m_20183_(), sound(visual.damageSound(), SoundEvents.f_12008_),
                SoundSource.HOSTILE, heavy ? 1.45f : 1.0f, heavy ? 0.72f : 0.96f);
        ParticleOptions particle = particle(heavy ? visual.criticalParticle() : visual.hitParticle(), ParticleTypes.f_123797_);
        Vec3 center = mecha.m_20191_().m_82399_();
        // The spread follows the mecha's own m_20205_ and m_20206_ values, so a larger mecha
        // scatters its particles wider.
        level.m_8767_(particle, center.f_82479_, center.f_82480_, center.f_82481_,
                heavy ? 18 : 7, mecha.m_20205_() * 0.18, mecha.m_20206_() * 0.12, mecha.m_20205_() * 0.18, 0.12);
    }

    public static void step(AbstractMechaEntity mecha, Vec3 foot, MechaDefinition.Visual visual) {
        if (!(mecha.m_9236_() instanceof ServerLevel level)) return;
        // When stepEffect is blank or invalid, the step shows block particles of primaryMaterial,
        // or of Blocks.f_50075_ if that block is missing. This fallback is built on every call,
        // even when stepEffect is used.
        ParticleOptions particle = particle(visual.stepEffect(), new BlockParticleOption(
                ParticleTypes.f_123794_, block(visual.primaryMaterial(), Blocks.f_50075_).m_49966_()));
        level.m_8767_(particle, foot.f_82479_, foot.f_82480_, foot.f_82481_,
                10, 0.55, 0.12, 0.55, 0.15);
        level.m_5594_(null, mecha.m_20183_(), sound(visual.stepSound(), SoundEvents.f_12010_),
                SoundSource.HOSTILE, 1.7f, 0.72f);
    }

    /**
     * completed is passed to burst as its heavy flag. A finished deployment therefore gets the
     * stronger burst and, on a ServerLevel, the deploy sound, while an unfinished one gets the
     * lighter burst and no sound.
     */
    public static void deployment(AbstractMechaEntity mecha, Vec3 center, double radius, int count, MechaDefinition.Visual visual, boolean completed) {
        burst(mecha, center, radius, count, completed, visual);
        if (completed && mecha.m_9236_() instanceof ServerLevel level) level.m_5594_(null, mecha.m_20183_(), sound(visual.deploySound(), SoundEvents.f_12009_), SoundSource.HOSTILE, 2.3f, 0.75f);
    }

    private VisualEffectResolver() {
    }
}
