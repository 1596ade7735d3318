// Stand-in for Forge's ModLoadingContext: records the configs the mod registers.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final List<ModConfig> configs = new ArrayList<>();
    /** Stand-in: the id of the mod being loaded (set by ModLoader from @Mod). */
    String activeModId = "";

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, activeModId));
    }

    /** Stand-in: the configs registered so far. */
    public List<ModConfig> getConfigs() {
        return configs;
    }
}
