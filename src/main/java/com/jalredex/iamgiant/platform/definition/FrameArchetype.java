package com.jalredex.iamgiant.platform.definition;

import java.util.Locale;

public enum FrameArchetype {
    BIPED_HUMANOID,
    SMALL_AVIAN,
    QUADRUPED_HEAVY,
    ARTHROPOD,
    AQUATIC,
    HOVERING,
    AMORPHOUS,
    COLOSSAL_BOSS;

    // An unknown archetype falls back to the biped frame rather than rejecting the whole definition
    public static FrameArchetype parse(String value) {
        if (value == null) return BIPED_HUMANOID;
        // Trimmed and upper-cased with Locale.ROOT, so " arthropod " matches regardless of the
        // default locale.
        try { return valueOf(value.trim().toUpperCase(Locale.ROOT)); }
        catch (IllegalArgumentException ignored) { return BIPED_HUMANOID; }
    }
}
