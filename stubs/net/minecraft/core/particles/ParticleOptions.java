// Stand-in for Minecraft's ParticleOptions: a particle type plus its parameters.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> m_6012_();

    /** Id and parameters as text, as the /particle command writes them. */
    String m_5942_();
}
