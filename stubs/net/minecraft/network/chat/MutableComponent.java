// Stand-in for Minecraft's MutableComponent: a component whose style and siblings can be changed; resolves translations via Language.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args == null ? new Object[0] : args;
    }

    static MutableComponent copyOf(Component c) {
        MutableComponent out = c instanceof MutableComponent m ? new MutableComponent(m.text, m.key, m.args)
                : Component.m_237113_(c.contentsString());
        out.style = c.m_7383_();
        out.siblings.addAll(c.m_7360_());
        return out;
    }

    public String getKey() { return key; }

    @Override public Style m_7383_() { return style; }
    @Override public List<Component> m_7360_() { return siblings; }

    public MutableComponent m_6270_(Style s) { this.style = s; return this; }
    public MutableComponent m_7220_(Component c) { siblings.add(c); return this; }
    public MutableComponent m_130946_(String s) { return m_7220_(Component.m_237113_(s)); }
    public MutableComponent m_130938_(UnaryOperator<Style> op) { return m_6270_(op.apply(style)); }
    /**
     * Replaces the whole style, unlike Minecraft's withStyle(Style), which lays the given style's
     * set fields over the current one.
     */
    public MutableComponent m_130948_(Style s) { return m_6270_(s); }
    public MutableComponent m_130940_(ChatFormatting f) { return m_6270_(style.m_131157_(f)); }

    @Override public String contentsString() {
        if (key == null) return text;
        String template = Language.getInstance().getOrDefault(key);
        try {
            return format(template);
        } catch (IllegalArgumentException e) {
            return template;
        }
    }

    private String format(String template) {
        StringBuilder out = new StringBuilder();
        Matcher m = FORMAT.matcher(template);
        int last = 0, implicit = 0;
        while (m.find()) {
            out.append(template, last, m.start());
            last = m.end();
            String conv = m.group(2);
            if ("%".equals(conv) && m.group(1) == null) {
                out.append('%');
            } else if ("s".equals(conv)) {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : implicit++;
                if (index < 0 || index >= args.length) throw new IllegalArgumentException("Invalid index " + index + " in " + template);
                Object a = args[index];
                // Component arguments become plain text here, so their own style is lost;
                // Minecraft keeps them as styled parts of the translated text.
                out.append(a instanceof Component c ? c.getString() : String.valueOf(a));
            } else {
                throw new IllegalArgumentException("Unsupported format '" + m.group() + "' in " + template);
            }
        }
        out.append(template.substring(last));
        return out.toString();
    }

    @Override public String toString() {
        return (key == null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + java.util.Arrays.toString(args) + "}")
                + (siblings.isEmpty() ? "" : ", siblings=" + siblings);
    }
}
