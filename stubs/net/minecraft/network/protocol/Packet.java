// Stand-in for Minecraft's Packet: a message for a listener; here packets are passed in-process, never serialised by vanilla.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
