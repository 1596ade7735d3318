// Stand-in for Minecraft's TextureSheetParticle: a single-quad particle showing a sprite from its sprite set.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * A quad particle whose UVs come from one sprite of its set; with no sprite set they span 0 to 1,
 * where Minecraft's would fail.
 */
public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    protected void setSprite(TextureAtlasSprite sprite) { this.sprite = sprite; }

    public void m_108335_(SpriteSet sprites) {
        setSprite(sprites.m_213979_(f_107223_));
    }

    public void m_108339_(SpriteSet sprites) {
        if (!removed) setSprite(sprites.m_5819_(f_107224_, f_107225_));
    }

    @Override protected float u0() { return sprite == null ? 0 : sprite.m_118367_(0); }
    @Override protected float u1() { return sprite == null ? 1 : sprite.m_118367_(16); }
    @Override protected float v0() { return sprite == null ? 0 : sprite.m_118393_(0); }
    @Override protected float v1() { return sprite == null ? 1 : sprite.m_118393_(16); }
}
