// Stand-in for Minecraft's Options: camera type, field of view and the registered key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;

public class Options {
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    /** Stand-in for keyMappings: vanilla's and those added by RegisterKeyMappingsEvent. */
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public final KeyMapping keyAttack = vanilla("key.attack", 0);
    public final KeyMapping keyUse = vanilla("key.use", 1);

    private KeyMapping vanilla(String name, int mouseButton) {
        KeyMapping key = new KeyMapping(name, InputConstants.Type.MOUSE, mouseButton, "key.categories.gameplay");
        keyMappings.add(key);
        return key;
    }

    public CameraType m_92176_() { return cameraType; }

    public void m_92157_(CameraType type) { cameraType = type; }

    public OptionInstance<Integer> m_231837_() { return fov; }
}
