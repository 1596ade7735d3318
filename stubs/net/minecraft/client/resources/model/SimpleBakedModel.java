// Stand-in for Minecraft's SimpleBakedModel: a box model; block boxes cull by face, item slabs are unculled.
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class SimpleBakedModel implements BakedModel {
    private final List<BakedQuad> quads;
    private final boolean culled;
    private final TextureAtlasSprite particle;

    public SimpleBakedModel(List<BakedQuad> quads, boolean culled, TextureAtlasSprite particle) {
        this.quads = List.copyOf(quads);
        this.culled = culled;
        this.particle = particle;
    }

    /** Stand-in: the six faces of the box [min, max] (in block units) with one sprite. */
    public static SimpleBakedModel box(float[] min, float[] max, boolean culled, TextureAtlasSprite sprite) {
        List<BakedQuad> faces = new ArrayList<>();
        for (Direction d : Direction.values()) faces.add(BakedQuad.boxFace(d, min, max, sprite));
        return new SimpleBakedModel(faces, culled, sprite);
    }

    @Override
    public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
        if (!culled) return side == null ? quads : List.of();
        return side == null ? List.of() : quads.stream().filter(q -> q.getDirection() == side).toList();
    }

    @Override
    public TextureAtlasSprite m_6160_() { return particle; }
}
