// Stand-in for Minecraft's Spider: a plain vanilla mob (the spider mecha's source mob), with default mob attributes.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/**
 * Vanilla's Spider extends Monster.
 */
public class Spider extends PathfinderMob {
    public Spider(EntityType<? extends Spider> type, Level level) {
        super(type, level);
    }
}
