// Stand-in for Minecraft's UseOnContext: a player using the held item on a block face.
package net.minecraft.world.item.context;

import org.jetbrains.annotations.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class UseOnContext {
    @Nullable private final Player player;
    private final InteractionHand hand;
    private final BlockHitResult hit;
    private final Level level;
    private final ItemStack stack;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hit) {
        this(player.m_9236_(), player, hand, player.m_21120_(hand), hit);
    }

    protected UseOnContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        this.level = level; this.player = player; this.hand = hand; this.stack = stack; this.hit = hit;
    }

    public Level m_43725_() { return level; }

    @Nullable
    public Player m_43723_() { return player; }

    public InteractionHand m_43724_() { return hand; }

    public ItemStack m_43722_() { return stack; }

    public BlockPos m_8083_() { return hit.m_82425_(); }

    public Direction m_43719_() { return hit.m_82434_(); }

    public Vec3 m_43720_() { return hit.m_82450_(); }

    public boolean m_7078_() { return player != null && player.m_6144_(); }

    public float m_7074_() { return player == null ? 0.0F : player.m_146908_(); }
}
