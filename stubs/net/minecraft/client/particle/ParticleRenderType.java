// Stand-in for Minecraft's ParticleRenderType: how a particle is drawn, here the render type its vertices count under.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;

public interface ParticleRenderType {
    ParticleRenderType f_107431_ = () -> RenderType.of("particle_sheet_translucent", TextureAtlas.PARTICLES.location());

    /** Stand-in: the render type this particle sheet draws with. */
    RenderType renderType();
}
