// Stand-in for Minecraft's block state Property: a named value a block state carries.
package net.minecraft.world.level.block.state.properties;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) { this.name = name; this.valueClass = valueClass; }

    public String m_61708_() { return name; }

    public Class<T> m_61709_() { return valueClass; }

    @Override
    public String toString() { return name; }
}
