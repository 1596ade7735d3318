/*
 * Keeps two tables of parsed JSON definitions. The server table is rebuilt from resource JSON on
 * each reload, and the client table is replaced from a raw map passed to replaceClient. Each side
 * holds parsed values, raw JSON, a SHA-256 hash of that JSON and a revision counter. Each map is
 * swapped whole as an immutable copy in a volatile field. get reads the client table on the client
 * side and falls back to the server value for each missing id. Subclasses supply only parse and
 * label.
 */
package com.jalredex.iamgiant.platform.definition;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalredex.iamgiant.IAmGiantAndProudMod;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SyncedJsonRegistry<T> extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();
    private volatile Map<ResourceLocation, T> serverValues = Map.of();
    private volatile Map<ResourceLocation, T> clientValues = Map.of();
    private volatile Map<ResourceLocation, JsonObject> serverRaw = Map.of();
    private volatile Map<ResourceLocation, JsonObject> clientRaw = Map.of();
    /**
     * Until the first load or sync, hash reports the literal "empty" rather than a digest.
     */
    private volatile String serverHash = "empty";
    private volatile String clientHash = "empty";
    private final AtomicLong serverRevision = new AtomicLong();
    private final AtomicLong clientRevision = new AtomicLong();

    protected SyncedJsonRegistry(String directory) {
        super(GSON, directory);
    }

    protected abstract T parse(ResourceLocation id, JsonObject root);
    protected abstract String label();

    protected final void apply(Map<ResourceLocation, JsonElement> resources, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, T> parsed = new HashMap<>();
        Map<ResourceLocation, JsonObject> raw = new HashMap<>();
        // Each entry is parsed on its own, and a failure is logged and skips only that id. A
        // non-object element also fails here, because getAsJsonObject throws. raw is filled only
        // after parse succeeds, so the parsed and raw maps hold the same ids.
        resources.forEach((id, element) -> {
            try {
                JsonObject object = element.getAsJsonObject();
                parsed.put(id, parse(id, object));
                raw.put(id, object.deepCopy());
            } catch (RuntimeException exception) {
                IAmGiantAndProudMod.LOGGER.error("Invalid {} definition {}", label(), id, exception);
            }
        });
        serverValues = Map.copyOf(parsed);
        serverRaw = Map.copyOf(raw);
        // The hash covers only entries that parsed, so a receiver checking it must hash the same
        // successful set.
        serverHash = hash(serverRaw);
        // The revision rises by one on each reload, even when the content and hash are unchanged.
        long revision = serverRevision.incrementAndGet();
        IAmGiantAndProudMod.LOGGER.info("Loaded {} {} definitions (revision {}, hash {})",
                parsed.size(), label(), revision, serverHash.substring(0, Math.min(12, serverHash.length())));
    }

    public T get(ResourceLocation id, boolean clientSide) {
        // On the client side, an id missing from the client table still resolves to the server
        // value.
        T client = clientSide ? clientValues.get(id) : null;
        return client != null ? client : serverValues.get(id);
    }

    public Map<ResourceLocation, T> serverValues() {
        return serverValues;
    }

    public Map<ResourceLocation, JsonObject> serverRaw() {
        return serverRaw;
    }

    public Map<ResourceLocation, JsonObject> clientRaw() {
        return clientRaw;
    }

    public long revision(boolean clientSide) {
        return clientSide ? clientRevision.get() : serverRevision.get();
    }

    public String hash(boolean clientSide) {
        return clientSide ? clientHash : serverHash;
    }

    public void replaceClient(Map<ResourceLocation, JsonObject> raw, String expectedHash) {
        Map<ResourceLocation, T> parsed = new HashMap<>();
        // Entries that fail to parse are logged but stay in raw, so clientRaw may hold ids that
        // have no entry in clientValues.
        raw.forEach((id, object) -> {
            try {
                parsed.put(id, parse(id, object));
            } catch (RuntimeException exception) {
                IAmGiantAndProudMod.LOGGER.error("Invalid synced {} definition {}", label(), id, exception);
            }
        });
        String calculated = hash(raw);
        // A null or blank expectedHash skips the check. A mismatch returns before any field is
        // written, so the previous client table stays in force.
        if (expectedHash != null && !expectedHash.isBlank() && !expectedHash.equals(calculated)) {
            IAmGiantAndProudMod.LOGGER.error("Rejected synced {} table: expected hash {}, received {}", label(), expectedHash, calculated);
            return;
        }
        clientValues = Map.copyOf(parsed);
        clientRaw = Map.copyOf(raw);
        clientHash = calculated;
        clientRevision.incrementAndGet();
    }

    public void replaceClient(Map<ResourceLocation, JsonObject> raw) {
        // No hash check is done, so any raw table is accepted.
        replaceClient(raw, null);
    }

    // SHA-256 over entries sorted by id, each as "id\0json\n"
    private static String hash(Map<ResourceLocation, JsonObject> raw) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Sorting by id string makes the digest independent of map iteration order. Each
            // value's toString follows its member order, so the same content in a different key
            // order gives a different hash.
            raw.entrySet().stream().sorted(Comparator.comparing(entry -> entry.getKey().toString())).forEach(entry -> {
                digest.update(entry.getKey().toString().getBytes(StandardCharsets.UTF_8));
                digest.update((byte) 0);
                digest.update(entry.getValue().toString().getBytes(StandardCharsets.UTF_8));
                digest.update((byte) '\n');
            });
            StringBuilder result = new StringBuilder(64);
            for (byte value : digest.digest()) {
                // Each byte becomes two lower-case hex digits, which gives a 64-character string.
                result.append(String.format("%02x", value));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException exception) {
            // Every Java platform must provide SHA-256, so the checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(exception);
        }
    }

    // Reload hook; forwards the prepared resources to apply
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> resources, ResourceManager manager, ProfilerFiller profiler) {
        apply(resources, manager, profiler);
    }
}
