// Stand-in for Minecraft's AgeableMob: a mob with an age (negative = baby).
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    public int m_146764_() { return age; }
    public void m_146762_(int age) { this.age = age; }
    @Override public boolean m_6162_() { return age < 0; }
    public void m_6863_(boolean baby) { m_146762_(baby ? -24000 : 0); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Ages in tick rather than vanilla's aiStep, and no baby flag is synced to clients.
        if (m_6084_() && !m_9236_().f_46443_) {
            if (age < 0) age++; else if (age > 0) age--;
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Age", age);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        age = tag.m_128451_("Age");
    }
}
