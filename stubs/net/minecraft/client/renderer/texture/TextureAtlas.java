// Stand-in for Minecraft's TextureAtlas: hands out one sprite per name, each its own cell of a 64x64 grid.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

public class TextureAtlas {
    /** Stand-in: the block atlas (blocks and items) and the particle atlas. */
    public static final TextureAtlas BLOCKS = new TextureAtlas(InventoryMenu.f_39692_);
    public static final TextureAtlas PARTICLES = new TextureAtlas(new ResourceLocation("textures/atlas/particles.png"));
    private static final int GRID = 64;
    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public synchronized TextureAtlasSprite getSprite(ResourceLocation name) {
        // An unknown name gets a fresh cell; vanilla returns its missing-texture sprite instead.
        return sprites.computeIfAbsent(name, n -> {
            int index = sprites.size();
            float u = (index % GRID) / (float) GRID, v = (index / GRID % GRID) / (float) GRID, size = 1.0F / GRID;
            return new TextureAtlasSprite(location, n, u, u + size, v, v + size);
        });
    }

    public ResourceLocation location() { return location; }
}
