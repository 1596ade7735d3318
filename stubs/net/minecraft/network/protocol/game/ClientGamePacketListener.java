// Stand-in for Minecraft's ClientGamePacketListener: the client's game packet handler (only its type is needed here).
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}
