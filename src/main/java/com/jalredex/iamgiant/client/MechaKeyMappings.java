/*
 * Declares the mecha control key bindings with default keys Space, left Control, V and K. All of
 * them share one category key.
 */
package com.jalredex.iamgiant.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public final class MechaKeyMappings {
    /**
     * Shared by every mapping below so they are grouped together under one heading.
     */
    public static final String CATEGORY = "key.categories.iamgiantandproud";
    public static final KeyMapping JUMP =
            new KeyMapping("key.iamgiantandproud.jump", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_SPACE, CATEGORY);
    public static final KeyMapping THRUST_BOOST = new KeyMapping(
            "key.iamgiantandproud.thrust_boost", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_CONTROL, CATEGORY);
    public static final KeyMapping TOGGLE_COCKPIT =
            new KeyMapping("key.iamgiantandproud.toggle_cockpit", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, CATEGORY);
    public static final KeyMapping OPEN_TERMINAL =
            new KeyMapping("key.iamgiantandproud.open_terminal", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, CATEGORY);

    private MechaKeyMappings() {}
}
