// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player or the console), its permission level,
// and the success and failure messages it was sent (recorded for the host to print).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;
    /** Stand-in: lines "[success] text" / "[failure] text" in the order sent. */
    public final List<String> feedback = new ArrayList<>();

    /** player: null for the console. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    /** Stand-in: the source of a command a player types (the player's own permission level). */
    public static CommandSourceStack forPlayer(ServerPlayer player) {
        return new CommandSourceStack(player.f_8924_, player, player.permissionLevel);
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public void m_81352_(Component message) {
        feedback.add("[failure] " + message.getString());
    }

    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored; vanilla may also broadcast the message to operators.
        feedback.add("[success] " + message.get().getString());
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public ServerPlayer m_230896_() {
        return player;
    }

    public MinecraftServer m_81377_() {
        return server;
    }
}
