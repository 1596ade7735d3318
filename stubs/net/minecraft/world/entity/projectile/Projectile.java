// Stand-in for Minecraft's Projectile: an entity with an owner that hits entities or blocks.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import org.jetbrains.annotations.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public abstract class Projectile extends Entity {
    @Nullable private UUID ownerUUID;
    @Nullable private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void m_5602_(@Nullable Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.m_20148_();
    }

    @Nullable
    public Entity m_19749_() {
        if (cachedOwner != null && !cachedOwner.m_213877_()) return cachedOwner;
        if (ownerUUID != null) {
            // Vanilla looks the UUID up in the server's entity index, but this stub scans entities
            // within 1.0E7 blocks instead.
            for (Entity e : m_9236_().m_6249_(null, m_20191_().m_82400_(1.0E7), e -> ownerUUID.equals(e.m_20148_()))) {
                cachedOwner = e;
                return e;
            }
        }
        return null;
    }

    /** canHitEntity: alive, pickable, and not riding together with the owner. */
    protected boolean m_5603_(Entity target) {
        if (!target.m_6084_() || !target.m_6087_()) return false;
        Entity owner = m_19749_();
        // Vanilla also rejects spectators and may hit an owner it has left, but here an owner is
        // never hittable.
        return owner == null || owner.m_20201_() != target.m_20201_();
    }

    /** onHit: dispatches to onHitEntity / onHitBlock. */
    protected void m_6532_(HitResult hit) {
        if (hit.m_6662_() == HitResult.Type.ENTITY) m_5790_((EntityHitResult) hit);
        else if (hit.m_6662_() == HitResult.Type.BLOCK) m_8060_((BlockHitResult) hit);
    }

    protected void m_5790_(EntityHitResult hit) { }

    protected void m_8060_(BlockHitResult hit) { }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) { ownerUUID = tag.m_128342_("Owner"); cachedOwner = null; }
    }
}
