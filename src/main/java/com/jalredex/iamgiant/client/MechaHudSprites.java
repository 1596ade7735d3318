/*
 * Holds texture locations for the mecha HUD and terminal screens, built once at class load in the
 * mod's namespace; hud() and terminal() differ only in the folder under textures/gui.
 */
package com.jalredex.iamgiant.client;

import com.jalredex.iamgiant.IAmGiantAndProudMod;

import net.minecraft.resources.ResourceLocation;

public final class MechaHudSprites {
    public static final ResourceLocation HOTBAR = hud("hotbar_frame");
    public static final ResourceLocation SLOT = hud("skill_slot");
    public static final ResourceLocation SELECTED = hud("skill_selected");
    public static final ResourceLocation COOLDOWN = hud("skill_cooldown");
    public static final ResourceLocation BROKEN = hud("skill_broken");
    public static final ResourceLocation ENERGY_BLOCKED = hud("skill_energy");
    public static final ResourceLocation ENERGY = hud("energy_frame");
    public static final ResourceLocation CROSSHAIRS = hud("crosshair_atlas");
    public static final ResourceLocation TERMINAL = terminal("background");
    public static final ResourceLocation TERMINAL_PART = terminal("part_frame");

    /**
     * Appends .png to the name, so hotbar_frame gives textures/gui/mecha_hud/hotbar_frame.png in
     * the mod's namespace.
     */
    private static ResourceLocation hud(String path) {
        return IAmGiantAndProudMod.id("textures/gui/mecha_hud/" + path + ".png");
    }

    private static ResourceLocation terminal(String path) {
        return IAmGiantAndProudMod.id("textures/gui/mecha_terminal/" + path + ".png");
    }

    private MechaHudSprites() {}
}
