/*
 * Refills a mecha when a sneaking creative-mode player who owns it uses the canister on it, and
 * gives the item a fixed three-line tooltip. The checks run in a set order: target type and
 * sneaking first, then creative mode, then ownership. Each failed check returns before any state
 * changes. Messages and changes to the mecha happen only on the server side.
 */
package com.jalredex.iamgiant.item;

import com.jalredex.iamgiant.entity.AbstractMechaEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class CreativeInfiniteFuelCanisterItem extends Item {
    public CreativeInfiniteFuelCanisterItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6880_(
            ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Returning PASS rather than FAIL lets other interaction handling run when the target is
        // not a mecha or the player is not sneaking.
        if (!(target instanceof AbstractMechaEntity mecha) || !player.m_6144_()) {
            return InteractionResult.PASS;
        }
        // Creative mode is checked before ownership, so a non-creative player sees the
        // creative-only message even on a mecha they own.
        if (!player.m_150110_().f_35937_) {
            if (!player.m_9236_().f_46443_) {
                player.m_5661_(Component.m_237115_(
                        "message.iamgiantandproud.creative_fuel_only"), true);
            }
            return InteractionResult.FAIL;
        }
        if (!mecha.isOwnedBy(player)) {
            if (!player.m_9236_().f_46443_) {
                player.m_5661_(Component.m_237115_("message.iamgiantandproud.not_owner"), true);
            }
            return InteractionResult.FAIL;
        }
        if (!player.m_9236_().f_46443_) {
            mecha.setEnergy(mecha.getMaxEnergy());
            // At 20 game ticks per second, 48_000 ticks is 2,400 seconds, which is 40 minutes.
            mecha.setFuelTicks(48_000);
            mecha.setFuelGrade(4);
            mecha.setCoreHeat(0);
            // A null player argument makes the sound audible to every nearby player, the user
            // included.
            player.m_9236_().m_5594_(null, mecha.m_20183_(), SoundEvents.f_11739_,
                    SoundSource.PLAYERS, 1.0F, 1.25F);
            player.m_5661_(Component.m_237115_(
                    "message.iamgiantandproud.creative_fuel_connected"), true);
        }
        // The client gets SUCCESS so the hand swings, and the server gets CONSUME.
        return InteractionResult.m_19078_(player.m_9236_().f_46443_);
    }

    @Override
    public void m_7373_(
            ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.iamgiantandproud.creative_fuel.usage")
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237115_("tooltip.iamgiantandproud.creative_fuel.effect")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.iamgiantandproud.creative_fuel.no_repair")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
