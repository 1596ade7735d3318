// Stand-in for Minecraft's OverlayTexture: packed overlay coordinates (hurt flash / white flash).
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int f_118083_ = pack(0, 10);

    /** Stand-in: vanilla's pack(u, v). */
    public static int pack(int u, int v) {
        return u | v << 16;
    }

    private OverlayTexture() {}
}
