/*
 * Item whose tooltip shows, in gray, the description key it was built with, followed by one shared
 * hangar placard line in dark gray. The key is fixed per instance, so each placard item can carry
 * its own text.
 */
package com.jalredex.iamgiant.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class HangarPlacardItem extends Item {
    private final String descriptionKey;

    public HangarPlacardItem(String descriptionKey, Properties properties) {
        super(properties);
        this.descriptionKey = descriptionKey;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(descriptionKey).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.iamgiantandproud.hangar_placard")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
