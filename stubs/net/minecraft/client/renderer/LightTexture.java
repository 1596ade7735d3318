// Stand-in for Minecraft's LightTexture: packs block and sky light (0-15) into one int as vanilla does.
package net.minecraft.client.renderer;

public final class LightTexture {
    /** Stand-in: block 15, sky 15. */
    public static final int f_173040_ = m_109885_(15, 15);

    public static int m_109885_(int block, int sky) {
        return block << 4 | sky << 20;
    }

    private LightTexture() {}
}
