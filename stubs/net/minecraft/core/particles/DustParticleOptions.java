// Stand-in for Minecraft's DustParticleOptions: a coloured dust particle (colour 0..1 per channel, size scale).
package net.minecraft.core.particles;

import java.util.Locale;
import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    public static final DustParticleOptions f_123656_ = new DustParticleOptions(new Vector3f(1.0F, 0.0F, 0.0F), 1.0F);
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        this.scale = Math.max(0.01F, Math.min(4.0F, scale));
    }

    public Vector3f m_252837_() { return color; }
    public float m_175813_() { return scale; }
    @Override public ParticleType<DustParticleOptions> m_6012_() { return ParticleTypes.f_123805_; }
    @Override public String m_5942_() {
        return String.format(Locale.ROOT, "%s %.2f %.2f %.2f %.2f", m_6012_().idString(), color.x(), color.y(), color.z(), scale);
    }
}
