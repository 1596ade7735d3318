// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names, registered under their vanilla ids.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Each block has only the tags given to tagged here, whereas many vanilla blocks, bedrock among
 * them, sit in several tags.
 */
public class Blocks {
    public static final Block f_50016_ = register("air", new Block(0.0F, false));
    public static final Block f_50752_ = register("bedrock", new Block(-1.0F, true).tagged(BlockTags.f_13070_));
    public static final Block f_50440_ = register("grass_block", new Block(0.6F, true));
    public static final Block f_50493_ = register("dirt", new Block(0.5F, true));
    public static final Block f_49990_ = register("water", new Block(100.0F, false));
    public static final Block f_50075_ = register("iron_block", new Block(5.0F, true));
    public static final Block f_50074_ = register("gold_block", new Block(3.0F, true));
    public static final Block f_50330_ = register("redstone_block", new Block(5.0F, true));
    public static final Block f_50106_ = register("brown_wool", new Block(0.8F, true));
    public static final Block f_50125_ = register("snow", new Block(0.1F, false));
    public static final Block f_50126_ = register("ice", new Block(0.5F, true));
    public static final Block f_50127_ = register("snow_block", new Block(0.2F, true));
    public static final Block f_50568_ = register("blue_ice", new Block(2.8F, true));
    public static final Block f_50033_ = register("cobweb", new Block(4.0F, false));
    public static final Block f_50191_ = register("vine", new Block(0.2F, false));
    public static final Block f_152475_ = register("glow_lichen", new Block(0.2F, false));
    public static final Block f_50717_ = register("bee_nest", blockEntity(new Block(0.3F, true)));
    public static final Block f_50718_ = register("beehive", blockEntity(new Block(0.6F, true)));
    public static final Block f_50375_ = register("barrier", new Block(-1.0F, true).tagged(BlockTags.f_13070_));
    public static final Block f_50257_ = register("end_portal", blockEntity(new Block(-1.0F, false).tagged(BlockTags.f_13070_)));
    public static final Block f_50258_ = register("end_portal_frame", new Block(-1.0F, true).tagged(BlockTags.f_13070_));
    public static final Block f_50142_ = register("nether_portal", new Block(-1.0F, false));
    public static final Block f_220863_ = register("reinforced_deepslate", new Block(55.0F, true).tagged(BlockTags.f_13070_));
    public static final Block f_50677_ = register("structure_block", blockEntity(new Block(-1.0F, true).tagged(BlockTags.f_13070_)));
    public static final Block f_50678_ = register("jigsaw", blockEntity(new Block(-1.0F, true).tagged(BlockTags.f_13070_)));
    public static final Block f_50272_ = register("command_block", blockEntity(new Block(-1.0F, true).tagged(BlockTags.f_13070_)));
    public static final Block f_50447_ = register("repeating_command_block", blockEntity(new Block(-1.0F, true).tagged(BlockTags.f_13070_)));
    public static final Block f_50448_ = register("chain_command_block", blockEntity(new Block(-1.0F, true).tagged(BlockTags.f_13070_)));
    // Blocks the client renderers name.
    public static final Block f_50010_ = register("stripped_oak_log", new Block(2.0F, true));
    public static final Block f_50039_ = register("piston", new Block(1.5F, true));
    public static final Block f_50041_ = register("white_wool", new Block(0.8F, true));
    public static final Block f_50042_ = register("orange_wool", new Block(0.8F, true));
    public static final Block f_50102_ = register("light_gray_wool", new Block(0.8F, true));
    public static final Block f_50108_ = register("red_wool", new Block(0.8F, true));
    public static final Block f_50079_ = register("mossy_cobblestone", new Block(2.0F, true));
    public static final Block f_50174_ = register("redstone_torch", new Block(0.0F, false));
    public static final Block f_50143_ = register("carved_pumpkin", new Block(1.0F, true));
    public static final Block f_50144_ = register("jack_o_lantern", new Block(1.0F, true));
    public static final Block f_50208_ = register("light_gray_stained_glass", new Block(0.3F, true));
    public static final Block f_50224_ = register("cracked_stone_bricks", new Block(1.5F, true));
    /**
     * Collides as a full cube, as every solid block here does; Minecraft gives iron bars, the
     * anvil and walls partial shapes.
     */
    public static final Block f_50183_ = register("iron_bars", new Block(5.0F, true));
    public static final Block f_50261_ = register("redstone_lamp", new Block(0.3F, true));
    public static final Block f_50322_ = register("anvil", new Block(5.0F, true));
    public static final Block f_50333_ = register("quartz_block", new Block(0.8F, true));
    /**
     * Has no collision here; Minecraft gives carpet a thin collision layer, and the end rod,
     * likewise without one here, a thin rod shape.
     */
    public static final Block f_50336_ = register("white_carpet", new Block(0.1F, false));
    public static final Block f_50354_ = register("packed_ice", new Block(0.5F, true));
    public static final Block f_50470_ = register("smooth_stone", new Block(2.0F, true));
    public static final Block f_50489_ = register("end_rod", new Block(0.0F, false));
    public static final Block f_50450_ = register("magma_block", new Block(0.5F, true));
    public static final Block f_50452_ = register("red_nether_bricks", new Block(2.0F, true));
    public static final Block f_50543_ = register("orange_concrete", new Block(1.8F, true));
    public static final Block f_50494_ = register("yellow_concrete", new Block(1.8F, true));
    public static final Block f_50620_ = register("blast_furnace", blockEntity(new Block(3.5F, true)));
    public static final Block f_50730_ = register("blackstone", new Block(1.5F, true));
    public static final Block f_50734_ = register("polished_blackstone", new Block(2.0F, true));
    public static final Block f_50711_ = register("polished_blackstone_wall", new Block(1.5F, true));
    public static final Block f_152499_ = register("powder_snow", new Block(0.25F, false));
    public static final Block f_152501_ = register("oxidized_copper", new Block(3.0F, true));
    public static final Block f_152502_ = register("weathered_copper", new Block(3.0F, true));
    public static final Block f_152508_ = register("weathered_cut_copper", new Block(3.0F, true));
    public static final Block f_152509_ = register("exposed_cut_copper", new Block(3.0F, true));
    public static final Block f_152544_ = register("moss_block", new Block(0.1F, true));
    public static final Block f_152559_ = register("deepslate_tiles", new Block(3.5F, true));
    public static final Block f_152595_ = register("cracked_deepslate_tiles", new Block(3.5F, true));

    /**
     * Only sets the flag that block states report, while in Minecraft blocks of this kind create a
     * block entity when placed.
     */
    private static Block blockEntity(Block block) {
        block.hasBlockEntity = true;
        return block;
    }

    /** Stand-in: registers a vanilla block under minecraft:id (also used by Items for blocks that only have an item field). */
    public static <B extends Block> B register(String id, B block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), block);
        return block;
    }
}
