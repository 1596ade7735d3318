// Stand-in for Minecraft's DamageSource: a damage type with its causing and direct entity and position.
package net.minecraft.world.damagesource;

import org.jetbrains.annotations.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final DamageType type;
    @Nullable private final Entity causingEntity;
    @Nullable private final Entity directEntity;
    @Nullable private final Vec3 damageSourcePosition;

    public DamageSource(DamageType type, @Nullable Entity directEntity, @Nullable Entity causingEntity, @Nullable Vec3 position) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = position;
    }

    public DamageSource(DamageType type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(DamageType type, Vec3 position) { this(type, null, null, position); }

    public DamageSource(DamageType type, @Nullable Entity entity) { this(type, entity, entity); }

    public DamageSource(DamageType type) { this(type, null, null, null); }

    public DamageType m_269150_() { return type; }
    public String m_19385_() { return type.msgId(); }
    @Nullable public Entity m_7639_() { return causingEntity; }
    @Nullable public Entity m_7640_() { return directEntity; }
    public boolean m_7986_() { return causingEntity != directEntity; }

    @Nullable public Vec3 m_7270_() {
        if (damageSourcePosition != null) return damageSourcePosition;
        return directEntity != null ? directEntity.m_20182_() : null;
    }

    /** is(ResourceKey): whether this is that damage type. */
    public boolean m_276093_(ResourceKey<DamageType> key) { return type.id().equals(key.m_135782_()); }

    /** is(TagKey): whether the type is in that vanilla damage type tag. */
    public boolean m_269533_(TagKey<DamageType> tag) {
        // Answers only from the fixed vanilla tag paths given to the type, so a tag in another
        // namespace or one added by a data pack never matches, unlike vanilla, which reads the
        // loaded tags.
        return tag.location().m_135827_().equals("minecraft") && type.tags().contains(tag.location().m_135815_());
    }

    @Override
    public String toString() { return "DamageSource (" + type.msgId() + ")"; }
}
