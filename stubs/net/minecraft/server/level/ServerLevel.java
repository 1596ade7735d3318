// Stand-in for Minecraft's ServerLevel: the server's world; ticks its entities (tickAll), records particles sent,
// holds the named saved data.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.registries.ForgeRegistries;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    /** Stand-in: particles sent, one line each ("particle minecraft:x at x,y,z x<count>"). */
    public final List<String> sentParticles = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, dimension);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() { return server; }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    public void m_8615_(long time) { dayTime = time; }

    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : allEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public <T extends ParticleOptions> int m_8767_(T options, double x, double y, double z, int count,
                                                  double dx, double dy, double dz, double speed) {
        ResourceLocation id = ForgeRegistries.PARTICLE_TYPES.getKey(options.m_6012_());
        sentParticles.add(String.format(Locale.ROOT, "particle %s at %.2f,%.2f,%.2f x%d", id, x, y, z, count));
        // The particle packet reaches each player within 32 blocks; the client spreads the count as vanilla's handler does
        for (ServerPlayer player : m_6907_()) {
            if (clientParticles == null || player.m_20238_(new net.minecraft.world.phys.Vec3(x, y, z)) > 1024.0) continue;
            if (count == 0) clientParticles.add(options, x, y, z, dx * speed, dy * speed, dz * speed);
            for (int i = 0; i < count; i++) {
                clientParticles.add(options, x + random.m_188583_() * dx, y + random.m_188583_() * dy, z + random.m_188583_() * dz,
                        random.m_188583_() * speed, random.m_188583_() * speed, random.m_188583_() * speed);
            }
        }
        // Returns the particle count, while Minecraft returns how many players the packet was sent
        // to.
        return count;
    }

    /** Stand-in for the particle packets' way to the integrated client: set by its level as it joins (null: none). */
    public ParticleSink clientParticles;
    private final net.minecraft.util.RandomSource random = net.minecraft.util.RandomSource.m_216327_();

    public interface ParticleSink {
        void add(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd);
    }

    /**
     * Stand-in for the server's level tick: game and day time +1, then every entity that rides nothing ticks, its
     * passengers ticking through it (rideTick); removed entities are dropped afterwards.
     */
    public void tickAll() {
        gameTime++;
        // Day time always advances here, while Minecraft advances it only while the
        // doDaylightCycle rule is on.
        dayTime++;
        for (Entity e : new ArrayList<>(entities.values())) {
            if (e.m_213877_() || e.m_20159_()) continue;
            e.m_8119_();
            tickPassengers(e);
        }
        entities.values().removeIf(Entity::m_213877_);
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity passenger : new ArrayList<>(vehicle.m_20197_())) {
            if (passenger.m_213877_() || passenger.m_20202_() != vehicle) {
                passenger.m_8127_();
                continue;
            }
            passenger.m_6083_();
            tickPassengers(passenger);
        }
    }
}
