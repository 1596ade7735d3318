// Stand-in for Minecraft's CreativeModeTab: a titled tab with an icon whose contents come from its display-items generator.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    public interface Output {
        void m_246342_(ItemStack stack);

        default void m_246326_(ItemLike item) { m_246342_(new ItemStack(item)); }
    }

    public record ItemDisplayParameters(boolean hasPermissions) {
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void m_257865_(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder {
        private Component title = Component.m_237119_();
        private Supplier<ItemStack> icon = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator generator = (p, o) -> { };

        public Builder m_257941_(Component title) { this.title = title; return this; }

        public Builder m_257737_(Supplier<ItemStack> icon) { this.icon = icon; return this; }

        public Builder m_257501_(DisplayItemsGenerator generator) { this.generator = generator; return this; }

        public CreativeModeTab m_257652_() { return new CreativeModeTab(title, icon, generator); }
    }

    private final Component title;
    private final Supplier<ItemStack> iconSupplier;
    private final DisplayItemsGenerator generator;
    private ItemStack icon;
    private final List<ItemStack> displayItems = new ArrayList<>();

    CreativeModeTab(Component title, Supplier<ItemStack> icon, DisplayItemsGenerator generator) {
        this.title = title; this.iconSupplier = icon; this.generator = generator;
    }

    public static Builder builder() { return new Builder(); }

    public Component m_40786_() { return title; }

    public ItemStack m_40787_() {
        if (icon == null) icon = iconSupplier.get();
        return icon;
    }

    /** Stand-in for buildContents: runs the generator and keeps what it gave (see getDisplayItems). */
    public List<ItemStack> buildContents(boolean hasPermissions) {
        displayItems.clear();
        // Vanilla throws on a stack whose count is not 1 or on the same stack added twice, but
        // this stub keeps whatever the generator passes.
        generator.m_257865_(new ItemDisplayParameters(hasPermissions), displayItems::add);
        return displayItems;
    }

    public List<ItemStack> getDisplayItems() { return displayItems; }
}
