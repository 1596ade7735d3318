// Stand-in for Minecraft's Item: an item kind with its properties and the vanilla default behaviour for use and naming.
package net.minecraft.world.item;

import java.util.List;
import org.jetbrains.annotations.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    public static class Properties {
        int maxStackSize = 64;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;
        boolean edible;

        public Properties m_41487_(int max) { maxStackSize = max; return this; }

        public Properties m_41497_(Rarity r) { rarity = r; return this; }

        public Properties m_41486_() { fireResistant = true; return this; }

        /** Stand-in for food(FoodProperties): marks the item as food. */
        public Properties edible() { edible = true; return this; }
    }

    private final int maxStackSize;
    private final Rarity rarity;
    private final boolean fireResistant;
    private final boolean edible;
    private String descriptionId;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.rarity = properties.rarity;
        this.fireResistant = properties.fireResistant;
        this.edible = properties.edible;
    }

    @Override
    public Item m_5456_() { return this; }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Vanilla starts eating an edible item here, but this stub passes for every item, so food
        // is never eaten through use.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }

    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    protected String m_41467_() {
        if (descriptionId == null) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
            descriptionId = id == null ? "item.unregistered"
                    : "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }

    public String m_5524_() { return m_41467_(); }

    public String m_5671_(ItemStack stack) { return m_5524_(); }

    public Component m_7626_(ItemStack stack) { return Component.m_237115_(m_5671_(stack)); }

    public Component m_41466_() { return Component.m_237115_(m_5524_()); }

    public int m_41459_() { return maxStackSize; }

    /**
     * Vanilla raises the rarity of an enchanted stack, but this stub always gives the base rarity.
     */
    public Rarity m_41460_(ItemStack stack) { return rarity; }

    public boolean m_41475_() { return fireResistant; }

    public boolean m_41472_() { return edible; }

    public ItemStack m_7968_() { return new ItemStack(this); }

    @Override
    public String toString() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "unregistered_item" : id.m_135815_();
    }
}
