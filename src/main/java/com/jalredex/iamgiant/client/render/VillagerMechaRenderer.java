/*
 * Renders VillagerMechaEntity by handing the data-driven base renderer the identifier built from
 * "villager_mecha", which selects the definition it draws.
 */
package com.jalredex.iamgiant.client.render;

import com.jalredex.iamgiant.IAmGiantAndProudMod;
import com.jalredex.iamgiant.client.render.runtime.DataDrivenMechaRenderer;
import com.jalredex.iamgiant.entity.VillagerMechaEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public final class VillagerMechaRenderer extends DataDrivenMechaRenderer<VillagerMechaEntity> {
    public VillagerMechaRenderer(EntityRendererProvider.Context context) {
        super(context, IAmGiantAndProudMod.id("villager_mecha"));
    }
}
