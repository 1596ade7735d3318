// Stand-in for Minecraft's MobEffects: the vanilla effects the mod names, registered under their vanilla ids.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers only these twelve of vanilla's effects, on first use of the class.
 */
public class MobEffects {
    public static final MobEffect f_19597_ = reg("slowness", MobEffectCategory.HARMFUL, 5926017);
    public static final MobEffect f_19600_ = reg("strength", MobEffectCategory.BENEFICIAL, 9643043);
    public static final MobEffect f_19604_ = reg("nausea", MobEffectCategory.HARMFUL, 5578058);
    public static final MobEffect f_19605_ = reg("regeneration", MobEffectCategory.BENEFICIAL, 13458603);
    public static final MobEffect f_19606_ = reg("resistance", MobEffectCategory.BENEFICIAL, 10044730);
    public static final MobEffect f_19609_ = reg("invisibility", MobEffectCategory.BENEFICIAL, 8356754);
    public static final MobEffect f_19610_ = reg("blindness", MobEffectCategory.HARMFUL, 2039587);
    public static final MobEffect f_19613_ = reg("weakness", MobEffectCategory.HARMFUL, 4738376);
    public static final MobEffect f_19614_ = reg("poison", MobEffectCategory.HARMFUL, 5149489);
    public static final MobEffect f_19615_ = reg("wither", MobEffectCategory.HARMFUL, 3484199);
    public static final MobEffect f_19619_ = reg("glowing", MobEffectCategory.NEUTRAL, 9740385);
    public static final MobEffect f_216964_ = reg("darkness", MobEffectCategory.HARMFUL, 2696993);

    private static MobEffect reg(String path, MobEffectCategory category, int color) {
        MobEffect effect = new MobEffect(category, color);
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("minecraft", path), effect);
        return effect;
    }
}
