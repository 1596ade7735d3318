package com.jalredex.iamgiant.client;

import java.util.Locale;

/** First-person cockpit display; loads no client-only class, as the client config reads it on both sides. */
public enum CockpitDisplayMode {
    OFF,
    CONSOLES,
    FRAME,
    FULL;

    /**
     * The declaration order is the cycle order; FULL wraps back to OFF.
     */
    public CockpitDisplayMode next() {
        return values()[(ordinal() + 1) % values().length];
    }

    public String translationKey() {
        return "cockpit_mode.iamgiantandproud." + name().toLowerCase(Locale.ROOT);
    }
}
