// Stand-in for Minecraft's ParticleTypes: the vanilla particle types the mod names, registered under their vanilla ids.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class ParticleTypes {
    public static final SimpleParticleType f_123770_ = simple("ambient_entity_effect", false);
    /**
     * These parameterised types hold only the limiter flag, unlike vanilla, whose particle types
     * also carry a deserialiser and codec for their options.
     */
    public static final ParticleType<BlockParticleOption> f_123794_ = register("block", new ParticleType<>(false));
    public static final SimpleParticleType f_123796_ = simple("cloud", false);
    public static final SimpleParticleType f_123797_ = simple("crit", false);
    public static final ParticleType<DustParticleOptions> f_123805_ = register("dust", new ParticleType<>(false));
    public static final SimpleParticleType f_123810_ = simple("end_rod", false);
    public static final SimpleParticleType f_123813_ = simple("explosion", true);
    public static final SimpleParticleType f_123744_ = simple("flame", false);
    public static final SimpleParticleType f_123748_ = simple("happy_villager", false);
    public static final SimpleParticleType f_123750_ = simple("heart", false);
    public static final ParticleType<ItemParticleOption> f_123752_ = register("item", new ParticleType<>(false));
    public static final SimpleParticleType f_123777_ = simple("campfire_cosy_smoke", true);
    public static final SimpleParticleType f_175821_ = simple("snowflake", false);
    public static final SimpleParticleType f_175830_ = simple("electric_spark", true);

    private ParticleTypes() {}

    private static SimpleParticleType simple(String id, boolean overrideLimiter) {
        return register(id, new SimpleParticleType(overrideLimiter));
    }

    private static <T extends ParticleType<?>> T register(String id, T type) {
        ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation("minecraft", id), type);
        return type;
    }
}
