/*
 * Keeps up to eight spell effects in spawn order, advances them on each tick call and drops the
 * ones that finish. Each render call gathers post-processing passes and screen settings from
 * ChargeFx and from every effect in range, and hands them to one PostFxRenderer call. Impact added
 * by addImpact decays in tick and, with the shake gathered by render, drives the camera rotations
 * in applyShake, which also applies a cast tilt for the local player. render combines the matrices
 * last given to setMatrices, and toScreen and toScreenClamped project through that combined matrix
 * and the camera position render stored.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import cyou.rimuru.rimulib.mc1201.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.mc1201.client.render.PostFxRenderer;
import cyou.rimuru.rimulib.mc1201.client.render.ScreenFx;
import cyou.rimuru.tanya.mc1201.client.anim.HeldItemAnimation;
import cyou.rimuru.tanya.mc1201.net.ShotPacket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Keeps the active spell effects, collects their post-processing passes and
 * screen effects each frame, and applies camera shake and tilt.
 */
public final class FxRenderer {
    /**
     * Upper bound on live effects; spawn evicts from the front of activeFx until a new one fits.
     */
    private static final int MAX_FX = 8;
    /**
     * Ordered oldest first, so latest and findById read from the end to prefer newer effects.
     */
    private static final List<SpellEffect> activeFx = new ArrayList<>();
    private static final PostFxRenderer postRenderer = new PostFxRenderer("tanya_demo");
    private static final ScreenFx screenFx = new ScreenFx();
    private static final Matrix4f modelView = new Matrix4f();
    private static final Matrix4f projection = new Matrix4f();
    /**
     * Holds projection × modelView, rebuilt at the start of every render call and read by both
     * toScreen methods.
     */
    private static final Matrix4f combined = new Matrix4f();
    private static Vec3 cameraPos = Vec3.f_82478_;
    /**
     * Kept in 0..1; tick lowers it by 0.035 per call, so a full impact of 1 is gone after 29 calls
     * (1 / 0.035 ≈ 28.6).
     */
    private static float impact = 0.0F;
    /**
     * Effect shake captured before render mixes in impact; applyShake adds a quarter of it to its
     * amount.
     */
    private static float shakeLast = 0.0F;
    /**
     * Partial tick of the last render, read by hasScreenCover and hasImpactWindow, which take no
     * partial argument.
     */
    private static float partial;

    private FxRenderer() {
    }

    /**
     * Evicted effects are reset before the new one is added. With eight live effects, one is
     * removed, leaving seven, and the new one makes eight again. The new effect's cutscene starts
     * only after it is in the list.
     */
    public static void spawn(ShotPacket packet) {
        SpellEffect fx = new SpellEffect(packet);
        while (activeFx.size() >= MAX_FX) {
            activeFx.remove(0).reset();
        }

        activeFx.add(fx);
        fx.startCutscene();
    }

    public static void tick(Minecraft minecraft) {
        ClientLevel level = minecraft.f_91073_;
        // Without a level nothing can be ticked, so all effect, charge and point state is dropped.
        if (level == null) {
            clear();
            return;
        }

        Iterator<SpellEffect> iterator = activeFx.iterator();
        while (iterator.hasNext()) {
            SpellEffect fx = iterator.next();
            fx.tick(minecraft, level);
            if (fx.isFinished()) {
                // Removal through the iterator lets finished effects leave the list during the
                // loop; reset runs once they are out.
                iterator.remove();
                fx.reset();
            }
        }

        ChargeFx.tick(minecraft);
        impact = Math.max(0.0F, impact - 0.035F);
    }

    public static void clear() {
        CutsceneDirector.clear();
        // Resets every effect from a snapshot, and only then empties the list.
        for (SpellEffect fx : List.copyOf(activeFx)) {
            fx.reset();
        }

        activeFx.clear();
        ChargeFx.clear();
        PointTracker.clearAll();
        impact = 0.0F;
        shakeLast = 0.0F;
    }

    public static boolean isActive() {
        return !activeFx.isEmpty();
    }

    public static SpellEffect latest() {
        // Null when no effect is active.
        return activeFx.isEmpty() ? null : activeFx.get(activeFx.size() - 1);
    }

    public static SpellEffect findById(int id) {
        // Scans newest first, so when several effects share an entity id, the most recent one is
        // returned.
        for (int i = activeFx.size() - 1; i >= 0; i--) {
            if (activeFx.get(i).cast.entityId() == id) {
                return activeFx.get(i);
            }
        }

        return null;
    }

    public static boolean hasScreenCover() {
        for (SpellEffect fx : activeFx) {
            if (fx.isStriking(partial)) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasImpactWindow() {
        for (SpellEffect fx : activeFx) {
            float phase = fx.getNormalized(partial);
            // Only effects marked local count, and only while their normalized phase is in [0,
            // 0.195).
            if (fx.local && phase >= 0.0F && phase < 0.195F) {
                return true;
            }
        }

        return false;
    }

    public static void addImpact(Vec3 pos, float amount, double range) {
        // Strength falls linearly from 1 at the camera to 0 at range or beyond. With range 20 and
        // distance 5 it is 0.75, so amount 0.4 adds 0.3, and the total stays capped at 1.
        float strength = (float)Mth.m_14008_(1.0D - cameraPos.m_82554_(pos) / range, 0.0D, 1.0D);
        impact = Math.min(1.0F, impact + amount * strength);
    }

    public static void setMatrices(Matrix4f modelViewMatrix, Matrix4f projectionMatrix) {
        modelView.set(modelViewMatrix);
        projection.set(projectionMatrix);
        // Also advances PointTracker's frame counter, so this call paces every freshness check
        // there.
        PointTracker.updateProjection(projectionMatrix);
    }

    public static void render(Camera camera, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        cameraPos = camera.m_90583_();
        partial = partialTick;
        // JOML multiplies on the right, so points pass through modelView first and then
        // projection.
        combined.set(projection).mul(modelView);
        // With nothing to draw, this returns early. Zeroing shakeLast here lets applyShake wind
        // down to impact alone.
        if (activeFx.isEmpty() && !ChargeFx.hasEffects() && impact <= 0.0F && !CutsceneDirector.active()) {
            shakeLast = 0.0F;
            return;
        }

        FrameContext frame = new FrameContext(minecraft, partialTick, cameraPos);
        // One raw list collects passes in order: charge passes first, then each effect's passes in
        // spawn order.
        List passes = new ArrayList<>();
        screenFx.reset();
        ChargeFx.collectPasses(frame, passes);
        ChargeFx.applyScreenFx(screenFx);
        for (SpellEffect fx : activeFx) {
            // An effect farther from the camera than its render distance adds neither passes nor
            // screen settings.
            if (!(fx.getTarget().m_82554_(cameraPos) > fx.getRenderDistance())) {
                fx.addPostPasses(frame, passes);
                fx.applyScreenFx(frame, screenFx);
            }
        }

        // While any effect is striking, synthetic is forced to 1 and the other listed settings are
        // zeroed. Shake is left alone.
        if (hasScreenCover()) {
            screenFx.bloom = 0.0F;
            screenFx.synthetic = 1.0F;
            screenFx.desaturate = 0.0F;
            screenFx.vignette = 0.0F;
            screenFx.grain = 0.0F;
            screenFx.zoomBlur = 0.0F;
            screenFx.impact = 0.0F;
            screenFx.contrast = 0.0F;
            screenFx.flash = 0.0F;
            screenFx.aberration = 0.0F;
        }

        shakeLast = screenFx.shake;
        // Final shake is 0.4 × effect shake + 0.35 × impact², capped at 1. Effect shake 0.5 with
        // impact 0.6 gives 0.2 + 0.126 = 0.326.
        screenFx.shake = Math.min(1.0F, screenFx.shake * 0.4F + impact * impact * 0.35F);
        if (passes.isEmpty() && screenFx.idle()) {
            return;
        }

        // Level time is taken modulo 24000, so the time handed to the renderer, (day +
        // partialTick) / 20, wraps every 1200 seconds.
        long day = minecraft.f_91073_ == null ? 0L : minecraft.f_91073_.m_46467_() % 24000L;
        postRenderer.render(passes, screenFx, projection, modelView, (day + partialTick) / 20.0F);
    }

    public static void applyShake(PoseStack poseStack, float partialTick) {
        applyTilt(poseStack, partialTick);
        // Amount is impact² + 0.25 × shakeLast; below 0.0001 no shake is applied, but the tilt
        // above still is.
        float amount = impact * impact + shakeLast * 0.25F;
        if (amount <= 0.0001F) {
            return;
        }

        // Wall-clock seconds wrapping every 100 s keep the sine inputs small enough for float
        // precision.
        float seconds = System.nanoTime() % 100000000000L / 1.0E9F;
        // Each of the three rotations mixes sines of unrelated frequencies, weighted 0.6 and 0.4
        // where two are used. Peaks are 3.0, 2.2 and 2.6 degrees times amount, applied in pitch,
        // yaw, roll order.
        float roll = (float)(Math.sin(seconds * 37.0D) * 0.6D + Math.sin(seconds * 61.0D) * 0.4D) * 2.6F * amount;
        float yaw = (float)(Math.sin(seconds * 43.0D + 1.3D) * 0.6D + Math.sin(seconds * 71.0D) * 0.4D) * 2.2F * amount;
        float pitch = (float)Math.sin(seconds * 29.0D + 0.7D) * 3.0F * amount;
        poseStack.m_252781_(Axis.f_252403_.m_252977_(pitch));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(yaw));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(roll));
    }

    private static void applyTilt(PoseStack poseStack, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        // No tilt without a local player, during a cutscene, or when the camera-type check fails.
        if (minecraft.f_91074_ == null
                || CutsceneDirector.active()
                || !minecraft.f_91066_.m_92176_().m_90612_()) {
            return;
        }

        SpellEffect fx = findById(minecraft.f_91074_.m_19879_());
        if (fx == null) {
            return;
        }

        float age = fx.getProgress(partialTick);
        // Tilts only during the first 30 units of the local player's newest effect, by −2.5 ×
        // swingCurve(age) degrees.
        if (age < 0.0F || age > 30.0F) {
            return;
        }

        poseStack.m_252781_(Axis.f_252529_.m_252977_(-2.5F * HeldItemAnimation.swingCurve(age)));
    }

    public static float[] toScreen(Vec3 pos, GuiGraphics graphics) {
        Vec3 local = pos.m_82546_(cameraPos);
        Vector4f clip = combined.transform(new Vector4f((float)local.f_82479_, (float)local.f_82480_, (float)local.f_82481_, 1.0F));
        // A clip w of 0.05 or less means the point is behind or nearly at the camera, so it has no
        // usable screen position.
        if (clip.w <= 0.05F) {
            return null;
        }

        float x = (clip.x / clip.w * 0.5F + 0.5F) * graphics.m_280182_();
        // NDC y grows upward but GUI y grows downward, so y is flipped. An NDC of (0, 0) maps to
        // the centre of the GUI.
        float y = (1.0F - (clip.y / clip.w * 0.5F + 0.5F)) * graphics.m_280206_();
        return new float[]{x, y};
    }

    /**
     * Returns normalized 0..1 coordinates, clamped to the screen, without flipping y. Points
     * behind the camera map to the centre (0.5, 0.5).
     */
    public static float[] toScreenClamped(Vec3 pos) {
        Vec3 local = pos.m_82546_(cameraPos);
        Vector4f clip = combined.transform(new Vector4f((float)local.f_82479_, (float)local.f_82480_, (float)local.f_82481_, 1.0F));
        if (clip.w <= 0.05F) {
            return new float[]{0.5F, 0.5F};
        }

        return new float[]{Mth.m_14036_(clip.x / clip.w * 0.5F + 0.5F, 0.0F, 1.0F),
                Mth.m_14036_(clip.y / clip.w * 0.5F + 0.5F, 0.0F, 1.0F)};
    }

    public static Vec3 getCameraPos() {
        return cameraPos;
    }

    public static Matrix4f getModelView() {
        // Returns the shared matrix itself; changing it changes what the next render and
        // PointTracker.getInverseView use.
        return modelView;
    }

    public static Matrix4f getProjection() {
        return projection;
    }

    public static boolean warmEffect(String name) {
        return postRenderer.warm(name);
    }
}
