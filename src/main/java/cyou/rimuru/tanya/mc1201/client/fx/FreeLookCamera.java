/*
 * Drives the camera while a shot is held. Each frame, getCameraPose picks a pose from the player's
 * charge state and the m_90612_ camera-type check: an offset view that fades in over 180 time
 * units, a fade back out over 350, a pulled-back pose, or null to leave the normal camera. All
 * state is static and shared: applyLookInput writes mouse offsets, zoomBy writes zoom, and the
 * angles and blend factors written by getCameraPose are read back by the FOV and rotation getters.
 * getCameraPose must run every frame for the timers, smoothing and offset decay to advance.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import cyou.rimuru.rimulib.mc1201.client.cinematic.CameraPose;
import cyou.rimuru.rimulib.mc1201.client.cinematic.CutsceneDirector;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** Camera handling while aiming a shot: fades in an orbiting view around the player
 *  and eases back to the player's own view when aiming ends. */
public final class FreeLookCamera {
    /**
     * Starting value of zoomDistance; each zoomBy call changes it by the factor zoomStep.
     */
    public static final float defaultZoom = 14.0f;
    private static final float minZoom = 3.0f;
    private static final float maxZoom = 40.0f;
    private static final float zoomStep = 0.85f;
    private static final long blendInDuration = 180L;
    private static final long blendOutDuration = 350L;
    /**
     * Time with no look input that must pass before decayOffsets lets small offsets drift back to
     * zero.
     */
    private static final long recenterDelay = 250L;
    /**
     * With speedRange, maps offset length to the fovFactor target: below 0.6 degrees the target
     * stays 1, and it eases to 0 by 4.6 degrees.
     */
    private static final float speedDeadzone = 0.6f;
    private static final float speedRange = 4.0f;
    /**
     * Offset length above which isTurningFast reports true; for example, yaw 20 and pitch 16 give
     * about 25.6.
     */
    private static final float speedThreshold = 25.0f;

    /**
     * Set while the offset view is shown; gates the fade-out and getViewRotation.
     */
    private static boolean orbitActive;
    private static Vec3 orbitOffset = Vec3.f_82478_;
    /**
     * FOV of the last offset-view frame; the fade-out blends from it back to the option FOV.
     */
    private static float blendedFov = 70.0f;
    /**
     * Both fade timestamps use -1 to mean the phase is not running; the first frame of a phase
     * stamps the current time.
     */
    private static long fadeOutStart = -1L;
    private static long fadeInStart = -1L;
    private static float fadeAlpha;
    private static boolean alignedWithPlayer;
    private static float blendZoom = -1.0f;
    private static long lastSmoothTime;
    /**
     * Degrees that mouse input turns the view away from the aim direction during a locked charge.
     */
    private static float yawOffset;
    private static float pitchOffset;
    private static long lastInputTime;
    private static long lastOffsetTime;
    /**
     * Captured on every locked frame, so after the lock ends getRecenterPose eases away the
     * offsets from the last locked frame.
     */
    private static float blendYawStart;
    private static float blendPitchStart;
    /**
     * Time the lock ended; stays -1 while locked.
     */
    private static long lastExitTime = -1L;
    private static boolean exitBlending;
    /**
     * Direction from the eye to the shot position, used in place of the player's angles while
     * overrideAngles is set.
     */
    private static float cameraYaw;
    private static float cameraPitch;
    private static boolean overrideAngles;
    /**
     * Starts at 1 and is pushed toward 0 as the offsets grow; weights getCurrentFov between
     * targetFov and baseFov.
     */
    private static float fovFactor = 1.0f;
    private static final float baseFov = 50.0f;
    /**
     * zoomDistance is consumed as an FOV value: blendZoom follows it, and getCameraPose blends the
     * view FOV toward it. A targetFov of -1 means no locked view has set it yet, so getFovScale
     * returns 1.
     */
    private static float zoomDistance = 14.0F, targetFov = -1.0F;

    private FreeLookCamera() {
    }

    public static boolean isFadeVisible() {
        return fadeAlpha > 0.12F;
    }

    public static boolean isAligned() {
        return FreeLookCamera.alignedWithPlayer;
    }

    public static boolean isPlayerEligible() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        return p != null && ChargeTracker.isHoldingShot(p);
    }

    private static boolean isLookEnabled() {
        return isPlayerEligible() && Minecraft.m_91087_().f_91066_.m_92176_().m_90612_();
    }

    public static float getBlendWeight() {
        return isLookEnabled() ? fovFactor : 0.0F;
    }

    /**
     * Treats the two offsets as a 2D vector in degrees; for example, 3 and 4 give 5.
     */
    public static float getOffsetLength() {
        return (float)Math.sqrt(yawOffset * yawOffset + pitchOffset * pitchOffset);
    }

    public static float getYawOffset() {
        return yawOffset;
    }

    public static float getPitchOffset() {
        return pitchOffset;
    }

    public static boolean isTurningFast() {
        return isLookEnabled() && getOffsetLength() > speedThreshold;
    }

    /**
     * Returns the player's aim rotation relative to the rendered camera. It builds a YXZ
     * quaternion from pi minus yaw and from minus pitch, in radians, then premultiplies it by the
     * conjugate of the camera rotation. Returns null unless the offset view is active.
     */
    public static Quaternionf getViewRotation() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player != null && orbitActive && mc.f_91066_.m_92176_().m_90612_()) {
            float yaw = overrideAngles ? cameraYaw : player.m_146908_();
            float pitch = overrideAngles ? cameraPitch : player.m_146909_();
            Quaternionf playerRot = new Quaternionf().rotationYXZ((float)Math.PI - yaw * ((float)Math.PI / 180), -pitch * ((float)Math.PI / 180), 0.0f);
            return PointTracker.cameraRotation(mc.f_91063_.m_109153_()).conjugate().mul(playerRot);
        }
        return null;
    }

    /**
     * Acts only with no screen open, a nonzero scroll, a rifle held and the camera check passing.
     * A positive scroll multiplies by 0.85 (14 becomes 11.9) and a negative one divides (14
     * becomes about 16.47). Returns true when the scroll was used here.
     */
    public static boolean zoomBy(double scroll) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ == null && scroll != 0.0 && ChargeTracker.isHoldingRifle(mc.f_91074_) && mc.f_91066_.m_92176_().m_90612_()) {
            zoomDistance = Mth.m_14036_((scroll > 0.0) ? (zoomDistance * zoomStep) : (zoomDistance / zoomStep), minZoom, maxZoom);
            return true;
        }
        return false;
    }
    /**
     * Ratio of half-angle tangents. For example, a current FOV of 50 against a target of 25 gives
     * 0.4663 / 0.2217, about 2.10.
     */
    public static float getFovScale() {
        if (targetFov <= 0.0F || !isLookEnabled())
            return 1.0F;
        return (float)(Math.tan(Math.toRadians(getCurrentFov() * 0.5D)) / Math.tan(Math.toRadians(targetFov * 0.5D)));
    }
    /**
     * Yields the half-angle tangent only when the scale exceeds 1 by more than 0.001, and 0
     * otherwise.
     */
    public static float getFovTangent() {
        return (getFovScale() > 1.001F) ? (float)Math.tan(Math.toRadians(getCurrentFov() * 0.5D)) : 0.0F;
    }
    private static float getCurrentFov() {
        return Mth.m_14179_(fovFactor, targetFov, baseFov);
    }
    /**
     * For example, the default 14 gives 3, 40 gives 1.05, and 3 would give 14 before the upper
     * bound of 12 applies.
     */
    public static float getZoomFovRatio() {
        return Mth.m_14036_(42.0F / zoomDistance, 1.0F, 12.0F);
    }

    /**
     * While eligible with no screen open, the mouse deltas go into the offsets at 0.15 degrees per
     * unit, scaled by targetFov over the option FOV when the camera check passes, and zeros are
     * returned. The pitch offset is bounded so that cameraPitch plus the offset stays within 89.9
     * degrees; with cameraPitch 30 that allows -119.9 to 59.9. Otherwise this returns null unless
     * aligned, in which case the deltas are scaled by blendZoom over the option FOV, for example
     * 14/70 = 0.2.
     */
    public static double[] applyLookInput(double dx, double dy) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ == null && isPlayerEligible()) {
            float defaultFov = mc.f_91066_.m_231837_().m_231551_().floatValue();
            float fovScale = mc.f_91066_.m_92176_().m_90612_() && targetFov > 0.0F ? (targetFov / defaultFov) : 1.0F;
            yawOffset = Mth.m_14177_(yawOffset + (float)(dx * 0.15D * fovScale));
            pitchOffset = Mth.m_14036_(pitchOffset + (float)(dy * 0.15D * fovScale), -89.9F - cameraPitch, 89.9F - cameraPitch);
            lastInputTime = Util.m_137550_();
            return new double[] { 0.0D, 0.0D };
        }
        if (!alignedWithPlayer)
            return null;
        float scale = blendZoom / mc.f_91066_.m_231837_().m_231551_().floatValue();
        return new double[] { dx * scale, dy * scale };
    }

    public static CameraPose getCameraPose(float tickDelta) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // With no player, the state is cleared so stale timers do not carry over.
        if (player == null) {
            resetState();
            return null;
        }
        boolean lookEnabled = mc.f_91066_.m_92176_().m_90612_();
        Vec3 eye = player.m_20299_(tickDelta);
        float fov = mc.f_91066_.m_231837_().m_231551_().floatValue();
        boolean rifle = (ChargeTracker.isHoldingRifle(player) && mc.f_91080_ == null);
        ChargeTracker.ChargeState locked = rifle ? ChargeTracker.getCharge(player.m_19879_()) : null;
        if (locked != null) {
            Vec3 target = ChargeTracker.getShotPosition(locked, tickDelta);
            smoothTurnToward(player, eye, target);
            Vec3 dir = target.m_82546_(eye);
            // 57.2957... converts radians to degrees; the yaw is taken from z and x minus 90, and
            // the pitch is the negated elevation angle.
            cameraYaw = (float)(Mth.m_14136_(dir.f_82481_, dir.f_82479_) * 57.2957763671875D) - 90.0F;
            cameraPitch = (float)-(Mth.m_14136_(dir.f_82480_, Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_)) * 57.2957763671875D);
            // Runs before the view angles are summed, so this frame already uses the decayed
            // offsets.
            decayOffsets();
            float viewYaw = cameraYaw + yawOffset;
            float viewPitch = Mth.m_14036_(cameraPitch + pitchOffset, -89.9F, 89.9F);
            overrideAngles = true;
            blendYawStart = yawOffset;
            blendPitchStart = pitchOffset;
            lastExitTime = -1L;
            // When the camera check fails, this shows the pulled-back pose along the view angles
            // and sets exitBlending, so the recenter blend follows once the lock ends.
            if (!lookEnabled) {
                alignedWithPlayer = false;
                fadeInStart = -1L;
                orbitActive = false;
                fadeAlpha = 0.0F;
                exitBlending = true;
                return buildOrbitPose(mc, player, eye, viewYaw, viewPitch, fov);
            }
            exitBlending = false;
            fadeOutStart = -1L;
            if (fadeInStart < 0L)
                fadeInStart = Util.m_137550_();
            // Smoothstep over 180 units: at 90, raw 0.5 gives t 0.5; at 45, raw 0.25 gives t about
            // 0.156.
            float rawBlend = Mth.m_14036_((float)((Util.m_137550_() - fadeInStart)) / 180.0F, 0.0F, 1.0F);
            float t = rawBlend * rawBlend * (3.0F - 2.0F * rawBlend);
            // Starts at zoomDistance, then moves 0.3 of the remaining gap each frame; for example,
            // 14 heading to 11.9 becomes 13.37.
            blendZoom = (blendZoom <= 0.0F) ? zoomDistance : Mth.m_14179_(0.3F, blendZoom, zoomDistance);
            float blendFov = Mth.m_14179_(t, fov, blendZoom);
            alignedWithPlayer = false;
            orbitActive = true;
            targetFov = Mth.m_14179_(fovFactor, fov, blendFov);
            // The camera sits at the eye and looks at a point 12 units out along the view angles.
            Vec3 offset = Vec3.m_82498_(viewPitch, viewYaw).m_82490_(12.0D);
            orbitOffset = offset;
            blendedFov = targetFov;
            fadeAlpha = 0.0F;
            return new CameraPose(eye, eye.m_82549_(offset), targetFov, 0.0F);
        }
        // Runs only on the first frame after a lock: it clears the offsets and stamps lastExitTime
        // for the recenter blend.
        if (overrideAngles) {
            overrideAngles = false;
            yawOffset = 0.0F;
            pitchOffset = 0.0F;
            fovFactor = 1.0F;
            lastExitTime = Util.m_137550_();
        }
        if (!lookEnabled) {
            alignedWithPlayer = false;
            fadeInStart = -1L;
            orbitActive = false;
            fadeAlpha = 0.0F;
            return getRecenterPose(mc, player, eye, fov, tickDelta);
        }
        exitBlending = false;
        // A rifle held without a lock keeps the view aligned with the player's own look, so
        // applyLookInput passes the scaled deltas through.
        if (rifle) {
            fadeOutStart = -1L;
            if (fadeInStart < 0L)
                fadeInStart = Util.m_137550_();
            float rawBlend = Mth.m_14036_((float)((Util.m_137550_() - fadeInStart)) / 180.0F, 0.0F, 1.0F);
            float t = rawBlend * rawBlend * (3.0F - 2.0F * rawBlend);
            blendZoom = (blendZoom <= 0.0F) ? zoomDistance : Mth.m_14179_(0.3F, blendZoom, zoomDistance);
            float blendFov = Mth.m_14179_(t, fov, blendZoom);
            alignedWithPlayer = true;
            orbitActive = true;
            fadeAlpha = 0.0F;
            Vec3 offset = player.m_20252_(tickDelta).m_82490_(12.0D);
            orbitOffset = offset;
            blendedFov = blendFov;
            return new CameraPose(eye, eye.m_82549_(offset), blendFov, 0.0F);
        }
        // Neither locked nor holding a rifle: if the offset view was showing, it fades out.
        alignedWithPlayer = false;
        fadeInStart = -1L;
        if (!orbitActive) {
            fadeAlpha = 0.0F;
            return null;
        }
        if (fadeOutStart < 0L)
            fadeOutStart = Util.m_137550_();
        // Falls from 1 to 0 over 350 units; at 175 it is 0.5.
        float fadeRemaining = 1.0F - Mth.m_14036_((float)((Util.m_137550_() - fadeOutStart)) / 350.0F, 0.0F, 1.0F);
        // The fade ends early once a cutscene is active past the halfway point, or when FxRenderer
        // reports a screen cover.
        if (fadeRemaining <= 0.0F || (CutsceneDirector.active() && fadeRemaining < 0.5F) || FxRenderer.hasScreenCover()) {
            resetState();
            return null;
        }
        float smoothT = fadeRemaining * fadeRemaining * (3.0F - 2.0F * fadeRemaining);
        fadeAlpha = (fadeAlpha > 0.0F) ? Math.min(fadeAlpha, smoothT) : 0.0F;
        Vec3 look = player.m_20252_(tickDelta).m_82490_(12.0D);
        // The target point and the FOV both use smoothT as the weight between the player's own
        // look and the stored offset view.
        Vec3 offsetView = look.m_165921_(orbitOffset, smoothT);
        return new CameraPose(eye, eye.m_82549_(offsetView), Mth.m_14179_(smoothT, fov, blendedFov), 0.0F);
    }

    private static void decayOffsets() {
        long nanoTime = System.nanoTime();
        // Seconds from nanoTime, 0.016 on the first call after a reset, and capped at 0.1 so a
        // pause cannot cause one large step.
        float dt = (lastOffsetTime == 0L) ? 0.016F : Math.min(0.1F, (float)((nanoTime - lastOffsetTime)) / 1.0E9F);
        lastOffsetTime = nanoTime;
        // Offsets under 3 degrees in length, with no input for recenterDelay, shrink by
        // exp(-dt/0.12), a factor of about 0.875 at 16 ms.
        if (getOffsetLength() < minZoom && Util.m_137550_() - lastInputTime > recenterDelay) {
            float decay = (float)Math.exp((-dt / 0.12F));
            yawOffset *= decay;
            pitchOffset *= decay;
        }
        // For example, a length of 2.6 gives a ramp of 0.5, smoothstep 0.5, and a compDecay of
        // 0.5.
        float speedRamp = Mth.m_14036_((getOffsetLength() - speedDeadzone) / speedRange, 0.0F, 1.0F);
        float compDecay = speedRamp * speedRamp * (3.0F - 2.0F * speedRamp);
        compDecay = 1.0F - compDecay;
        // fovFactor covers 1 - exp(-dt/0.08) of the gap to compDecay, about 18% at 16 ms.
        float fovSmooth = (float)Math.exp((-dt / 0.08F));
        fovFactor += (compDecay - fovFactor) * (1.0F - fovSmooth);
    }

    /**
     * Runs only when a lock ended while the camera check was failing and no screen cover is shown.
     * The captured offsets are eased away over 250 units: at 125 the eased weight is 0.5, so half
     * of each offset is added to the player's angles. Returns null once the blend finishes.
     */
    private static CameraPose getRecenterPose(Minecraft mc, LocalPlayer player, Vec3 eye, float fov, float partialTicks) {
        if (exitBlending && lastExitTime >= 0L && !FxRenderer.hasScreenCover()) {
            float exitRemaining = 1.0F - Mth.m_14036_((float)((Util.m_137550_() - lastExitTime)) / 250.0F, 0.0F, 1.0F);
            if (exitRemaining <= 0.0F) {
                exitBlending = false;
                return null;
            }
            float eased = exitRemaining * exitRemaining * (3.0F - 2.0F * exitRemaining);
            return buildOrbitPose(mc, player, eye, player.m_5675_(partialTicks) + blendYawStart * eased, Mth.m_14036_(player.m_5686_(partialTicks) + blendPitchStart * eased, -89.9F, 89.9F), fov);
        }
        exitBlending = false;
        return null;
    }

    private static CameraPose buildOrbitPose(Minecraft mc, LocalPlayer player, Vec3 eye, float yaw, float pitch, float fov) {
        // When the m_90613_ check passes, the direction is turned 180 degrees in yaw and the pitch
        // is mirrored.
        if (mc.f_91066_.m_92176_().m_90613_()) {
            yaw += 180.0F;
            pitch = -pitch;
        }
        Vec3 dir = Vec3.m_82498_(pitch, yaw);
        double rayDist = 4.0D;
        // Casts eight rays backward along dir, up to 4 units each, from the corners of a cube 0.2
        // wide around the eye; the shortest hit sets how far back the camera sits, so no corner
        // passes through a block.
        for (int checkPoint = 0; checkPoint < 8; checkPoint++) {
            // The bits of checkPoint pick the sign on each axis; 5 (binary 101) gives +0.1 on x,
            // -0.1 on y and +0.1 on z.
            Vec3 checkStart = eye.m_82520_(((checkPoint & 1) * 2 - 1) * 0.1D, ((checkPoint >> 1 & 1) * 2 - 1) * 0.1D, ((checkPoint >> 2 & 1) * 2 - 1) * 0.1D);
            Vec3 checkEnd = checkStart.m_82546_(dir.m_82490_(rayDist));
            HitResult pointHit = player.m_9236_().m_45547_(new ClipContext(checkStart, checkEnd, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player));
            if (pointHit.m_6662_() != HitResult.Type.MISS)
                rayDist = Math.min(rayDist, pointHit.m_82450_().m_82554_(checkStart));
        }
        Vec3 adjustedEye = eye.m_82546_(dir.m_82490_(rayDist));
        // The camera looks one unit along dir from the adjusted eye.
        return new CameraPose(adjustedEye, adjustedEye.m_82549_(dir), fov, 0.0F);
    }

    private static void smoothTurnToward(LocalPlayer player, Vec3 eye, Vec3 target) {
        long nanoTime = System.nanoTime();
        // Keeps its own clock, separate from decayOffsets, with the same 0.016 first-call value
        // and 0.1 cap.
        float dt = (lastSmoothTime == 0L) ? 0.016F : Math.min(0.1F, (float)((nanoTime - lastSmoothTime)) / 1.0E9F);
        lastSmoothTime = nanoTime;
        Vec3 dir = target.m_82546_(eye);
        float targetYaw = (float)(Mth.m_14136_(dir.f_82481_, dir.f_82479_) * 57.2957763671875D) - 90.0F;
        float targetPitch = (float)-(Mth.m_14136_(dir.f_82480_, Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_)) * 57.2957763671875D);
        // At 16 ms alpha is about 0.125, so each frame covers about an eighth of the remaining
        // turn.
        float alpha = 1.0f - (float)Math.exp(-dt / 0.12f);
        // Yaw adds a fraction of the difference to the target, while pitch blends toward its
        // target by the same alpha.
        float newYaw = player.m_146908_() + Mth.m_14177_(targetYaw - player.m_146908_()) * alpha;
        float newPitch = Mth.m_14179_(alpha, player.m_146909_(), targetPitch);
        player.m_146922_(newYaw);
        player.m_146926_(newPitch);
        player.f_19859_ = newYaw;
        player.f_19860_ = newPitch;
        player.m_5616_(newYaw);
    }

    /**
     * Zeroing the clocks makes the next dt fall back to 0.016; the offsets, zoom and
     * overrideAngles are left as they are.
     */
    private static void resetState() {
        orbitActive = false;
        fadeOutStart = -1L;
        fadeInStart = -1L;
        fadeAlpha = 0.0F;
        alignedWithPlayer = false;
        lastSmoothTime = 0L;
        lastOffsetTime = 0L;
    }
}
