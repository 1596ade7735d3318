/*
 * Carries a mecha auxiliary action from client to server. encode writes the entity id and action,
 * decode reads them back in the same order, and handle applies the action on the work queue.
 */
package com.jalredex.iamgiant.network;

import com.jalredex.iamgiant.entity.AbstractMechaEntity;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public record MechaAuxActionC2SPacket(
        int entityId,
        Action action
) {

    public enum Action {
        JUMP,
        CHARGED_JUMP,
        THRUST_HOLD,
        THRUST_RELEASE,
        BOOST
    }

    public static void encode(
            MechaAuxActionC2SPacket packet,
            FriendlyByteBuf buffer
    ) {
        buffer.m_130130_(packet.entityId);
        buffer.m_130068_(packet.action);
    }

    public static MechaAuxActionC2SPacket decode(FriendlyByteBuf buffer) {
        return new MechaAuxActionC2SPacket(
                buffer.m_130242_(),
                buffer.m_130066_(Action.class));
    }

    public static void handle(
            MechaAuxActionC2SPacket packet,
            Supplier<NetworkEvent.Context> contextSupplier
    ) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;

            Entity entity = player.m_9236_().m_6815_(packet.entityId);
            // The action is dropped unless the id names an AbstractMechaEntity that is the
            // sender's m_20202_ and whose m_6688_ is the sender, so the link must hold in both
            // directions.
            if (!(entity instanceof AbstractMechaEntity mecha)
                    || player.m_20202_() != mecha
                    || mecha.m_6688_() != player) {
                return;
            }
            mecha.handleAuxAction(packet.action);
        });
        context.setPacketHandled(true);
    }
}
