// Stand-in for Minecraft's RenderType: a named draw state with its texture; one instance per name and texture.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class RenderType {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    /** Stand-in: the render type of this name and texture (the same instance each time). */
    public static RenderType of(String name, ResourceLocation texture) {
        return TYPES.computeIfAbsent(name + "[" + texture + "]", key -> new RenderType(name, texture));
    }

    public static RenderType m_110473_(ResourceLocation texture) { return of("entity_translucent", texture); }

    public static RenderType m_110458_(ResourceLocation texture) { return of("entity_cutout_no_cull", texture); }

    /** Stand-in: vanilla's entitySolid / entityCutout / entityTranslucentCull, used for blocks and items. */
    public static RenderType entitySolid(ResourceLocation texture) { return of("entity_solid", texture); }

    public static RenderType entityCutout(ResourceLocation texture) { return of("entity_cutout", texture); }

    public static RenderType entityTranslucentCull(ResourceLocation texture) { return of("entity_translucent_cull", texture); }

    public String name() { return name; }

    public ResourceLocation texture() { return texture; }

    @Override
    public String toString() { return name + "[" + texture + "]"; }
}
