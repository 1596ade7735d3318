// Stand-in for Minecraft's ItemProperties: model properties registered per item (Forge makes register public).
package net.minecraft.client.renderer.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ClampedItemPropertyFunction>> PROPERTIES = new ConcurrentHashMap<>();

    public static ClampedItemPropertyFunction register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) {
        PROPERTIES.computeIfAbsent(item, i -> new LinkedHashMap<>()).put(name, property);
        return property;
    }

    /** Stand-in (vanilla getProperty): the item's property of that name, or null. */
    public static ClampedItemPropertyFunction getProperty(Item item, ResourceLocation name) {
        // Unlike vanilla, properties shared by every item are never consulted.
        return properties(item).get(name);
    }

    /** Stand-in: every property registered for the item, in registration order. */
    public static Map<ResourceLocation, ClampedItemPropertyFunction> properties(Item item) {
        return PROPERTIES.getOrDefault(item, Map.of());
    }
}
