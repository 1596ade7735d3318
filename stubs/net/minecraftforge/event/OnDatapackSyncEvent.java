// Stand-in for Forge's OnDatapackSyncEvent: data packs are sent to one joining player, or to all (player null).
package net.minecraftforge.event;

import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class OnDatapackSyncEvent extends Event {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public OnDatapackSyncEvent(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** The joining player, or null when every player is synced (reload). */
    public ServerPlayer getPlayer() {
        return player;
    }

    /** Stand-in for getPlayerList().getPlayers(): the players this sync goes to. */
    public List<ServerPlayer> getPlayers() {
        return player != null ? List.of(player) : server.getPlayers();
    }
}
