// Stand-in for Minecraft's DamageType: a damage kind's id, death-message id and the damage type tags it is in.
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public record DamageType(ResourceLocation id, String msgId, Set<String> tags) {
    /** Stand-in: a vanilla type, id minecraft:path, in the given vanilla tags (by path, e.g. "is_fall"). */
    public static DamageType vanilla(String path, String msgId, String... tags) {
        return new DamageType(new ResourceLocation("minecraft", path), msgId, Set.of(tags));
    }
}
