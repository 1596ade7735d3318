// Stand-in for Minecraft's LivingEntity: health, attributes, damage with armour, death, effects, travel.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.jetbrains.annotations.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps health, attributes and effects in plain maps and saves only health, where the game also
 * writes attributes, active effects and the hurt and death timers; block friction is fixed, and
 * lava gets no movement of its own.
 */
public abstract class LivingEntity extends Entity {
    public float f_20900_, f_20901_, f_20902_; // xxa, yya, zza: strafe, up, forward input
    public int f_20916_;  // hurtTime
    public int f_20917_;  // hurtDuration
    public int f_20919_;  // deathTime
    protected boolean f_20890_; // dead
    protected float f_20898_;   // lastHurt
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByPlayerTime;
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private ItemStack mainHand = ItemStack.f_41583_, offHand = ItemStack.f_41583_;
    private float health;
    private float speed;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.m_22297_(type);
        if (supplier == null) supplier = m_21183_().m_22265_();
        supplier.instances().forEach(i -> attributes.put(i.m_22099_(), i));
        this.health = m_21233_();
        this.speed = (float) m_21133_(Attributes.f_22279_);
    }

    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    // ---- attributes and health ----
    @Nullable public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }

    public double m_21133_(Attribute attribute) {
        AttributeInstance i = attributes.get(attribute);
        return i != null ? i.m_22135_() : attribute.m_22082_();
    }

    public float m_21223_() { return health; }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public void m_21153_(float value) { this.health = Math.max(0.0F, Math.min(m_21233_(), value)); }
    public void m_5634_(float amount) { if (health > 0.0F) m_21153_(health + amount); }
    public boolean m_21224_() { return health <= 0.0F; }
    @Override public boolean m_6084_() { return !m_213877_() && health > 0.0F; }
    @Override public boolean m_6087_() { return !m_213877_(); }
    @Override public boolean m_6094_() { return m_6084_(); }
    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }
    public boolean m_6162_() { return false; }
    public float m_6113_() { return speed; }
    public void m_7910_(float speed) { this.speed = speed; }
    @Nullable public LivingEntity m_21188_() { return lastHurtByMob; }

    // ---- hands ----
    public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offHand; }
    public void m_21008_(InteractionHand hand, ItemStack stack) { if (hand == InteractionHand.MAIN_HAND) mainHand = stack; else offHand = stack; }
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }
    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }

    // ---- damage ----
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Unlike the game, no shield block, fire-resistance check or hurt event comes before the
        // damage, and no hurt sound or animation event is sent.
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) return false;
        boolean fresh = true;
        if (f_19802_ > 10) {
            if (amount <= f_20898_) return false;
            m_6475_(source, amount - f_20898_);
            f_20898_ = amount;
            fresh = false;
        } else {
            f_20898_ = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
            f_20917_ = 10;
            f_20916_ = f_20917_;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) lastHurtByMob = living;
        if (attacker instanceof Player) lastHurtByPlayerTime = 100;
        if (fresh && attacker != null) m_147240_(0.4, attacker.m_20185_() - m_20185_(), attacker.m_20189_() - m_20189_());
        if (m_21224_()) m_6667_(source);
        return true;
    }

    /** actuallyHurt: armour (vanilla formula), resistance, then health. */
    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        if (!source.m_269150_().tags().contains("bypasses_armor")) {
            float armor = m_21230_(), toughness = (float) m_21133_(Attributes.f_22285_);
            float t = 2.0F + toughness / 4.0F;
            float reduced = Math.max(armor * 0.2F, Math.min(20.0F, armor - amount / t));
            amount *= 1.0F - reduced / 25.0F;
        }
        MobEffectInstance resistance = activeEffects.get(MobEffects.f_19606_);
        if (resistance != null) amount = Math.max(0.0F, amount * (25 - (resistance.m_19564_() + 1) * 5) / 25.0F);
        // After armour and resistance the game also takes off enchantment protection and
        // absorption hearts; this stub skips both.
        if (amount > 0.0F) m_21153_(health - amount);
    }

    public void m_147240_(double strength, double x, double z) {
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0.0 || x * x + z * z < 1.0E-5) return;
        f_19812_ = true;
        Vec3 v = m_20184_(), d = new Vec3(x, 0.0, z).m_82541_().m_82490_(strength);
        m_20334_(v.f_82479_ / 2.0 - d.f_82479_, m_20096_() ? Math.min(0.4, v.f_82480_ / 2.0 + strength) : v.f_82480_, v.f_82481_ / 2.0 - d.f_82481_);
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        super.m_142535_(distance, multiplier, source);
        // The game also lowers the fall distance by the jump boost level; this stub ignores that
        // effect.
        int damage = (int) Math.ceil((distance - 3.0F) * multiplier);
        if (damage <= 0) return false;
        m_6469_(source, damage);
        return true;
    }

    /** die: marks dead, drops the death loot; removal follows 20 ticks later. */
    public void m_6667_(DamageSource source) {
        if (m_213877_() || f_20890_) return;
        f_20890_ = true;
        // The game works out looting from the killer and also drops loot-table items, equipment
        // and experience; here only the custom-drop hook runs, with looting 0.
        if (!m_9236_().f_46443_) m_7472_(source, 0, lastHurtByPlayerTime > 0);
        m_20124_(Pose.DYING);
    }

    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
    }

    // ---- effects ----
    public boolean m_7292_(MobEffectInstance effect) { return m_147207_(effect, null); }

    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        // The game first checks whether the entity can take the effect and applies the effect's
        // attribute modifiers when it is added; this stub does neither.
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        if (old == null) {
            activeEffects.put(effect.m_19544_(), effect);
            return true;
        }
        return old.m_19558_(effect);
    }

    public boolean m_21195_(MobEffect effect) { return activeEffects.remove(effect) != null; }
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }
    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }
    @Nullable public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }

    protected void m_21217_() {
        for (MobEffectInstance e : new ArrayList<>(activeEffects.values())) {
            if (!e.m_19552_(this, () -> { })) activeEffects.remove(e.m_19544_(), e);
        }
    }

    // ---- tick and movement ----
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_20916_ > 0) f_20916_--;
        if (f_19802_ > 0) f_19802_--;
        if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--;
        if (!m_9236_().f_46443_) m_21217_();
        if (m_21224_()) {
            if (!f_20890_) m_6667_(m_269291_().m_269264_());
            if (++f_20919_ >= 20 && !m_213877_()) m_6074_();
        }
        if (!m_213877_()) m_8107_();
    }

    /** aiStep: drop tiny motion, travel with the input (a ridden mount's own travel reads its rider), push others. */
    public void m_8107_() {
        Vec3 v = m_20184_();
        m_20334_(Math.abs(v.f_82479_) < 0.003 ? 0.0 : v.f_82479_, Math.abs(v.f_82480_) < 0.003 ? 0.0 : v.f_82480_,
                Math.abs(v.f_82481_) < 0.003 ? 0.0 : v.f_82481_);
        if (m_21224_()) { f_20900_ = f_20902_ = f_20901_ = 0.0F; }
        if (m_20159_()) return;
        m_7023_(new Vec3(f_20900_, f_20901_, f_20902_));
        if (!m_9236_().f_46443_) {
            for (Entity other : m_9236_().m_6249_(this, m_20191_(), e -> e.m_6094_() && e.m_20202_() != this && m_20202_() != e)) m_7324_(other);
        }
    }

    protected void m_7324_(Entity entity) { entity.m_7334_(this); }

    /** travel: accelerate by the input relative to the facing, move with collision, gravity and drag. */
    public void m_7023_(Vec3 input) {
        double gravity = 0.08;
        float slow = 1.0F;
        MobEffectInstance slowness = activeEffects.get(MobEffects.f_19597_);
        // The game applies slowness as a modifier on the movement-speed attribute; here the
        // attribute is untouched and only ground acceleration is scaled.
        if (slowness != null) slow = Math.max(0.0F, 1.0F - 0.15F * (slowness.m_19564_() + 1));
        if (m_20069_()) {
            m_19920_(0.02F, input);
            m_6478_(MoverType.SELF, m_20184_());
            Vec3 v = m_20184_().m_82542_(0.8, 0.8, 0.8);
            m_20334_(v.f_82479_, m_20068_() ? v.f_82480_ : v.f_82480_ - gravity / 16.0, v.f_82481_);
            return;
        }
        float block = 0.6F; // the friction of every block here
        float friction = m_20096_() ? block * 0.91F : 0.91F;
        float accel = m_20096_() ? m_6113_() * slow * (0.21600002F / (block * block * block))
                : (m_6688_() instanceof Player ? m_6113_() * 0.1F : 0.02F);
        m_19920_(accel, input);
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 v = m_20184_();
        double y = m_20068_() ? v.f_82480_ : v.f_82480_ - gravity;
        m_20334_(v.f_82479_ * friction, y * 0.98, v.f_82481_ * friction);
    }

    /** moveRelative: adds the input, turned by the facing and scaled to speed, to the motion. */
    public void m_19920_(float speed, Vec3 input) {
        double len = input.m_82556_();
        if (len < 1.0E-7) return;
        Vec3 v = (len > 1.0 ? input.m_82541_() : input).m_82490_(speed);
        double sin = Math.sin(m_146908_() * Math.PI / 180.0), cos = Math.cos(m_146908_() * Math.PI / 180.0);
        m_20256_(m_20184_().m_82520_(v.f_82479_ * cos - v.f_82481_ * sin, v.f_82480_, v.f_82481_ * cos + v.f_82479_ * sin));
    }

    // ---- synched data and save ----
    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) this.health = tag.m_128457_("Health");
    }
}
