// Stand-in for Minecraft's Screen: the keyboard's shift state, which the host sets; a titled screen sized on opening.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Screen {
    private final Component title;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() { return title; }

    /** Stand-in for init(Minecraft, int, int): called by Minecraft.setScreen with the GUI size. */
    public void init(Minecraft minecraft, int width, int height) {
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
    }

    /** Draws the screen's widgets; this stand-in's screens have none of their own. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** The dimming layer over the world. */
    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    /** No widget took the click. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Always false here; vanilla passes the click to the screen's child widgets.
        return false;
    }

    public boolean m_7043_() {
        return true;
    }

    /** Whether a shift key is held; the host sets it. */
    public static boolean shiftDown;

    public static boolean m_96638_() {
        return shiftDown;
    }
}
