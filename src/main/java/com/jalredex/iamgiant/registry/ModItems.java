/*
 * Declares the mod's items in one DeferredRegister under the iamgiantandproud namespace. Seven
 * MechaCoreItem entries each carry one MechaVariant, and the four hangar placards differ only by
 * their tooltip key. MOB_MECHA_CORE is a UniversalMechaCoreItem, and ModCreativeTabs makes bound
 * stacks of it through UniversalMechaCoreItem.create. Properties come from two helpers that build
 * a new instance on each call; the fuel canister is the only item that builds its own.
 */
package com.jalredex.iamgiant.registry;

import com.jalredex.iamgiant.entity.MechaVariant;
import com.jalredex.iamgiant.item.CreativeInfiniteFuelCanisterItem;
import com.jalredex.iamgiant.item.HangarPlacardItem;
import com.jalredex.iamgiant.item.MechaCoreItem;
import com.jalredex.iamgiant.item.UniversalMechaCoreItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "iamgiantandproud");

    /**
     * Each core pairs its registry name with the matching MechaVariant constant and takes its
     * settings from coreProps.
     */
    public static final RegistryObject<Item> SNOW_MECHA_CORE = ITEMS.register(
            "snow_mecha_core",
            () -> new MechaCoreItem(MechaVariant.SNOW, coreProps())
    );

    public static final RegistryObject<Item> IRON_MECHA_CORE = ITEMS.register(
            "iron_mecha_core",
            () -> new MechaCoreItem(MechaVariant.IRON, coreProps())
    );

    public static final RegistryObject<Item> VILLAGER_MECHA_CORE = ITEMS.register(
            "villager_mecha_core",
            () -> new MechaCoreItem(MechaVariant.VILLAGER, coreProps())
    );

    public static final RegistryObject<Item> CHICKEN_MECHA_CORE = ITEMS.register(
            "chicken_mecha_core",
            () -> new MechaCoreItem(MechaVariant.CHICKEN, coreProps())
    );

    public static final RegistryObject<Item> ZOMBIE_MECHA_CORE = ITEMS.register(
            "zombie_mecha_core",
            () -> new MechaCoreItem(MechaVariant.ZOMBIE, coreProps())
    );

    public static final RegistryObject<Item> SHEEP_MECHA_CORE = ITEMS.register(
            "sheep_mecha_core",
            () -> new MechaCoreItem(MechaVariant.SHEEP, coreProps())
    );

    public static final RegistryObject<Item> COW_MECHA_CORE = ITEMS.register(
            "cow_mecha_core",
            () -> new MechaCoreItem(MechaVariant.COW, coreProps())
    );

    /**
     * Each placard passes its own tooltip key to HangarPlacardItem, and all four share
     * hangarProps.
     */
    public static final RegistryObject<Item> HANGAR_PLACARD_FLAGSHIP = ITEMS.register(
            "hangar_placard_flagship",
            () -> new HangarPlacardItem("tooltip.iamgiantandproud.hangar_flagship", hangarProps())
    );

    public static final RegistryObject<Item> HANGAR_PLACARD_GROUND = ITEMS.register(
            "hangar_placard_ground",
            () -> new HangarPlacardItem("tooltip.iamgiantandproud.hangar_ground", hangarProps())
    );

    public static final RegistryObject<Item> HANGAR_PLACARD_SPECIAL = ITEMS.register(
            "hangar_placard_special",
            () -> new HangarPlacardItem("tooltip.iamgiantandproud.hangar_special", hangarProps())
    );

    public static final RegistryObject<Item> HANGAR_PLACARD_ENGINEERING = ITEMS.register(
            "hangar_placard_engineering",
            () -> new HangarPlacardItem("tooltip.iamgiantandproud.hangar_engineering", hangarProps())
    );

    /**
     * Builds the same settings as coreProps inline: m_41487_(1), EPIC rarity and m_41486_.
     */
    public static final RegistryObject<Item> CREATIVE_INFINITE_FUEL_CANISTER = ITEMS.register(
            "creative_infinite_fuel_canister",
            () -> new CreativeInfiniteFuelCanisterItem(new Item.Properties()
                    .m_41487_(1)
                    .m_41497_(Rarity.EPIC)
                    .m_41486_())
    );

    /**
     * Takes no MechaVariant, unlike the seven fixed cores above.
     */
    public static final RegistryObject<Item> MOB_MECHA_CORE = ITEMS.register(
            "mob_mecha_core",
            () -> new UniversalMechaCoreItem(coreProps())
    );

    /**
     * Placard settings are m_41487_(1) and UNCOMMON rarity, without the m_41486_ call that the
     * cores get.
     */
    private static Item.Properties hangarProps() {
        return new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON);
    }

    /**
     * Each core supplier calls this and gets a new Properties instance, so no two items share one.
     */
    private static Item.Properties coreProps() {
        return new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_();
    }

    private ModItems() {
    }
}
