// Stand-in for Minecraft's Player: inventory, abilities, sneaking, attack, dropping and interaction in vanilla order.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import org.jetbrains.annotations.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    static {
        DefaultAttributes.put(EntityType.f_20532_, m_36340_().m_22265_());
    }

    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private boolean shiftKeyDown;

    /** Stand-in: a player of that name (offline-mode UUID from the name). */
    protected Player(Level level, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
        m_20084_(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1);
    }

    @Override public float m_6113_() { return (float) m_21133_(Attributes.f_22279_); }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public boolean m_7500_() { return abilities.f_35937_; }
    public boolean m_5833_() { return false; }
    public String m_6302_() { return name; }
    @Override public Component m_7755_() { return Component.m_237113_(name); }

    @Override public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean sneaking) { this.shiftKeyDown = sneaking; }

    /** rideTick: on the server a sneaking rider gets off (and stops sneaking), as vanilla's Player does. */
    @Override
    public void m_6083_() {
        if (!m_9236_().f_46443_ && shiftKeyDown && m_20159_()) {
            m_8127_();
            m_20260_(false);
        } else {
            super.m_6083_();
        }
    }

    /** displayClientMessage: shown by the client; the server player records it. */
    public void m_5661_(Component message, boolean actionBar) {
    }

    /**
     * Vanilla lets damage that bypasses invulnerability, such as the void, through this ability;
     * here it blocks everything.
     */
    @Override
    public boolean m_6673_(DamageSource source) { return super.m_6673_(source) || abilities.f_35934_; }

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.m_36056_() : inventory.offhand.get(0);
    }

    @Override
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.m_6836_(inventory.f_35977_, stack);
        else inventory.offhand.set(0, stack);
    }

    /** interactOn: the entity's interact first; if that did not consume, the held item's interactLivingEntity. */
    public InteractionResult m_36157_(Entity entity, InteractionHand hand) {
        if (m_5833_()) return InteractionResult.PASS;
        ItemStack stack = m_21120_(hand);
        ItemStack copy = stack.m_41777_();
        InteractionResult result = entity.m_6096_(this, hand);
        if (result.m_19077_()) {
            if (m_7500_() && stack == m_21120_(hand) && stack.m_41613_() < copy.m_41613_()) stack.m_41764_(copy.m_41613_());
            return result;
        }
        if (!stack.m_41619_() && entity instanceof LivingEntity living) {
            if (m_7500_()) stack = copy;
            result = stack.m_41720_().m_6880_(stack, this, living, hand);
            if (result.m_19077_()) {
                if (stack.m_41619_() && !m_7500_()) m_21008_(hand, ItemStack.f_41583_);
                return result;
            }
        }
        return InteractionResult.PASS;
    }

    /** attack: hurts the target with the attack damage attribute as a player attack. */
    public void m_5706_(Entity target) {
        // Vanilla also scales damage by attack cooldown and adds crits, sweeps, knockback and
        // enchantments; none of that happens here.
        if (!target.m_6097_()) return;
        target.m_6469_(m_269291_().m_269075_(this), (float) m_21133_(Attributes.f_22281_));
    }

    /** aiStep, then touch: entities within reach (item entities) are touched, as vanilla's Player.aiStep does. */
    @Override
    public void m_8107_() {
        super.m_8107_();
        if (!m_213877_()) for (Entity e : m_9236_().m_45933_(this, m_20191_().m_82377_(1.0, 0.5, 1.0))) e.m_6123_(this);
    }

    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) { return m_7197_(stack, false, includeThrowerName); }

    /** drop: throws the stack forward as an item entity (pick-up delay 40 ticks). */
    @Nullable
    public ItemEntity m_7197_(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        if (includeThrowerName) item.m_266426_(m_20148_());
        // Vanilla adds random spread to a forward throw and sends a drop-around in a random
        // direction; both are fixed here.
        item.m_20256_(dropAround ? new net.minecraft.world.phys.Vec3(0.0, 0.2, 0.0) : m_20154_().m_82490_(0.3).m_82520_(0.0, 0.1, 0.0));
        m_9236_().m_7967_(item);
        return item;
    }
}
