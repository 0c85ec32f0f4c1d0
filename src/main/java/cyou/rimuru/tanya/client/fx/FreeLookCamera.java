/*
 * Computes a scripted camera pose for the local player each frame: computePose takes a tick delta
 * and returns a CameraPose, or null to leave the normal camera alone. While the player holds the
 * rifle and CasterFx has a cast for them, the player's rotation is eased toward the caster and the
 * view is aimed there. While CasterFx reports active casting, applyMouseDelta swallows the mouse
 * and adds it to yawOffset and pitchOffset, which updateFovScale turns into fovScale. All state
 * lives in static fields shared across frames, and -1 timestamps mark enter, exit or recenter
 * timers that have not started, so the FOV and rotation getters reflect the latest computePose
 * call.
 */
package cyou.rimuru.tanya.client.fx;

import cyou.rimuru.rimulib.client.cinematic.CameraPose;
import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;

import net.minecraft.class_156;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_5134;
import net.minecraft.class_746;

import org.joml.Quaternionf;

public final class FreeLookCamera {

   public static final float DEFAULT_DISTANCE = 14.0F;
   private static final float MIN_DISTANCE = 3.0F;
   private static final float MAX_DISTANCE = 40.0F;
   private static final float ZOOM_STEP = 0.85F;
   /**
    * Orbit distance set by adjustZoom, kept within MIN_DISTANCE..MAX_DISTANCE; computePose also
    * feeds it, through smoothedDistance, into the zoomed FOV.
    */
   private static float distance = DEFAULT_DISTANCE;

   private static final long ENTER_BLEND_MS = 180L;
   private static final long EXIT_BLEND_MS = 350L;
   private static final long RECENTER_MS = 250L;
   private static final float IDLE_SPEED = 0.6F;
   private static final float SPEED_RANGE = 4.0F;
   private static final float TURN_SPEED_THRESHOLD = 25.0F;

   private static boolean blending;
   private static class_243 pivotOffset = class_243.field_1353;
   private static float fov = 70.0F;

   private static long exitStartMs = -1L;
   private static long enterStartMs = -1L;
   private static float blendWeight;

   private static boolean orbiting;
   /**
    * A value of zero or below means no smoothing has happened yet, so the next computePose copies
    * distance directly.
    */
   private static float smoothedDistance = -1.0F;
   private static long lastSmoothNanos;
   private static float yawOffset;
   private static float pitchOffset;
   private static long lastInputMs;
   private static long lastFrameNanos;
   private static float recenterStartYaw;
   private static float recenterStartPitch;
   /**
    * Stays -1 while a cast is in progress; it is set only when the cast ends, which arms the
    * recenter in computeRecenterPose.
    */
   private static long recenterStartMs = -1L;
   private static boolean recentering;
   private static float targetYaw;
   private static float targetPitch;
   private static boolean useTargetAngles;
   private static float fovScale = 1.0F;

   private static final float BASE_FOV = 50.0F;

   private FreeLookCamera() {
   }

   public static boolean isBlending() {
      // blendWeight is written as 0 in every branch of computePose, so this stays false unless
      // something else sets it.
      return blendWeight > 0.12F;
   }

   public static boolean isOrbiting() {
      return orbiting;
   }

   public static boolean isEnabledForPlayer() {
      class_310 mc = class_310.method_1551();
      class_746 player = mc.field_1724;
      return player != null && CasterFx.isActivelyCasting(player);
   }

   private static boolean isFreeLookActive() {
      // Needs both active casting and the method_31044().method_31034() options check; fovScale
      // and fast-turn queries fall back to neutral values otherwise.
      return isEnabledForPlayer() && class_310.method_1551().field_1690.method_31044().method_31034();
   }

   public static float getFovScale() {
      return isFreeLookActive() ? fovScale : 0.0F;
   }

   public static float getOffsetMagnitude() {
      return (float)Math.sqrt(yawOffset * yawOffset + pitchOffset * pitchOffset);
   }

   public static float getYawOffset() {
      return yawOffset;
   }

   public static float getPitchOffset() {
      return pitchOffset;
   }

   public static boolean isTurningFast() {
      return isFreeLookActive() && getOffsetMagnitude() > TURN_SPEED_THRESHOLD;
   }

   /**
    * Returns the rotation that takes the current camera orientation to the desired yaw and pitch,
    * computed as conjugate(camera rotation) times desired; null when not blending or the options
    * check fails.
    */
   public static Quaternionf getViewRotation() {
      class_310 mc = class_310.method_1551();
      class_746 player = mc.field_1724;
      if (player == null || !blending) {
         return null;
      } else if (!mc.field_1690.method_31044().method_31034()) {
         return null;
      } else {
         // During a cast the aim angles toward the caster are used rather than the player's own
         // rotation.
         float yaw = useTargetAngles ? targetYaw : player.method_36454();
         float pitch = useTargetAngles ? targetPitch : player.method_36455();
         Quaternionf desired = new Quaternionf().rotationYXZ(
            (float)Math.PI - yaw * (float) (Math.PI / 180.0),
            -pitch * (float) (Math.PI / 180.0),
            0.0F
         );
         return new Quaternionf(mc.field_1773.method_19418().method_23767())
            .conjugate()
            .mul(desired);
      }
   }

   /**
    * Returns true only when the scroll was consumed. Each notch multiplies or divides distance by
    * 0.85: from 14, scrolling up gives 11.9 and down gives about 16.47, bounded to 3..40.
    */
   public static boolean adjustZoom(double scroll) {
      class_310 mc = class_310.method_1551();
      if (mc.field_1755 != null || scroll == 0.0) {
         return false;
      } else if (!CasterFx.isHoldingRifle(mc.field_1724)) {
         return false;
      } else if (!mc.field_1690.method_31044().method_31034()) {
         return false;
      } else {
         distance = class_3532.method_15363(
            scroll > 0.0 ? distance * ZOOM_STEP : distance / ZOOM_STEP,
            MIN_DISTANCE,
            MAX_DISTANCE
         );
         return true;
      }
   }

   private static float targetFov = -1.0F;

   public static float getFovRatio() {
      // targetFov starts at -1 and stays there until a cast pose sets it. Until then the
      // ratio is 1.
      if (targetFov <= 0.0F || !isFreeLookActive()) {
         return 1.0F;
      } else {
         float currentFov = computeFov();
         return (float)(
            Math.tan(Math.toRadians(currentFov * 0.5))
               / Math.tan(Math.toRadians(targetFov * 0.5))
         );
      }
   }

   /**
    * Returns 0 unless the current FOV is measurably wider than targetFov, so callers can treat 0
    * as no correction.
    */
   public static float getFovTangent() {
      return getFovRatio() > 1.001F ? (float)Math.tan(Math.toRadians(computeFov() * 0.5)) : 0.0F;
   }

   private static float computeFov() {
      // fovScale picks between targetFov (at 0) and BASE_FOV (at 1) through method_16439.
      return class_3532.method_16439(fovScale, targetFov, BASE_FOV);
   }

   /**
    * Shrinks with distance: at 14 this gives 3, at 40 about 1.05, and at 3 the raw 14 is capped at
    * 12.
    */
   public static float getMoveScale() {
      return class_3532.method_15363(
         42.0F / distance,
         1.0F,
         12.0F
      );
   }

   /**
    * Returns {0, 0} to swallow mouse movement while casting, null to leave it untouched, or a
    * delta scaled by smoothedDistance / baseFov while orbiting.
    */
   public static double[] applyMouseDelta(double dx, double dy) {
      class_310 mc = class_310.method_1551();
      // Casting with no screen open: the mouse is absorbed into the offsets and the returned zero
      // delta leaves the player's rotation unchanged.
      if (mc.field_1755 == null && isEnabledForPlayer()) {
         float baseFov = mc.field_1690.method_41808().method_41753().floatValue();
         // Scales turning by the zoom: with targetFov 35 and a base FOV of 70, scale is 0.5, so dx
         // 10 turns yawOffset by 10 × 0.15 × 0.5 = 0.75 degrees.
         float scale = mc.field_1690.method_31044().method_31034() && targetFov > 0.0F
            ? targetFov / baseFov
            : 1.0F;
         yawOffset = class_3532.method_15393(yawOffset + (float)(dx * 0.15 * scale));
         // The bounds depend on targetPitch so that targetPitch + pitchOffset never passes ±89.9.
         pitchOffset = class_3532.method_15363(
            pitchOffset + (float)(dy * 0.15 * scale), -89.9F - targetPitch, 89.9F - targetPitch
         );
         lastInputMs = class_156.method_658();
         return new double[]{0.0, 0.0};
      } else if (!orbiting) {
         return null;
      } else {
         float baseFov = mc.field_1690.method_41808().method_41753().floatValue();
         // While orbiting, the delta is passed on scaled by distance over FOV, e.g. 14 / 70 = 0.2.
         float scale = smoothedDistance / baseFov;
         return new double[]{dx * scale, dy * scale};
      }
   }

   public static CameraPose computePose(float tickDelta) {
      class_310 mc = class_310.method_1551();
      class_746 player = mc.field_1724;
      if (player == null) {
         // With no player all blend and timer state is cleared so the next session starts fresh.
         reset();
         return null;
      } else {
         boolean freeLookHeld = mc.field_1690.method_31044().method_31034();
         class_243 origin = player.method_5836(tickDelta);
         float baseFov = mc.field_1690.method_41808().method_41753().floatValue();
         boolean holding = CasterFx.isHoldingRifle(player) && mc.field_1755 == null;
         CasterFx.CastEntry cast = holding ? CasterFx.getCast(player.method_5628()) : null;
         if (cast != null) {
            class_243 target = CasterFx.getCasterPosition(cast, tickDelta);
            // Turns the player toward the caster first; the angles below are then recomputed from
            // the same origin and target.
            smoothRotation(player, origin, target);
            class_243 dir = target.method_1020(origin);
            // Converts the direction to degrees with 57.2957…, the degrees-per-radian factor, and
            // shifts yaw by -90 to match the player's yaw convention.
            targetYaw = (float)(class_3532.method_15349(dir.field_1350, dir.field_1352) * 57.2957763671875)
               - 90.0F;
            targetPitch = (float)(
               -class_3532.method_15349(
                  dir.field_1351,
                  Math.sqrt(dir.field_1352 * dir.field_1352 + dir.field_1350 * dir.field_1350)
               )
                  * 57.2957763671875
            );
            updateFovScale();
            float lookYaw = targetYaw + yawOffset;
            float lookPitch = class_3532.method_15363(targetPitch + pitchOffset, -89.9F, 89.9F);
            useTargetAngles = true;
            // Copies the offsets every cast frame so that, when the cast ends and the offsets are
            // zeroed, computeRecenterPose can still ease out from these last values.
            recenterStartYaw = yawOffset;
            recenterStartPitch = pitchOffset;
            recenterStartMs = -1L;
            // When the options check fails, the blend state is dropped and the pose is pushed back
            // from the eye along the look direction, stopping at blocks.
            if (!freeLookHeld) {
               orbiting = false;
               enterStartMs = -1L;
               blending = false;
               blendWeight = 0.0F;
               recentering = true;
               return clipCameraToWorld(mc, player, origin, lookYaw, lookPitch, baseFov);
            }
            recentering = false;
            exitStartMs = -1L;
            // The enter timer starts on the first frame here and is kept until the check fails, so
            // t rises from 0 to 1 over 180 ms.
            if (enterStartMs < 0L) {
               enterStartMs = class_156.method_658();
            }
            float t = class_3532.method_15363(
               (class_156.method_658() - enterStartMs) / (float)ENTER_BLEND_MS, 0.0F, 1.0F
            );
            // Smoothstep easing: t 0.25 becomes 0.15625 and 0.5 stays 0.5, so the blend starts and
            // ends slowly.
            t = t * t * (3.0F - 2.0F * t);
            // A value of -1 or lower snaps smoothedDistance to distance; otherwise it moves 30% of
            // the gap per call. From 14 toward 40 that gives 21.8, then 29.6.
            smoothedDistance = smoothedDistance <= 0.0F ? distance : class_3532.method_16439(0.3F, smoothedDistance, distance);
            // smoothedDistance is used directly as an FOV value here, blending from baseFov toward
            // it as t grows.
            float zoomFov = class_3532.method_16439(t, baseFov, smoothedDistance);
            orbiting = false;
            blending = true;
            // fovScale of 1, when the offset is small, keeps the full zoomed FOV; 0, during fast
            // turning, falls back to baseFov.
            float fovTarget = class_3532.method_16439(fovScale, baseFov, zoomFov);
            targetFov = fovTarget;
            // The view point sits 12 units out along the look direction; pivotOffset keeps it for
            // the exit blend.
            class_243 viewTarget = class_243.method_1030(lookPitch, lookYaw).method_1021(12.0);
            pivotOffset = viewTarget;
            fov = fovTarget;
            blendWeight = 0.0F;
            return new CameraPose(origin, origin.method_1019(viewTarget), fovTarget, 0.0F);
         } else {
            // The first frame after a cast ends clears the offsets and fovScale and starts the
            // recenter timer.
            if (useTargetAngles) {
               useTargetAngles = false;
               yawOffset = 0.0F;
               pitchOffset = 0.0F;
               fovScale = 1.0F;
               recenterStartMs = class_156.method_658();
            }
            if (!freeLookHeld) {
               orbiting = false;
               enterStartMs = -1L;
               blending = false;
               blendWeight = 0.0F;
               return computeRecenterPose(mc, player, origin, baseFov, tickDelta);
            }
            recentering = false;
            if (holding) {
               exitStartMs = -1L;
               if (enterStartMs < 0L) {
                  enterStartMs = class_156.method_658();
               }
               float t = class_3532.method_15363(
                  (class_156.method_658() - enterStartMs) / (float)ENTER_BLEND_MS, 0.0F, 1.0F
               );
               t = t * t * (3.0F - 2.0F * t);
               smoothedDistance = smoothedDistance <= 0.0F ? distance : class_3532.method_16439(0.3F, smoothedDistance, distance);
               float zoomFov = class_3532.method_16439(t, baseFov, smoothedDistance);
               orbiting = true;
               blending = true;
               blendWeight = 0.0F;
               // Without a cast, the holding case orbits along the player's own look vector using
               // the same enter easing.
               class_243 viewTarget = player.method_5828(tickDelta).method_1021(12.0);
               pivotOffset = viewTarget;
               fov = zoomFov;
               return new CameraPose(origin, origin.method_1019(viewTarget), zoomFov, 0.0F);
            } else {
               orbiting = false;
               enterStartMs = -1L;
               if (!blending) {
                  blendWeight = 0.0F;
                  return null;
               } else {
                  if (exitStartMs < 0L) {
                     exitStartMs = class_156.method_658();
                  }
                  // t runs from 1 down to 0 over 350 ms after leaving the holding state.
                  float t = 1.0F - class_3532.method_15363((class_156.method_658() - exitStartMs) / (float)EXIT_BLEND_MS, 0.0F, 1.0F);
                  // The blend is cut short once it finishes, once a cutscene is active in the
                  // second half of the fade, or whenever an overlay is active.
                  if (t <= 0.0F || CutsceneDirector.active() && t < 0.5F || FxManager.isAnyOverlayActive()) {
                     reset();
                     return null;
                  } else {
                     t = t * t * (3.0F - 2.0F * t);
                     blendWeight = blendWeight > 0.0F ? Math.min(blendWeight, t) : 0.0F;
                     // Blends the view point from the player's look vector toward the stored
                     // pivotOffset by t, and the FOV from baseFov toward the stored fov.
                     class_243 viewTarget = player.method_5828(tickDelta).method_1021(12.0).method_35590(pivotOffset, t);
                     return new CameraPose(origin, origin.method_1019(viewTarget), class_3532.method_16439(t, baseFov, fov), 0.0F);
                  }
               }
            }
         }
      }
   }

   private static void updateFovScale() {
      long now = System.nanoTime();
      // Measures frame time in seconds, capped at 0.1; the first call after reset assumes 0.016.
      float dt = lastFrameNanos == 0L ? 0.016F : Math.min(0.1F, (float)(now - lastFrameNanos) / 1.0E9F);
      lastFrameNanos = now;
      // After 250 ms without mouse input, small offsets under 3 degrees decay: at dt 0.016 each
      // frame keeps about 87.5% of them.
      if (getOffsetMagnitude() < 3.0F && class_156.method_658() - lastInputMs > 250L) {
         float recenterAlpha = (float)Math.exp(-dt / 0.12F);
         yawOffset *= recenterAlpha;
         pitchOffset *= recenterAlpha;
      }
      // Offsets up to 0.6 give fovScale target 1, offsets of 4.6 or more give 0, and 2.6 lands
      // halfway at 0.5; fovScale moves about 18% of the gap per 16 ms frame.
      float t = class_3532.method_15363((getOffsetMagnitude() - IDLE_SPEED) / SPEED_RANGE, 0.0F, 1.0F);
      float target = 1.0F - (t * t * (3.0F - 2.0F * t));
      float followAlpha = 1.0F - (float)Math.exp(-dt / 0.08F);
      fovScale += (target - fovScale) * followAlpha;
   }

   private static CameraPose computeRecenterPose(class_310 mc, class_746 player, class_243 origin,
         float cameraFov, float tickDelta) {
      // Only runs after computePose has both set recentering and started the timer, and not while
      // an overlay is active.
      if (recentering && recenterStartMs >= 0L && !FxManager.isAnyOverlayActive()) {
         float t = 1.0F - class_3532.method_15363((class_156.method_658() - recenterStartMs) / (float)RECENTER_MS, 0.0F, 1.0F);
         if (t <= 0.0F) {
            recentering = false;
            return null;
         } else {
            t = t * t * (3.0F - 2.0F * t);
            // Adds the saved offsets to the player's own angles, easing them from full to zero
            // over 250 ms.
            float yaw = player.method_5705(tickDelta) + recenterStartYaw * t;
            float pitch = class_3532.method_15363(player.method_5695(tickDelta) + recenterStartPitch * t, -89.9F, 89.9F);
            return clipCameraToWorld(mc, player, origin, yaw, pitch, cameraFov);
         }
      } else {
         recentering = false;
         return null;
      }
   }

   private static CameraPose clipCameraToWorld(class_310 mc, class_746 player, class_243 eye,
         float yaw, float pitch, float cameraFov) {
      // When method_31035 is true the direction is reversed, so the camera sits on the other side
      // of the eye.
      if (mc.field_1690.method_31044().method_31035()) {
         yaw += 180.0F;
         pitch = -pitch;
      }
      class_243 dir = class_243.method_1030(pitch, yaw);
      // Starting length before any block cuts it short.
      double maxDist = player.method_45325(class_5134.field_59674) * player.method_55693();
      double half = 0.1;
      // cast from the eight corners of a small box around the eye so the camera stops short of blocks
      for (int i = 0; i < 8; i++) {
         // Bits 0, 1 and 2 of i give the x, y and z signs: i 0 is (-1,-1,-1) and i 7 is (1,1,1).
         int sx = (i & 1) * 2 - 1;
         int sy = (i >> 1 & 1) * 2 - 1;
         int sz = (i >> 2 & 1) * 2 - 1;
         class_243 corner = eye.method_1031(sx * half, sy * half, sz * half);
         // Each ray goes backward from a corner, against dir, since the camera sits behind the
         // eye.
         class_243 to = corner.method_1020(dir.method_1021(maxDist));
         class_3959 ctx = new class_3959(corner, to, class_3959.class_3960.field_23142, class_3959.class_242.field_1348, player);
         class_239 hit = player.method_73183().method_17742(ctx);
         if (hit.method_17783() != class_239.class_240.field_1333) {
            // Keeps the shortest hit distance across all corners so no corner of the box passes
            // into a block.
            maxDist = Math.min(maxDist, hit.method_17784().method_1022(corner));
         }
      }
      class_243 camPos = eye.method_1020(dir.method_1021(maxDist));
      return new CameraPose(camPos, camPos.method_1019(dir), cameraFov, 0.0F);
   }

   private static void smoothRotation(class_746 player, class_243 eye, class_243 aim) {
      long now = System.nanoTime();
      // Same frame-time rule as updateFovScale but with its own timestamp, so each keeps its own
      // timing.
      float dt = lastSmoothNanos == 0L ? 0.016F : Math.min(0.1F, (float)(now - lastSmoothNanos) / 1.0E9F);
      lastSmoothNanos = now;
      class_243 dir = aim.method_1020(eye);
      float yaw = (float)(class_3532.method_15349(dir.field_1350, dir.field_1352) * 57.2957763671875) - 90.0F;
      float pitch = (float)(
         -class_3532.method_15349(
            dir.field_1351,
            Math.sqrt(dir.field_1352 * dir.field_1352 + dir.field_1350 * dir.field_1350)
         )
            * 57.2957763671875
      );
      // At dt 0.016 alpha is about 0.125, so the player turns about 12.5% of the way to the caster
      // per frame.
      float alpha = 1.0F - (float)Math.exp(-dt / 0.12F);
      // The yaw gap is passed through method_15393 before scaling, so the player turns toward the
      // caster by the smaller way round.
      float newYaw = player.method_36454() + class_3532.method_15393(yaw - player.method_36454()) * alpha;
      float newPitch = class_3532.method_16439(alpha, player.method_36455(), pitch);
      player.method_36456(newYaw);
      player.method_36457(newPitch);
      // Sets field_5982 and field_6004 to the same new angles as well, and also passes the new yaw
      // to method_5847.
      player.field_5982 = newYaw;
      player.field_6004 = newPitch;
      player.method_5847(newYaw);
   }

   /**
    * Clears blend flags and timers only; offsets, targetFov, smoothedDistance and recenter state
    * keep their values.
    */
   private static void reset() {
      blending = false;
      exitStartMs = -1L;
      enterStartMs = -1L;
      blendWeight = 0.0F;
      orbiting = false;
      lastSmoothNanos = 0L;
      lastFrameNanos = 0L;
   }
}
