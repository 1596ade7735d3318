/*
 * Builds the client-side Forge config spec once, in a static initializer, with two enum options
 * inside a "camera" section: the camera mode applied on entering a mecha (default KEEP_CURRENT)
 * and the first-person cockpit display mode (default CONSOLES).
 */
package com.jalredex.iamgiant.config;

import com.jalredex.iamgiant.client.CockpitDisplayMode;
import com.jalredex.iamgiant.client.camera.MechaCameraMode;

import net.minecraftforge.common.ForgeConfigSpec;

public final class MechaClientConfig {

    public static final ForgeConfigSpec CLIENT_SPEC;
    public static final ForgeConfigSpec.EnumValue<MechaCameraMode> ENTRY_CAMERA_MODE;
    public static final ForgeConfigSpec.EnumValue<CockpitDisplayMode> COCKPIT_DISPLAY_MODE;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.push("camera");
        ENTRY_CAMERA_MODE = builder
            .comment("進入機甲時的視角：保留目前、第一人稱或第三人稱。離艙後恢復原視角。")
            .defineEnum("entryCameraMode", MechaCameraMode.KEEP_CURRENT);
        COCKPIT_DISPLAY_MODE = builder
            .comment("第一人稱座艙顯示：關閉、控制台、框架、完整框架與玻璃。可在按鍵設定中即時循環。")
            .defineEnum("cockpitDisplayMode", CockpitDisplayMode.CONSOLES);
        // The pop closes the "camera" section, and it comes before build so that CLIENT_SPEC is
        // created only after both entries are defined.
        builder.pop();
        CLIENT_SPEC = builder.build();
    }

    private MechaClientConfig() {
    }
}
