// Stand-in for Minecraft's Component: chat text (literal or translatable with arguments) with style and siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends FormattedText {
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); }
    static MutableComponent m_237119_() { return m_237113_(""); }

    Style m_7383_();
    List<Component> m_7360_();
    /** This part's own text, resolved (no siblings). */
    String contentsString();

    @Override default String getString() {
        StringBuilder sb = new StringBuilder(contentsString());
        for (Component c : m_7360_()) sb.append(c.getString());
        return sb.toString();
    }

    default MutableComponent m_6881_() { return MutableComponent.copyOf(this); }
}
