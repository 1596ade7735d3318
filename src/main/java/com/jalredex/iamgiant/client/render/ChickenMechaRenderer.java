/*
 * Gives ChickenMechaEntity its renderer by passing IAmGiantAndProudMod.id("chicken_mecha") to
 * DataDrivenMechaRenderer, which holds all of the drawing.
 */
package com.jalredex.iamgiant.client.render;

import com.jalredex.iamgiant.IAmGiantAndProudMod;
import com.jalredex.iamgiant.client.render.runtime.DataDrivenMechaRenderer;
import com.jalredex.iamgiant.entity.ChickenMechaEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public final class ChickenMechaRenderer extends DataDrivenMechaRenderer<ChickenMechaEntity> {
    public ChickenMechaRenderer(EntityRendererProvider.Context context) {
        super(context, IAmGiantAndProudMod.id("chicken_mecha"));
    }
}
