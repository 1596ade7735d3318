// Stand-in for Minecraft's FloatTag: a float NBT value.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    public FloatTag(float value) { super(value); }
    @Override public byte m_7060_() { return TAG_FLOAT; }
    @Override public String toString() { return value + "f"; }
}
