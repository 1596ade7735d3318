/*
 * Exposes a mecha's current skill id and skill tick, while transform state and transform ticks are
 * optional overrides with fixed defaults.
 */
package com.jalredex.iamgiant.platform.model;

/**
 * Mecha-state adapter for platform-owned runtime facts.
 */
public interface DataDrivenMechaState {
    String platformSkillId();

    int platformSkillTick();

    default String platformTransformState() {
        return "";
    }

    default int platformTransformTicks() {
        return 0;
    }
}
