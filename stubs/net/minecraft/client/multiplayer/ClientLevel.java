// Stand-in for Minecraft's ClientLevel: the integrated client's view of the server's level. Blocks, entities,
// time and sounds read through to that ServerLevel (one process, so there is nothing to sync).
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(true, server.m_46472_());
        this.server = server;
        server.clientParticles = this::addParticle;
    }

    /** Stand-in for addParticle: the particle engine makes it through its type's provider. */
    public void addParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        net.minecraft.client.Minecraft.m_91087_().particleEngine.createParticle(options, x, y, z, xd, yd, zd);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) { return server.m_8055_(pos); }

    /** The client does not change the server's blocks. */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return false; }

    @Override
    public List<Entity> allEntities() { return server.allEntities(); }

    @Override
    public Entity m_6815_(int id) { return server.m_6815_(id); }

    @Override
    public long m_46467_() { return server.m_46467_(); }

    @Override
    public long m_46468_() { return server.m_46468_(); }

    @Override
    public boolean m_46461_() { return server.m_46461_(); }

    @Override
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Forwarded to the server level; vanilla's client level plays it only when the given
        // player is the local one.
        server.m_5594_(except, pos, sound, source, volume, pitch);
    }
}
