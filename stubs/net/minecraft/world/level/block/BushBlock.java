// Stand-in for Minecraft's BushBlock: plants (flowers, grass) with no collision box that break instantly.
package net.minecraft.world.level.block;

public class BushBlock extends Block {
    public BushBlock() { super(0.0F, false); }
}
