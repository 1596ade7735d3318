// Stand-in for Minecraft's ProfilerFiller: handed to reload listeners; nothing is profiled here.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    /** Stand-in for InactiveProfiler.INSTANCE. */
    ProfilerFiller INACTIVE = new ProfilerFiller() {};
}
