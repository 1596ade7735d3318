// Stand-in for Minecraft's DamageSources: makes the damage sources the mod and the stand-ins ask for.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Builds its types from constants rather than from the level's registry, so data packs cannot
 * change them; vanilla looks each type up in the damage type registry.
 */
public class DamageSources {
    private static final String NO_ARMOR = "bypasses_armor";
    public static final DamageType GENERIC = DamageType.vanilla("generic", "generic", NO_ARMOR);
    public static final DamageType DROWN = DamageType.vanilla("drown", "drown", NO_ARMOR, "is_drowning");
    public static final DamageType FREEZE = DamageType.vanilla("freeze", "freeze", NO_ARMOR, "is_freezing");
    public static final DamageType FALL = DamageType.vanilla("fall", "fall", NO_ARMOR, "is_fall");
    public static final DamageType MAGIC = DamageType.vanilla("magic", "magic", NO_ARMOR);
    public static final DamageType WITHER = DamageType.vanilla("wither", "wither", NO_ARMOR);
    public static final DamageType MOB_ATTACK = DamageType.vanilla("mob_attack", "mob");
    public static final DamageType PLAYER_ATTACK = DamageType.vanilla("player_attack", "player");
    public static final DamageType MOB_PROJECTILE = DamageType.vanilla("mob_projectile", "mob", "is_projectile");
    public static final DamageType LIGHTNING_BOLT = DamageType.vanilla("lightning_bolt", "lightningBolt", "is_lightning");

    private final DamageSource generic = new DamageSource(GENERIC), drown = new DamageSource(DROWN),
            freeze = new DamageSource(FREEZE), fall = new DamageSource(FALL), magic = new DamageSource(MAGIC),
            wither = new DamageSource(WITHER), lightningBolt = new DamageSource(LIGHTNING_BOLT);

    public DamageSource m_269264_() { return generic; }
    public DamageSource m_269063_() { return drown; }
    public DamageSource m_269109_() { return freeze; }
    public DamageSource m_268989_() { return fall; }
    public DamageSource m_269425_() { return magic; }
    public DamageSource m_269251_() { return wither; }
    public DamageSource m_269548_() { return lightningBolt; }
    /** mobProjectile: the projectile hits directly, its shooter is the cause. */
    public DamageSource m_269299_(Entity projectile, LivingEntity shooter) { return new DamageSource(MOB_PROJECTILE, projectile, shooter); }
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource(MOB_ATTACK, mob); }
    public DamageSource m_269075_(Player player) { return new DamageSource(PLAYER_ATTACK, player); }
}
