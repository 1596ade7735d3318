// Stand-in for Minecraft's LightningBolt: a lightning strike entity that lives a few ticks and strikes on its first.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Unlike the game's bolt, this sets no fire and plays no sound; it only hits living entities near
 * it.
 */
public class LightningBolt extends Entity {
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (life == 2 && m_9236_() instanceof ServerLevel level) {
            AABB box = new AABB(m_20185_() - 3.0, m_20186_() - 3.0, m_20189_() - 3.0, m_20185_() + 3.0, m_20186_() + 9.0, m_20189_() + 3.0);
            for (Entity entity : level.m_6249_(this, box, Entity::m_6084_)) entity.m_8038_(level, this);
        }
        if (--life < 0) m_146870_();
    }

    @Override protected void m_8097_() { }
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }
}
