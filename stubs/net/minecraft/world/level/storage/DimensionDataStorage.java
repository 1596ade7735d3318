// Stand-in for Minecraft's DimensionDataStorage: named SavedData of a level, kept in memory; saving writes dirty
// data into NBT tags (the stand-in for the data/<name>.dat files) from which a later load reads.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    /** Stand-in: saved NBT by name, as the files would hold. */
    public final Map<String, CompoundTag> savedTags = new HashMap<>();

    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        @SuppressWarnings("unchecked")
        T data = (T) cache.get(name);
        if (data == null) {
            CompoundTag tag = savedTags.get(name);
            data = tag != null ? loader.apply(tag.m_6426_()) : factory.get();
            cache.put(name, data);
        }
        return data;
    }

    public void m_164855_(String name, SavedData data) { cache.put(name, data); }

    /** Writes every dirty SavedData to savedTags and clears its dirty flag. */
    public void m_78151_() {
        cache.forEach((name, data) -> {
            if (data.m_77764_()) {
                savedTags.put(name, data.m_7176_(new CompoundTag()));
                data.m_77760_(false);
            }
        });
    }

    /** Stand-in: forgets the live objects so the next computeIfAbsent loads from savedTags (a restart). */
    public void clearCache() { cache.clear(); }
}
