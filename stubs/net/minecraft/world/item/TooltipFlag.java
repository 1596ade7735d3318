// Stand-in for Minecraft's TooltipFlag: whether tooltips are shown in advanced (F3+H) mode.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean m_7050_();
}
