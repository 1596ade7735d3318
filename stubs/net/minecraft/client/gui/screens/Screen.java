// Stand-in for Minecraft's Screen: the keyboard's shift state, which the host sets.
package net.minecraft.client.gui.screens;

public class Screen {
    /** Whether a shift key is held; the host sets it. */
    public static boolean shiftDown;

    public static boolean m_96638_() {
        return shiftDown;
    }
}
