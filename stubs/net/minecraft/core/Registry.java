// Stand-in for Minecraft's Registry: only its type is needed here (registry keys); Forge registries do the storing.
package net.minecraft.core;

public interface Registry<T> {
}
