// Stand-in for Minecraft's KeyMapping: a named key the host presses and releases; a press counts one click.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private boolean down;
    private int clickCount;

    /**
     * Ignores type, key and category; vanilla binds by them.
     */
    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
    }

    public boolean m_90857_() { return down; }

    /** One pending click used up, if any. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Stand-in for setDown + click: the host presses (true) or releases (false) the key. */
    public void setDown(boolean down) {
        if (down && !this.down) clickCount++;
        this.down = down;
    }

    /** Stand-in: releases the key and drops pending clicks. */
    public void reset() {
        down = false;
        clickCount = 0;
    }

    public String getName() { return name; }
}
