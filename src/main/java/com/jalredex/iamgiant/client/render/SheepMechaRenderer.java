/*
 * Binds the sheep mecha entity to the data-driven mecha renderer under the id built by
 * IAmGiantAndProudMod.id("sheep_mecha"); all drawing is inherited.
 */
package com.jalredex.iamgiant.client.render;

import com.jalredex.iamgiant.IAmGiantAndProudMod;
import com.jalredex.iamgiant.client.render.runtime.DataDrivenMechaRenderer;
import com.jalredex.iamgiant.entity.SheepMechaEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public final class SheepMechaRenderer extends DataDrivenMechaRenderer<SheepMechaEntity> {
    public SheepMechaRenderer(EntityRendererProvider.Context context) {
        super(context, IAmGiantAndProudMod.id("sheep_mecha"));
    }
}
