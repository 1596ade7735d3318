/*
 * Sends skill feedback for an entity from server to client. encode bounds the fields, decode reads
 * them in the same order with the same string caps, and the handler passes them on the work queue
 * to MechaClientState.showSkillFeedback.
 */
package com.jalredex.iamgiant.network;

import java.lang.reflect.Method;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record MechaSkillFeedbackS2CPacket(
        int entityId,
        String reason,
        int required,
        int current,
        String detail
) {

    public static void encode(
            MechaSkillFeedbackS2CPacket packet,
            FriendlyByteBuf buffer
    ) {
        buffer.m_130130_(packet.entityId);
        buffer.m_130072_(packet.reason, 64);
        // Negative counts go out as 0, so a required value of -3 arrives as 0. A null detail is
        // sent as an empty string, so the decoded detail is never null.
        buffer.m_130130_(Math.max(0, packet.required));
        buffer.m_130130_(Math.max(0, packet.current));
        buffer.m_130072_(packet.detail == null ? "" : packet.detail, 128);
    }

    public static MechaSkillFeedbackS2CPacket decode(
            FriendlyByteBuf buffer
    ) {
        return new MechaSkillFeedbackS2CPacket(
                buffer.m_130242_(),
                buffer.m_130136_(64),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130136_(128));
    }

    public static void handle(
            MechaSkillFeedbackS2CPacket packet,
            Supplier<NetworkEvent.Context> contextSupplier
    ) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> deliverToClient(packet));
        context.setPacketHandled(true);
    }

    private static void deliverToClient(MechaSkillFeedbackS2CPacket packet) {
        try {
            // Resolving MechaClientState by name keeps this class free of any compile-time
            // reference to it. The static method is invoked with a null receiver and the fields in
            // declared order.
            Class<?> stateClass = Class.forName(
                    "com.jalredex.iamgiant.client.MechaClientState");
            Method method = stateClass.getMethod(
                    "showSkillFeedback",
                    int.class,
                    String.class,
                    int.class,
                    int.class,
                    String.class);
            method.invoke(
                    null,
                    packet.entityId,
                    packet.reason,
                    packet.required,
                    packet.current,
                    packet.detail);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // Client state unavailable; the feedback is skipped.
        }
    }
}
