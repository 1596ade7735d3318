// Stand-in for Minecraft's BucketItem: a bucket of a fluid (here the fluid's block: the stand-in has no fluids); used
// on a block face it places a source there, plainly (no flowing), and leaves an empty bucket unless in creative.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class BucketItem extends Item {
    private final Block content;

    public BucketItem(Block content, Properties properties) {
        super(properties);
        this.content = content;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
        if (!level.m_8055_(pos).m_60795_() || !level.isInBuildHeight(pos)) return InteractionResult.FAIL;
        level.m_7731_(pos, content.m_49966_(), 11);
        Player player = context.m_43723_();
        if (player != null && !player.m_150110_().f_35937_) player.m_21008_(context.m_43724_(), new ItemStack(Items.f_42446_));
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
