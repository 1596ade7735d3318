// Stand-in for Minecraft's AttributeSupplier: an entity type's attributes with their base values.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> values;

    AttributeSupplier(Map<Attribute, Double> values) {
        this.values = new LinkedHashMap<>(values);
    }

    public static Builder m_22244_() { return new Builder(); }

    public double m_22245_(Attribute attribute) {
        Double v = values.get(attribute);
        if (v == null) throw new IllegalArgumentException("Can't find attribute " + attribute.m_22087_());
        return v;
    }

    public boolean m_22258_(Attribute attribute) { return values.containsKey(attribute); }

    /** Stand-in: fresh instances, one per attribute, for a new entity. */
    public List<AttributeInstance> instances() {
        List<AttributeInstance> out = new ArrayList<>();
        values.forEach((a, v) -> out.add(new AttributeInstance(a, v)));
        return out;
    }

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        public Builder m_22266_(Attribute attribute) { return m_22268_(attribute, attribute.m_22082_()); }

        public Builder m_22268_(Attribute attribute, double base) {
            // Vanilla's builder refuses additions after build, but this stub keeps accepting them.
            values.put(attribute, base);
            return this;
        }

        public AttributeSupplier m_22265_() { return new AttributeSupplier(values); }
    }
}
