// Stand-in for Minecraft's ResourceLocationException: thrown for an identifier that breaks the parse rules.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) { super(message); }
}
