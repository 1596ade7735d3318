/*
 * Builds one client billboard particle whose look and motion come from a Kind that its Provider
 * fixes. The constructor rolls random per-particle values for each kind and stores a random
 * baseSize. Every m_5989_ call then recomputes f_107663_ and f_107230_ from the fraction life =
 * f_107224_ / f_107225_, and steps f_107231_ for most kinds. Because size and f_107230_ are
 * recomputed from baseSize and life each tick, they never compound. m_6355_ also branches on kind,
 * and m_7556_ picks the render type.
 */
package com.jalredex.iamgiant.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

public final class MechaBillboardParticle extends TextureSheetParticle {
    /**
     * Kept so m_5989_ can pass the same set to m_108339_ on every tick.
     */
    private final SpriteSet sprites;
    private final Kind kind;
    /**
     * Random per particle and never changed after construction; each tick sets f_107663_ to
     * baseSize times a kind-specific factor, so the size curve cannot drift.
     */
    private final float baseSize;

    private MechaBillboardParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                                   SpriteSet sprites, Kind kind) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = sprites;
        this.kind = kind;
        // Overwrites these with the exact xd, yd, zd given, replacing whatever super(...) stored
        // in them.
        this.f_107215_ = xd;
        this.f_107216_ = yd;
        this.f_107217_ = zd;
        this.f_107231_ = this.f_107223_.m_188501_() * Mth.f_144832_;
        // Starting both equal means the first tick begins with no difference between f_107204_ and
        // f_107231_.
        this.f_107204_ = this.f_107231_;

        switch (kind) {
            case SMOKE -> {
                this.f_107225_ = 28 + this.f_107223_.m_188503_(24);
                this.baseSize = 1.10F + this.f_107223_.m_188501_() * 1.45F;
                this.f_107226_ = -0.008F;
                this.f_172258_ = 0.925F;
                this.f_107230_ = 0.68F;
                this.m_107253_(0.36F, 0.42F, 0.46F);
                this.f_107219_ = false;
            }
            case WISP -> {
                this.f_107225_ = 18 + this.f_107223_.m_188503_(16);
                this.baseSize = 0.32F + this.f_107223_.m_188501_() * 0.42F;
                this.f_107226_ = -0.004F;
                this.f_172258_ = 0.955F;
                this.f_107230_ = 0.92F;
                this.m_107253_(0.50F, 0.82F, 1.0F);
                this.f_107219_ = false;
            }
            case SPARK -> {
                this.f_107225_ = 8 + this.f_107223_.m_188503_(8);
                this.baseSize = 0.16F + this.f_107223_.m_188501_() * 0.28F;
                this.f_107226_ = 0.24F;
                this.f_172258_ = 0.90F;
                this.f_107230_ = 1.0F;
                this.m_107253_(1.0F, 0.72F, 0.23F);
                this.f_107219_ = true;
            }
            case DEBRIS -> {
                this.f_107225_ = 18 + this.f_107223_.m_188503_(18);
                this.baseSize = 0.20F + this.f_107223_.m_188501_() * 0.36F;
                this.f_107226_ = 0.72F;
                this.f_172258_ = 0.89F;
                this.f_107230_ = 1.0F;
                this.m_107253_(0.6F, 0.62F, 0.6F);
                this.f_107219_ = true;
            }
            case SHOCKWAVE -> {
                this.f_107225_ = 11 + this.f_107223_.m_188503_(4);
                this.baseSize = 0.65F + this.f_107223_.m_188501_() * 0.30F;
                this.f_107226_ = 0.0F;
                this.f_172258_ = 1.0F;
                this.f_107230_ = 0.82F;
                this.m_107253_(0.72F, 0.90F, 1.0F);
                this.f_107219_ = false;
            }
            case FLARE -> {
                this.f_107225_ = 10 + this.f_107223_.m_188503_(8);
                this.baseSize = 0.42F + this.f_107223_.m_188501_() * 0.55F;
                this.f_107226_ = 0.0F;
                this.f_172258_ = 0.93F;
                this.f_107230_ = 1.0F;
                this.m_107253_(0.52F, 0.88F, 1.0F);
                this.f_107219_ = false;
            }
            // Only reached for a Kind constant that has no case above; all six constants declared
            // in Kind are handled.
            default -> throw new IllegalStateException("Unexpected particle kind " + kind);
        }

        // Starts f_107663_ at the unscaled baseSize; from the first tick on, m_5989_ replaces it
        // with a scaled value.
        this.f_107663_ = this.baseSize;
        this.m_108335_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // The fraction of f_107225_ already used; Math.max(1, ...) keeps a zero f_107225_ from
        // dividing by zero. Example: f_107224_ 14 of f_107225_ 28 gives life 0.5.
        float life = (float) this.f_107224_ / Math.max(1, this.f_107225_);
        // Copied before the per-kind increments below, so f_107204_ holds the value f_107231_ had
        // before this tick's step.
        this.f_107204_ = this.f_107231_;

        switch (kind) {
            case SMOKE -> {
                // At life 0.5 smoke is baseSize * 1.495 and f_107230_ is 0.68 * 0.5 * 0.825, about
                // 0.28, so it keeps growing while it fades.
                this.f_107663_ = this.baseSize * (0.72F + life * 1.55F);
                this.f_107230_ = 0.68F * (1.0F - life) * (1.0F - life * 0.35F);
                this.f_107231_ += 0.006F + 0.008F * life;
            }
            case WISP -> {
                this.f_107663_ = this.baseSize * (0.82F + life * 0.50F);
                this.f_107230_ = 0.92F * (1.0F - life);
                this.f_107231_ += 0.035F;
            }
            case SPARK -> {
                // The 0.18 floor only takes over once life exceeds about 1.05, since 1 - 0.78 *
                // life is still 0.22 at life 1.
                this.f_107663_ = this.baseSize * Math.max(0.18F, 1.0F - life * 0.78F);
                this.f_107230_ = Math.max(0.0F, 1.0F - life);
                this.f_107231_ += 0.22F;
            }
            case DEBRIS -> {
                this.f_107663_ = this.baseSize * (1.0F - life * 0.28F);
                // Stays at 1.0 until life passes 0.78, then falls linearly to 0 at life 1; both
                // pieces give 1.0 at 0.78, and life 0.89 gives 0.5.
                this.f_107230_ = life > 0.78F ? (1.0F - life) / 0.22F : 1.0F;
                this.f_107231_ += 0.15F;
            }
            case SHOCKWAVE -> {
                // Grows from 0.45 to 5.25 times baseSize while f_107230_ falls with the square of
                // the remaining life; there is no f_107231_ step, so f_107204_ and f_107231_ stay
                // equal.
                this.f_107663_ = this.baseSize * (0.45F + life * 4.80F);
                this.f_107230_ = 0.82F * (1.0F - life) * (1.0F - life);
            }
            case FLARE -> {
                // The 0.20 floor is reached only past life of about 1.29; at life 1 the factor is
                // 0.38.
                this.f_107663_ = this.baseSize * Math.max(0.20F, 1.0F - life * 0.62F);
                this.f_107230_ = 1.0F - life;
                this.f_107231_ += 0.08F;
            }
        }

        this.m_108339_(sprites);
    }

    @Override
    public int m_6355_(float partialTick) {
        return switch (kind) {
            // full brightness for glowing kinds
            case WISP, SPARK, SHOCKWAVE, FLARE -> LightTexture.f_173040_;
            default -> super.m_6355_(partialTick);
        };
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public enum Kind {
        SMOKE,
        WISP,
        SPARK,
        DEBRIS,
        SHOCKWAVE,
        FLARE
    }

    /**
     * Every particle it creates shares this provider's sprites and its one fixed kind.
     */
    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final Kind kind;

        public Provider(SpriteSet sprites, Kind kind) {
            this.sprites = sprites;
            this.kind = kind;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                double xd, double yd, double zd) {
            // The velocity arguments pass straight through to the constructor, which stores them
            // as given.
            return new MechaBillboardParticle(level, x, y, z, xd, yd, zd, sprites, kind);
        }
    }
}
