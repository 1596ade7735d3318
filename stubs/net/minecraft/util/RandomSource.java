// Stand-in for Minecraft's RandomSource: a seeded random number source.
package net.minecraft.util;

import java.util.Random;

/**
 * Only four draws here; vanilla's also has nextLong, nextBoolean, fork and more.
 */
public interface RandomSource {
    static RandomSource m_216327_() { return new Impl(new Random()); }
    static RandomSource m_216335_(long seed) { return new Impl(new Random(seed)); }

    int m_188503_(int bound);
    double m_188500_();
    float m_188501_();
    double m_188583_();

    final class Impl implements RandomSource {
        private final Random random;
        Impl(Random random) { this.random = random; }
        @Override public int m_188503_(int bound) { return random.nextInt(bound); }
        @Override public double m_188500_() { return random.nextDouble(); }
        @Override public float m_188501_() { return random.nextFloat(); }
        @Override public double m_188583_() { return random.nextGaussian(); }
    }
}
