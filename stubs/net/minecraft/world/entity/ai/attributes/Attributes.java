// Stand-in for Minecraft's Attributes: the vanilla attributes the mod names, registered under their vanilla ids.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Attributes {
    public static final Attribute f_22276_ = reg("generic.max_health", 20.0, 1.0, 1024.0);
    public static final Attribute f_22277_ = reg("generic.follow_range", 32.0, 0.0, 2048.0);
    public static final Attribute f_22278_ = reg("generic.knockback_resistance", 0.0, 0.0, 1.0);
    public static final Attribute f_22279_ = reg("generic.movement_speed", 0.7, 0.0, 1024.0);
    public static final Attribute f_22281_ = reg("generic.attack_damage", 2.0, 0.0, 2048.0);
    public static final Attribute f_22284_ = reg("generic.armor", 0.0, 0.0, 30.0);
    public static final Attribute f_22285_ = reg("generic.armor_toughness", 0.0, 0.0, 20.0);

    /**
     * Vanilla uses RangedAttribute and marks several attributes as synced to clients, and this
     * stub does neither.
     */
    private static Attribute reg(String path, double def, double min, double max) {
        Attribute a = new Attribute("attribute.name." + path, def, min, max);
        ForgeRegistries.ATTRIBUTES.register(new ResourceLocation("minecraft", path), a);
        return a;
    }
}
