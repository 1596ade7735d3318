// Stand-in for Minecraft's Abilities: a player's creative flags.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35934_; // invulnerable
    public boolean f_35937_; // instabuild (creative)
}
