// Stand-in for Minecraft's Items: the vanilla items the mod names, registered under their vanilla ids.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_41870_ = block("white_wool", new Block(0.8F, true));
    public static final Item f_41940_ = block("poppy", new BushBlock().tagged(BlockTags.f_13041_));
    public static final Item f_41981_ = block(Blocks.f_50127_);
    public static final Item f_42009_ = block("chest", new Block(2.5F, true));
    public static final Item f_42047_ = block("carved_pumpkin", new Block(1.0F, true));
    public static final Item f_42110_ = block("emerald_block", new Block(5.0F, true));
    public static final Item f_42146_ = block("anvil", new Block(5.0F, true));
    public static final Item f_42200_ = block("coal_block", new Block(5.0F, true));
    public static final Item f_42201_ = block("packed_ice", new Block(0.5F, true));
    public static final Item f_42276_ = block(Blocks.f_50440_);
    public static final Item f_42363_ = block(Blocks.f_50568_);
    public static final Item f_42401_ = item("string", new Item.Properties());
    public static final Item f_42402_ = item("feather", new Item.Properties());
    public static final Item f_42405_ = item("wheat", new Item.Properties());
    public static final Item f_42413_ = item("coal", new Item.Properties());
    public static final Item f_42414_ = item("charcoal", new Item.Properties());
    public static final Item f_42416_ = item("iron_ingot", new Item.Properties());
    public static final Item f_42417_ = item("gold_ingot", new Item.Properties());
    public static final Item f_151052_ = item("copper_ingot", new Item.Properties());
    public static final Item f_42749_ = item("iron_nugget", new Item.Properties());
    public static final Item f_42616_ = item("emerald", new Item.Properties());
    public static final Item f_42585_ = item("blaze_rod", new Item.Properties());
    public static final Item f_42446_ = item("bucket", new Item.Properties().m_41487_(16));
    public static final Item f_42448_ = item("lava_bucket", new Item.Properties().m_41487_(1));
    public static final Item f_42455_ = item("milk_bucket", new Item.Properties().m_41487_(1));
    public static final Item f_42452_ = item("snowball", new Item.Properties().m_41487_(16));
    public static final Item f_42521_ = item("egg", new Item.Properties().m_41487_(16));
    public static final Item f_42580_ = item("cooked_beef", new Item.Properties().edible());
    public static final Item f_42582_ = item("cooked_chicken", new Item.Properties().edible());
    public static final Item f_42583_ = item("rotten_flesh", new Item.Properties().edible());

    private static Item item(String id, Item.Properties properties) { return register(id, new Item(properties)); }

    /** A block item for a block that Blocks holds (same id as the block). */
    private static Item block(Block block) {
        return register(ForgeRegistries.BLOCKS.getKey(block).m_135815_(), new BlockItem(block, new Item.Properties()));
    }

    /** A block that only its item names here: registers both under the same vanilla id. */
    private static Item block(String id, Block block) {
        Blocks.register(id, block);
        return register(id, new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String id, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", id), item);
        return item;
    }
}
