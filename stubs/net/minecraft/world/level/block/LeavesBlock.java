// Stand-in for Minecraft's LeavesBlock: leaves with the PERSISTENT property (true when placed by a player).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class LeavesBlock extends Block {
    public static final BooleanProperty f_54419_ = BooleanProperty.m_61465_("persistent");

    public LeavesBlock() {
        super(0.2F, true);
        // This block has only the persistent property; Minecraft's leaves also carry distance and
        // waterlogged.
        addProperty(f_54419_, false);
    }
}
