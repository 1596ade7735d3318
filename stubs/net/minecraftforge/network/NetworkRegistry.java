// Stand-in for Forge's NetworkRegistry: makes a SimpleChannel after checking both sides accept its protocol version.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    private NetworkRegistry() {
    }

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                 Predicate<String> clientAcceptedVersions,
                                                 Predicate<String> serverAcceptedVersions) {
        String version = networkProtocolVersion.get();
        // Client and server are this same process, so each side must accept the version it sends.
        if (!clientAcceptedVersions.test(version) || !serverAcceptedVersions.test(version)) {
            // Forge checks accepted versions only at the connection handshake, not at channel
            // creation.
            throw new IllegalStateException("Channel " + name + " rejects its own protocol version " + version);
        }
        return new SimpleChannel(name);
    }
}
