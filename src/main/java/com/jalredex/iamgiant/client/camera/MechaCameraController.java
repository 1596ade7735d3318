/*
 * Drives the game camera while the player pilots a mecha. onEnter saves the current camera type
 * and applies the configured entry mode, and onExit restores it. apply runs on each camera-angle
 * event: it builds a target from the mecha's camera anchor, using a fixed offset in first person
 * or a collision-checked boom in third person, eases toward it, and writes it through a Camera
 * setter found by reflection. The smoothing state is static, shared, and cleared on both enter and
 * exit.
 */
package com.jalredex.iamgiant.client.camera;

import com.jalredex.iamgiant.IAmGiantAndProudMod;
import com.jalredex.iamgiant.config.MechaClientConfig;
import com.jalredex.iamgiant.entity.AbstractMechaEntity;

import java.lang.reflect.Method;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

public final class MechaCameraController {
    /**
     * Looked up once at class load; a null here turns apply into a no-op.
     */
    private static final Method CAMERA_SET_POSITION = findSetPosition();
    /**
     * Restored on exit only when the entry mode is not KEEP_CURRENT.
     */
    private static CameraType previousCamera = CameraType.FIRST_PERSON;
    private static Vec3 smoothedPosition;
    /**
     * MIN_VALUE means no entity is tracked, which makes the next apply snap to the target.
     */
    private static int trackedEntityId = Integer.MIN_VALUE;

    public static void onEnter() {
        Minecraft minecraft = Minecraft.m_91087_();
        previousCamera = minecraft.f_91066_.m_92176_();
        MechaCameraMode mode = MechaClientConfig.ENTRY_CAMERA_MODE.get();
        // KEEP_CURRENT leaves the camera type as it is.
        if (mode == MechaCameraMode.FIRST_PERSON) {
            minecraft.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        } else if (mode == MechaCameraMode.THIRD_PERSON) {
            minecraft.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        }
        // Clearing here makes the first apply snap instead of easing from a stale position.
        resetSmoothing();
    }

    public static void onExit() {
        if (MechaClientConfig.ENTRY_CAMERA_MODE.get() != MechaCameraMode.KEEP_CURRENT) {
            Minecraft.m_91087_().f_91066_.m_92157_(previousCamera);
        }
        resetSmoothing();
    }

    public static void apply(ViewportEvent.ComputeCameraAngles event, AbstractMechaEntity mecha) {
        if (CAMERA_SET_POSITION == null) return;
        Minecraft minecraft = Minecraft.m_91087_();
        CameraType cameraType = minecraft.f_91066_.m_92176_();
        MechaCameraProfile profile = MechaCameraProfile.of(mecha);
        Vec3 eye = mecha.getCameraAnchor((float) event.getPartialTick());
        // Pitch is flattened away so the offsets stay level; looking straight up or down leaves no
        // horizontal part, so +Z stands in.
        Vec3 look = Vec3.m_82498_(event.getPitch(), event.getYaw()).m_82541_();
        Vec3 forward = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (forward.m_82556_() < 1.0E-6) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            forward = forward.m_82541_();
        }
        // This is forward turned a quarter about the vertical: forward (0, 0, 1) gives (-1, 0, 0).
        Vec3 right = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);

        Vec3 desired;
        if (cameraType == CameraType.FIRST_PERSON) {
            // The offset's x runs along right, y straight up and z along forward.
            Vec3 local = profile.firstPersonOffset();
            desired = eye
                    .m_82549_(right.m_82490_(local.m_7096_()))
                    .m_82520_(0.0D, local.m_7098_(), 0.0D)
                    .m_82549_(forward.m_82490_(local.m_7094_()));
        } else {
            boolean front = cameraType == CameraType.THIRD_PERSON_FRONT;
            // The front view's boom is 18% longer, points ahead instead of behind, and drops the
            // shoulder offset.
            double distance = profile.thirdPersonDistance() * (front ? 1.18D : 1.0D);
            Vec3 arm = forward.m_82490_(front ? distance : -distance);
            desired = eye.m_82549_(arm)
                    .m_82520_(0.0D, profile.thirdPersonLift(), 0.0D)
                    .m_82549_(right.m_82490_(front ? 0.0D : profile.thirdPersonShoulder()));
            // Only third-person positions are collision-checked.
            desired = MechaCameraCollision.resolve(mecha, eye, desired);
        }

        // Easing happens only for the same entity with a prior position. First person blends 1,
        // which means no lag. Stiffness 0.78 blends 1 − 0.6396 = 0.36 toward the target each call,
        // and the blend is clamped to 0.08–1.
        if (trackedEntityId == mecha.m_19879_() && smoothedPosition != null) {
            double blend = cameraType == CameraType.FIRST_PERSON
                    ? 1.0D
                    : Math.max(0.08D, Math.min(1.0D, 1.0D - profile.stiffness() * 0.82D));
            smoothedPosition = smoothedPosition.m_165921_(desired, blend);
        } else {
            trackedEntityId = mecha.m_19879_();
            smoothedPosition = desired;
        }

        setPosition(event.getCamera(), smoothedPosition);
    }

    /**
     * A failed invoke is logged and leaves the camera where the game put it.
     */
    private static void setPosition(Camera camera, Vec3 position) {
        try {
            CAMERA_SET_POSITION.invoke(camera, position.f_82479_, position.f_82480_, position.f_82481_);
        } catch (ReflectiveOperationException exception) {
            IAmGiantAndProudMod.LOGGER.error("Unable to position mecha camera at its frame anchor", exception);
        }
    }

    /**
     * Tries the name m_90584_ through Forge's helper, which throws a RuntimeException when the
     * method is missing, then the declared name setPosition, and returns null when neither is
     * found.
     */
    private static Method findSetPosition() {
        try {
            Method method = ObfuscationReflectionHelper.findMethod(Camera.class, "m_90584_", double.class, double.class, double.class);
            // setAccessible lets invoke work even if the method is not public.
            method.setAccessible(true);
            return method;
        } catch (RuntimeException first) {
            try {
                Method method = Camera.class.getDeclaredMethod("setPosition", double.class, double.class, double.class);
                method.setAccessible(true);
                return method;
            } catch (ReflectiveOperationException second) {
                IAmGiantAndProudMod.LOGGER.error("Unable to locate Camera#setPosition; mecha camera anchor disabled", second);
                return null;
            }
        }
    }

    private static void resetSmoothing() {
        smoothedPosition = null;
        trackedEntityId = Integer.MIN_VALUE;
    }

    private MechaCameraController() {
    }
}
