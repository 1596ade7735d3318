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
    public static final Item f_41870_ = block(Blocks.f_50041_);
    public static final Item f_41940_ = block("poppy", new BushBlock().tagged(BlockTags.f_13041_));
    public static final Item f_41981_ = block(Blocks.f_50127_);
    public static final Item f_42009_ = block("chest", new Block(2.5F, true));
    public static final Item f_42047_ = block(Blocks.f_50143_);
    public static final Item f_42110_ = block("emerald_block", new Block(5.0F, true));
    public static final Item f_42146_ = block(Blocks.f_50322_);
    public static final Item f_42200_ = block("coal_block", new Block(5.0F, true));
    public static final Item f_42201_ = block(Blocks.f_50354_);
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
    /**
     * Vanilla builds this bucket on a fluid, but here it carries a block, which BucketItem sets
     * plainly with no flow.
     */
    public static final Item f_42447_ = register("water_bucket", new BucketItem(Blocks.f_49990_, new Item.Properties().m_41487_(1)));
    /**
     * Vanilla makes lava and milk buckets special items that place lava or are drunk, but here
     * both are plain items whose use does nothing.
     */
    public static final Item f_42448_ = item("lava_bucket", new Item.Properties().m_41487_(1));
    public static final Item f_42455_ = item("milk_bucket", new Item.Properties().m_41487_(1));
    /**
     * Vanilla snowballs and eggs are thrown on use, but these are plain items that only keep the
     * stack limit of 16.
     */
    public static final Item f_42452_ = item("snowball", new Item.Properties().m_41487_(16));
    public static final Item f_42521_ = item("egg", new Item.Properties().m_41487_(16));
    /**
     * Edible marks food, but unlike vanilla, Item's use here never starts eating.
     */
    public static final Item f_42580_ = item("cooked_beef", new Item.Properties().edible());
    public static final Item f_42582_ = item("cooked_chicken", new Item.Properties().edible());
    public static final Item f_42583_ = item("rotten_flesh", new Item.Properties().edible());
    // Items the client renderers name.
    public static final Item f_42329_ = block(Blocks.f_50493_);
    public static final Item f_41845_ = block(Blocks.f_50010_);
    public static final Item f_41859_ = block("note_block", new Block(0.8F, true));
    public static final Item f_41869_ = block(Blocks.f_50039_);
    public static final Item f_41877_ = block("gray_wool", new Block(0.8F, true));
    public static final Item f_41935_ = block(Blocks.f_50106_);
    public static final Item f_41938_ = block("black_wool", new Block(0.8F, true));
    public static final Item f_41951_ = block("wither_rose", new BushBlock().tagged(BlockTags.f_13041_));
    public static final Item f_41953_ = block("red_mushroom", new BushBlock());
    public static final Item f_41913_ = block(Blocks.f_50075_);
    public static final Item f_41996_ = block("tnt", new Block(0.0F, true));
    public static final Item f_42001_ = block(Blocks.f_50489_);
    public static final Item f_41980_ = block(Blocks.f_50126_);
    public static final Item f_42038_ = block("oak_fence", new Block(2.0F, true));
    public static final Item f_42026_ = block("chain", new Block(5.0F, true));
    public static final Item f_42153_ = block(Blocks.f_50330_);
    public static final Item f_42350_ = block("repeater", new Block(0.0F, false));
    public static final Item f_42351_ = block("comparator", new Block(0.0F, false));
    public static final Item f_42681_ = block("zombie_head", new Block(1.0F, false));
    public static final Item f_42770_ = block(Blocks.f_50620_);
    public static final Item f_42774_ = block("lectern", new Block(2.5F, true));
    public static final Item f_42777_ = block("bell", new Block(5.0F, true));
    public static final Item f_151016_ = block(Blocks.f_152544_);
    public static final Item f_151021_ = block("cracked_deepslate_bricks", new Block(3.5F, true));
    public static final Item f_151087_ = block("pointed_dripstone", new Block(1.5F, false));
    /**
     * Vanilla armour and tools take durability, but these plain items only share the stack limit
     * of 1 and have no wear or tool behaviour.
     */
    public static final Item f_42354_ = item("turtle_helmet", new Item.Properties().m_41487_(1));
    public static final Item f_42384_ = item("iron_shovel", new Item.Properties().m_41487_(1));
    public static final Item f_42398_ = item("stick", new Item.Properties());
    public static final Item f_42404_ = item("wheat_seeds", new Item.Properties());
    /**
     * Vanilla golden apples are rare and the nether star and totem uncommon, but this stub leaves
     * every item common.
     */
    public static final Item f_42436_ = item("golden_apple", new Item.Properties().edible());
    public static final Item f_42451_ = item("redstone", new Item.Properties());
    public static final Item f_42454_ = item("leather", new Item.Properties());
    public static final Item f_42516_ = item("paper", new Item.Properties());
    public static final Item f_42518_ = item("slime_ball", new Item.Properties());
    public static final Item f_42535_ = item("white_dye", new Item.Properties());
    public static final Item f_42539_ = item("yellow_dye", new Item.Properties());
    public static final Item f_42497_ = item("red_dye", new Item.Properties());
    public static final Item f_42592_ = item("fermented_spider_eye", new Item.Properties());
    public static final Item f_42552_ = item("chicken_spawn_egg", new Item.Properties());
    public static final Item f_42639_ = item("sheep_spawn_egg", new Item.Properties());
    public static final Item f_42608_ = item("zombie_spawn_egg", new Item.Properties());
    public static final Item f_42613_ = item("fire_charge", new Item.Properties());
    public static final Item f_42675_ = item("poisonous_potato", new Item.Properties().edible());
    public static final Item f_42686_ = item("nether_star", new Item.Properties());
    public static final Item f_42688_ = item("firework_rocket", new Item.Properties());
    public static final Item f_42648_ = item("rabbit_foot", new Item.Properties());
    public static final Item f_42740_ = item("shield", new Item.Properties().m_41487_(1));
    public static final Item f_42747_ = item("totem_of_undying", new Item.Properties().m_41487_(1));
    public static final Item f_42714_ = item("phantom_membrane", new Item.Properties());
    public static final Item f_151055_ = item("powder_snow_bucket", new Item.Properties().m_41487_(1));
    public static final Item f_220219_ = item("goat_horn", new Item.Properties().m_41487_(1));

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
