// Stand-in for Minecraft's DoubleTag: a double NBT value.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    public DoubleTag(double value) { super(value); }
    @Override public byte m_7060_() { return TAG_DOUBLE; }
    @Override public String toString() { return value + "d"; }
}
