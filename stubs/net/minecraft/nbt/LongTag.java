// Stand-in for Minecraft's LongTag: a long NBT value.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    public LongTag(long value) { super(value); }
    @Override public byte m_7060_() { return TAG_LONG; }
    @Override public String toString() { return value + "L"; }
}
