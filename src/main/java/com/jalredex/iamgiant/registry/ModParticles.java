/*
 * Declares six particle types, each a SimpleParticleType built with the same false argument, and
 * queues them on one DeferredRegister under the iamgiantandproud namespace. The static fields are
 * RegistryObject handles, which hold a value only after Forge registration has run for PARTICLES,
 * so nothing should call get() on them before then.
 */
package com.jalredex.iamgiant.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "iamgiantandproud");

    public static final RegistryObject<SimpleParticleType> REACTOR_SMOKE = simple("reactor_smoke");
    public static final RegistryObject<SimpleParticleType> PLASMA_WISP = simple("plasma_wisp");
    public static final RegistryObject<SimpleParticleType> IMPACT_SPARK = simple("impact_spark");
    public static final RegistryObject<SimpleParticleType> ARMOR_DEBRIS = simple("armor_debris");
    public static final RegistryObject<SimpleParticleType> SHOCKWAVE_RING = simple("shockwave_ring");
    public static final RegistryObject<SimpleParticleType> THRUSTER_FLARE = simple("thruster_flare");

    /**
     * Every particle field is created through this helper, so all entries share identical settings
     * and are queued on PARTICLES in the order the fields are declared.
     */
    private static RegistryObject<SimpleParticleType> simple(String name) {
        return PARTICLES.register(name, () -> new SimpleParticleType(false));
    }

    private ModParticles() {
    }
}
