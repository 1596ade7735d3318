/*
 * Holds per-mecha camera tuning. A definition found for the mecha supplies the values, each but
 * the first-person offset clamped to a fixed range. Without one, defaults are derived from the
 * entity's bounding box.
 */
package com.jalredex.iamgiant.client.camera;

import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.entity.GenericMobMechaEntity;
import com.jalredex.iamgiant.platform.definition.MechaDefinition;
import com.jalredex.iamgiant.platform.definition.MechaDefinitionManager;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public record MechaCameraProfile(
        double pivotHeightRatio,
        Vec3 firstPersonOffset,
        double thirdPersonDistance,
        double thirdPersonLift,
        double thirdPersonShoulder,
        double nearHideRadius,
        double stiffness) {
    public static MechaCameraProfile of(AbstractMechaEntity mecha) {
        // Generic mechas carry their definition directly; others look it up by id, and a null
        // result selects the size-based defaults.
        MechaDefinition definition = mecha instanceof GenericMobMechaEntity generic
                ? generic.definition()
                : MechaDefinitionManager.INSTANCE.get(mecha.getMechaDefinitionId(), true);
        if (definition != null) {
            MechaDefinition.Camera camera = definition.camera();
            MechaDefinition.Offset offset = camera.firstPersonOffset();
            // Clamping keeps data-driven values in range, e.g. a third-person distance of 200
            // becomes 80 and stiffness 1.4 becomes 1.
            return new MechaCameraProfile(
                    Mth.m_14008_(camera.pivotHeightRatio(), 0.05D, 1.15D),
                    new Vec3(offset.x(), offset.y(), offset.z()),
                    Mth.m_14008_(camera.thirdPersonDistance(), 4.0D, 80.0D),
                    Mth.m_14008_(camera.thirdPersonLift(), -10.0D, 30.0D),
                    Mth.m_14008_(camera.thirdPersonShoulder(), -12.0D, 12.0D),
                    Mth.m_14008_(camera.nearHideRadius(), 0.0D, 20.0D),
                    Mth.m_14008_(camera.cameraStiffness(), 0.0D, 1.0D));
        }

        // The defaults scale with size: a mecha 40 tall gets distance max(28, 58) = 58 and lift
        // max(4.8, 10) = 10.
        double height = mecha.m_20206_();
        return new MechaCameraProfile(
                0.56D,
                new Vec3(0.0D, 0.0D, 0.15D),
                Math.max(28.0D, height * 1.45D),
                Math.max(4.8D, height * 0.25D),
                2.2D,
                Math.max(3.8D, mecha.m_20205_() * 0.55D),
                0.78D);
    }
}
