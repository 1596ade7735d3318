/*
 * Renders ZombieMechaEntity by handing the data-driven base renderer the identifier built from
 * "zombie_mecha", which selects the definition it draws.
 */
package com.jalredex.iamgiant.client.render;

import com.jalredex.iamgiant.IAmGiantAndProudMod;
import com.jalredex.iamgiant.client.render.runtime.DataDrivenMechaRenderer;
import com.jalredex.iamgiant.entity.ZombieMechaEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public final class ZombieMechaRenderer extends DataDrivenMechaRenderer<ZombieMechaEntity> {
    public ZombieMechaRenderer(EntityRendererProvider.Context context) {
        super(context, IAmGiantAndProudMod.id("zombie_mecha"));
    }
}
