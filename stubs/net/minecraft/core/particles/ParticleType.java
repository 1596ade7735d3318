// Stand-in for Minecraft's ParticleType: a registered kind of particle; its id comes from the particle registry.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;

    public ParticleType(boolean overrideLimiter) { this.overrideLimiter = overrideLimiter; }

    public boolean m_123742_() { return overrideLimiter; }

    /** The registry id, or "unregistered". */
    public String idString() {
        ResourceLocation id = ForgeRegistries.PARTICLE_TYPES.getKey(this);
        return id == null ? "unregistered" : id.toString();
    }

    @Override public String toString() { return idString(); }
}
