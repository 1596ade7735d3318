// Stand-in for Minecraft's SynchedEntityData: an entity's synced values by accessor id (define, get, set).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    /** defineId: the next free id for this class, counting on from its nearest superclass with ids. */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        int next = 0;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            Integer n = ID_COUNTS.get(c);
            if (n != null) { next = n; break; }
        }
        // No upper bound is checked, unlike Minecraft, which throws once an id goes past 254.
        ID_COUNTS.put(clazz, next + 1);
        return serializer.m_135021_(next);
    }

    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        int id = accessor.m_135015_();
        if (values.containsKey(id)) throw new IllegalArgumentException("Duplicate id value for " + id + " in " + entity.getClass().getName());
        values.put(id, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        int id = accessor.m_135015_();
        if (!values.containsKey(id)) throw new IllegalArgumentException("Unknown synced data id " + id + " for " + entity.getClass().getName());
        return (T) values.get(id);
    }

    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        m_135370_(accessor);
        // Unlike Minecraft, setting a value never calls the entity's synced-data hook or marks the
        // data dirty.
        values.put(accessor.m_135015_(), accessor.m_135016_().m_7020_(value));
    }
}
