// Stand-in for Minecraft's IntTag: a int NBT value.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    public IntTag(int value) { super(value); }
    @Override public byte m_7060_() { return TAG_INT; }
    @Override public String toString() { return value + ""; }
}
