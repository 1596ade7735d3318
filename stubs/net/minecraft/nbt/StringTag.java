// Stand-in for Minecraft's StringTag: a string NBT value.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String value;

    public StringTag(String value) { this.value = value; }

    @Override public byte m_7060_() { return TAG_STRING; }
    @Override public Tag m_6426_() { return this; }
    @Override public String m_7916_() { return value; }
    /**
     * Always double-quotes; vanilla single-quotes text holding a double quote.
     */
    @Override public String toString() { return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
}
