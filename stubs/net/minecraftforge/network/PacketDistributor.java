// Stand-in for Forge's PacketDistributor: picks who a message goes to (one player, all players, the server).
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Resolves a target to a list of players and a to-server flag rather than to Forge's packet
 * sender, and has only PLAYER, ALL and SERVER, without Forge's tracking, dimension or nearby
 * targets.
 */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER =
            new PacketDistributor<>(player -> () -> List.of(player.get()), false);
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(ignored -> () -> {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? List.of() : List.copyOf(server.getPlayers());
    }, false);
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(ignored -> List::of, true);

    private final Function<Supplier<T>, Supplier<List<ServerPlayer>>> players;
    private final boolean toServer;

    private PacketDistributor(Function<Supplier<T>, Supplier<List<ServerPlayer>>> players, boolean toServer) {
        this.players = players;
        this.toServer = toServer;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(players.apply(input), toServer);
    }

    public PacketTarget noArg() {
        return new PacketTarget(players.apply(() -> null), toServer);
    }

    public static final class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;
        private final boolean toServer;

        PacketTarget(Supplier<List<ServerPlayer>> players, boolean toServer) {
            this.players = players;
            this.toServer = toServer;
        }

        /** Stand-in: the players a clientbound message reaches. */
        public List<ServerPlayer> players() {
            return players.get();
        }

        /** Stand-in: whether the message goes to the server. */
        public boolean toServer() {
            return toServer;
        }
    }
}
