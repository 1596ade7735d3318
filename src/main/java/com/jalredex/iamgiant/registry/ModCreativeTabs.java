/*
 * Registers one creative tab, mecha_hangar, through a DeferredRegister in the iamgiantandproud
 * namespace; its m_257737_ supplier builds an IRON_MECHA_CORE stack. The contents list the fixed
 * mecha cores from ModItems, then mob mecha cores bound to named definitions, then the fuel
 * canister and an unbound mob core, in the order they are added. The lambdas call get() on
 * ModItems only when the tab is built, so those items must be registered by then.
 */
package com.jalredex.iamgiant.registry;

import com.jalredex.iamgiant.IAmGiantAndProudMod;
import com.jalredex.iamgiant.item.UniversalMechaCoreItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "iamgiantandproud");

    public static final RegistryObject<CreativeModeTab> MECHA_HANGAR = CREATIVE_MODE_TABS.register(
            "mecha_hangar",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.iamgiantandproud.mecha_hangar"))
                    .m_257737_(() -> new ItemStack(ModItems.IRON_MECHA_CORE.get()))
                    .m_257501_((params, output) -> {
                        output.m_246326_(ModItems.IRON_MECHA_CORE.get());
                        output.m_246326_(ModItems.SNOW_MECHA_CORE.get());
                        output.m_246326_(ModItems.VILLAGER_MECHA_CORE.get());
                        output.m_246326_(ModItems.CHICKEN_MECHA_CORE.get());
                        output.m_246326_(ModItems.ZOMBIE_MECHA_CORE.get());
                        output.m_246326_(ModItems.SHEEP_MECHA_CORE.get());
                        output.m_246326_(ModItems.COW_MECHA_CORE.get());
                        // These five entries are MOB_MECHA_CORE stacks each tied to a definition
                        // id, so one item appears as several separate variants.
                        output.m_246342_(bound("skeleton"));
                        output.m_246342_(bound("spider"));
                        output.m_246342_(bound("bee"));
                        output.m_246342_(bound("guardian"));
                        output.m_246342_(bound("slime"));
                        output.m_246326_(ModItems.CREATIVE_INFINITE_FUEL_CANISTER.get());
                        // Added without a definition, unlike the bound stacks above.
                        output.m_246326_(ModItems.MOB_MECHA_CORE.get());
                    })
                    .m_257652_());

    /**
     * Definition names are passed without a namespace because IAmGiantAndProudMod.id adds it; for
     * example, "spider" becomes the mod's own spider id.
     */
    private static ItemStack bound(String definition) {
        return UniversalMechaCoreItem.create(ModItems.MOB_MECHA_CORE.get(),
                IAmGiantAndProudMod.id(definition));
    }

    private ModCreativeTabs() {
    }
}
