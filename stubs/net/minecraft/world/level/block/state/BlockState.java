// Stand-in for Minecraft's BlockState: a block with values for its properties; answers collision, hardness, tags.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) { this.block = block; this.values = values; }

    public Block m_60734_() { return block; }

    public boolean m_60713_(Block other) { return block == other; }

    public boolean m_204336_(TagKey<Block> tag) { return block.tags.contains(tag); }

    public boolean m_60795_() { return block == Blocks.f_50016_; }

    public boolean m_155947_() { return block.hasBlockEntity; }

    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }

    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("No property " + property + " on " + block);
        return property.m_61709_().cast(v);
    }

    /**
     * Makes a new object on every call, even for an unchanged value; Minecraft returns one shared
     * state per combination of values, so states here must be compared with equals, not ==.
     */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("No property " + property + " on " + block);
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(property, value);
        return new BlockState(block, copy);
    }

    public float m_60800_(BlockGetter level, BlockPos pos) { return block.destroySpeed; }

    /** Solid blocks here are full cubes, so every face of a colliding block is sturdy. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { return block.solid; }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return block.solid ? Shapes.m_83144_() : Shapes.m_83040_(); }

    /** Stand-in: whether it blocks movement and rays (a full collision cube). */
    public boolean isSolid() { return block.solid; }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() { return Objects.hash(System.identityHashCode(block), values); }

    @Override
    public String toString() { return block + (values.isEmpty() ? "" : values.toString()); }
}
