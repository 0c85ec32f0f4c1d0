/*
 * Stores per-entity hand samples stamped with a frame counter that only updateProjection advances.
 * Readers accept them only while they are one to four frames old, depending on the method.
 * recordRay and recordScreenRay fill worldPoints, recordPoint fills cameraPoints, and
 * recordScreenRay also stores a body-relative copy in entityPoints. getPosition and getLookDir
 * fall back to that body copy only for the local player while free-look is turning fast. A
 * separate screen point and view matrix support direct screen projection and also age out by frame
 * count. clearAll empties worldPoints and entityPoints only.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import com.mojang.blaze3d.platform.Window;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Records spell hand points and directions per entity, tagged with the frame
 * they were captured in, and serves them while they are fresh.
 *
 * <ul>
 *   <li><b>WORLD</b> ({@link #recordRay}) — the hand ray transformed by the
 *       model-view matrix and offset by the camera position.</li>
 *   <li><b>LOCAL</b> ({@link #recordScreenRay}) — the hand ray rotated by the
 *       camera rotation, additionally stored in the entity's body frame.</li>
 * </ul>
 *
 * {@link #getHandPoint} is the fallback when no fresh sample exists.
 */
public final class PointTracker {
    /**
     * Keyed by entity id; the latest recordRay or recordScreenRay call for an entity replaces the
     * earlier sample.
     */
    private static final Map<Integer, PointTracker.Sample> worldPoints = new HashMap<>();
    /**
     * Every freshness check compares a sample's frame against this counter.
     */
    private static long frame = 0L;
    private static final float defaultFov = 70.0F;
    /**
     * Starts at tan(35°) ≈ 0.700, the same base that applyFovScale divides by, so the FOV scale
     * starts at 1.
     */
    private static float tanHalfFov = (float) Math.tan(Math.toRadians(70.0 * 0.5));

    private PointTracker() {
    }

    /**
     * Advances the frame counter and derives the tangent of half the vertical
     * FOV from the projection matrix, preferring the free-look camera's value
     * when it provides one.
     */
    public static void updateProjection(Matrix4f projection) {
        // Each call begins a new frame for all freshness checks.
        frame++;
        if (Math.abs(projection.m11()) > 1.0E-4F) {
            // In a perspective matrix, m11 is 1 / tan(half vertical FOV), so inverting it recovers
            // the tangent; near-zero values are skipped. A 70° FOV gives m11 ≈ 1.428 and a tangent
            // of 0.700.
            tanHalfFov = 1.0F / projection.m11();
        }

        float freeLookTan = FreeLookCamera.getFovTangent();
        // A positive free-look tangent overrides the one read from the matrix.
        if (freeLookTan > 0.0F) {
            tanHalfFov = freeLookTan;
        }
    }

    /**
     * Registers the spell hand point as a camera-relative position.
     */
    public static void recordPoint(int entityId, Matrix4f modelView, Vector3f localHandPoint) {
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        Vector3f view = modelView.transformPosition(new Vector3f(localHandPoint));
        cameraPoints.put(entityId, new PointTracker.Sample(camera.m_90583_().m_82520_(view.x, view.y, view.z), Vec3.f_82478_, frame, false));
    }

    public static Vec3 getPoint(int entityId) {
        PointTracker.Sample sample = cameraPoints.get(entityId);
        // Accepts recordPoint samples up to three frames old.
        return sample != null && frame - sample.frame <= 3L ? sample.position : null;
    }

    public static void recordRay(int entityId, Matrix4f modelView, Vector3f localHandPoint) {
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        Vector3f view = modelView.transformPosition(new Vector3f(localHandPoint));
        // Transforming a point 4 units further along −z and subtracting the base cancels the
        // translation, leaving the hand's forward direction in view space.
        Vector3f viewFwd = modelView.transformPosition(new Vector3f(localHandPoint).add(0.0F, 0.0F, -4.0F)).sub(view);
        Vec3 worldPos = camera.m_90583_().m_82520_(view.x, view.y, view.z);
        worldPoints.put(entityId, new PointTracker.Sample(worldPos, new Vec3(viewFwd.x, viewFwd.y, viewFwd.z).m_82541_(), frame, false));
    }

    public static void recordScreenRay(int entityId, Matrix4f pose, Vector3f localHandPoint) {
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        // x and y are scaled by current tangent / base tangent, so a hand pose laid out for 70°
        // keeps its place at other FOVs. A tangent of 1.0 scales by about 1.428.
        Vector3f local = applyFovScale(pose.transformPosition(new Vector3f(localHandPoint)));
        Vector3f forward = applyFovScale(pose.transformPosition(new Vector3f(localHandPoint).add(0.0F, 0.0F, -4.0F)));
        // Both points are only rotated by the camera rotation; the position is then offset by the
        // camera position, and the direction is the normalized difference.
        Vector3f viewPos = cameraRotation(camera).transform(new Vector3f(local));
        Vector3f viewDir = cameraRotation(camera).transform(new Vector3f(forward));
        Vec3 worldPos = camera.m_90583_().m_82520_(viewPos.x, viewPos.y, viewPos.z);
        Vec3 worldDir = new Vec3(viewDir.x - viewPos.x, viewDir.y - viewPos.y, viewDir.z - viewPos.z).m_82541_();
        worldPoints.put(entityId, new PointTracker.Sample(worldPos, worldDir, frame, true));
        Entity entity = Minecraft.m_91087_().f_91073_ == null ? null : Minecraft.m_91087_().f_91073_.m_6815_(entityId);
        if (entity != null) {
            // The conjugate undoes the entity's yaw and pitch rotation, putting the
            // camera-relative offset and the direction into the entity's own frame. sampleEntity
            // later rotates them back and adds them to the eye position.
            Quaternionf inv = entityRotation(entity).conjugate();
            Vector3f lPos = inv.transform(
                    new Vector3f(
                            (float) (worldPos.f_82479_ - camera.m_90583_().f_82479_),
                            (float) (worldPos.f_82480_ - camera.m_90583_().f_82480_),
                            (float) (worldPos.f_82481_ - camera.m_90583_().f_82481_)
                    )
            );
            Vector3f lDir = inv.transform(new Vector3f((float) worldDir.f_82479_, (float) worldDir.f_82480_, (float) worldDir.f_82481_));
            entityPoints.put(entityId, new PointTracker.Sample(new Vec3(lPos.x, lPos.y, lPos.z), new Vec3(lDir.x, lDir.y, lDir.z), frame, true));
        }
    }

    private static Vector3f applyFovScale(Vector3f p) {
        float baseTan = (float) Math.tan(Math.toRadians(70.0 * 0.5));
        float scale = tanHalfFov / baseTan;
        // Depth is left unscaled.
        return new Vector3f(p.x * scale, p.y * scale, p.z);
    }

    private static final Map<Integer, PointTracker.Sample> cameraPoints = new HashMap<>();
    private static final Map<Integer, PointTracker.Sample> entityPoints = new HashMap<>();

    private static Quaternionf entityRotation(Entity entity) {
        // Yaw becomes π − yaw in radians and pitch is negated, the same construction
        // cameraRotation uses with the camera's angles.
        return new Quaternionf()
                .rotationYXZ(
                        (float) Math.PI - entity.m_146908_() * (float) (Math.PI / 180.0),
                        -entity.m_146909_() * (float) (Math.PI / 180.0),
                        0.0F
                );
    }

    private static PointTracker.Sample sampleEntity(LivingEntity entity, float partial) {
        PointTracker.Sample sample = entityPoints.get(entity.m_19879_());
        // A body sample is re-used only for the local player while free-look reports fast turning;
        // in every other case this returns null, even when a sample exists.
        if (sample != null && FreeLookCamera.isTurningFast() && entity == Minecraft.m_91087_().f_91074_) {
            Quaternionf rot = entityRotation(entity);
            Vector3f p = rot.transform(
                    new Vector3f(
                            (float) sample.position.f_82479_,
                            (float) sample.position.f_82480_,
                            (float) sample.position.f_82481_
                    )
            );
            Vector3f d = rot.transform(
                    new Vector3f(
                            (float) sample.direction.f_82479_,
                            (float) sample.direction.f_82480_,
                            (float) sample.direction.f_82481_
                    )
            );
            // The result is anchored at the eye position for the given partial tick and stamped
            // with the current frame, so it always counts as fresh.
            return new PointTracker.Sample(
                    entity.m_20299_(partial).m_82520_(p.x, p.y, p.z),
                    new Vec3(d.x, d.y, d.z),
                    frame,
                    true
            );
        } else {
            return null;
        }
    }

    private static float[] lastScreen;
    /**
     * Starting at −10 keeps getScreenPoint null until the first recordScreen.
     */
    private static long lastScreenFrame = -10L;

    /**
     * Projects the camera-space hand point to normalized screen coordinates
     * using the default 70 degree FOV and the window's aspect ratio.
     */
    public static void recordScreen(Matrix4f modelView, Vector3f localHandPoint) {
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        Vector3f view = modelView.transformPosition(new Vector3f(localHandPoint));
        // View space looks down −z, so points at or behind the camera record nothing and the
        // previous point simply ages out.
        if (view.z > -0.01F) {
            return;
        }

        Window window = Minecraft.m_91087_().m_91268_();
        // The height is floored at 1 to avoid dividing by zero, such as in a minimized window.
        float aspect = (float) window.m_85441_() / Math.max(1, window.m_85442_());
        float tan = (float) Math.tan(Math.toRadians(70.0 * 0.5));
        float nx = view.x / (-view.z * tan * aspect);
        float ny = view.y / (-view.z * tan);
        // The perspective divide at a fixed 70° gives ±1 at the screen edges, then maps to 0..1
        // with y flipped so 0 is the top. A view point (0, 0, −5) lands at (0.5, 0.5).
        lastScreen = new float[]{0.5F + nx * 0.5F, 0.5F - ny * 0.5F};
        lastScreenFrame = frame;
    }

    public static float[] getScreenPoint() {
        // The screen point is served for up to two frames after recordScreen.
        return frame - lastScreenFrame <= 2L ? lastScreen : null;
    }

    private static final Matrix4f lastView = new Matrix4f();
    private static long lastViewFrame = -10L;

    public static void recordView(Matrix4f view) {
        lastView.set(view);
        lastViewFrame = frame;
    }

    /**
     * Projects a point through the last recorded view matrix to normalized
     * screen coordinates at the default FOV; null when the matrix is stale or
     * the point is not in front of the camera.
     */
    public static float[] projectToScreen(Vector3f worldPoint) {
        if (frame - lastViewFrame > 2L) {
            return null;
        } else {
            Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
            Vector3f view = lastView.transformPosition(new Vector3f(worldPoint));
            if (view.z > -0.01F) {
                return null;
            }

            Window window = Minecraft.m_91087_().m_91268_();
            float aspect = (float) window.m_85441_() / Math.max(1, window.m_85442_());
            float tan = (float) Math.tan(Math.toRadians(70.0 * 0.5));
            float nx = view.x / (-view.z * tan * aspect);
            float ny = view.y / (-view.z * tan);
            return new float[]{0.5F + nx * 0.5F, 0.5F - ny * 0.5F};
        }
    }

    /**
     * A world-anchor position for {@code player} during {@code partial}:
     * fresh hand rays first, then the entity-relative sample, then the
     * estimated hand point.
     */
    public static Vec3 getPosition(LivingEntity player, float partial) {
        PointTracker.Sample direct = worldPoints.get(player.m_19879_());
        // World samples from either record method are used for up to two frames.
        if (direct != null && frame - direct.frame <= 2L) {
            return direct.position;
        } else {
            PointTracker.Sample entitySample = sampleEntity(player, partial);
            return entitySample != null ? entitySample.position : getHandPoint(player, partial);
        }
    }

    public static Vec3 getFreshPoint(int entityId) {
        PointTracker.Sample sample = worldPoints.get(entityId);
        // Only samples from recordRay qualify, and only within one frame.
        return sample != null && !sample.relative && frame - sample.frame <= 1L ? sample.position : null;
    }

    public static Vec3 getLookDir(LivingEntity player, float partial) {
        PointTracker.Sample sample = worldPoints.get(player.m_19879_());
        if (sample != null && frame - sample.frame <= 2L) {
            return sample.direction;
        } else {
            PointTracker.Sample entitySample = sampleEntity(player, partial);
            // The last fallback is the entity's own view vector.
            return entitySample != null ? entitySample.direction : player.m_20252_(partial);
        }
    }

    /**
     * Rough world-space estimate of the right-hand point from the eye
     * position and look direction.
     */
    public static Vec3 getHandPoint(Entity player, float partial) {
        Vec3 eye = player.m_20299_(partial);
        Vec3 look = player.m_20252_(partial);
        // Crossing look with world up gives a horizontal vector perpendicular to look. Looking
        // straight up or down makes it near zero, so +x is used instead. The estimate lies 1.2
        // ahead, 0.22 sideways and 0.12 down from the eye.
        Vec3 right = look.m_82537_(new Vec3(0.0, 1.0, 0.0));
        Vec3 rightDir = right.m_82556_() < 1.0E-6 ? new Vec3(1.0, 0.0, 0.0) : right.m_82541_();
        return eye.m_82549_(look.m_82490_(1.2))
                .m_82549_(rightDir.m_82490_(0.22))
                .m_82520_(0.0, -0.12, 0.0);
    }

    public static Vec3 stabilize(Vec3 point) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null) {
            PointTracker.Sample sample = worldPoints.get(minecraft.f_91074_.m_19879_());
            // Snaps to the local player's world sample if it is at most four frames old and within
            // 3 blocks; otherwise the input is returned unchanged.
            if (sample != null && frame - sample.frame <= 4L && sample.position.m_82554_(point) < 3.0) {
                return sample.position;
            }
        }

        return point;
    }

    /**
     * Camera rotation built from the camera's yaw and pitch.
     */
    public static Quaternionf cameraRotation(Camera camera) {
        return new Quaternionf()
                .rotationYXZ(
                        (float) Math.PI - camera.m_90590_() * (float) (Math.PI / 180.0),
                        -camera.m_90589_() * (float) (Math.PI / 180.0),
                        0.0F
                );
    }

    public static Matrix4f getInverseView() {
        // Inverts a copy, so FxRenderer's shared model-view matrix is left untouched.
        return new Matrix4f(FxRenderer.getModelView()).invert();
    }

    public static void clearAll() {
        // cameraPoints and the screen and view records are not cleared here; they go stale through
        // the frame checks instead.
        worldPoints.clear();
        entityPoints.clear();
    }

    /**
     * relative is true for samples from recordScreenRay and sampleEntity, which getFreshPoint
     * rejects.
     */
    private record Sample(Vec3 position, Vec3 direction, long frame, boolean relative) {
    }
}
