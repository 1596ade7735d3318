// Stand-in for Minecraft's SimplePreparableReloadListener: prepare (read) then apply.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    protected abstract T m_5944_(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void m_5787_(T prepared, ResourceManager manager, ProfilerFiller profiler);

    @Override
    public void reloadNow(ResourceManager manager, ProfilerFiller profiler) {
        // Runs both steps synchronously, unlike vanilla, which prepares on a background executor.
        m_5787_(m_5944_(manager, profiler), manager, profiler);
    }
}
