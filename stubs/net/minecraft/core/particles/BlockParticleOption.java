// Stand-in for Minecraft's BlockParticleOption: a block particle (break, dust) showing a block state.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
        this.state = state;
    }

    public BlockState m_123642_() { return state; }
    @Override public ParticleType<BlockParticleOption> m_6012_() { return type; }
    /**
     * Writes only the block id; vanilla also writes the state's properties.
     */
    @Override public String m_5942_() { return type.idString() + " " + ForgeRegistries.BLOCKS.getKey(state.m_60734_()); }
}
