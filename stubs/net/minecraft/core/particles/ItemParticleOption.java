// Stand-in for Minecraft's ItemParticleOption: an item-break particle showing an item stack.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStack itemStack;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack itemStack) {
        this.type = type;
        this.itemStack = itemStack;
    }

    public ItemStack m_123718_() { return itemStack; }
    @Override public ParticleType<ItemParticleOption> m_6012_() { return type; }
    /**
     * Writes only the item id; vanilla also writes the stack's NBT.
     */
    @Override public String m_5942_() { return type.idString() + " " + ForgeRegistries.ITEMS.getKey(itemStack.m_41720_()); }
}
