// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod names, registered under their vanilla ids.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds only the sounds listed here, where vanilla's class holds every game sound.
 */
public final class SoundEvents {
    // Ids checked against the SRG field order (1.16 registry order).
    public static final SoundEvent f_11668_ = register("block.anvil.land");
    public static final SoundEvent f_11671_ = register("block.anvil.use");
    public static final SoundEvent f_11699_ = register("block.bell.use");
    public static final SoundEvent f_11736_ = register("block.beacon.activate");
    public static final SoundEvent f_11737_ = register("block.beacon.ambient");
    public static final SoundEvent f_11738_ = register("block.beacon.deactivate");
    public static final SoundEvent f_11739_ = register("block.beacon.power_select");
    public static final SoundEvent f_11750_ = register("entity.chicken.ambient");
    public static final SoundEvent f_11752_ = register("entity.chicken.egg");
    public static final SoundEvent f_11753_ = register("entity.chicken.hurt");
    public static final SoundEvent f_11770_ = register("item.bottle.fill");
    public static final SoundEvent f_11781_ = register("item.bucket.fill");
    public static final SoundEvent f_11798_ = register("block.dispenser.launch");
    public static final SoundEvent f_11830_ = register("entity.cow.ambient");
    public static final SoundEvent f_11832_ = register("entity.cow.hurt");
    public static final SoundEvent f_11871_ = register("entity.experience_orb.pickup");
    public static final SoundEvent f_11874_ = register("item.firecharge.use");
    public static final SoundEvent f_11913_ = register("entity.generic.explode");
    public static final SoundEvent f_11932_ = register("entity.firework_rocket.launch");
    public static final SoundEvent f_11937_ = register("block.fire.extinguish");
    public static final SoundEvent f_11983_ = register("block.glass.break");
    public static final SoundEvent f_11986_ = register("block.glass.place");
    public static final SoundEvent f_12008_ = register("entity.iron_golem.hurt");
    public static final SoundEvent f_12009_ = register("entity.iron_golem.repair");
    public static final SoundEvent f_12010_ = register("entity.iron_golem.step");
    public static final SoundEvent f_12057_ = register("entity.iron_golem.attack");
    public static final SoundEvent f_12058_ = register("entity.iron_golem.damage");
    public static final SoundEvent f_12070_ = register("entity.minecart.riding");
    public static final SoundEvent f_12285_ = register("entity.polar_bear.warning");
    public static final SoundEvent f_12312_ = register("block.piston.extend");
    public static final SoundEvent f_12313_ = register("entity.player.attack.crit");
    public static final SoundEvent f_12316_ = register("entity.player.attack.strong");
    public static final SoundEvent f_12317_ = register("entity.player.attack.sweep");
    public static final SoundEvent f_12341_ = register("entity.sheep.ambient");
    public static final SoundEvent f_12343_ = register("entity.sheep.hurt");
    public static final SoundEvent f_12344_ = register("entity.sheep.shear");
    public static final SoundEvent f_12476_ = register("entity.snow_golem.ambient");
    public static final SoundEvent f_12478_ = register("entity.snow_golem.hurt");
    public static final SoundEvent f_12479_ = register("entity.snow_golem.shoot");
    public static final SoundEvent f_12483_ = register("block.snow.step");
    public static final SoundEvent f_12507_ = register("entity.villager.no");
    public static final SoundEvent f_12508_ = register("entity.villager.trade");
    public static final SoundEvent f_12517_ = register("item.trident.riptide_1");
    public static final SoundEvent f_12519_ = register("item.trident.riptide_3");
    public static final SoundEvent f_12563_ = register("entity.wither.spawn");
    public static final SoundEvent f_12598_ = register("entity.zombie.ambient");
    public static final SoundEvent f_12600_ = register("entity.zombie.attack_iron_door");
    public static final SoundEvent f_12608_ = register("entity.zombie.hurt");
    public static final SoundEvent f_12616_ = register("entity.zombie_villager.converted");
    public static final SoundEvent f_144243_ = register("block.amethyst_block.chime");

    private SoundEvents() {}

    private static SoundEvent register(String id) {
        ResourceLocation location = new ResourceLocation("minecraft", id);
        SoundEvent sound = SoundEvent.m_262824_(location);
        ForgeRegistries.SOUND_EVENTS.register(location, sound);
        return sound;
    }
}
