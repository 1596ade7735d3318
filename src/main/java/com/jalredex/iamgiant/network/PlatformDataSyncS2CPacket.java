/*
 * Synchronizes four server-side JSON definition tables to clients. On the server, serverSnapshot
 * serializes each registry's raw entries into sorted JSON, gzips the result and slices it into
 * chunk packets. The chunks of a table share a session id, table name, hash, chunk count and
 * uncompressed size. On the client, accept validates each chunk and collects it in an Assembly
 * keyed by session and table. Once every chunk is present, the table is joined, decompressed,
 * parsed and handed to that manager's replaceClient. CLIENT_ASSEMBLIES is the only state shared
 * between packets.
 */
package com.jalredex.iamgiant.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalredex.iamgiant.IAmGiantAndProudMod;
import com.jalredex.iamgiant.platform.definition.MechaDefinitionManager;
import com.jalredex.iamgiant.platform.definition.ProjectileDefinitionManager;
import com.jalredex.iamgiant.platform.definition.SkillDefinitionManager;
import com.jalredex.iamgiant.platform.definition.SupportDefinitionManager;
import com.jalredex.iamgiant.platform.definition.SyncedJsonRegistry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

public record PlatformDataSyncS2CPacket(
        int formatVersion,
        String sessionId,
        String table,
        String hash,
        int chunkIndex,
        int chunkCount,
        int uncompressedBytes,
        byte[] payload
) {
    public static final int FORMAT_VERSION = 3;
    private static final int CHUNK_BYTES = 48 * 1024;
    /**
     * Largest chunk count accepted; with full 48 KiB chunks this allows up to 192 MiB of
     * compressed data per table.
     */
    private static final int MAX_CHUNKS = 4096;
    /**
     * Payload reads are capped at 50176 bytes, 1 KiB above CHUNK_BYTES, so every slice that append
     * produces fits under it.
     */
    private static final int ENCODED_CHUNK_LIMIT = 49 * 1024;
    /**
     * Partial tables keyed "sessionId|table". An entry leaves only when its table completes or a
     * chunk disagrees with it.
     */
    private static final Map<String, Assembly> CLIENT_ASSEMBLIES =
            new ConcurrentHashMap<>();

    public static List<PlatformDataSyncS2CPacket> serverSnapshot() {
        // The session id is nanoTime written unsigned in base 36, so chunks from snapshots taken
        // at different times get different assembly keys.
        String session = Long.toUnsignedString(System.nanoTime(), 36);
        List<PlatformDataSyncS2CPacket> packets = new ArrayList<>();
        append(packets, session, "mechas", MechaDefinitionManager.INSTANCE);
        append(packets, session, "skills", SkillDefinitionManager.INSTANCE);
        append(packets, session, "projectiles",
                ProjectileDefinitionManager.INSTANCE);
        append(packets, session, "supports", SupportDefinitionManager.INSTANCE);
        return List.copyOf(packets);
    }

    private static void append(
            List<PlatformDataSyncS2CPacket> output,
            String session,
            String table,
            SyncedJsonRegistry<?> registry
    ) {
        byte[] plain = serialize(registry.serverRaw());
        byte[] compressed = gzip(plain);
        // Ceiling division with a floor of one. For example, 100000 compressed bytes give (100000
        // + 49151) / 49152 = 3 chunks of 49152, 49152 and 1696 bytes.
        int chunks = Math.max(1, (compressed.length + CHUNK_BYTES - 1)
                / CHUNK_BYTES);
        for (int index = 0; index < chunks; index++) {
            int start = index * CHUNK_BYTES;
            int end = Math.min(compressed.length, start + CHUNK_BYTES);
            // Every chunk repeats the hash, count and plain length, so the receiver can check that
            // each chunk belongs to the same table build.
            output.add(new PlatformDataSyncS2CPacket(
                    FORMAT_VERSION,
                    session,
                    table,
                    registry.hash(false),
                    index,
                    chunks,
                    plain.length,
                    Arrays.copyOfRange(compressed, start, end)));
        }
    }

    private static byte[] serialize(Map<ResourceLocation, JsonObject> values) {
        JsonObject root = new JsonObject();
        // Entries are sorted by id string, so the same contents give the same bytes whatever the
        // map's order.
        values.entrySet().stream()
                .sorted(Comparator.comparing(entry ->
                        entry.getKey().toString()))
                .forEach(entry -> root.add(entry.getKey().toString(),
                        entry.getValue()));
        return root.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static void encode(
            PlatformDataSyncS2CPacket packet,
            FriendlyByteBuf buffer
    ) {
        // Field order here must match decode exactly, including the string caps 128, 64 and 128.
        buffer.m_130130_(packet.formatVersion);
        buffer.m_130072_(packet.sessionId, 128);
        buffer.m_130072_(packet.table, 64);
        buffer.m_130072_(packet.hash, 128);
        buffer.m_130130_(packet.chunkIndex);
        buffer.m_130130_(packet.chunkCount);
        buffer.m_130130_(packet.uncompressedBytes);
        buffer.m_130087_(packet.payload);
    }

    public static PlatformDataSyncS2CPacket decode(FriendlyByteBuf buffer) {
        return new PlatformDataSyncS2CPacket(
                buffer.m_130242_(),
                buffer.m_130136_(128),
                buffer.m_130136_(64),
                buffer.m_130136_(128),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130101_(ENCODED_CHUNK_LIMIT));
    }

    public static void handle(
            PlatformDataSyncS2CPacket packet,
            Supplier<NetworkEvent.Context> supplier
    ) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> accept(packet));
        context.setPacketHandled(true);
    }

    private static void accept(PlatformDataSyncS2CPacket packet) {
        // Bad headers are rejected before any state is touched. The chunkIndex bounds guarantee a
        // valid slot in the Assembly array, and the size cap is 64 MiB, or 67108864 bytes.
        if (packet.formatVersion != FORMAT_VERSION
                || packet.chunkCount < 1
                || packet.chunkCount > MAX_CHUNKS
                || packet.chunkIndex < 0
                || packet.chunkIndex >= packet.chunkCount
                || packet.uncompressedBytes < 0
                || packet.uncompressedBytes > 64 * 1024 * 1024) {
            IAmGiantAndProudMod.LOGGER.error(
                    "Rejected invalid platform data chunk {}:{}",
                    packet.table,
                    packet.chunkIndex);
            return;
        }
        String key = packet.sessionId + "|" + packet.table;
        // The first chunk seen for a key fixes the hash, count and size that every later chunk for
        // it must repeat.
        Assembly assembly = CLIENT_ASSEMBLIES.computeIfAbsent(
                key,
                ignored -> new Assembly(
                        packet.hash,
                        packet.chunkCount,
                        packet.uncompressedBytes));
        // A mismatching chunk discards the whole partial table; chunks that follow under the same
        // key start a new assembly.
        if (!assembly.accept(packet)) {
            CLIENT_ASSEMBLIES.remove(key);
            return;
        }
        if (!assembly.complete()) return;
        // The entry is removed before decompressing, so a failure below leaves nothing behind for
        // that key.
        CLIENT_ASSEMBLIES.remove(key);
        // gunzip reports I/O failures and oversize data as IllegalStateException, and bad JSON or
        // a non-object root also surfaces as a runtime exception. One catch covers them all, and
        // replace is then not called.
        try {
            byte[] json = gunzip(assembly.join(),
                    assembly.uncompressedBytes);
            replace(packet.table, parse(json), packet.hash);
        } catch (RuntimeException exception) {
            IAmGiantAndProudMod.LOGGER.error(
                    "Unable to assemble synced platform table {}",
                    packet.table, exception);
        }
    }

    private static void replace(
            String table,
            Map<ResourceLocation, JsonObject> parsed,
            String hash
    ) {
        // Table names must match those used in serverSnapshot; an unknown name is logged and
        // dropped.
        switch (table) {
            case "mechas" ->
                    MechaDefinitionManager.INSTANCE.replaceClient(
                            parsed, hash);
            case "skills" ->
                    SkillDefinitionManager.INSTANCE.replaceClient(
                            parsed, hash);
            case "projectiles" ->
                    ProjectileDefinitionManager.INSTANCE.replaceClient(
                            parsed, hash);
            case "supports" ->
                    SupportDefinitionManager.INSTANCE.replaceClient(
                            parsed, hash);
            default -> IAmGiantAndProudMod.LOGGER.error(
                    "Unknown platform sync table {}", table);
        }
    }

    private static Map<ResourceLocation, JsonObject> parse(byte[] json) {
        JsonObject root = JsonParser.parseString(
                new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
        Map<ResourceLocation, JsonObject> result = new LinkedHashMap<>();
        root.entrySet().forEach(entry -> {
            // Keys for which m_135820_ returns null, and values that are not JSON objects, are
            // skipped rather than failing the whole table.
            ResourceLocation id = ResourceLocation.m_135820_(entry.getKey());
            JsonElement value = entry.getValue();
            if (id != null && value.isJsonObject()) {
                result.put(id, value.getAsJsonObject());
            }
        });
        return Map.copyOf(result);
    }

    private static byte[] gzip(byte[] plain) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // The gzip stream is closed before toByteArray, so its trailer has been written to the
            // output.
            try (GZIPOutputStream gzip = new GZIPOutputStream(output)) {
                gzip.write(plain);
            }
            return output.toByteArray();
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static byte[] gunzip(byte[] compressed, int expectedSize) {
        try {
            ByteArrayOutputStream output =
                    new ByteArrayOutputStream(Math.max(32, expectedSize));
            try (GZIPInputStream gzip =
                         new GZIPInputStream(new ByteArrayInputStream(compressed))) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = gzip.read(buffer)) >= 0) {
                    output.write(buffer, 0, read);
                    if (output.size() > 64 * 1024 * 1024) {
                        throw new IOException("platform payload too large");
                    }
                }
            }
            return output.toByteArray();
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * All three methods lock on the instance, so slots and the received count stay consistent if
     * chunks arrive on different threads.
     */
    private static final class Assembly {
        private final String hash;
        private final byte[][] chunks;
        private final int uncompressedBytes;
        private int received;

        private Assembly(String hash, int count, int uncompressedBytes) {
            this.hash = hash;
            this.chunks = new byte[count][];
            this.uncompressedBytes = uncompressedBytes;
        }

        synchronized boolean accept(PlatformDataSyncS2CPacket packet) {
            if (!hash.equals(packet.hash)
                    || chunks.length != packet.chunkCount
                    || uncompressedBytes != packet.uncompressedBytes) {
                return false;
            }
            // A repeated index keeps its first payload and is not counted again, so received
            // counts distinct indexes; the call still returns true.
            if (chunks[packet.chunkIndex] == null) {
                chunks[packet.chunkIndex] = packet.payload;
                received++;
            }
            return true;
        }

        synchronized boolean complete() { return received == chunks.length; }

        /**
         * Only valid once complete() is true; a missing slot would be null here.
         */
        synchronized byte[] join() {
            int length = 0;
            for (byte[] chunk : chunks) length += chunk.length;
            byte[] joined = new byte[length];
            int offset = 0;
            for (byte[] chunk : chunks) {
                System.arraycopy(chunk, 0, joined, offset, chunk.length);
                offset += chunk.length;
            }
            return joined;
        }
    }
}
