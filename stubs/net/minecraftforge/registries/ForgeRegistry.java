// Stand-in for Forge's ForgeRegistry: an id <-> value map that loads its vanilla content class before the first lookup.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;

/**
 * Maps ids to values in both directions and loads its vanilla content class before the first
 * lookup; unlike Forge's registry it has no numeric ids and no freezing.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final String vanillaClass;
    private final Function<ResourceLocation, V> fallback;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
    private boolean vanillaLoaded;

    /** vanillaClass: the class whose static initialiser registers the vanilla values (or null). */
    ForgeRegistry(ResourceLocation name, String vanillaClass, Function<ResourceLocation, V> fallback) {
        this.name = name;
        this.vanillaClass = vanillaClass;
        this.fallback = fallback;
    }

    private void loadVanilla() {
        if (vanillaLoaded) return;
        vanillaLoaded = true;
        if (vanillaClass == null) return;
        try {
            Class.forName(vanillaClass, true, ForgeRegistry.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Vanilla content class missing for " + name + ": " + vanillaClass, e);
        }
    }

    @Override
    public ResourceLocation getRegistryName() {
        return name;
    }

    @Override
    public synchronized V getValue(ResourceLocation id) {
        loadVanilla();
        V value = byId.get(id);
        // An unknown id in the minecraft namespace is made by the fallback and registered, where
        // Forge would give null or the registry's default value.
        if (value == null && fallback != null && "minecraft".equals(id.m_135827_())) {
            value = fallback.apply(id);
            register(id, value);
        }
        return value;
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        loadVanilla();
        return byValue.get(value);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation id) {
        loadVanilla();
        return byId.containsKey(id);
    }

    @Override
    public synchronized Set<ResourceLocation> getKeys() {
        loadVanilla();
        return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(byId.keySet()));
    }

    @Override
    public synchronized Collection<V> getValues() {
        loadVanilla();
        return java.util.List.copyOf(byId.values());
    }

    @Override
    public synchronized void register(ResourceLocation id, V value) {
        if (value == null) throw new IllegalArgumentException("null value for " + id + " in " + name);
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in registry " + name);
        if (byValue.containsKey(value)) throw new IllegalStateException("Value registered twice in " + name + ": " + id + " and " + byValue.get(value));
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override
    public String toString() {
        return "ForgeRegistry[" + name + ", " + byId.size() + " values]";
    }
}
