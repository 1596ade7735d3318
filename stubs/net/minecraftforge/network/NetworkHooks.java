// Stand-in for Forge's NetworkHooks: the spawn packet of a modded entity (handed over in-process, never sent).
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

public final class NetworkHooks {
    private NetworkHooks() {
    }

    /** Stand-in: what the spawn packet carries here: the entity itself and its id. */
    public record SpawnEntity(Entity entity, int entityId) implements Packet<ClientGamePacketListener> {}

    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return new SpawnEntity(entity, entity.m_19879_());
    }
}
