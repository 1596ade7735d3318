/*
 * Lists core quality tiers, each with a string id, bonus energy and passive regeneration per
 * second. byName parses a stored value back into a tier, and next steps through the tiers in a
 * loop.
 */
package com.jalredex.iamgiant.data;

public enum MechaCoreQuality {
    BASIC("basic", 0, 8),
    STABLE("stable", 180, 14),
    REFINED("refined", 360, 22),
    PRIME("prime", 600, 34),
    CREATIVE("creative", 12_000, 9_999);

    private final String id;
    private final int bonusEnergy;
    private final int passiveRegenPerSecond;

    MechaCoreQuality(String id, int bonusEnergy, int passiveRegenPerSecond) {
        this.id = id;
        this.bonusEnergy = bonusEnergy;
        this.passiveRegenPerSecond = passiveRegenPerSecond;
    }

    public String id() {
        return id;
    }

    public int bonusEnergy() {
        return bonusEnergy;
    }

    public int passiveRegenPerSecond() {
        return passiveRegenPerSecond;
    }

    public boolean infinite() {
        return this == CREATIVE;
    }

    /**
     * For example, REFINED gives core_quality.iamgiantandproud.refined.
     */
    public String translationKey() {
        return "core_quality.iamgiantandproud." + id;
    }

    /**
     * Accepts either the constant name or the id, ignoring case, so "PRIME" and "prime" both
     * return PRIME. A null or unknown value falls back to STABLE.
     */
    public static MechaCoreQuality byName(String value) {
        for (MechaCoreQuality quality : values()) {
            if (quality.name().equalsIgnoreCase(value) || quality.id.equalsIgnoreCase(value)) {
                return quality;
            }
        }
        return STABLE;
    }

    /**
     * The order is BASIC, STABLE, REFINED, PRIME. From PRIME it goes to CREATIVE only when
     * allowCreative is true and otherwise to BASIC, and CREATIVE goes back to BASIC.
     */
    public MechaCoreQuality next(boolean allowCreative) {
        return switch (this) {
            case BASIC -> STABLE;
            case STABLE -> REFINED;
            case REFINED -> PRIME;
            case PRIME -> allowCreative ? CREATIVE : BASIC;
            case CREATIVE -> BASIC;
        };
    }
}
