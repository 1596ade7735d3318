/*
 * Reports whether the local player is riding this exact mecha in first person, when its exterior
 * should be hidden; it is false when there is no player.
 */
package com.jalredex.iamgiant.client.camera;

import com.jalredex.iamgiant.entity.AbstractMechaEntity;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;

public final class MechaViewRenderContext {
    public static boolean shouldHideExterior(AbstractMechaEntity mecha) {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91074_ != null
                && minecraft.f_91074_.m_20202_() == mecha
                && minecraft.f_91066_.m_92176_() == CameraType.FIRST_PERSON;
    }

    private MechaViewRenderContext() {
    }
}
