// Stand-in for Minecraft's Inventory: 36 slots (0-8 the hotbar), the off hand, the selected hotbar slot, add.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final Player f_35978_;
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    public int f_35977_; // selected hotbar slot

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    public ItemStack m_36056_() { return f_35977_ >= 0 && f_35977_ < 9 ? items.get(f_35977_) : ItemStack.f_41583_; }

    /** getItem: slots 0-35, 40 = off hand. */
    public ItemStack m_8020_(int slot) {
        return slot == 40 ? offhand.get(0) : slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_;
    }

    /**
     * Slots 36-39, armour in vanilla, throw here; getItem gives empty for them.
     */
    public void m_6836_(int slot, ItemStack stack) {
        if (slot == 40) offhand.set(0, stack); else items.set(slot, stack);
    }

    public int m_36062_() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).m_41619_()) return i;
        return -1;
    }

    /** add: fills stacks of the same item first (selected, off hand, the rest), then free slots; the stack shrinks
     *  by what was taken. True if anything was taken (a creative player takes everything). */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int before = stack.m_41613_();
        List<Integer> order = new ArrayList<>();
        order.add(f_35977_);
        order.add(40);
        for (int i = 0; i < items.size(); i++) if (i != f_35977_) order.add(i);
        for (int slot : order) {
            ItemStack there = m_8020_(slot);
            if (stack.m_41619_()) break;
            if (!there.m_41619_() && ItemStack.m_150942_(there, stack)) {
                int move = Math.min(stack.m_41613_(), there.m_41741_() - there.m_41613_());
                if (move > 0) { there.m_41769_(move); stack.m_41774_(move); }
            }
        }
        while (!stack.m_41619_()) {
            int free = m_36062_();
            if (free < 0) break;
            int move = Math.min(stack.m_41613_(), stack.m_41741_());
            ItemStack put = stack.m_41777_();
            put.m_41764_(move);
            items.set(free, put);
            stack.m_41774_(move);
        }
        if (stack.m_41613_() == before && f_35978_.m_150110_().f_35937_) {
            stack.m_41764_(0);
            return true;
        }
        return stack.m_41613_() < before;
    }
}
