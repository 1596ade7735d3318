/*
 * Implements a temporary, non-living barrier whose owner entity id, remaining life and health live
 * in synced entity data, so both sides can read them. configure binds it to a mecha after it is
 * created; without that call it keeps owner -1, life 100 and health 160. On the server each tick
 * counts life down and absorbs projectiles whose owner is not the barrier's owner. Each absorbed
 * projectile and each damage event lowers health. When life or health reaches zero it shatters: it
 * plays a break effect through the owner, if the owner still resolves to a mecha, and removes
 * itself.
 */
package com.jalredex.iamgiant.entity;

import com.jalredex.iamgiant.combat.MechaEffectEmitter;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public final class FrostBarrierEntity extends Entity {
    private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.m_135353_(FrostBarrierEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> LIFE = SynchedEntityData.m_135353_(FrostBarrierEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> HEALTH = SynchedEntityData.m_135353_(FrostBarrierEntity.class, EntityDataSerializers.f_135028_);

    public FrostBarrierEntity(EntityType<? extends FrostBarrierEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(OWNER_ID, -1);
        f_19804_.m_135372_(LIFE, 100);
        f_19804_.m_135372_(HEALTH, 160);
    }

    public void configure(AbstractMechaEntity owner, int life, int health) {
        // The owner is kept only as a numeric id, so every later use looks it up again through
        // m_6815_.
        f_19804_.m_135381_(OWNER_ID, owner.m_19879_());
        f_19804_.m_135381_(LIFE, life);
        f_19804_.m_135381_(HEALTH, health);
        m_146922_(owner.m_146908_());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            return;
        }
        // Life is lowered before it is checked, so a life of 100 shatters on the 100th server
        // tick.
        f_19804_.m_135381_(LIFE, f_19804_.m_135370_(LIFE) - 1);
        if (f_19804_.m_135370_(LIFE) <= 0 || f_19804_.m_135370_(HEALTH) <= 0) {
            shatter();
            return;
        }
        // Absorbs projectiles not fired by the owner, losing health for each
        m_9236_().m_6249_(this, m_20191_().m_82400_(0.6D), entity -> entity instanceof Projectile)
            .forEach(entity -> {
                Projectile projectile = (Projectile)entity;
                // Each absorbed projectile costs 12 health. Health can go below zero here and the
                // barrier only shatters at the next tick's check: from 160, the 14th projectile
                // brings it to -8.
                if (projectile.m_19749_() != m_9236_().m_6815_(f_19804_.m_135370_(OWNER_ID))) {
                    f_19804_.m_135381_(HEALTH, f_19804_.m_135370_(HEALTH) - 12);
                    projectile.m_146870_();
                }
            });
    }

    private void shatter() {
        // The break effect needs the owner to resolve to a mecha, but the barrier is removed
        // either way.
        if (m_9236_().m_6815_(f_19804_.m_135370_(OWNER_ID)) instanceof AbstractMechaEntity owner) {
            MechaEffectEmitter.frostWallBreak(owner, m_20182_().m_82520_(0.0D, 3.0D, 0.0D));
        }
        m_146870_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_) {
            return true;
        }
        // Damage is truncated to an int with a floor of 1, so 5.9 costs 5 and 0.3 costs 1. The
        // method returns true whatever the amount.
        f_19804_.m_135381_(HEALTH, f_19804_.m_135370_(HEALTH) - Math.max(1, (int)amount));
        if (f_19804_.m_135370_(HEALTH) <= 0) {
            shatter();
        }
        return true;
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    @Override
    public boolean m_6097_() {
        return true;
    }

    /**
     * These getters read synced values, so they show the server's countdown on either side.
     */
    public int getLife() {
        return f_19804_.m_135370_(LIFE);
    }

    public int getBarrierHealth() {
        return f_19804_.m_135370_(HEALTH);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // The keys match those written in m_7380_. A barrier loaded with life or health at 0 or
        // below shatters on its first server tick.
        f_19804_.m_135381_(OWNER_ID, tag.m_128451_("OwnerId"));
        f_19804_.m_135381_(LIFE, tag.m_128451_("Life"));
        f_19804_.m_135381_(HEALTH, tag.m_128451_("Health"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("OwnerId", f_19804_.m_135370_(OWNER_ID));
        tag.m_128405_("Life", f_19804_.m_135370_(LIFE));
        tag.m_128405_("Health", f_19804_.m_135370_(HEALTH));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
