/*
 * Carries a client request to fire a mecha's primary attack or a skill, together with the aim
 * angles and a camera mode. encode and decode must keep the same field order. handle checks the
 * sender against the target mecha on the server's work queue before it updates the aim and runs
 * one action.
 */
package com.jalredex.iamgiant.network;

import com.jalredex.iamgiant.entity.AbstractMechaEntity;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public record UseMechaSkillC2SPacket(int entityId, boolean primaryAttack, float yaw, float pitch, int cameraMode) {

    public static void encode(UseMechaSkillC2SPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.entityId);
        buffer.writeBoolean(packet.primaryAttack);
        buffer.writeFloat(packet.yaw);
        buffer.writeFloat(packet.pitch);
        // Only the low eight bits of cameraMode are written, and decode reads them unsigned, so a
        // -1 arrives as 255.
        buffer.writeByte(packet.cameraMode);
    }

    public static UseMechaSkillC2SPacket decode(FriendlyByteBuf buffer) {
        return new UseMechaSkillC2SPacket(buffer.m_130242_(), buffer.readBoolean(), buffer.readFloat(),
                buffer.readFloat(), buffer.readUnsignedByte());
    }

    public static void handle(UseMechaSkillC2SPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // Work queued here runs later, on the main thread, while setPacketHandled below is still
        // called right away.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            Entity entity = player.m_9236_().m_6815_(packet.entityId);
            if (!(entity instanceof AbstractMechaEntity mecha) || player.m_20202_() != mecha
                    || mecha.m_6688_() != player) {
                return;
            }
            mecha.updateAimDirection(Vec3.m_82498_(packet.pitch, packet.yaw), player,
                    Math.max(0, Math.min(2, packet.cameraMode)));
            if (packet.primaryAttack) {
                mecha.usePrimaryAttack(player);
            } else {
                // The slot index is clamped to 0..8 before it reaches useSkill, so out-of-range
                // values collapse to the nearest end.
                int hotbarSlot = Math.max(0, Math.min(8, player.m_150109_().f_35977_));
                mecha.useSkill(player, hotbarSlot);
            }
        });
        context.setPacketHandled(true);
    }
}
