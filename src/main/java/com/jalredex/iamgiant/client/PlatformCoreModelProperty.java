/*
 * Maps the mecha definition bound to a core item stack to a float between 0 and 1. Ten known
 * definition ids get 0.1 through 1.0 in steps of 0.1; any other id, or an unbound stack, gives 0.
 */
package com.jalredex.iamgiant.client;

import com.jalredex.iamgiant.IAmGiantAndProudMod;
import com.jalredex.iamgiant.data.MechaCoreData;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class PlatformCoreModelProperty {
    /**
     * Passed as the fallback so an unbound stack resolves to an id that is not in the table and
     * gets 0.
     */
    private static final ResourceLocation UNBOUND = IAmGiantAndProudMod.id("unbound");
    private static final Map<ResourceLocation, Float> VALUES = new LinkedHashMap<>();

    static {
        VALUES.put(IAmGiantAndProudMod.id("villager"), 0.1F);
        VALUES.put(IAmGiantAndProudMod.id("chicken"), 0.2F);
        VALUES.put(IAmGiantAndProudMod.id("zombie"), 0.3F);
        VALUES.put(IAmGiantAndProudMod.id("sheep"), 0.4F);
        VALUES.put(IAmGiantAndProudMod.id("cow"), 0.5F);
        VALUES.put(IAmGiantAndProudMod.id("skeleton"), 0.6F);
        VALUES.put(IAmGiantAndProudMod.id("spider"), 0.7F);
        VALUES.put(IAmGiantAndProudMod.id("bee"), 0.8F);
        VALUES.put(IAmGiantAndProudMod.id("guardian"), 0.9F);
        VALUES.put(IAmGiantAndProudMod.id("slime"), 1.0F);
    }

    public static float value(ItemStack stack) {
        ResourceLocation id = MechaCoreData.definitionId(stack, UNBOUND);
        return VALUES.getOrDefault(id, 0.0F);
    }

    private PlatformCoreModelProperty() {}
}
