/*
 * Records, per entity id, where a streamhead or marker was last drawn in the world, and maps
 * view-space points to screen fractions. updateProjection advances a frame counter once per
 * projection update. Each track or capture call stamps its record with that counter, and each
 * getter rejects records older than a few counts. Ray anchors are built from the render matrix
 * plus the camera position. getAnchorPos and getAnchorDir fall back first to a ray rebuilt in
 * entity-local axes (local player, fast free-look turns only), then to a point computed from the
 * caster's eyes. Screen fractions come from a fixed 70° field of view and the window aspect, not
 * from the game's projection matrix.
 */
package cyou.rimuru.tanya.client.fx;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1041;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ScreenProjection {

    /**
     * frame is the frameCount at capture; local marks anchors written by trackEntityRay, which
     * getWorldPos skips.
     */
    private record Anchor(class_243 pos, class_243 dir, long frame, boolean local) {
    }

    /**
     * Keyed by entity id; a later track call for the same id overwrites the earlier anchor.
     */
    private static final Map<Integer, Anchor> anchors = new HashMap<>();
    private static final float fovDegrees = 70.0F;
    /**
     * Counts updateProjection calls; every freshness check measures age in these counts.
     */
    private static long frameCount;
    /**
     * Starts at tan(35°), the half-angle tangent of the fixed 70° FOV, until a projection arrives.
     */
    private static float projScale = (float) Math.tan(Math.toRadians(fovDegrees * 0.5));

    private ScreenProjection() {
    }

    public static void updateProjection(Matrix4f proj) {
        frameCount++;
        // For a perspective matrix m11 is 1/tan(fov/2), so its reciprocal is the tangent; a
        // near-zero m11 keeps the previous value rather than dividing by it.
        if (java.lang.Math.abs(proj.m11()) > 1.0e-4F) {
            projScale = 1.0F / proj.m11();
        }
        // A positive tangent from the free-look camera overrides the matrix scale.
        float tan = FreeLookCamera.getFovTangent();
        if (tan > 0.0F) {
            projScale = tan;
        }
    }

    private static final Map<Integer, Anchor> worldAnchors = new HashMap<>();

    /**
     * Stores camera position plus the render-transformed point, with a zero direction;
     * getTrackedPos serves it for up to three counts afterwards.
     */
    public static void trackWorld(int id, Matrix4f render, Vector3f viewPos) {
        class_4184 camera = class_310.method_1551().field_1773.method_19418();
        Vector3f p = render.transformPosition(new Vector3f(viewPos));
        worldAnchors.put(id, new Anchor(camera.method_71156().method_1031(p.x, p.y, p.z), class_243.field_1353,
                frameCount, false));
    }

    public static class_243 getTrackedPos(int id) {
        Anchor anchor = worldAnchors.get(id);
        return anchor != null && frameCount - anchor.frame <= 3 ? anchor.pos : null;
    }

    public static void trackRay(int id, Matrix4f render, Vector3f viewPos) {
        class_4184 camera = class_310.method_1551().field_1773.method_19418();
        Vector3f p = render.transformPosition(new Vector3f(viewPos));
        // The direction is the normalized offset from the transformed point to the same point four
        // units along view -Z; unlike trackEntityRay, no FOV rescale or camera rotation is
        // applied.
        Vector3f d = render.transformPosition(new Vector3f(viewPos).add(0, 0, -4)).sub(p);
        class_243 origin = camera.method_71156().method_1031(p.x, p.y, p.z);
        class_243 dir = new class_243(d.x, d.y, d.z).method_1029();
        anchors.put(id, new Anchor(origin, dir, frameCount, false));
    }

    // Entity-following streamhead ray: stored as an anchor and, in the entity's
    // local axes, so it can be re-derived from the entity's current rotation.
    public static void trackEntityRay(int id, Matrix4f render, Vector3f viewPos) {
        class_4184 camera = class_310.method_1551().field_1773.method_19418();
        Vector3f p = render.transformPosition(new Vector3f(viewPos));
        // Both points get the FOV rescale before being rotated into world axes.
        p = applyFovScale(p);
        Vector3f d = render.transformPosition(new Vector3f(viewPos).add(0, 0, -4));
        d = applyFovScale(d);
        // Rotate the view-space points into world axes with the camera rotation.
        p = new Vector3f(p); camera.method_23767().transform(p);
        d = new Vector3f(d); camera.method_23767().transform(d);
        class_243 origin = camera.method_71156().method_1031(p.x, p.y, p.z);
        class_243 dir = new class_243(d.x - p.x, d.y - p.y, d.z - p.z).method_1029();
        anchors.put(id, new Anchor(origin, dir, frameCount, true));
        // Remember the ray relative to the camera in entity-local axes.
        class_1297 entity = class_310.method_1551().field_1687 == null ? null
                : class_310.method_1551().field_1687.method_8469(id);
        if (entity != null) {
            class_243 cam = camera.method_71156();
            // The conjugate undoes the entity's current yaw and pitch, so localAnchor can reapply
            // whatever rotation the entity has at read time.
            Quaternionf inverse = entityRotation(entity).conjugate();
            Vector3f lp = inverse.transform(new Vector3f((float) (origin.field_1352 - cam.field_1352),
                    (float) (origin.field_1351 - cam.field_1351),
                    (float) (origin.field_1350 - cam.field_1350)));
            Vector3f ld = inverse.transform(new Vector3f((float) dir.field_1352, (float) dir.field_1351,
                    (float) dir.field_1350));
            localAnchors.put(id, new Anchor(new class_243(lp.x, lp.y, lp.z), new class_243(ld.x, ld.y, ld.z),
                    frameCount, true));
        }
    }

    // Last entity-local ray per caster.
    private static final Map<Integer, Anchor> localAnchors = new HashMap<>();
    private static float[] lastScreen;

    /**
     * Yaw is offset by π and pitch negated, both converted from degrees; roll is always zero.
     */
    private static Quaternionf entityRotation(class_1297 e) {
        return new Quaternionf().rotationYXZ(
                (float) Math.PI - e.method_36454() * ((float) Math.PI / 180F),
                -e.method_36455() * ((float) Math.PI / 180F), 0.0F);
    }

    // The local player's stored ray re-derived from the current rotation, used only
    // while the free-look camera is turning fast.
    private static Anchor localAnchor(class_1309 caster, float pt) {
        Anchor anchor = localAnchors.get(caster.method_5628());
        // Any of these failing sends getAnchorPos and getAnchorDir on to their final fallbacks.
        if (anchor == null || !FreeLookCamera.isTurningFast()
                || caster != class_310.method_1551().field_1724) {
            return null;
        }
        Quaternionf rot = entityRotation(caster);
        Vector3f lp = rot.transform(new Vector3f((float) anchor.pos.field_1352, (float) anchor.pos.field_1351,
                (float) anchor.pos.field_1350));
        Vector3f ld = rot.transform(new Vector3f((float) anchor.dir.field_1352, (float) anchor.dir.field_1351,
                (float) anchor.dir.field_1350));
        // The rotated offset is added to the caster's interpolated eye position, not the camera
        // position it was measured from.
        return new Anchor(caster.method_5836(pt).method_1031(lp.x, lp.y, lp.z),
                new class_243(ld.x, ld.y, ld.z), frameCount, true);
    }

    /**
     * Starts ten counts back so getLastScreen returns null before the first cacheScreen.
     */
    private static long lastScreenFrame = -10L;

    // Caches the [0,1] screen position of a view-space point, using the fixed 70° FOV.
    public static void cacheScreen(Matrix4f render, Vector3f viewPos) {
        class_310.method_1551().field_1773.method_19418();
        Vector3f v = render.transformPosition(new Vector3f(viewPos));
        // Points with z above -0.01 are at or behind the camera plane; they leave the previous
        // cache untouched.
        if (v.z > -0.01F) {
            return;
        }
        class_1041 w = class_310.method_1551().method_22683();
        float aspect = (float) w.method_4489() / Math.max(1, w.method_4506());
        float tan = (float) Math.tan(Math.toRadians(fovDegrees * 0.5));
        // Perspective divide with the fixed FOV: for v = (1, 0, -2), tan 35° ≈ 0.700 and aspect
        // 16/9, nx ≈ 1 / 2.49 ≈ 0.40, so the stored x is ≈ 0.70; y is flipped so 0 is the top.
        float nx = v.x / (-v.z * tan * aspect);
        float ny = v.y / (-v.z * tan);
        lastScreen = new float[]{nx * 0.5F + 0.5F, 0.5F - ny * 0.5F};
        lastScreenFrame = frameCount;
    }

    public static float[] getLastScreen() {
        // Valid for the capture count and the two after it; older or never-cached reads return
        // null.
        return frameCount - lastScreenFrame <= 2 ? lastScreen : null;
    }

    // Last captured view matrix plus its capture frame; reads older than two
    // frames return null.
    private static final Matrix4f lastView = new Matrix4f();
    private static long lastViewFrame = -10L;

    public static void captureView(Matrix4f render) {
        lastView.set(render);
        lastViewFrame = frameCount;
    }

    public static float[] projectToScreen(Vector3f worldPos) {
        if (frameCount - lastViewFrame > 2) {
            return null;
        }
        class_310.method_1551().field_1773.method_19418();
        // Same camera-plane cut and fixed-FOV projection as cacheScreen, but from the captured
        // view matrix, and the result is returned instead of cached.
        Vector3f v = lastView.transformPosition(new Vector3f(worldPos));
        if (v.z > -0.01F) {
            return null;
        }
        class_1041 w = class_310.method_1551().method_22683();
        float aspect = (float) w.method_4489() / Math.max(1, w.method_4506());
        float tan = (float) Math.tan(Math.toRadians(fovDegrees * 0.5));
        float nx = v.x / (-v.z * tan * aspect);
        float ny = v.y / (-v.z * tan);
        return new float[]{nx * 0.5F + 0.5F, 0.5F - ny * 0.5F};
    }

    // Rescales x,y of a view coord by the current projection scale relative to
    // the fixed 70° one.
    private static Vector3f applyFovScale(Vector3f point) {
        float tan = (float) Math.tan(Math.toRadians(fovDegrees * 0.5));
        // s is 1 at 70°; at a 90° FOV projScale is 1.0, so s ≈ 1 / 0.700 ≈ 1.43.
        float s = projScale / tan;
        return new Vector3f(point.x * s, point.y * s, point.z);
    }

    /**
     * Fallback order: a ray anchor from the last two counts, then the rebuilt local-player ray,
     * then computeEyeAnchor.
     */
    public static class_243 getAnchorPos(class_1309 caster, float partialTicks) {
        Anchor anchor = anchors.get(caster.method_5628());
        if (anchor != null && frameCount - anchor.frame <= 2) {
            return anchor.pos;
        }
        Anchor local = localAnchor(caster, partialTicks);
        return local != null ? local.pos : computeEyeAnchor(caster, partialTicks);
    }

    // A fresh anchor from trackRay, or null if none/stale.
    public static class_243 getWorldPos(int casterId) {
        Anchor anchor = anchors.get(casterId);
        // Stricter than getAnchorPos: at most one count old, and entity-following anchors are
        // excluded.
        return anchor != null && !anchor.local && frameCount - anchor.frame <= 1 ? anchor.pos : null;
    }

    public static class_243 getAnchorDir(class_1309 caster, float partialTicks) {
        Anchor anchor = anchors.get(caster.method_5628());
        if (anchor != null && frameCount - anchor.frame <= 2) {
            return anchor.dir;
        }
        Anchor local = localAnchor(caster, partialTicks);
        // With no anchor at all, the caster's look vector serves as the direction.
        return local != null ? local.dir : caster.method_5828(partialTicks);
    }

    // Fallback anchor: ahead of the eyes, slightly to the side and below.
    public static class_243 computeEyeAnchor(class_1297 caster, float partialTicks) {
        class_243 eyePos = caster.method_5836(partialTicks);
        class_243 dir = caster.method_5828(partialTicks);
        class_243 worldUp = new class_243(0.0, 1.0, 0.0);
        class_243 side = dir.method_1036(worldUp);
        // Looking straight up or down makes dir × up vanish; the +X axis stands in so the side
        // offset stays defined.
        if (side.method_1027() < 1.0E-6) {
            side = new class_243(1.0, 0.0, 0.0);
        } else {
            side = side.method_1029();
        }

        // 1.2 blocks along the look direction, 0.22 along the side vector, then 0.12 down.
        return eyePos.method_1019(dir.method_1021(1.2)).method_1019(side.method_1021(0.22)).method_1031(0.0, -0.12, 0.0);
    }

    public static class_243 clampToTracked(class_243 eyePos) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return eyePos;
        }
        Anchor tracked = anchors.get(client.field_1724.method_5628());
        // Snaps to the local player's ray anchor only if it is at most four counts old and within
        // 3 blocks of eyePos; otherwise eyePos is returned unchanged.
        if (tracked != null && frameCount - tracked.frame <= 4 && tracked.pos.method_1022(eyePos) < 3.0) {
            return tracked.pos;
        }
        return eyePos;
    }

    /**
     * worldAnchors and the cached screen and view data are kept; they lapse through their
     * frame-age checks.
     */
    public static void clear() {
        anchors.clear();
        localAnchors.clear();
    }
}
