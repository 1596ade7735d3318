// Stand-in for Minecraft's ItemEntity: a dropped item stack that falls, can be picked up, and despawns after 5 minutes.
package net.minecraft.world.entity.item;

import java.util.UUID;
import org.jetbrains.annotations.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;
    @Nullable private UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, 0.0, 0.2, 0.0);
        m_20334_(f_19796_.m_188500_() * 0.2 - 0.1, 0.2, f_19796_.m_188500_() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        m_20334_(dx, dy, dz);
        m_146922_(f_19796_.m_188501_() * 360.0F);
        this.item = stack;
    }

    public ItemStack m_32055_() { return item; }
    public void m_266426_(@Nullable UUID target) { this.target = target; }
    public void m_32010_(int ticks) { this.pickupDelay = ticks; }
    public void m_149678_() { this.age = -32768; }

    @Override
    public void m_8119_() {
        if (item.m_41619_()) { m_146870_(); return; }
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        // Vanilla also makes items float in water and lava and merges nearby stacks, and neither
        // happens here.
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
        m_6478_(MoverType.SELF, m_20184_());
        // Vanilla takes the friction of the block below, while this stub always assumes 0.6, the
        // default block friction.
        double friction = m_20096_() ? 0.6 * 0.98 : 0.98;
        Vec3 v = m_20184_();
        m_20334_(v.f_82479_ * friction, v.f_82480_ * 0.98, v.f_82481_ * friction);
        if (m_20096_() && v.f_82480_ < 0.0) m_20334_(m_20184_().f_82479_, m_20184_().f_82480_ * -0.5, m_20184_().f_82481_);
        if (age != -32768) age++;
        if (!m_9236_().f_46443_ && age >= LIFETIME) m_146870_();
    }

    /** playerTouch: the player picks the stack up when the delay is over and the stack is meant for them. */
    @Override
    public void m_6123_(Player player) {
        if (m_9236_().f_46443_ || pickupDelay > 0 || m_213877_()) return;
        if (target != null && !target.equals(player.m_20148_())) return;
        int before = item.m_41613_();
        // Vanilla also plays the pickup animation and awards stats here, but this stub only moves
        // the items.
        if (player.m_150109_().m_36054_(item)) {
            if (item.m_41619_()) m_146870_();
        } else if (item.m_41613_() < before && item.m_41619_()) {
            m_146870_();
        }
    }

    @Override
    public boolean m_6097_() { return false; }

    @Override
    protected void m_8097_() { }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", age);
        tag.m_128405_("PickupDelay", pickupDelay);
        if (target != null) tag.m_128362_("Owner", target);
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        age = tag.m_128451_("Age");
        pickupDelay = tag.m_128451_("PickupDelay");
        target = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        item = ItemStack.m_41712_(tag.m_128469_("Item"));
        if (item.m_41619_()) m_146870_();
    }
}
