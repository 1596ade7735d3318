/*
 * Registers an operator command that gives the player running it a mecha core item bound to a
 * chosen definition id. Argument suggestions come from the keys of the server-side definition map.
 * giveCore checks the id again before creating the stack, because a typed id need not be one of
 * the suggestions.
 */
package com.jalredex.iamgiant.platform;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.jalredex.iamgiant.item.UniversalMechaCoreItem;
import com.jalredex.iamgiant.platform.definition.MechaDefinitionManager;
import com.jalredex.iamgiant.registry.ModItems;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class MechaPlatformCommands {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("iamgiant")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("mecha_core")
                        .then(Commands.m_82129_("definition", ResourceLocationArgument.m_106984_())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82926_(
                                        MechaDefinitionManager.INSTANCE.serverValues().keySet(), builder))
                                .executes(context -> giveCore(context.getSource(),
                                        ResourceLocationArgument.m_107011_(context, "definition"))))));
    }

    private static int giveCore(CommandSourceStack source, ResourceLocation definitionId)
            throws CommandSyntaxException {
        // An unknown id sends an error message and returns 0, which Brigadier counts as a failed
        // run.
        if (MechaDefinitionManager.INSTANCE.get(definitionId, false) == null) {
            source.m_81352_(Component.m_237110_("message.iamgiantandproud.unknown_definition",
                    definitionId.toString()));
            return 0;
        }
        ServerPlayer player = source.m_81375_();
        ItemStack stack = UniversalMechaCoreItem.create(ModItems.MOB_MECHA_CORE.get(), definitionId);
        // When this call on the inventory returns false, the stack goes to the player's second
        // method instead.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
        source.m_288197_(() -> Component.m_237110_("message.iamgiantandproud.platform_core_given",
                definitionId.toString()), true);
        // Returning 1 reports one successful run to Brigadier.
        return 1;
    }

    private MechaPlatformCommands() {
    }
}
