/*
 * Creates the mod's single network channel and registers its four message types with their encode,
 * decode and handle functions.
 */
package com.jalredex.iamgiant.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {

    /**
     * Both acceptance checks compare against this string with equals, so a peer reporting any
     * other version, such as "7", is refused.
     */
    private static final String PROTOCOL = "8";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("iamgiantandproud", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    private ModNetwork() {
    }

    /**
     * Ids come from call order, 0 through 3. Inserting or reordering a registration shifts the ids
     * of later messages, so both sides must run the same list.
     */
    public static void register() {
        int id = 0;
        CHANNEL.registerMessage(
                id++,
                UseMechaSkillC2SPacket.class,
                UseMechaSkillC2SPacket::encode,
                UseMechaSkillC2SPacket::decode,
                UseMechaSkillC2SPacket::handle
        );
        CHANNEL.registerMessage(
                id++,
                MechaAuxActionC2SPacket.class,
                MechaAuxActionC2SPacket::encode,
                MechaAuxActionC2SPacket::decode,
                MechaAuxActionC2SPacket::handle
        );
        CHANNEL.registerMessage(
                id++,
                MechaSkillFeedbackS2CPacket.class,
                MechaSkillFeedbackS2CPacket::encode,
                MechaSkillFeedbackS2CPacket::decode,
                MechaSkillFeedbackS2CPacket::handle
        );
        CHANNEL.registerMessage(
                id++,
                PlatformDataSyncS2CPacket.class,
                PlatformDataSyncS2CPacket::encode,
                PlatformDataSyncS2CPacket::decode,
                PlatformDataSyncS2CPacket::handle
        );
    }
}
