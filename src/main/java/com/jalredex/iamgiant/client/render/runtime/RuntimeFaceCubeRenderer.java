/*
 * Draws a model cube as six textured quads on a unit cube centred at the origin, leaving placement
 * and size to the pose stack. render picks each side's face via select, then face either samples a
 * block's atlas sprite or, when the material names no block, binds a standalone texture file and
 * uses normalized UVs. Both paths emit corners through vertex. Atlas sprites are looked up once
 * per material and direction and kept in SPRITES until clearCache, which the model reloader calls.
 */
package com.jalredex.iamgiant.client.render.runtime;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class RuntimeFaceCubeRenderer {
    /**
     * Resolved sprites keyed by material and face direction; a concurrent map, so clearCache can
     * run while lookups go on.
     */
    private static final Map<SpriteKey, TextureAtlasSprite> SPRITES = new ConcurrentHashMap<>();
    public static void render(PoseStack poseStack, MultiBufferSource buffers, BlockRenderDispatcher renderer, RuntimeMechaModel.Cube cube, ResourceLocation overrideMaterial, int packedLight) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_(); Matrix3f normal = pose.m_252943_();
        Map<String, RuntimeMechaModel.Face> faces = cube.faces();
        // Each call passes four corners at ±0.5 and the face's normal: NORTH lies on z = 0.5 with
        // normal (0, 0, 1), so under a pose scaled by 2 that face sits at z = 1.
        face(buffers, matrix, normal, renderer, Direction.NORTH, select(cube, faces, "north", overrideMaterial), packedLight, -0.5F, -0.5F, 0.5F, 0.5F, -0.5F, 0.5F, 0.5F, 0.5F, 0.5F, -0.5F, 0.5F, 0.5F, 0F, 0F, 1F);
        face(buffers, matrix, normal, renderer, Direction.SOUTH, select(cube, faces, "south", overrideMaterial), packedLight, 0.5F, -0.5F, -0.5F, -0.5F, -0.5F, -0.5F, -0.5F, 0.5F, -0.5F, 0.5F, 0.5F, -0.5F, 0F, 0F, -1F);
        face(buffers, matrix, normal, renderer, Direction.WEST, select(cube, faces, "west", overrideMaterial), packedLight, -0.5F, -0.5F, -0.5F, -0.5F, -0.5F, 0.5F, -0.5F, 0.5F, 0.5F, -0.5F, 0.5F, -0.5F, -1F, 0F, 0F);
        face(buffers, matrix, normal, renderer, Direction.EAST, select(cube, faces, "east", overrideMaterial), packedLight, 0.5F, -0.5F, 0.5F, 0.5F, -0.5F, -0.5F, 0.5F, 0.5F, -0.5F, 0.5F, 0.5F, 0.5F, 1F, 0F, 0F);
        face(buffers, matrix, normal, renderer, Direction.UP, select(cube, faces, "up", overrideMaterial), packedLight, -0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, -0.5F, -0.5F, 0.5F, -0.5F, 0F, 1F, 0F);
        face(buffers, matrix, normal, renderer, Direction.DOWN, select(cube, faces, "down", overrideMaterial), packedLight, -0.5F, -0.5F, -0.5F, 0.5F, -0.5F, -0.5F, 0.5F, -0.5F, 0.5F, -0.5F, -0.5F, 0.5F, 0F, -1F, 0F);
    }
    /**
     * Builds the face actually drawn for one side: the cube's own face if it has one, else a
     * whole-texture default; an override material then replaces only the texture.
     */
    private static RuntimeMechaModel.Face select(RuntimeMechaModel.Cube cube, Map<String, RuntimeMechaModel.Face> faces, String direction, ResourceLocation overrideMaterial) {
        RuntimeMechaModel.Face source = faces.get(direction);
        // Material used when the cube names none.
        ResourceLocation fallback = cube.material() == null ? new ResourceLocation("minecraft", "iron_block") : cube.material();
        // Missing face: the whole 0..16 region of a 16x16 texture, no rotation, emissive whenever
        // the cube's light is positive.
        if (source == null) source = new RuntimeMechaModel.Face(fallback, 0F,0F,16F,16F, 16F,16F, 0, cube.light() > 0);
        if (overrideMaterial == null) return source;
        // UV rectangle, rotation and emissive flag are kept but the texture size is forced to
        // 16x16, so UVs 0..16 cover the entire override texture in directFace.
        return new RuntimeMechaModel.Face(overrideMaterial, source.u0(), source.v0(), source.u1(), source.v1(), 16F,16F, source.rotation(), source.emissive());
    }
    private static void face(MultiBufferSource buffers, Matrix4f matrix, Matrix3f normal, BlockRenderDispatcher renderer, Direction direction, RuntimeMechaModel.Face face, int packedLight, float x1,float y1,float z1,float x2,float y2,float z2,float x3,float y3,float z3,float x4,float y4,float z4,float nx,float ny,float nz) {
        // Materials with no matching block skip the atlas and draw from their own texture file.
        if (isCustomMaterial(face.material())) { directFace(buffers.m_6299_(RenderType.m_110473_(texture(face.material()))), matrix, normal, face, packedLight, x1,y1,z1,x2,y2,z2,x3,y3,z3,x4,y4,z4,nx,ny,nz); return; }
        TextureAtlasSprite sprite = sprite(renderer, face.material(), direction);
        // Face UVs are sprite-local and are mapped through the sprite into atlas coordinates; the
        // four pairs are (u0,v1), (u1,v1), (u1,v0), (u0,v0), matched to corners 1 to 4.
        float[][] uv = { {sprite.m_118367_(face.u0()), sprite.m_118393_(face.v1())}, {sprite.m_118367_(face.u1()), sprite.m_118393_(face.v1())}, {sprite.m_118367_(face.u1()), sprite.m_118393_(face.v0())}, {sprite.m_118367_(face.u0()), sprite.m_118393_(face.v0())} };
        // Face rotation shifts which UV corner each vertex uses, in quarter turns.
        int r = Math.floorMod(face.rotation() / 90, 4); int light = face.emissive() ? LightTexture.f_173040_ : packedLight; VertexConsumer consumer = buffers.m_6299_(RenderType.m_110473_(InventoryMenu.f_39692_));
        // Since + binds before &, the index is (i + r) & 3: rotation 90 gives r = 1, so corners
        // 1..4 take uv[1], uv[2], uv[3], uv[0]; -90 gives floorMod(-1, 4) = 3; 45 truncates to 0
        // and leaves the face unrotated.
        vertex(consumer, matrix, normal, light, x1,y1,z1, uv[0+r&3], nx,ny,nz); vertex(consumer, matrix, normal, light, x2,y2,z2, uv[1+r&3], nx,ny,nz); vertex(consumer, matrix, normal, light, x3,y3,z3, uv[2+r&3], nx,ny,nz); vertex(consumer, matrix, normal, light, x4,y4,z4, uv[3+r&3], nx,ny,nz);
    }
    /**
     * Draws a quad from a standalone texture, where UVs are pixels divided by the face's texture
     * size: u0 = 4 and u1 = 12 on a 16-wide texture become 0.25 and 0.75.
     */
    private static void directFace(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, RuntimeMechaModel.Face face, int packedLight, float x1,float y1,float z1,float x2,float y2,float z2,float x3,float y3,float z3,float x4,float y4,float z4,float nx,float ny,float nz) {
        float[][] uv = { {face.u0()/face.textureWidth(), face.v1()/face.textureHeight()}, {face.u1()/face.textureWidth(), face.v1()/face.textureHeight()}, {face.u1()/face.textureWidth(), face.v0()/face.textureHeight()}, {face.u0()/face.textureWidth(), face.v0()/face.textureHeight()} };
        // Same rotation and emissive rules as the atlas path.
        int r = Math.floorMod(face.rotation() / 90, 4); int light = face.emissive() ? LightTexture.f_173040_ : packedLight;
        vertex(consumer, matrix, normal, light, x1,y1,z1, uv[0+r&3], nx,ny,nz); vertex(consumer, matrix, normal, light, x2,y2,z2, uv[1+r&3], nx,ny,nz); vertex(consumer, matrix, normal, light, x3,y3,z3, uv[2+r&3], nx,ny,nz); vertex(consumer, matrix, normal, light, x4,y4,z4, uv[3+r&3], nx,ny,nz);
    }
    /**
     * A null material counts as a block material, which sprite resolves to the default block; a
     * name whose lookup yields null or Blocks.f_50016_ is treated as a texture path.
     */
    private static boolean isCustomMaterial(ResourceLocation material) { if (material == null) return false; Block block = ForgeRegistries.BLOCKS.getValue(material); return block == null || block == Blocks.f_50016_; }
    /**
     * Normalizes to textures/<path>.png whether or not the prefix and suffix were given:
     * "block/foo" and "textures/block/foo.png" both become "textures/block/foo.png", keeping the
     * namespace.
     */
    private static ResourceLocation texture(ResourceLocation material) { String path = material.m_135815_(); if (path.startsWith("textures/")) path = path.substring("textures/".length()); if (path.endsWith(".png")) path = path.substring(0, path.length()-4); return new ResourceLocation(material.m_135827_(), "textures/" + path + ".png"); }
    /**
     * Takes the first quad the block's default-state model gives for the direction, with fixed
     * seed 42 so the pick repeats; a side with no quads falls back to model.m_6160_(), and unknown
     * names use Blocks.f_50075_.
     */
    private static TextureAtlasSprite sprite(BlockRenderDispatcher renderer, ResourceLocation material, Direction direction) { ResourceLocation resolved = material == null ? ForgeRegistries.BLOCKS.getKey(Blocks.f_50075_) : material; return SPRITES.computeIfAbsent(new SpriteKey(resolved, direction), key -> { Block block = ForgeRegistries.BLOCKS.getValue(key.material()); if (block == null || block == Blocks.f_50016_) block = Blocks.f_50075_; BlockState state = block.m_49966_(); BakedModel model = renderer.m_110910_(state); List<BakedQuad> quads = model.m_213637_(state, key.direction(), RandomSource.m_216335_(42L)); return quads.isEmpty() ? model.m_6160_() : quads.get(0).m_173410_(); }); }
    /**
     * Needed on texture reload, since each cached sprite belongs to the atlas it was taken from.
     */
    public static void clearCache() { SPRITES.clear(); }
    /**
     * Colour is opaque white (255 on every channel) so the texture is not tinted; overlay is fixed
     * and light comes from the caller.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, int light, float x, float y, float z, float[] uv, float nx, float ny, float nz) { consumer.m_252986_(matrix,x,y,z).m_6122_(255,255,255,255).m_7421_(uv[0], uv[1]).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(normal,nx,ny,nz).m_5752_(); }
    private RuntimeFaceCubeRenderer() {}
    /**
     * Record equality makes the same material on different sides separate cache entries.
     */
    private record SpriteKey(ResourceLocation material, Direction direction) {}
}
