// Stand-in for Minecraft's Style: colour and bold/italic/underline of a text part (immutable).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style f_131099_ = new Style(null, null, null, null);
    private final Integer color;
    private final Boolean bold, italic, underlined;

    private Style(Integer color, Boolean bold, Boolean italic, Boolean underlined) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
    }

    public Style m_178520_(int rgb) { return new Style(rgb, bold, italic, underlined); }
    public Style m_131136_(Boolean b) { return new Style(color, b, italic, underlined); }
    public Style m_131155_(Boolean i) { return new Style(color, bold, i, underlined); }

    public Style m_131157_(ChatFormatting f) {
        return switch (f) {
            case BOLD -> m_131136_(true);
            case ITALIC -> m_131155_(true);
            case UNDERLINE -> new Style(color, bold, italic, true);
            case RESET -> f_131099_;
            default -> f.m_126665_() != null ? m_178520_(f.m_126665_()) : this;
        };
    }

    public Integer getColor() { return color; }
    public boolean m_131154_() { return Boolean.TRUE.equals(bold); }

    @Override public String toString() {
        return "Style{color=" + (color == null ? "none" : String.format("#%06X", color)) + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined + "}";
    }
}
