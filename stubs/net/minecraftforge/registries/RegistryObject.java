// Stand-in for Forge's RegistryObject: a handle on a value a DeferredRegister registers; present once registration ran.
package net.minecraftforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Forge's RegistryObject, which relies only on the value bound to it, this stub's get and
 * isPresent also look the id up in the registry.
 */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private final IForgeRegistry<?> registry;
    private T value;

    RegistryObject(ResourceLocation id, IForgeRegistry<?> registry) {
        this.id = id;
        this.registry = registry;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        if (value == null && registry.containsKey(id)) {
            value = (T) registry.getValue(id);
        }
        if (value == null) {
            throw new NullPointerException("Registry Object not present: " + id);
        }
        return value;
    }

    public boolean isPresent() {
        return value != null || registry.containsKey(id);
    }

    public ResourceLocation getId() {
        return id;
    }

    void bind(T registered) {
        value = registered;
    }

    @Override
    public String toString() {
        return "RegistryObject[" + id + "]";
    }
}
