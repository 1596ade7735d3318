// Stand-in for Forge's ForgeConfigSpec: a tree of named values with comments and ranges; values hold their
// defaults until set (no config files are read here).
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ForgeConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ForgeConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    /** Stand-in: every value by its dotted path, in definition order. */
    public Map<String, ConfigValue<?>> getValues() {
        return values;
    }

    /** Stand-in: every value back to its default. */
    public void resetToDefaults() {
        values.values().forEach(ConfigValue::reset);
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private String comment = "";

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            // Forge's pop throws IllegalArgumentException when it pops more than was pushed, not
            // IllegalStateException.
            if (path.isEmpty()) throw new IllegalStateException("pop() without push()");
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String text) {
            comment = comment.isEmpty() ? text : comment + "\n" + text;
            return this;
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            value.path = List.copyOf(full);
            value.comment = comment;
            comment = "";
            if (values.putIfAbsent(String.join(".", full), value) != null) {
                throw new IllegalStateException("Config value defined twice: " + String.join(".", full));
            }
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new IntValue(defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(name, new DoubleValue(defaultValue, min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            return add(name, new EnumValue<>(defaultValue));
        }

        public ForgeConfigSpec build() {
            if (!path.isEmpty()) throw new IllegalStateException("Config push() without pop(): " + path);
            return new ForgeConfigSpec(new LinkedHashMap<>(values));
        }
    }

    public static class ConfigValue<T> {
        private final T defaultValue;
        private final Comparable<T> min;
        private final Comparable<T> max;
        private T value;
        List<String> path = List.of();
        String comment = "";

        ConfigValue(T defaultValue, Comparable<T> min, Comparable<T> max) {
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.value = defaultValue;
        }

        /**
         * The held value comes back at once; Forge's get() throws IllegalStateException while its
         * config is not loaded, a state this stub never has.
         */
        public T get() { return value; }

        public T getDefault() { return defaultValue; }

        public List<String> getPath() { return path; }

        /** Stand-in: the comment given before the value was defined. */
        public String getComment() { return comment; }

        /** Sets the value; a ranged value rejects a value outside its range. */
        public void set(T newValue) {
            if (newValue == null) throw new IllegalArgumentException("null config value for " + path);
            // The range test runs on every set in this stub; Forge's set() writes the value into
            // the loaded config without checking the range.
            if (min != null && (min.compareTo(newValue) > 0 || max.compareTo(newValue) < 0)) {
                throw new IllegalArgumentException(newValue + " is outside [" + min + ", " + max + "] for " + String.join(".", path));
            }
            value = newValue;
        }

        void reset() { value = defaultValue; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) { super(defaultValue, null, null); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, Integer min, Integer max) { super(defaultValue, min, max); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue, Double min, Double max) { super(defaultValue, min, max); }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(T defaultValue) { super(defaultValue, null, null); }
    }
}
