// Stand-in for Minecraft's MinecraftServer: the (integrated) server: its levels, players, commands, data pack
// reload and tick. Made by the host; becomes ServerLifecycleHooks' current server.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Commands commands = new Commands();
    /** Stand-in: the world's enabled data pack folders (world/datapacks/NAME), laid over the mod's files; later wins. */
    public final List<java.nio.file.Path> dataPacks = new ArrayList<>();
    private boolean pvp = true;
    private int tickCount;

    /** Stand-in: a server with an empty overworld (the host fills in blocks), made the current server. */
    public MinecraftServer() {
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
        ServerLifecycleHooks.setCurrentServer(this);
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> m_129785_() {
        return Collections.unmodifiableCollection(levels.values());
    }

    public boolean m_129799_() {
        return pvp;
    }

    public void setPvpAllowed(boolean allowed) {
        pvp = allowed;
    }

    public int getTickCount() {
        return tickCount;
    }

    public Commands getCommands() {
        return commands;
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    /** Stand-in for server start: RegisterCommandsEvent, then the data pack load (reloadResources). */
    public void start() {
        commands.getDispatcher().register(Commands.m_82127_("reload").requires(source -> source.m_6761_(2)).executes(context -> {
            context.getSource().m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("Reloading!"), true);
            reloadResources();
            return 1;
        }));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        reloadResources();
    }

    /**
     * Stand-in for loading data packs (/reload): posts AddReloadListenerEvent and runs each listener over the class
     * path's data/ files; players already online are then synced (OnDatapackSyncEvent with no player).
     */
    public void reloadResources() {
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event);
        ResourceManager manager = ResourceManager.withPacks(ResourceManager.ofClassPath(PackType.SERVER_DATA), dataPacks, PackType.SERVER_DATA);
        for (PreparableReloadListener listener : event.getListeners()) {
            listener.reloadNow(manager, ProfilerFiller.INACTIVE);
        }
        if (!players.isEmpty()) MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, null));
    }

    /** Stand-in for PlayerList.placeNewPlayer: the player joins its level and gets the data packs synced. */
    public void placeNewPlayer(ServerPlayer player) {
        if (players.contains(player)) return;
        players.add(player);
        player.m_9236_().m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, player));
    }

    /** Stand-in for a server tick: ServerTickEvent START, every level's tickAll, ServerTickEvent END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (ServerLevel level : levels.values()) level.tickAll();
        // The count rises after the levels tick, but Minecraft raises it before them, so a level
        // tick here reads one less.
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    /** Stand-in: stops being the current server. */
    public void stop() {
        if (ServerLifecycleHooks.getCurrentServer() == this) ServerLifecycleHooks.setCurrentServer(null);
    }
}
