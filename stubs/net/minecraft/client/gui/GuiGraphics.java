// Stand-in for Minecraft's GuiGraphics: records each thing drawn as a line (positions through the pose matrix).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.joml.Vector3f;

/**
 * Records each draw call as one text line in drawn, with corner positions mapped through the pose
 * matrix and rounded to whole pixels; unlike Minecraft's GuiGraphics, which renders to the screen,
 * nothing is drawn here.
 */
public class GuiGraphics {
    private final int width;
    private final int height;
    private final PoseStack pose = new PoseStack();
    /** Stand-in: what was drawn, in order ("text \"Hi\" at 4,8 #ffffffff", "fill 0,0 10,10 #80000000", ...). */
    public final List<String> drawn = new ArrayList<>();
    /** Stand-in: the strings drawn, in order. */
    public final List<String> texts = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int m_280182_() { return width; }

    public int m_280206_() { return height; }

    public PoseStack m_280168_() { return pose; }

    private String at(float x, float y) {
        Vector3f p = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x, y, 0.0F));
        return Math.round(p.x) + "," + Math.round(p.y);
    }

    private void record(String format, Object... args) { drawn.add(String.format(Locale.ROOT, format, args)); }

    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        record("fill %s %s #%08x", at(x1, y1), at(x2, y2), argb);
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        record("blit %s at %s %dx%d uv %.0f,%.0f of %dx%d", texture, at(x, y), w, h, u, v, texW, texH);
    }

    /**
     * Only records the rectangle; Minecraft keeps a stack of scissor areas that clips later draws,
     * but nothing is clipped here.
     */
    public void m_280588_(int x1, int y1, int x2, int y2) { record("scissor %s %s", at(x1, y1), at(x2, y2)); }

    public void m_280618_() { record("scissor off"); }

    public void m_280246_(float r, float g, float b, float a) { record("color %.2f %.2f %.2f %.2f", r, g, b, a); }

    /** Draws the text with its left end at x; returns the x after it (one more with a shadow). */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        texts.add(text);
        record("text \"%s\" at %s #%08x%s", text, at(x, y), color, shadow ? " shadow" : "");
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.text(), x, y, color, shadow);
    }

    public void m_280137_(Font font, String text, int x, int y, int color) {
        m_280056_(font, text, x - font.m_92895_(text) / 2, y, color, true);
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        m_280137_(font, text.getString(), x, y, color);
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        if (!stack.m_41619_()) {
            record("item %s x%d at %s", ForgeRegistries.ITEMS.getKey(stack.m_41720_()), stack.m_41613_(), at(x, y));
        }
    }
}
