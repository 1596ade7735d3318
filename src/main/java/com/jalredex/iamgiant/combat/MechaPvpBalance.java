/*
 * Tones down mecha damage and crowd control against players and other mechas. scaleOutgoing
 * applies configured multipliers by target type. limitBurst and diminishControl keep rolling
 * windows in the target's persistent data, keyed by game time, so caps carry across calls for that
 * target. Other targets pass through unchanged.
 */
package com.jalredex.iamgiant.combat;

import com.jalredex.iamgiant.config.MechaConfig;
import com.jalredex.iamgiant.entity.AbstractMechaEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class MechaPvpBalance {
    private static final String CONTROL_STACK = "iamgiantandproud.control_stack";
    private static final String CONTROL_EXPIRES = "iamgiantandproud.control_expires";
    private static final String DAMAGE_WINDOW_END = "iamgiantandproud.damage_window_end";
    private static final String DAMAGE_WINDOW_TOTAL = "iamgiantandproud.damage_window_total";

    public static float scaleOutgoing(AbstractMechaEntity attacker, LivingEntity target, float rawDamage) {
        // Mecha targets are checked first; targets that are neither mecha nor player keep the raw
        // damage.
        if (target instanceof AbstractMechaEntity) return rawDamage * MechaConfig.MECHA_PVP_DAMAGE_SCALE.get().floatValue();
        if (target instanceof Player) return rawDamage * MechaConfig.MECHA_VS_PLAYER_DAMAGE_SCALE.get().floatValue();
        return rawDamage;
    }

    public static float limitBurst(LivingEntity target, float requestedDamage) {
        if (!(target instanceof Player) && !(target instanceof AbstractMechaEntity)) return requestedDamage;
        CompoundTag data = target.getPersistentData();
        long now = target.m_9236_().m_46467_();
        long expires = data.m_128454_(DAMAGE_WINDOW_END);
        // Once the stored end has passed, the total restarts at zero and a fresh window opens at
        // now. Hits inside a window do not extend it.
        float total = expires >= now ? data.m_128457_(DAMAGE_WINDOW_TOTAL) : 0.0F;
        if (expires < now) {
            expires = now + MechaConfig.PVP_BURST_WINDOW_TICKS.get();
            data.m_128356_(DAMAGE_WINDOW_END, expires);
        }
        // The cap is a configured fraction of m_21233_, with a floor of 18 for mechas and 5 for
        // players. For example, 20 × 0.5 gives 10.
        float cap = target instanceof AbstractMechaEntity
                ? Math.max(18.0F, target.m_21233_() * MechaConfig.MECHA_BURST_CAP_FRACTION.get().floatValue())
                : Math.max(5.0F, target.m_21233_() * MechaConfig.PLAYER_BURST_CAP_FRACTION.get().floatValue());
        // Grants only what is left under the cap: cap 10, total 7 and a request of 6 give 3, and
        // then 0 until the window ends. The zero floor covers a cap below the stored total.
        float allowed = Math.max(0.0F, Math.min(requestedDamage, cap - total));
        data.m_128350_(DAMAGE_WINDOW_TOTAL, total + allowed);
        return allowed;
    }

    public static int diminishControl(LivingEntity target, int requestedTicks) {
        if (!(target instanceof Player) && !(target instanceof AbstractMechaEntity)) return requestedTicks;
        CompoundTag data = target.getPersistentData();
        long now = target.m_9236_().m_46467_();
        long expires = data.m_128454_(CONTROL_EXPIRES);
        int stack = expires >= now ? data.m_128451_(CONTROL_STACK) : 0;
        // A first application gets full length, a second gets half, and any later one gets a
        // quarter; the stored stack stops at 3.
        double factor = stack <= 0 ? 1.0 : (stack == 1 ? 0.5 : 0.25);
        data.m_128405_(CONTROL_STACK, Math.min(3, stack + 1));
        // Unlike limitBurst, every call pushes the expiry forward, so chained control keeps the
        // stack alive.
        data.m_128356_(CONTROL_EXPIRES, now + MechaConfig.PVP_CONTROL_WINDOW_TICKS.get());
        // Never below 8: a request of 20 at stack 2 gives 5, raised to 8. Requests under 8 are
        // raised even on the first application.
        return Math.max(8, (int) Math.round(requestedTicks * factor));
    }

    private MechaPvpBalance() {}
}
