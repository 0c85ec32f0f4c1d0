package cyou.rimuru.tanya.client.fx;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.render.PostFxRenderer;
import cyou.rimuru.rimulib.client.render.ScreenFx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_638;
import net.minecraft.class_7833;

import cyou.rimuru.tanya.client.anim.HeldItemAnimator;
import cyou.rimuru.tanya.net.ShotPayload;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public final class FxManager {

    private static final int MAX_ACTIVE = 8;
    private static final List<SpellEffect> active = new ArrayList<>();
    private static final PostFxRenderer renderer = new PostFxRenderer("tanya_demo");
    private static final ScreenFx screenFx = new ScreenFx();
    private static final Matrix4f viewMatrix = new Matrix4f(); // captured each frame
    private static final Matrix4f projMatrix = new Matrix4f();
    private static final Matrix4f viewProj = new Matrix4f(); // proj*view
    private static class_243 cameraPos = class_243.field_1353;

    // Impact "trauma" accumulator: impacts add a strength-weighted impulse, it
    // decays every tick. The render stage squares it into the shader shake amount.
    private static float shakeTrauma;
    // Screen-effect shake of the last rendered frame, before damping.
    private static float lastShake;
    // Partial tick of the last rendered frame.
    private static float partialTick;

    private FxManager() {
    }

    public static void addEffect(ShotPayload payload) {
        SpellEffect effect = new SpellEffect(payload);

        // Cap active flights: if full, kill the oldest
        while (active.size() >= MAX_ACTIVE) {
            active.remove(0).onRemoved();
        }

        active.add(effect);
        effect.startCinematic();
    }

    public static void tick(class_310 client) {
        class_638 world = client.field_1687;
        if (world == null) {
            // Losing the world drops every effect, charge FX, anchor and cutscene together.
            clear();
            return;
        }

        Iterator<SpellEffect> it = active.iterator();
        while (it.hasNext()) {
            SpellEffect effect = it.next();
            effect.update(client, world);
            if (effect.isFinished()) {
                // The effect leaves the list before its onRemoved.
                it.remove();
                effect.onRemoved();
            }
        }

        ChargeFx.tick(client);
        // Trauma decays linearly by 0.035 per tick, so a full 1.0 clears in about 29 ticks.
        shakeTrauma = Math.max(0.0F, shakeTrauma - 0.035F);
    }

    public static void clear() {
        CutsceneDirector.clear();
        // Walks a copy, so the loop stays valid even if an effect's onRemoved touches active.
        for (SpellEffect effect : List.copyOf(active)) {
            effect.onRemoved();
        }
        active.clear();
        ChargeFx.reset();
        ScreenProjection.clear();
        shakeTrauma = 0.0F;
        lastShake = 0.0F;
    }

    public static boolean isActive() {
        return !active.isEmpty();
    }

    public static SpellEffect peekLatest() {
        return active.isEmpty() ? null : active.get(active.size() - 1);
    }

    public static SpellEffect findById(int casterId) {
        // Newest first, so when one caster has several shots the latest wins.
        for (int i = active.size() - 1; i >= 0; i--) {
            if (active.get(i).source.entityId() == casterId) {
                return active.get(i);
            }
        }
        return null;
    }

    public static boolean isAnyOverlayActive() {
        for (SpellEffect effect : active) {
            if (effect.isAiming(partialTick)) {
                return true;
            }
        }
        return false;
    }

    // True when a local cast is inside its opening flash.
    public static boolean isInFlashWindow() {
        for (SpellEffect effect : active) {
            float progress = effect.getFraction(partialTick);
            // Only effects flagged local count. The flash window is fraction [0, 0.195).
            if (effect.isLocal && progress >= 0.0F && progress < 0.195F) {
                return true;
            }
        }
        return false;
    }

    // Distance-attenuated screen impulse: full near the epicenter, fading to zero
    // by `radius`, so remote impacts only nudge while local hits dominate the view.
    public static void addImpact(class_243 pos, float strength, double radius) {
        // Uses the camera position of the last rendered frame. Example: radius 20 and a distance
        // of 5 give proximity 0.75, so strength 0.4 adds 0.3.
        float proximity = (float) class_3532.method_15350(1.0 - cameraPos.method_1022(pos) / radius, 0.0, 1.0);
        shakeTrauma = Math.min(1.0F, shakeTrauma + strength * proximity);
    }

    // Captures this frame's view and projection matrices.
    public static void setMatrices(Matrix4f view, Matrix4f proj) {
        viewMatrix.set(view);
        projMatrix.set(proj);
        ScreenProjection.updateProjection(proj);
    }

    public static void render(class_4184 camera, float partialTicks) {
        class_310 client = class_310.method_1551();
        cameraPos = camera.method_71156();
        partialTick = partialTicks;

        // Rebuilt before any early return, so worldToScreen and worldToNdc use this frame's
        // matrices even when nothing draws.
        viewProj.set(projMatrix).mul(viewMatrix);

        if (active.isEmpty() && !ChargeFx.hasActive() && shakeTrauma <= 0.0F && !CutsceneDirector.active()) {
            // Zeroing lastShake keeps applyShake from reusing an old screen shake.
            lastShake = 0.0F;
            return;
        }

        FrameContext frame = new FrameContext(client, partialTicks, cameraPos);
        List passes = new ArrayList<>();
        screenFx.reset();
        ChargeFx.collectPasses(frame, passes);
        ChargeFx.renderVignette(screenFx);
        for (SpellEffect effect : active) {
            // An effect beyond its own max distance still ticks but adds no passes or screen
            // effects.
            if (effect.getTarget().method_1022(cameraPos) > effect.getCullDistance()) {
                continue;
            }
            effect.addPasses(frame, passes);
            effect.applyScreenFx(frame, screenFx);
        }

        // While a cast overlay is showing, the ambient screen effects are neutralised.
        if (isAnyOverlayActive()) {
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

        // Keep the raw shake for the camera shake, then damp it and add the
        // squared impact trauma.
        lastShake = screenFx.shake;
        // Example: screen shake 0.5 and trauma 0.6 give 0.2 + 0.126 = 0.326.
        screenFx.shake = Math.min(1.0F, screenFx.shake * 0.4F + shakeTrauma * shakeTrauma * 0.35F);

        // Nothing to draw: skip the post pass.
        if (passes.isEmpty() && screenFx.idle()) {
            return;
        }

        // World time wrapped to 24000 ticks plus the partial tick, in seconds at 20 ticks each. It
        // drops back to 0 every 1200 s.
        long clock = client.field_1687 == null ? 0L : client.field_1687.method_75260() % 24000L;
        renderer.render(passes, screenFx, projMatrix, viewMatrix, (clock + partialTicks) / 20.0F);
    }

    // Camera shake driven by the trauma accumulator and the last frame's screen
    // shake, applied after the hit tilt.
    public static void applyShake(class_4587 poseStack, float partialTicks) {
        applyHitTilt(poseStack, partialTicks);

        // Example: trauma 0.5 and lastShake 0.4 give 0.25 + 0.1 = 0.35, which puts yaw at up to
        // about 0.9°.
        float trauma = shakeTrauma * shakeTrauma + lastShake * 0.25F;
        if (trauma <= 0.0001F) {
            return;
        }

        // Clock wrapped to 100 s so the float keeps its precision.
        float t = System.nanoTime() % 100000000000L / 1E09F;
        // Summed sines with unrelated frequencies give an irregular wobble without any random
        // state.
        float yaw = (float) (Math.sin(t * 37.0) * 0.6 + Math.sin(t * 61.0) * 0.4)
                * 2.6F * trauma;
        float pitch = (float) (Math.sin(t * 43.0 + 1.3) * 0.6 + Math.sin(t * 71.0) * 0.4)
                * 2.2F * trauma;
        float roll = (float) Math.sin(t * 29.0 + 0.7) * 3.0F * trauma;
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(roll));
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(pitch));
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(yaw));
    }

    private static void applyHitTilt(class_4587 poseStack, float partialTicks) {
        class_310 client = class_310.method_1551();
        // First person only, and never during a cutscene.
        if (client.field_1724 == null || CutsceneDirector.active()
                || !client.field_1690.method_31044().method_31034()) {
            return;
        }

        // Tilt only while the local player's own shot is active.
        SpellEffect effect = findById(client.field_1724.method_5628());
        if (effect == null) {
            return;
        }

        // The tilt follows the swing curve over the shot's first 30 ticks.
        float time = effect.getTime(partialTicks);
        if (time < 0.0F || time > 30.0F) {
            return;
        }
        float kick = -2.5F * HeldItemAnimator.swingCurve(time);
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(kick));
    }

    // World-space projection with the same view*proj the shaders use. Returns
    // GUI-scaled pixel coords, or null if the point is behind the camera.
    public static float[] worldToScreen(class_243 pos, class_332 guiGraphics) {
        class_243 rel = pos.method_1020(cameraPos);
        Vector4f clip = viewProj.transform(new Vector4f((float) rel.field_1352, (float) rel.field_1351,
                (float) rel.field_1350, 1.0F));
        // A w at or below 0.05 counts as behind or too close to the camera. This also avoids
        // dividing by a near-zero w.
        if (clip.w <= 0.05F) {
            return null;
        }
        float ndcX = clip.x / clip.w;
        float ndcY = clip.y / clip.w;
        float u = ndcX * 0.5F + 0.5F;
        // Flipped because screen y grows downward while NDC y grows upward.
        float v = 1.0F - (ndcY * 0.5F + 0.5F);
        return new float[]{u * guiGraphics.method_51421(), v * guiGraphics.method_51443()};
    }

    // World -> [0,1] NDC, clamped. Points behind the camera map to the centre.
    public static float[] worldToNdc(class_243 pos) {
        class_243 rel = pos.method_1020(cameraPos);
        Vector4f clip = viewProj.transform(new Vector4f((float) rel.field_1352, (float) rel.field_1351,
                (float) rel.field_1350, 1.0F));
        if (clip.w <= 0.05F) {
            return new float[]{0.5F, 0.5F};
        }
        // Unlike worldToScreen, y is not flipped here, so 1 is the top.
        return new float[]{
                class_3532.method_15363(clip.x / clip.w * 0.5F + 0.5F, 0.0F, 1.0F),
                class_3532.method_15363(clip.y / clip.w * 0.5F + 0.5F, 0.0F, 1.0F)
        };
    }

    public static class_243 getCameraPos() {
        return cameraPos;
    }

    public static Matrix4f getProjMatrix() {
        return projMatrix;
    }

    public static boolean warmShader(String name) {
        return renderer.warm(name);
    }
}
