// Stand-in for Minecraft's MobEffect: a status effect kind; regeneration, poison and wither act on their ticks.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    public MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory m_19483_() { return category; }

    public int m_19484_() { return color; }

    public boolean m_19486_() { return category == MobEffectCategory.BENEFICIAL; }

    /** isDurationEffectTick: whether this tick of the remaining duration acts. */
    public boolean m_6584_(int duration, int amplifier) {
        int interval = this == MobEffects.f_19605_ ? 50 : this == MobEffects.f_19614_ ? 25 : this == MobEffects.f_19615_ ? 40 : 0;
        if (interval == 0) return false;
        interval >>= amplifier;
        return interval <= 0 || duration % interval == 0;
    }

    /** applyEffectTick: regeneration heals, poison and wither hurt. */
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (this == MobEffects.f_19605_) {
            if (entity.m_21223_() < entity.m_21233_()) entity.m_5634_(1.0F);
        } else if (this == MobEffects.f_19614_) {
            if (entity.m_21223_() > 1.0F) entity.m_6469_(entity.m_269291_().m_269425_(), 1.0F);
        } else if (this == MobEffects.f_19615_) {
            entity.m_6469_(entity.m_269291_().m_269251_(), 1.0F);
        }
    }

    public String m_19481_() {
        var id = ForgeRegistries.MOB_EFFECTS.getKey(this);
        // An unregistered effect gives effect.unregistered, where vanilla gives
        // effect.unregistered_sadface; a slash in the path is kept here but becomes a dot in
        // vanilla.
        return id == null ? "effect.unregistered" : "effect." + id.m_135827_() + "." + id.m_135815_();
    }

    @Override
    public String toString() { return m_19481_(); }
}
