// Stand-in for Minecraft's ByteTag: a byte NBT value.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    public ByteTag(byte value) { super(value); }
    @Override public byte m_7060_() { return TAG_BYTE; }
    @Override public String toString() { return value + "b"; }
}
