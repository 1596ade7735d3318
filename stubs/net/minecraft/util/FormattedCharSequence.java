// Stand-in for Minecraft's FormattedCharSequence: a line of laid-out text; here it carries its plain string.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    String text();

    static FormattedCharSequence of(String text) { return () -> text; }
}
