// Stand-in for Minecraft's BakedQuad: one textured quad (four corners with atlas UVs) facing a direction.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public class BakedQuad {
    // Corners of each face of the unit box as {x,y,z} picks (0 = min, 1 = max), counter-clockwise seen from outside.
    private static final int[][][] CORNERS = {
            {{0, 0, 1}, {0, 0, 0}, {1, 0, 0}, {1, 0, 1}}, // DOWN
            {{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}}, // UP
            {{1, 1, 0}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}}, // NORTH
            {{0, 1, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}}, // SOUTH
            {{0, 1, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}}, // WEST
            {{1, 1, 1}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}}}; // EAST
    private static final float[][] TEXELS = {{0, 0}, {0, 16}, {16, 16}, {16, 0}};

    private final float[] positions;
    private final float[] uvs;
    private final Direction direction;
    private final TextureAtlasSprite sprite;

    /** positions: 4 corners x {x,y,z}; texels: 4 corners x {u,v} in 0-16 sprite texels. */
    public BakedQuad(float[] positions, float[] texels, Direction direction, TextureAtlasSprite sprite) {
        this.positions = positions.clone();
        this.direction = direction;
        this.sprite = sprite;
        this.uvs = new float[8];
        for (int i = 0; i < 4; i++) {
            uvs[i * 2] = sprite.m_118367_(texels[i * 2]);
            uvs[i * 2 + 1] = sprite.m_118393_(texels[i * 2 + 1]);
        }
    }

    /** Stand-in: the face of the box [min, max] that looks towards direction, with the whole sprite on it. */
    public static BakedQuad boxFace(Direction direction, float[] min, float[] max, TextureAtlasSprite sprite) {
        float[] pos = new float[12], tex = new float[8];
        int[][] corners = CORNERS[direction.ordinal()];
        for (int i = 0; i < 4; i++) {
            for (int a = 0; a < 3; a++) pos[i * 3 + a] = corners[i][a] == 0 ? min[a] : max[a];
            tex[i * 2] = TEXELS[i][0];
            tex[i * 2 + 1] = TEXELS[i][1];
        }
        return new BakedQuad(pos, tex, direction, sprite);
    }

    public TextureAtlasSprite m_173410_() { return sprite; }

    public Direction getDirection() { return direction; }

    /** Corner i's position (x, y, z) and atlas UV (u, v). */
    public float x(int i) { return positions[i * 3]; }
    public float y(int i) { return positions[i * 3 + 1]; }
    public float z(int i) { return positions[i * 3 + 2]; }
    public float u(int i) { return uvs[i * 2]; }
    public float v(int i) { return uvs[i * 2 + 1]; }
}
