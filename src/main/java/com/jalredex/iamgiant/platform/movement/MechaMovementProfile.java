package com.jalredex.iamgiant.platform.movement;

import com.jalredex.iamgiant.entity.GenericMobMechaEntity;
import com.jalredex.iamgiant.network.MechaAuxActionC2SPacket;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Contract for mecha movement profiles.
 * Profiles handle how mecha move, what aux actions they support, and how they respond to events.
 */
public interface MechaMovementProfile {

    /**
     * Travel logic for the mecha.
     * The profile drives the mecha's movement based on input.
     *
     * @param entity   the mecha entity
     * @param input    movement input
     * @param pilot    the riding player
     * @return true if travel was handled by the profile
     */
    boolean travel(GenericMobMechaEntity entity, Vec3 input, Player pilot);

    /**
     * Called every server tick. Optional.
     */
    default void tickServer(GenericMobMechaEntity entity) {}

    /**
     * Handle aux actions. Optional.
     * @return true if handled
     */
    default boolean handleAuxAction(GenericMobMechaEntity entity, MechaAuxActionC2SPacket.Action action) {
        // Returning false reports the action as not handled, so a profile with no aux actions need
        // not override this. A profile that handles an action should return true.
        return false;
    }

    /**
     * Called when the mecha takes damage. Optional.
     */
    default void onDamaged(GenericMobMechaEntity entity, DamageSource source, float amount) {}

    /**
     * Called when the pilot exits. Optional.
     */
    default void onPilotExit(GenericMobMechaEntity entity, Player player) {}

    /**
     * Called when the mecha definition reloads. Optional.
     */
    default void onDefinitionReload(GenericMobMechaEntity entity) {}
}
