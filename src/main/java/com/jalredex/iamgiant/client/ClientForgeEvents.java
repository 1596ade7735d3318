/*
 * Client game-bus handlers that act only while the local player rides an AbstractMechaEntity. Use
 * and attack clicks become skill packets, and each client tick polls the mod's key mappings to
 * send jump, charged jump, boost, thrust-hold and thrust-release actions. Rendering is reshaped as
 * well: vanilla hands, the hotbar and riding pilots are hidden, cockpit and combat overlays are
 * drawn, and camera angles and FOV are bent by velocity, thrust, skill startup and impact shake.
 * The static fields carry key-hold state from one tick to the next and are reset on any tick when
 * the player is not riding.
 */
package com.jalredex.iamgiant.client;

import com.jalredex.iamgiant.IAmGiantAndProudMod;
import com.jalredex.iamgiant.client.camera.MechaCameraController;
import com.jalredex.iamgiant.combat.MechaCombatUtil;
import com.jalredex.iamgiant.entity.AbstractMechaEntity;
import com.jalredex.iamgiant.entity.GenericMobMechaEntity;
import com.jalredex.iamgiant.network.MechaAuxActionC2SPacket;
import com.jalredex.iamgiant.network.ModNetwork;
import com.jalredex.iamgiant.network.UseMechaSkillC2SPacket;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = IAmGiantAndProudMod.MODID, value = Dist.CLIENT)
public final class ClientForgeEvents {
    /**
     * Holds the jump key state from the previous tick, so that a press is acted on only on its
     * rising edge.
     */
    private static boolean jumpWasDown;
    private static int jumpHeldTicks;
    private static int thrustHeartbeat;
    /**
     * Ensures at most one charged jump per continuous hold of the jump key.
     */
    private static boolean chargedJumpSent;
    private static int thrustHeldTicks;
    /**
     * Becomes true once THRUST_HOLD has been sent, so that THRUST_RELEASE goes out only after a
     * hold has really started.
     */
    private static boolean thrustHoldActive;

    @SubscribeEvent
    public static void interaction(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || !(minecraft.f_91074_.m_20202_() instanceof AbstractMechaEntity mecha)) {
            return;
        }
        // The skill packet's boolean is false for use and true for attack. Both packets also carry
        // the player's yaw, pitch and camera mode. In every handled case the event is cancelled
        // without an arm swing, so vanilla never uses the held item or attacks.
        if (event.isUseItem()) {
            // An off-hand use is swallowed without sending anything. This keeps a single
            // right-click from producing a second skill packet.
            if (event.getHand() != InteractionHand.MAIN_HAND) {
                event.setSwingHand(false);
                event.setCanceled(true);
                return;
            }
            ModNetwork.CHANNEL.sendToServer(new UseMechaSkillC2SPacket(mecha.m_19879_(), false, minecraft.f_91074_.m_146908_(), minecraft.f_91074_.m_146909_(), cameraMode(minecraft)));
            MechaClientState.markSkillUse();
            event.setSwingHand(false);
            event.setCanceled(true);
        } else if (event.isAttack()) {
            ModNetwork.CHANNEL.sendToServer(new UseMechaSkillC2SPacket(mecha.m_19879_(), true, minecraft.f_91074_.m_146908_(), minecraft.f_91074_.m_146909_(), cameraMode(minecraft)));
            MechaClientState.markSkillUse();
            event.setSwingHand(false);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // Work happens only in the END phase, so everything below runs once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MechaClientState.tick();
        Minecraft minecraft = Minecraft.m_91087_();
        // The terminal key is drained before the riding check, so it can open the screen on foot
        // too. Each queued press retries opening, and a null screen is simply ignored.
        while (MechaKeyMappings.OPEN_TERMINAL.m_90859_()) {
            MechaTerminalScreen screen = MechaTerminalScreen.forCurrentContext();
            if (screen != null) minecraft.m_91152_(screen);
        }
        // When the player is not riding, all hold state is cleared. Queued boost and cockpit
        // presses are also consumed and discarded, so they cannot fire on the next mount.
        if (minecraft.f_91074_ == null || !(minecraft.f_91074_.m_20202_() instanceof AbstractMechaEntity mecha)) {
            jumpWasDown = false;
            jumpHeldTicks = 0;
            thrustHeartbeat = 0;
            chargedJumpSent = false;
            thrustHeldTicks = 0;
            thrustHoldActive = false;
            while (MechaKeyMappings.THRUST_BOOST.m_90859_()) { }
            while (MechaKeyMappings.TOGGLE_COCKPIT.m_90859_()) { }
            return;
        }
        // While any screen is open, the method returns before the key state is read. The counters
        // therefore keep their values until the screen closes.
        if (minecraft.f_91080_ != null) {
            return;
        }
        boolean jumpDown = MechaKeyMappings.JUMP.m_90857_();
        // Rising edge: sends JUMP right away and restarts the hold count. The count then reaches 1
        // in the same tick. If the key is still held at the eighth tick, the count reaches 8 and
        // CHARGED_JUMP follows.
        if (jumpDown && !jumpWasDown) {
            jumpHeldTicks = 0;
            chargedJumpSent = false;
            ModNetwork.CHANNEL.sendToServer(new MechaAuxActionC2SPacket(mecha.m_19879_(), MechaAuxActionC2SPacket.Action.JUMP));
        }
        // Holding jump for 8 ticks sends a single charged jump.
        if (jumpDown) {
            jumpHeldTicks++;
            if (jumpHeldTicks >= 8 && !chargedJumpSent) {
                chargedJumpSent = true;
                ModNetwork.CHANNEL.sendToServer(new MechaAuxActionC2SPacket(mecha.m_19879_(), MechaAuxActionC2SPacket.Action.CHARGED_JUMP));
            }
        } else {
            jumpHeldTicks = 0;
            chargedJumpSent = false;
        }
        jumpWasDown = jumpDown;
        boolean thrustDown = MechaKeyMappings.THRUST_BOOST.m_90857_();
        // Sends one BOOST for each queued press of the thrust key, independently of the hold logic
        // below.
        while (MechaKeyMappings.THRUST_BOOST.m_90859_()) {
            ModNetwork.CHANNEL.sendToServer(new MechaAuxActionC2SPacket(mecha.m_19879_(), MechaAuxActionC2SPacket.Action.BOOST));
        }
        // After 3 held ticks, sustained thrust starts and is re-sent every other tick.
        if (thrustDown) {
            thrustHeldTicks++;
            if (thrustHeldTicks >= 3) {
                thrustHoldActive = true;
                // Sends THRUST_HOLD on held ticks 3, 4, 6, 8 and so on. A tap shorter than 3 ticks
                // sends only BOOST and never a release.
                if (thrustHeldTicks == 3 || thrustHeldTicks % 2 == 0) {
                    ModNetwork.CHANNEL.sendToServer(new MechaAuxActionC2SPacket(mecha.m_19879_(), MechaAuxActionC2SPacket.Action.THRUST_HOLD));
                }
            }
        } else {
            if (thrustHoldActive) {
                ModNetwork.CHANNEL.sendToServer(new MechaAuxActionC2SPacket(mecha.m_19879_(), MechaAuxActionC2SPacket.Action.THRUST_RELEASE));
            }
            thrustHeldTicks = 0;
            thrustHoldActive = false;
        }
        // Each queued press advances the cockpit display by one step.
        while (MechaKeyMappings.TOGGLE_COCKPIT.m_90859_()) {
            MechaClientState.cycleCockpitDisplay();
        }
    }

    @SubscribeEvent
    public static void renderCockpitDepth(RenderHandEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Acts only in first person. Both hand events are cancelled so that vanilla hands never
        // draw. The cockpit and combat overlays are drawn only on the main-hand event, which keeps
        // them to once per frame.
        if (minecraft.f_91066_.m_92176_() != CameraType.FIRST_PERSON) {
            return;
        }
        if (minecraft.f_91074_ != null && minecraft.f_91074_.m_20202_() instanceof AbstractMechaEntity mecha) {
            event.setCanceled(true);
            if (event.getHand() != InteractionHand.MAIN_HAND) return;
            CockpitDepthRenderer.render(event, mecha);
            FirstPersonCombatRenderer.render(event, mecha);
        }
    }

    @SubscribeEvent
    public static void hideVanillaHotbar(RenderGuiOverlayEvent.Pre event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The vanilla hotbar overlay is cancelled only while riding; every other overlay renders
        // normally.
        if (minecraft.f_91074_ != null && minecraft.f_91074_.m_20202_() instanceof AbstractMechaEntity && event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void renderHud(RenderGuiEvent.Post event) {
        // Unlike the other handlers, this one performs no riding check and calls the HUD renderer
        // on every frame.
        MechaHudRenderer.render(event.getGuiGraphics(), event.getPartialTick());
    }

    @SubscribeEvent
    public static void hidePilot(RenderPlayerEvent.Pre event) {
        // Applies to any rendered player, not only the local one: every player riding a mecha is
        // skipped.
        if (event.getEntity().m_20202_() instanceof AbstractMechaEntity) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void positionMechaCamera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || !(minecraft.f_91074_.m_20202_() instanceof AbstractMechaEntity mecha)) {
            return;
        }
        // Shake and motion offsets are applied first. The camera controller runs last, so it
        // receives angles that already include both.
        applyImpactShake(event, mecha);
        applyMotionCamera(event, mecha);
        MechaCameraController.apply(event, mecha);
    }

    @SubscribeEvent
    public static void expandMechaFov(ViewportEvent.ComputeFov event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || !(minecraft.f_91074_.m_20202_() instanceof AbstractMechaEntity mecha)) {
            return;
        }
        CameraType type = minecraft.f_91066_.m_92176_();
        // Speed is the velocity length times 1.25, capped at 1. For example, a length of 0.4 gives
        // 0.5.
        double speed = Math.min(1.0, mecha.m_20184_().m_82553_() * 1.25);
        double thrust = mecha.getAirThrustVisual();
        if (type == CameraType.FIRST_PERSON) {
            // In first person, FOV is added on top of the current value and capped at 104. For
            // example, a base of 70 with speed 0.5 and thrust 1 gives 70 + 3.75 + 3.5 = 77.25.
            double target = event.getFOV() + speed * 7.5 + thrust * 3.5;
            event.setFOV(Math.min(104.0, target));
        } else {
            // The conditional binds before the addition. Front view therefore gets a flat 96,
            // while back view gets 84 + speed * 9 + thrust * 5, which is 98 at full speed and
            // thrust. Math.max means third person never narrows the FOV.
            double target = type == CameraType.THIRD_PERSON_FRONT ? 96.0 : 84.0 + speed * 9.0 + thrust * 5.0;
            event.setFOV(Math.max(event.getFOV(), target));
        }
    }

    /**
     * Encodes the camera type as 0, 1 or 2 for the skill packet. The switch covers every
     * CameraType constant.
     */
    private static int cameraMode(Minecraft minecraft) {
        return switch (minecraft.f_91066_.m_92176_()) {
            case FIRST_PERSON -> 0;
            case THIRD_PERSON_BACK -> 1;
            case THIRD_PERSON_FRONT -> 2;
        };
    }

    private static void applyMotionCamera(ViewportEvent.ComputeCameraAngles event, AbstractMechaEntity mecha) {
        Vec3 velocity = mecha.m_20184_();
        Vec3 right = MechaCombatUtil.rightVector(mecha);
        // Velocity is projected onto the mecha's right vector and its horizontal look direction.
        // This splits movement into sideways and forward parts.
        double lateral = velocity.m_82526_(right);
        double forward = velocity.m_82526_(MechaCombatUtil.horizontalLook(mecha));
        float thrust = mecha.getAirThrustVisual();
        // The forward part times 3.2 is clamped to the range -3 to 4.5 and subtracted from pitch,
        // along with thrust times 2. The sideways part times 5 is clamped to plus or minus 4 and
        // subtracted from roll.
        event.setPitch(event.getPitch() - (float) Math.min(4.5, Math.max(-3.0, forward * 3.2)) - thrust * 2.0F);
        event.setRoll(event.getRoll() - (float) Math.min(4.0, Math.max(-4.0, lateral * 5.0)));

        // Generic mob mechas report their skill through the platform tick and id, and a non-blank
        // id counts as active. Other mechas use the active skill object.
        int skillTick = mecha instanceof GenericMobMechaEntity generic ? generic.platformSkillTick() : mecha.getSkillTick();
        boolean activeSkill = mecha instanceof GenericMobMechaEntity generic
                ? !generic.platformSkillId().isBlank()
                : mecha.getActiveSkill() != null;
        // During a skill's first 8 ticks, pitch gains a fading offset of (8 - tick) / 8 * 0.8.
        // That is 0.8 at tick 0, 0.4 at tick 4, and it disappears from tick 8 on.
        if (activeSkill && skillTick < 8) {
            float startup = (8 - skillTick) / 8.0F;
            event.setPitch(event.getPitch() + startup * 0.8F);
        }
    }

    private static void applyImpactShake(ViewportEvent.ComputeCameraAngles event, AbstractMechaEntity mecha) {
        int shake = mecha.getShakeTicks();
        if (shake <= 0) {
            return;
        }
        // Intensity grows linearly up to 1 at 10 shake ticks; for example, 5 ticks gives half
        // strength. Each angle gets a fresh centered random sample on every call, scaled by 2.2
        // for yaw, 1.6 for pitch and 1.0 for roll.
        float intensity = Math.min(1.0F, shake / 10.0F);
        RandomSource random = mecha.m_217043_();
        event.setYaw(event.getYaw() + (random.m_188501_() - 0.5F) * 2.2F * intensity);
        event.setPitch(event.getPitch() + (random.m_188501_() - 0.5F) * 1.6F * intensity);
        event.setRoll(event.getRoll() + (random.m_188501_() - 0.5F) * 1.0F * intensity);
    }

    private ClientForgeEvents() {
    }
}
