// Stand-in for Minecraft's OptionInstance: one option's current value.
package net.minecraft.client;

public class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) { this.value = value; }

    public T m_231551_() { return value; }

    /** Stand-in for set(T): the player changes the option. */
    public void set(T value) { this.value = value; }
}
