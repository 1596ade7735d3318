// Stand-in for Forge's IForgeRegistry: values by id and ids by value.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    ResourceLocation getRegistryName();

    /** An unknown minecraft: id of a registry with plain fallbacks gets a plain object made once; else null. */
    V getValue(ResourceLocation id);

    /** Null for a value never registered. */
    ResourceLocation getKey(V value);

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> getKeys();

    Collection<V> getValues();

    /** Stand-in: registers a value (vanilla content class initialisers and DeferredRegister use it). */
    void register(ResourceLocation id, V value);
}
