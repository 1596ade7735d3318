/*
 * Fixed set of mecha frame kinds with frame-class checks and translation keys built from the
 * lowercased constant name, e.g. COW gives tooltip.iamgiantandproud.cow_core.
 */
package com.jalredex.iamgiant.entity;

import java.util.Locale;

public enum MechaVariant {
    SNOW,
    IRON,
    VILLAGER,
    CHICKEN,
    ZOMBIE,
    SHEEP,
    COW,
    PLATFORM;

    public boolean isColdFrame() {
        return this == SNOW;
    }

    public boolean isHeavyFrame() {
        return this == IRON || this == COW || this == VILLAGER;
    }

    public String coreTooltipKey() {
        return "tooltip.iamgiantandproud." + name().toLowerCase(Locale.ROOT) + "_core";
    }

    public String energyLabelKey() {
        return "resource.iamgiantandproud." + name().toLowerCase(Locale.ROOT);
    }
}
