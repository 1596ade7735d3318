// Stand-in for Minecraft's Block: a kind of block with hardness, a full or empty collision box, tags and state properties.
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

public class Block implements ItemLike {
    /** Stand-in: hardness (-1 = unbreakable), whether it collides as a full cube, tags it belongs to. */
    public final float destroySpeed;
    public final boolean solid;
    public final Set<TagKey<Block>> tags = new HashSet<>();
    public boolean hasBlockEntity;
    final Map<Property<?>, Comparable<?>> defaultValues = new LinkedHashMap<>();
    private BlockState defaultState;
    private Item item;

    public Block() { this(1.5F, true); }

    public Block(float destroySpeed, boolean solid) { this.destroySpeed = destroySpeed; this.solid = solid; }

    /** Stand-in: adds a state property with its default value (before the default state is first asked for). */
    protected <T extends Comparable<T>> void addProperty(Property<T> property, T defaultValue) {
        defaultValues.put(property, defaultValue);
        defaultState = null;
    }

    @SafeVarargs
    public final Block tagged(TagKey<Block>... tagKeys) {
        tags.addAll(java.util.List.of(tagKeys));
        return this;
    }

    public BlockState m_49966_() {
        if (defaultState == null) defaultState = new BlockState(this, new LinkedHashMap<>(defaultValues));
        return defaultState;
    }

    public void setItem(Item item) { this.item = item; }

    @Override
    public Item m_5456_() {
        if (item == null) {
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
            Item found = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
            item = found == null ? Items.f_41852_ : found;
        }
        return item;
    }

    public String m_7705_() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    public Component m_49954_() { return Component.m_237115_(m_7705_()); }

    @Override
    public String toString() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return "Block{" + id + "}";
    }
}
