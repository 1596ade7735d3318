// Stand-in for Forge's FMLEnvironment: the side this process runs as (the host plays integrated single-player).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Writable here so loadMod can set the side; Forge's is final, fixed by the loader at launch.
     */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
