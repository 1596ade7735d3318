// Stand-in for Minecraft's PreparableReloadListener: something that reloads from a ResourceManager.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
    /** Stand-in for reload(...): prepares and applies at once, on the caller's thread. */
    void reloadNow(ResourceManager manager, ProfilerFiller profiler);
}
