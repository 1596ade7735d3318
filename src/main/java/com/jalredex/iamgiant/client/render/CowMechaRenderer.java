/*
 * Gives CowMechaEntity its renderer by passing IAmGiantAndProudMod.id("cow_mecha") to
 * DataDrivenMechaRenderer, which holds all of the drawing.
 */
package com.jalredex.iamgiant.client.render;

import com.jalredex.iamgiant.IAmGiantAndProudMod;
import com.jalredex.iamgiant.client.render.runtime.DataDrivenMechaRenderer;
import com.jalredex.iamgiant.entity.CowMechaEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public final class CowMechaRenderer extends DataDrivenMechaRenderer<CowMechaEntity> {
    public CowMechaRenderer(EntityRendererProvider.Context context) {
        super(context, IAmGiantAndProudMod.id("cow_mecha"));
    }
}
