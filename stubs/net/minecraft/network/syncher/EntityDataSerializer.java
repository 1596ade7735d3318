// Stand-in for Minecraft's EntityDataSerializer: a synced value's kind (copies values so entries do not share mutable ones).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default T m_7020_(T value) { return value; }

    default EntityDataAccessor<T> m_135021_(int id) { return new EntityDataAccessor<>(id, this); }
}
