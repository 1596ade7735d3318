// Stand-in for Minecraft's ServerPlayer: the server's player; records the messages it is shown, has a permission level.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    /** Stand-in: lines "[actionbar] text" / "[chat] text" the player was shown; the host prints and clears them. */
    public final List<String> shownMessages = new ArrayList<>();
    /** Stand-in: operator permission level (4 for the host's operator). */
    public int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.f_8924_ = server;
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        shownMessages.add((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    public void m_213846_(Component message) { m_5661_(message, false); }

    public boolean m_20310_(int level) { return permissionLevel >= level; }
}
