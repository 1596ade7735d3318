// Stand-in for Minecraft's PacketListener: the receiving side of packets (only its type is needed here).
package net.minecraft.network;

public interface PacketListener {
}
