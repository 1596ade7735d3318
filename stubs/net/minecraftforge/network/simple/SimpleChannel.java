// Stand-in for Forge's SimpleChannel: keeps the registered messages; sending encodes a message (index first) into
// a FriendlyByteBuf, decodes it back and runs its handler in this process, as the receiving side would.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Nothing goes over a network: each message is encoded after its index, decoded again and handled
 * in this process, and it is logged in traffic and delivered, two lists Forge's SimpleChannel
 * lacks.
 */
public class SimpleChannel {
    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    /** Stand-in: one line per delivered message, e.g. "to server: UseMechaSkillC2SPacket". */
    public final List<String> traffic = new ArrayList<>();
    /** Stand-in: every delivered message as decoded by the receiving side, in order. */
    public final List<Object> delivered = new ArrayList<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (byIndex.containsKey(index) || byType.containsKey(messageType)) {
            throw new IllegalArgumentException("Message " + index + "/" + messageType.getName() + " registered twice on " + name);
        }
        Message<M> message = new Message<>(index, messageType, encoder, decoder, messageConsumer);
        byIndex.put(index, message);
        byType.put(messageType, message);
    }

    /** To the server; the sender is the current server's (first) player. */
    public <M> void sendToServer(M message) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // On Forge's server side the sender is the player behind the sending connection; here it
        // is the server's first player, or null when there is no server or no player.
        ServerPlayer sender = server == null || server.getPlayers().isEmpty() ? null : server.getPlayers().get(0);
        deliver(message, sender, "to server");
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (target.toServer()) {
            sendToServer(message);
            return;
        }
        for (ServerPlayer player : target.players()) {
            deliver(message, null, "to client of " + player.m_19879_());
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, ServerPlayer sender, String route) {
        Message<M> sent = (Message<M>) byType.get(message.getClass());
        if (sent == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        buffer.m_130130_(sent.index());
        sent.encoder().accept(message, buffer);
        Message<Object> received = (Message<Object>) byIndex.get(buffer.m_130242_());
        Object decoded = received.decoder().apply(buffer);
        if (buffer.readableBytes() > 0) {
            throw new IllegalStateException(buffer.readableBytes() + " bytes left after decoding " + received.type().getName());
        }
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        traffic.add(route + ": " + received.type().getSimpleName());
        delivered.add(decoded);
        received.handler().accept(decoded, () -> context);
    }
}
