/*
 * Tracks the local player's mecha piloting state on the client, once per tick. tick() compares the
 * current riding state with the previous tick's to detect entering or leaving a mecha, notifies
 * the camera controller and tutorial on each edge, and counts down the skill info panel and
 * feedback timers. It must run every client tick for those countdowns and transitions to happen.
 * The other methods read or bump the same static fields, and showSkillFeedback keeps feedback only
 * for the mecha the player is riding now.
 */
package com.jalredex.iamgiant.client;

import com.jalredex.iamgiant.client.camera.MechaCameraController;
import com.jalredex.iamgiant.config.MechaClientConfig;
import com.jalredex.iamgiant.entity.AbstractMechaEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class MechaClientState {
    /**
     * Riding state from the previous tick; comparing it with the current state gives the enter and
     * exit edges.
     */
    private static boolean wasPiloting;
    /**
     * -1 means no slot observed yet. It is set on entry so the first piloting tick does not count
     * as a slot switch and does not cut the 70-tick entry panel down to 58.
     */
    private static int observedHotbarSlot = -1;
    private static int skillInfoTicks;
    private static SkillFeedback feedback;
    private static CockpitDisplayMode cockpitDisplayMode;

    public static void tick() {
        Minecraft minecraft = Minecraft.m_91087_();
        boolean piloting = minecraft.f_91074_ != null && minecraft.f_91074_.m_20202_() instanceof AbstractMechaEntity;
        if (piloting && !wasPiloting && minecraft.f_91074_.m_20202_() instanceof AbstractMechaEntity mecha) {
            observedHotbarSlot = minecraft.f_91074_.m_150109_().f_35977_;
            skillInfoTicks = 70;
            MechaCameraController.onEnter();
            MechaTutorialClient.onEnter(mecha);
        } else if (!piloting && wasPiloting) {
            MechaCameraController.onExit();
            observedHotbarSlot = -1;
            feedback = null;
            MechaTutorialClient.onExit();
        }
        if (skillInfoTicks > 0) skillInfoTicks--;
        // Feedback with 1 tick left is cleared instead of reaching 0, so feedback created with 48
        // stays visible for 48 ticks.
        if (feedback != null) feedback = feedback.ticks() <= 1 ? null : feedback.tickDown();
        if (piloting && minecraft.f_91074_ != null
                && minecraft.f_91074_.m_20202_() instanceof AbstractMechaEntity mecha) {
            int current = minecraft.f_91074_.m_150109_().f_35977_;
            // Switching the hotbar slot re-shows the skill info panel
            if (current != observedHotbarSlot) {
                observedHotbarSlot = current;
                skillInfoTicks = 58;
            }
            MechaTutorialClient.tick(mecha);
        }
        wasPiloting = piloting;
    }

    public static void markSkillUse() {
        // Only extends the panel: a remaining 58 is kept, while 10 becomes 32.
        skillInfoTicks = Math.max(skillInfoTicks, 32);
    }

    public static void showSkillFeedback(int entityId, String reason, int required, int current, String detail) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || !(minecraft.f_91074_.m_20202_() instanceof AbstractMechaEntity mecha)
                || mecha.m_19879_() != entityId) return;
        // A null detail becomes empty so readers can always treat it as a string.
        feedback = new SkillFeedback(reason, required, current, detail == null ? "" : detail, 48);
        skillInfoTicks = 60;
    }

    public static CockpitDisplayMode cockpitDisplayMode() {
        // Read from config lazily on first use; cycling afterwards changes only this cached field.
        if (cockpitDisplayMode == null) cockpitDisplayMode = MechaClientConfig.COCKPIT_DISPLAY_MODE.get();
        return cockpitDisplayMode;
    }

    public static void cycleCockpitDisplay() {
        cockpitDisplayMode = cockpitDisplayMode().next();
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null) {
            minecraft.f_91074_.m_5661_(Component.m_237110_(
                    "message.iamgiantandproud.cockpit_mode",
                    Component.m_237115_(cockpitDisplayMode.translationKey())), true);
        }
    }

    public static int selectedSkill() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Clamps the selected hotbar slot into 0..8, and returns 0 when there is no player.
        return minecraft.f_91074_ == null ? 0 : Math.max(0, Math.min(8, minecraft.f_91074_.m_150109_().f_35977_));
    }

    public static int skillInfoTicks() {
        return skillInfoTicks;
    }

    public static SkillFeedback feedback() {
        return feedback;
    }

    /**
     * Immutable; tick() replaces it with a copy that is one tick lower.
     */
    public record SkillFeedback(String reason, int required, int current, String detail, int ticks) {
        public SkillFeedback tickDown() {
            return new SkillFeedback(reason, required, current, detail, ticks - 1);
        }
    }

    private MechaClientState() {}
}
