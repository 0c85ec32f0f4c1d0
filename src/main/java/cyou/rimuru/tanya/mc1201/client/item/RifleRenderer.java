/*
 * Generates a rifle model from primitives on every render call and streams it as textured quads
 * into a Minecraft VertexConsumer, with no stored mesh. Three entry points share one nested
 * ModelBuilder: renderRifle emits the lit solid parts, renderSights the reticle, lenses and tiled
 * side orb, and renderGlow the full-bright strips, mount rings and pulsing orb. Each part builder
 * combines primitive emitters such as tubes, sweeps, discs and boxes, and all of them end in
 * emitQuad, which turns each face away from a given centroid before writing it or passing it to
 * the clipper. Static tables (barrel profile, sample stations, icosphere faces, clip planes) are
 * computed once at class initialisation, and the public static useSimpleModel flag switches
 * clipping and detail parts for all three entry points. getTipPosition repeats the body animation
 * maths so callers can find the animated tip without rendering.
 */
package cyou.rimuru.tanya.mc1201.client.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Builds the rifle, its sights and its glow strips from procedural primitives that are
 * written straight into a {@link VertexConsumer}.
 */
public final class RifleRenderer {
    /**
     * Public texture location. No method in this class reads it, and its 128 by 64 pixel layout
     * must match the UV_* regions below.
     */
    public static final ResourceLocation TEXTURE =
            new ResourceLocation("tanya_demo", "textures/item/rifle.png");

    /** Size of {@link #TEXTURE} in texture pixels. */
    private static final float TEXTURE_WIDTH = 128f;
    /**
     * writeVertex divides every U by TEXTURE_WIDTH and every V by this value, so all UV arithmetic
     * elsewhere stays in texture pixels; a texture of another size needs both constants changed
     * together.
     */
    private static final float TEXTURE_HEIGHT = 64f;
    /** Texture pixels per model unit. */
    private static final float TEXELS_PER_UNIT = 4.0f;
    /** Inset (in texture pixels) keeping UV samples away from UV island edges. */
    private static final float UV_EDGE_INSET = 0.04f;
    /** Full-bright packed light coordinates. */
    private static final int PACKED_LIGHT_MAX = 0x00F000F0;
    /**
     * 2π as a float, used to step the twelve segments of buildMountGlowRing.
     */
    private static final float TWO_PI = 6.2831855f;

    // Texture regions: {u, v, width, height}.
    private static final float[] UV_BARREL = {0, 0, 32, 8};
    /**
     * Used by the sliding body, the receiver pin and the tail. Like every region here it is {u, v,
     * width, height} in texture pixels, and clampInset keeps sampled coordinates 0.04 pixels
     * inside it.
     */
    private static final float[] UV_BODY = {32, 0, 16, 8};
    private static final float[] UV_TRIM = {48, 0, 16, 8};
    private static final float[] UV_GRIP = {64, 0, 16, 8};
    /**
     * Also textures the sight lining drawn by emitRings and the short bore at the muzzle.
     */
    private static final float[] UV_BOLT = {80, 0, 8, 8};
    /**
     * Only its centre texel at (90, 2) is ever sampled, by the reticle and the glow orb, so those
     * faces take all their colour from the builder colour.
     */
    private static final float[] UV_PIN = {88, 0, 4, 4};
    /**
     * Front and rear lens textures for the two discs in renderSights, each sampled as a circle of
     * radius 7.6 pixels around the region centre (8, 8).
     */
    private static final float[] UV_PANEL_LARGE = {96, 0, 16, 16};
    private static final float[] UV_PANEL_SMALL = {96, 16, 16, 16};
    /**
     * Read by renderSights as a 4 by 4 grid of 4-pixel tiles numbered 0 to 15 row by row; each orb
     * face samples only the centre texel of its tile.
     */
    private static final float[] UV_MAGAZINE = {112, 0, 16, 16};
    private static final float[] UV_SIGHT = {0, 8, 32, 8};
    /**
     * Used by the shoulder and rear glow strips and by the mount rings; its height of 4 pixels
     * sets tangentV in buildSegmentedPart and vPerUnit in buildMountGlowRing.
     */
    private static final float[] UV_RING = {0, 16, 64, 4};
    /**
     * Used by the tail, lower and core glow strips; its height of 4 pixels over a 0.22-wide strip
     * gives the tangentV quoted in buildSegmentedPart.
     */
    private static final float[] UV_BELT = {0, 20, 64, 4};
    private static final float[] UV_SHELL = {0, 32, 64, 16};
    /**
     * Passed as uvB to emitTube, so it textures every shell and rib side except the flat left and
     * right faces 2 and 6, which take UV_SHELL.
     */
    private static final float[] UV_CAP = {0, 48, 64, 8};
    /**
     * Closes the rear end of the top rib and is also passed as a cap to the rear trim tube.
     */
    private static final float[] UV_STRAP = {64, 48, 8, 8};

    /** Front and rear end of the barrel along Z. */
    private static final float MUZZLE_Z = -14.5f;
    /**
     * U along every tube and glow strip is measured backward from this Z as (STOCK_END_Z - z) *
     * pixels per unit, and normalizedDepth maps this Z to 0 and MUZZLE_Z to 1.
     */
    private static final float STOCK_END_Z = 6.5f;

    /** Height of the barrel axis. */
    private static final float BARREL_AXIS_Y = 1.5f;
    /** Axis of the upper sight tube. */
    private static final float SIGHT_AXIS_X = -0.18f;
    /**
     * The sight tube, its mounts, reticle, lenses, mount glow rings and the clip planes are all
     * built around the point (SIGHT_AXIS_X, SIGHT_AXIS_Y); moving it moves all of them together.
     */
    private static final float SIGHT_AXIS_Y = 3.0f;
    /** Front and rear end of the sight tube along Z. */
    private static final float SIGHT_Z_START = -4.85f;
    /**
     * buildClipPlanes puts the rear opening and its cut plane at this Z, while buildSightTube
     * writes 0.85 as a literal for the tube end, so both must change together.
     */
    private static final float SIGHT_Z_END = 0.85f;
    /** Outer radius of the sight tube mounts. */
    private static final float MOUNT_RADIUS = 0.44f;

    /** Mount positions along the sight tube. */
    private static final float[] MOUNT_POSITIONS = {-3.05f, -0.6f};

    /** Inner radii of the sight tube: front, waist and rear. */
    private static final float SIGHT_FRONT_RADIUS = 0.42f;
    private static final float SIGHT_WAIST_RADIUS = 0.3f;
    /**
     * Matches the rear lining radius 0.37 in buildSightTube and sizes the 12-sided opening from
     * which buildClipPlanes builds its side planes.
     */
    private static final float SIGHT_REAR_RADIUS = 0.37f;

    // Reticle geometry.
    private static final float RETICLE_FRONT_Z = -4.76f;
    /**
     * Rear lens station, 0.06 inside the tube end at 0.85 so the lens sits within the lining.
     */
    private static final float RETICLE_REAR_Z = 0.79f;
    /**
     * Plane of the crosshair quads, 0.012 behind the front lens at RETICLE_FRONT_Z so the
     * crosshair and lens never share a depth.
     */
    private static final float RETICLE_PLANE_Z = -4.748f;
    /**
     * Half size of the open centre: the thick arms stop 0.11 from the axis and only the fine lines
     * cross this gap.
     */
    private static final float RETICLE_GAP = 0.11f;
    private static final float RETICLE_HALF_WIDTH = 0.018f;
    private static final float RETICLE_TIP_HALF_WIDTH = 0.01f;
    private static final float RETICLE_FINE_HALF_WIDTH = 0.0035f;

    /** Centre and scale of the orb on the side of the rifle. */
    private static final float ORB_X = -1.5f;
    /**
     * Shared centre of the tiled orb in renderSights, the glow orb and the mount in buildOrbMount;
     * the tiled orb is scaled by ORB_SCALE to sit just inside the 0.735 mount ring.
     */
    private static final float ORB_Y = 1.52f;
    private static final float ORB_Z = -1.7f;
    private static final float ORB_SCALE = 0.72f;
    /**
     * Centroid Z for the two tail collar annuli at -0.28 and -0.02; it lies between them, so each
     * annulus is turned to face away from the collar.
     */
    private static final float TAIL_CENTER_Z = -0.15f;

    /** Body pitch angle in radians (80 degrees). */
    private static final float ARC_ANGLE = (float) Math.toRadians(80.0);
    /** Maximum rear push of the body. */
    private static final float SWING_DEPTH_MAX = 2.5f;

    /** Position of the body tip sphere. */
    private static final float TIP_X = 1.0f;
    /**
     * getTipPosition rotates this point about the same pivot at Y 1.5 by the same angle as the
     * tail transform in buildBody, so its result is the centre of the tip sphere.
     */
    private static final float TIP_Y = 0.78f;
    private static final float TIP_Z = 0.13f;

    // Glow tints.
    private static final float COOL_R = 0.36078432f;
    /**
     * Cool tint used by applyGlowColor and buildGlowOrb before full charge; the WARM values
     * replace it when fully charged.
     */
    private static final float COOL_G = 0.9490196f;
    private static final float COOL_B = 0.8392157f;
    private static final float WARM_R = 0.95686275f;
    private static final float WARM_G = 0.7882353f;
    private static final float WARM_B = 0.3647059f;

    /** Barrel profile: {z, top, bottom, half width}. */
    private static final float[][] ARC_CONTROL_POINTS = {
            {-12.2f, 1.45f, 0.62f, 0.4f},
            {-11.0f, 1.45f, 0.57f, 0.44f},
            {-8.0f, 1.45f, 0.5f, 0.47f},
            {-4.8f, 1.45f, 0.42f, 0.5f},
            {-3.8f, 1.3f, 0.2f, 0.56f},
            {-3.5f, 1.25f, 0.12f, 0.58f},
            {-1.9f, 1.25f, 0.1f, 0.58f},
            {-0.6f, 1.2f, 0.05f, 0.56f},
            {-0.3f, 1.12f, -0.15f, 0.52f},
            {0.0f, 1.05f, -0.7f, 0.48f},
            {0.3f, 1.0f, -1.1f, 0.46f},
            {0.6f, 0.98f, -1.3f, 0.46f},
            {0.9f, 0.98f, -1.3f, 0.46f},
            {1.2f, 1.0f, -1.02f, 0.46f},
            {1.6f, 1.04f, -0.84f, 0.47f},
            {2.5f, 1.1f, -1.05f, 0.49f},
            {4.5f, 1.08f, -1.6f, 0.51f},
            {6.4f, 0.98f, -2.1f, 0.53f}};
    /** Chamfers of the upper and lower barrel corners. */
    private static final float TOP_CHAMFER = 0.15f;
    /**
     * Both chamfers are taken off the sampled top and bottom to find the ends of the flat side
     * faces; the shoulder glow strips and the side ring are centred between those two points.
     */
    private static final float BOTTOM_CHAMFER = 0.17f;
    /** Z stations at which the barrel profile is sampled. */
    private static final float[] ARC_SAMPLES = buildArcSamples();

    /** Per-side limit of the UV offset on the barrel sides. */
    private static final float[] MAX_SIDE_OFFSETS = {1.0f, 3.0f, 2.0f, 5.0f, 3.0f, 2.0f, 4.0f, 1.0f};

    /**
     * 20 faces, each a float[9] of three unit-length corners; buildGlowOrb draws these as its
     * shaded shell.
     */
    private static final float[][] ICOSAHEDRON = buildIcosphere(0);
    /**
     * 80 faces from one subdivision. computeLightIndices reads this array, so it must stay
     * declared before LIGHT_INDICES or the static initialiser would read null.
     */
    private static final float[][] SUBDIVIDED_FACES = buildIcosphere(1);
    /** Texture tile per face of {@link #SUBDIVIDED_FACES}; 12 to 15 are special tiles. */
    private static final int[] LIGHT_INDICES = computeLightIndices();
    /** Triangles of an octahedron. */
    private static final float[][] OCTAHEDRON_FACES = buildOctahedronFaces();
    /** When set, detail parts are skipped and faces are clipped against {@link #CLIP_PLANES}. */
    public static boolean useSimpleModel;

    /** Planes around the view through the sight tube; geometry inside all of them is cut away. */
    private static final float[][] CLIP_PLANES = buildClipPlanes();
    /**
     * Distance tolerance in emitPolygon: corners within 1.0e-4 of a plane count as on both sides,
     * so a face lying in a plane is neither split into slivers nor lost.
     */
    private static final float EPS = 1.0e-4f;

    // Paths the glow strips follow.
    private static final int PART_KIND_TAIL = 0;
    private static final int PART_KIND_LOWER = 1;
    private static final int PART_KIND_SHOULDER = 2;
    private static final int PART_KIND_MAIN = 3;
    private static final int PART_KIND_CORE = 4;

    /** Lift of the glow strips above the surface. */
    private static final float SURFACE_OFFSET = 0.02f;

    /**
     * Only static entry points exist; the class is never instantiated.
     */
    private RifleRenderer() {
    }

    /**
     * Renders the full rifle.
     *
     * @param pose              item display transform pose
     * @param vertices          target vertex consumer
     * @param packedLight       packed world light
     * @param packedOverlay     packed overlay coordinates
     * @param animationTimeline timeline value in [0, 1]
     */
    public static void renderRifle(
            PoseStack.Pose pose,
            VertexConsumer vertices,
            int packedLight,
            int packedOverlay,
            float animationTimeline) {
        // A new builder per call means transform and colour never carry over between render calls.
        // clipQuads is copied from useSimpleModel here, while buildSightTube reads useSimpleModel
        // directly.
        ModelBuilder builder = new ModelBuilder(pose, vertices, packedLight, packedOverlay);
        builder.clipQuads = useSimpleModel;
        buildBarrel(builder);
        buildReceiver(builder);
        buildMuzzle(builder);
        buildHandguard(builder);
        buildFrontSight(builder);
        buildSightTube(builder);
        buildOrbMount(builder);
        // Every earlier step runs with transform null; buildBody sets transforms for the moving
        // parts and clears them before returning.
        buildBody(builder, animationTimeline);
    }

    private static void buildBarrel(ModelBuilder builder) {
        // Main shell following the barrel profile.
        float[][] barrelShell = new float[ARC_SAMPLES.length][];
        for (int index = 0; index < ARC_SAMPLES.length; index++) {
            float z = ARC_SAMPLES[index];
            barrelShell[index] = new float[] {
                    z, sampleTopY(z), sampleBottomY(z),
                    sampleHalfWidth(z), TOP_CHAMFER, BOTTOM_CHAMFER
            };
        }
        // Both cap arguments are null, so the shell is an open octagonal loft through every
        // ARC_SAMPLES station with no end faces.
        builder.emitTube(0, barrelShell, 0, UV_SHELL, UV_CAP, null, null);
        // Top rib.
        float[][] rib = new float[8][];
        for (int index = 0; index < 8; index++) {
            // Eight sections spaced 7.15 / 7 ≈ 1.021 apart run from -11.9 to -4.75, the same range
            // over which sampleHeight and sampleWidth rise linearly.
            float z = -11.9f + index * 7.15f / 7.0f;
            rib[index] = new float[] {
                    z, sampleHeight(z), 1.4f,
                    sampleWidth(z), 0.16f, 0.04f
            };
        }
        // The rib's U is moved 23 pixels relative to the shell; only its rear end is closed, with
        // UV_STRAP.
        builder.emitTube(0, rib, 23f, UV_SHELL, UV_CAP, null, UV_STRAP);
        // Rear trim.
        float trimZ = 6.4f;
        // 6.4 is the last control point, so sampleCurve returns that row unchanged (top 0.98,
        // bottom -2.1, half width 0.53), and the trim grows 0.03 on every side to 1.01, -2.13 and
        // 0.56.
        float trimTop = sampleTopY(trimZ) + 0.03f;
        float trimBottom = sampleBottomY(trimZ) - 0.03f;
        float trimWidth = sampleHalfWidth(trimZ) + 0.03f;
        builder.emitTube(0, new float[][] {
                {
                        6.36f, trimTop, trimBottom,
                        trimWidth, 0.17f, 0.19f
                }, {
                        STOCK_END_Z, trimTop, trimBottom,
                        trimWidth, 0.17f, 0.19f
                }
        }, 0, UV_TRIM, UV_TRIM, null, UV_TRIM);
        // Side ring.
        float ringZ = 3.3f;
        // Middle of the flat right face: its top corner sits at top minus TOP_CHAMFER and its
        // bottom at bottom plus BOTTOM_CHAMFER, and the ring is raised 0.1 above that midpoint.
        float ringY = (sampleTopY(ringZ) - TOP_CHAMFER + sampleBottomY(ringZ) + BOTTOM_CHAMFER) * 0.5f + 0.1f;
        float ringX = sampleHalfWidth(ringZ) + 0.015f;
        // The disc lies in the YZ plane just outside the +X face, and its centroid on the barrel
        // centre line turns it to face +X; the bolt disc sits 0.012 further out so it is drawn in
        // front of the ring.
        builder.emitDisc(new Vector3f(ringX, ringY, ringZ), new Vector3f(0, 0, -1),
                new Vector3f(0, 1, 0), 0.27f, 8, UV_BARREL, 4f, 4f, 3.5f, new Vector3f(0, ringY, ringZ));
        builder.emitDisc(new Vector3f(ringX + 0.012f, ringY, ringZ), new Vector3f(0, 0, -1),
                new Vector3f(0, 1, 0), 0.08f, 4, UV_BOLT, 4f, 4f, 3f, new Vector3f(0, ringY, ringZ));
        // Lower slot.
        float slotNearZ = 4.45f;
        float slotFarZ = 4.85f;
        // With four sides emitSweep builds a rectangular section, so this three-legged U-shaped
        // path forms a slot frame hanging 0.3 below the shell bottom, 0.4 long in Z.
        builder.emitSweep(new Vector3f[] {
                new Vector3f(0, sampleBottomY(slotNearZ) + 0.06f, slotNearZ),
                new Vector3f(0, sampleBottomY(slotNearZ) - 0.3f, slotNearZ),
                new Vector3f(0, sampleBottomY(slotFarZ) - 0.3f, slotFarZ),
                new Vector3f(0, sampleBottomY(slotFarZ) + 0.06f, slotFarZ)
        }, null, 0.055f, 0.04f, 4, new Vector3f(1, 0, 0), UV_BARREL, 0);
    }

    private static void buildReceiver(ModelBuilder builder) {
        // Both collars pass all four UV arguments, so they get caps at both ends; their sections
        // are in ascending Z, which emitEndCap needs to turn cap1 toward -Z and cap2 toward +Z.
        builder.emitTube(0, new float[][] {
                {-12.3f, 2.0f, 0.56f, 0.46f, 0.2f, 0.16f},
                {-11.75f, 2.0f, 0.56f, 0.46f, 0.2f, 0.16f}
        }, 5f, UV_BARREL, UV_BARREL, UV_BARREL, UV_BARREL);
        builder.emitBox(-0.09f, 0.36f, -12.28f, 0.09f, 0.58f, -11.45f, UV_TRIM);
        // Pin on the centre line at Y 0.9 in two parts, a thin rod and a thicker head; the disc
        // closes the head at -12.78 and faces -Z because its centroid lies behind it at -12.5.
        builder.emitCylinderBetween(0, 0.9f, -12.66f, -12.25f, 0.07f, 0.07f,
                6, UV_BODY, 0);
        builder.emitCylinderBetween(0, 0.9f, -12.78f, -12.66f, 0.1f, 0.1f,
                6, UV_BODY, 2f);
        builder.emitDisc(new Vector3f(0, 0.9f, -12.78f),
                new Vector3f(1, 0, 0), new Vector3f(0, 1, 0), 0.1f, 6, UV_BODY, 8f, 4f, 3f,
                new Vector3f(0, 0.9f, -12.5f));
        builder.emitTube(0, new float[][] {
                {-8.95f, 2.0f, 0.46f, 0.51f, 0.2f, 0.17f},
                {-8.55f, 2.0f, 0.46f, 0.51f, 0.2f, 0.17f}
        }, 9f, UV_BARREL, UV_BARREL, UV_BARREL, UV_BARREL);
        // U-shaped rectangular loop under the second collar, the same construction as the lower
        // slot in buildBarrel.
        builder.emitSweep(new Vector3f[] {
                new Vector3f(0, 0.5f, -8.88f),
                new Vector3f(0, 0.14f, -8.88f),
                new Vector3f(0, 0.14f, -8.62f),
                new Vector3f(0, 0.5f, -8.62f)
        }, null, 0.05f, 0.04f, 4, new Vector3f(1, 0, 0), UV_BARREL, 0);
    }

    private static void buildMuzzle(ModelBuilder builder) {
        // Slight cone from radius 0.30 at the muzzle to 0.315 at -11.6; the LOWER path in
        // setStripFrame reproduces this taper so its strip lies on the cone's top facet.
        builder.emitCylinderBetween(0, 1.5f, MUZZLE_Z, -11.6f,
                0.30f, 0.315f, 12, UV_BARREL, 0);
        // Front face of the muzzle between radii 0.12 and 0.3, facing -Z because its centroid is 1
        // unit behind it.
        builder.emitAnnulus(new Vector3f(0, 1.5f, MUZZLE_Z),
                new Vector3f(1, 0, 0), new Vector3f(0, 1, 0), 0.12f, 0.3f, 12, UV_TRIM,
                new Vector3f(0, 1.5f, MUZZLE_Z + 1f));
        // A 0.1-long bore of radius 0.12 closed by a disc at -14.4 fills the hole the annulus
        // leaves, so the opening reads as a shallow recess.
        builder.emitCylinderBetween(0, 1.5f, MUZZLE_Z, -14.4f, 0.12f, 0.12f,
                6, UV_BOLT, 0);
        builder.emitDisc(new Vector3f(0, 1.5f, -14.4f),
                new Vector3f(1, 0, 0), new Vector3f(0, 1, 0), 0.12f, 6, UV_BOLT,
                4f, 4f, 3f, new Vector3f(0, 1.5f, MUZZLE_Z + 1f));
        // Sleeve ahead of the handguard; its rear radius 0.38 lines up with the 0.375 inner radius
        // of the handguard's front annulus.
        builder.emitCylinderBetween(0, 1.5f, -4.95f, -3.5f, 0.375f, 0.38f,
                12, UV_BARREL, 6f);
    }

    private static void buildHandguard(ModelBuilder builder) {
        Vector3f xAxis = new Vector3f(1, 0, 0);
        Vector3f yAxis = new Vector3f(0, 1, 0);
        // Front collar from -3.6 to -2.5; its annuli close the ends down to 0.375 at the front and
        // 0.29 at the rear, the same radius as the tail cylinder in buildBody.
        builder.emitCylinderBetween(0, 1.5f, -3.6f, -2.5f, 0.56f, 0.56f,
                12, UV_BARREL, 2f);
        builder.emitAnnulus(new Vector3f(0, 1.5f, -3.6f), xAxis, yAxis, 0.375f,
                0.56f, 12, UV_BARREL, new Vector3f(0, 1.5f, -3f));
        builder.emitAnnulus(new Vector3f(0, 1.5f, -2.5f), xAxis, yAxis, 0.29f,
                0.56f, 12, UV_BARREL, new Vector3f(0, 1.5f, -3f));
        // The disc at -3 has its centroid ahead of it at -3.5, so it faces +Z and closes the
        // collar toward the open section behind it.
        builder.emitDisc(new Vector3f(0, 1.5f, -3f), xAxis, yAxis, 0.3f,
                8, UV_BOLT, 4f, 4f, 3f, new Vector3f(0, 1.5f, -3.5f));
        // Open section from -2.55 to -0.85: a left wall up to 1.8, a lower right wall up to 1.42
        // and a floor, leaving the +X side lower than the -X side.
        builder.emitBox(-0.56f, 0.95f, -2.55f, -0.4f, 1.8f, -0.85f, UV_BARREL);
        builder.emitBox(0.4f, 0.95f, -2.55f, 0.56f, 1.42f, -0.85f, UV_BARREL);
        builder.emitBox(-0.4f, 0.95f, -2.55f, 0.4f, 1.16f, -0.85f, UV_BOLT);
        // Rear collar from -0.9 to -0.3, closed by annuli down to 0.29 and 0.3.
        builder.emitCylinderBetween(0, 1.5f, -0.9f, -0.3f, 0.54f, 0.54f,
                12, UV_BARREL, 9f);
        builder.emitAnnulus(new Vector3f(0, 1.5f, -0.9f), xAxis, yAxis, 0.29f,
                0.54f, 12, UV_BARREL, new Vector3f(0, 1.5f, -0.6f));
        builder.emitAnnulus(new Vector3f(0, 1.5f, -0.3f), xAxis, yAxis, 0.3f,
                0.54f, 12, UV_BARREL, new Vector3f(0, 1.5f, -0.6f));
        float[][] cheekRail = new float[6][];
        for (int index = 0; index < 6; index++) {
            // Six sections from -0.35 to 1.5 in steps of 0.37, each a 0.08-thick strip riding 0.05
            // above the sampled shell top so the rail follows the profile; a bottom chamfer of 0
            // keeps its underside square.
            float z = -0.35f + index * 0.37f;
            float top = sampleTopY(z);
            cheekRail[index] = new float[] {
                    z, top + 0.05f, top - 0.03f, 0.17f, 0.04f, 0f
            };
        }
        builder.emitTube(0, cheekRail, 3f, UV_BARREL, UV_BARREL, null, UV_BARREL);
        // Flat bar below the front part of the barrel, from -3.55 to -1.92.
        builder.emitBox(-0.3f, 0.03f, -3.55f, 0.3f, 0.13f, -1.92f, UV_BARREL);
        // Curved guard below the body.
        builder.emitSweep(new Vector3f[] {
                new Vector3f(0, 0.12f, -1.95f),
                new Vector3f(0, -0.35f, -1.85f),
                new Vector3f(0, -0.68f, -1.6f),
                new Vector3f(0, -0.82f, -1.2f),
                new Vector3f(0, -0.8f, -0.65f),
                new Vector3f(0, -0.6f, -0.32f),
                new Vector3f(0, -0.25f, -0.16f),
                new Vector3f(0, 0.02f, -0.12f)
        }, null, 0.11f, 0.045f, 4, xAxis, UV_BARREL, 0f);
        // A shorter piece hanging inside the guard, thinner (0.06 by 0.035) and textured with
        // UV_BODY.
        builder.emitSweep(new Vector3f[] {
                new Vector3f(0, 0.08f, -1f),
                new Vector3f(0, -0.25f, -0.98f),
                new Vector3f(0, -0.48f, -0.88f),
                new Vector3f(0, -0.58f, -0.72f)
        }, null, 0.06f, 0.035f, 4, xAxis, UV_BODY, 0f);
    }

    private static void buildFrontSight(ModelBuilder builder) {
        Vector3f xAxis = new Vector3f(1, 0, 0);
        Vector3f yAxis = new Vector3f(0, 1, 0);
        // Ring around the centre line near the muzzle, closed at both ends by annuli down to
        // radius 0.3.
        builder.emitCylinderBetween(0, 1.5f, -14.32f, -13.78f, 0.36f, 0.36f,
                12, UV_BARREL, 4f);
        builder.emitAnnulus(new Vector3f(0, 1.5f, -14.32f), xAxis, yAxis, 0.3f,
                0.36f, 12, UV_BARREL, new Vector3f(0, 1.5f, -14f));
        builder.emitAnnulus(new Vector3f(0, 1.5f, -13.78f), xAxis, yAxis, 0.3f,
                0.36f, 12, UV_BARREL, new Vector3f(0, 1.5f, -14f));
        // Front post, 0.09 wide and 0.16 deep, rising from 1.78 to 2.04 under the hood.
        builder.emitBox(-0.045f, 1.78f, -14.12f, 0.045f, 2.04f, -13.96f, UV_TRIM);
        // Hood over the front post.
        builder.emitArc(0, 1.8f, -14.28f, -13.82f, 0.28f, 0.34f,
                (float) Math.toRadians(-15.0), (float) Math.toRadians(195.0), 7, UV_BARREL);
        // Three stacked boxes on top of the sleeve between Z -4.62 and -3.86, below the front end
        // of the sight tube.
        builder.emitBox(-0.25f, 1.78f, -4.62f, 0.25f, 1.98f, -3.86f, UV_BARREL);
        builder.emitBox(-0.2f, 1.98f, -4.5f, 0.2f, 2.1f, -3.92f, UV_TRIM);
        builder.emitBox(-0.23f, 1.98f, -4.22f, 0.23f, 2.15f, -4.08f, UV_BARREL);
    }

    private static void buildSightTube(ModelBuilder builder) {
        float x = SIGHT_AXIS_X;
        float y = SIGHT_AXIS_Y;
        Vector3f xAxis = new Vector3f(1, 0, 0);
        Vector3f yAxis = new Vector3f(0, 1, 0);
        // The outer shell is five pieces whose uOffsets carry U on at 4 pixels per unit: 0.3 long
        // gives 1.2, another 0.6 gives 3.6, another 3.8 gives 18.8 and another 0.4 gives 20.4, so
        // the texture runs on without jumps.
        builder.emitCylinderBetween(x, y, -4.85f, -4.55f, 0.50f, 0.50f, 12, UV_SIGHT, 0f);
        builder.emitCylinderBetween(x, y, -4.55f, -3.95f, 0.50f, 0.36f, 12, UV_SIGHT, 1.2f);
        builder.emitCylinderBetween(x, y, -3.95f, -0.15f, 0.36f, 0.36f, 12, UV_SIGHT, 3.6f);
        builder.emitCylinderBetween(x, y, -0.15f, 0.25f, 0.36f, 0.46f, 12, UV_SIGHT, 18.8f);
        builder.emitCylinderBetween(x, y, 0.25f, 0.85f, 0.46f, 0.46f, 12, UV_SIGHT, 20.4f);
        // Trim band from 0.36 to 0.58 standing 0.02 proud of the rear piece; its two annuli close
        // the step back down to radius 0.46.
        builder.emitCylinderBetween(x, y, 0.36f, 0.58f, 0.48f, 0.48f, 12, UV_TRIM, 0f);
        builder.emitAnnulus(new Vector3f(x, y, 0.36f), xAxis, yAxis, 0.46f, 0.48f, 12, UV_TRIM,
                new Vector3f(x, y, 0.47f));
        builder.emitAnnulus(new Vector3f(x, y, 0.58f), xAxis, yAxis, 0.46f, 0.48f, 12, UV_TRIM,
                new Vector3f(x, y, 0.47f));
        // End faces close down to 0.42 at the front and 0.37 at the rear, the same radii the
        // lining uses at those ends, so lining and end faces meet.
        builder.emitAnnulus(new Vector3f(x, y, -4.85f), xAxis, yAxis, 0.42f, 0.50f, 12, UV_SIGHT,
                new Vector3f(x, y, -4f));
        builder.emitAnnulus(new Vector3f(x, y, 0.85f), xAxis, yAxis, 0.37f, 0.46f, 12, UV_SIGHT,
                new Vector3f(x, y, 0f));
        // emitRings turns its faces inward, so the lining is only seen from inside the tube.
        if (!useSimpleModel) {
            // Inner lining of the sight tube.
            builder.emitRings(x, y, new float[] {
                    -4.85f, -4.55f, -3.95f, -0.15f, 0.25f, 0.85f
            }, new float[] {
                    0.42f, 0.42f, 0.3f, 0.3f, 0.37f, 0.37f
            }, 12, UV_BOLT);
        }
        // Saddle block on top of the tube under the top knob at Z -2.1.
        builder.emitBox(x - 0.19f, y + 0.3f, -2.36f, x + 0.19f, y + 0.43f, -1.84f, UV_SIGHT);
        // Top and side adjustment knobs.
        builder.emitSweep(new Vector3f[] {
                new Vector3f(x, y + 0.4f, -2.1f),
                new Vector3f(x, y + 0.68f, -2.1f)
        }, null, 0.21f, 0.21f, 10, new Vector3f(0, 0, -1), UV_TRIM, 0f);
        // Cap of the top knob; axisV (0, 0, -1) lays texture V along -Z, and the centroid on the
        // tube axis below turns the cap to face +Y.
        builder.emitDisc(new Vector3f(x, y + 0.68f, -2.1f), xAxis,
                new Vector3f(0, 0, -1), 0.21f, 10, UV_SIGHT, 16f, 4f, 3.5f,
                new Vector3f(x, y, -2.1f));
        // Side knob sweeping out along +X, closed by a disc that faces +X because its centroid
        // lies on the tube axis.
        builder.emitSweep(new Vector3f[] {
                new Vector3f(x + 0.3f, y, -2.1f),
                new Vector3f(x + 0.56f, y, -2.1f)
        }, null, 0.17f, 0.17f, 10, yAxis, UV_TRIM, 0f);
        builder.emitDisc(new Vector3f(x + 0.56f, y, -2.1f), new Vector3f(0, 0, 1), yAxis,
                0.17f, 10, UV_SIGHT, 16f, 4f, 3.5f, new Vector3f(x, y, -2.1f));
        // mountZ * 3 + 12 gives each mount its own U start: 2.85 at -3.05 and 10.2 at -0.6.
        for (float mountZ : MOUNT_POSITIONS) {
            // Mount ring, its caps, the foot and the side clamp.
            builder.emitCylinderBetween(x, y, mountZ - 0.17f, mountZ + 0.17f,
                    MOUNT_RADIUS, MOUNT_RADIUS, 12, UV_BARREL, mountZ * 3f + 12f);
            builder.emitAnnulus(new Vector3f(x, y, mountZ - 0.17f), xAxis, yAxis,
                    0.36f, MOUNT_RADIUS, 12, UV_BARREL, new Vector3f(x, y, mountZ));
            builder.emitAnnulus(new Vector3f(x, y, mountZ + 0.17f), xAxis, yAxis,
                    0.36f, MOUNT_RADIUS, 12, UV_BARREL, new Vector3f(x, y, mountZ));
            // Foot from Y 2.08 up to the ring's underside (y - 0.38 = 2.62), standing on a wider
            // plate from 1.88 to 2.12; the last box is a clamp on the -X side of the ring.
            builder.emitBox(x - 0.16f, 2.08f, mountZ - 0.14f, x + 0.16f,
                    y - 0.38f, mountZ + 0.14f, UV_BARREL);
            builder.emitBox(x - 0.22f, 1.88f, mountZ - 0.28f, x + 0.22f,
                    2.12f, mountZ + 0.28f, UV_TRIM);
            builder.emitBox(x - 0.56f, y - 0.11f, mountZ - 0.1f, x - 0.4f,
                    y + 0.11f, mountZ + 0.1f, UV_TRIM);
        }
    }

    private static void buildOrbMount(ModelBuilder builder) {
        Vector3f grip = new Vector3f(ORB_X, ORB_Y, ORB_Z);
        // Octagonal bar from x -0.555 out to -0.65, closed only at its outer end, which faces -X;
        // the bolts and the collar below sit on it.
        builder.emitBeveledBar(-0.555f, -0.65f, ORB_Y, ORB_Z, 0.4f, 0.62f, 0.18f, UV_GRIP);
        // Four mounting bolts.
        for (int index = 0; index < 4; index++) {
            // Indices 0 to 3 give (Y, Z) offset signs (+,+), (+,-), (-,+) and (-,-) for offsets of
            // 0.26 and 0.44, one bolt near each corner of the bar.
            float plateY = ORB_Y + (index < 2 ? 0.26f : -0.26f);
            float plateZ = ORB_Z + (index % 2 == 0 ? 0.44f : -0.44f);
            builder.emitBox(-0.69f, plateY - 0.05f, plateZ - 0.05f,
                    -0.64f, plateY + 0.05f, plateZ + 0.05f, UV_GRIP);
        }
        // With both radii at 1 the per-point scales become the radii, so the collar flares from
        // 0.24 to 0.37 as it runs out to x -0.88.
        builder.emitSweep(new Vector3f[] {
                new Vector3f(-0.6f, ORB_Y, ORB_Z),
                new Vector3f(-0.74f, ORB_Y, ORB_Z),
                new Vector3f(-0.88f, ORB_Y, ORB_Z)
        }, new float[] {
                0.24f, 0.27f, 0.37f
        }, 1f, 1f, 8, new Vector3f(0, 1, 0), UV_GRIP, 0f);
        // Ring of major radius 0.735 in the YZ plane around the orb centre, just outside the tiled
        // orb (0.72) and the glow orb (at most 0.49).
        builder.emitTorus(grip, new Vector3f(-1, 0, 0), new Vector3f(0, 1, 0),
                new Vector3f(0, 0, 1), 0.735f, 0.06f, 16, 4, UV_GRIP);
        Vector3f gripTangent = new Vector3f(-1, 0, 0);
        // Four prongs arching over the orb, each ending in a small knob.
        for (int index = 0; index < 4; index++) {
            // Prongs sit at 45, 135, 225 and 315 degrees around the X axis, between the ring's up
            // and side directions.
            float gripAngle = (float) Math.toRadians(45.0 + 90.0 * index);
            Vector3f radial = new Vector3f(0, (float) Math.cos(gripAngle),
                    (float) Math.sin(gripAngle));
            Vector3f[] gripProfile = new Vector3f[7];
            for (int step = 0; step < 7; step++) {
                // The bend runs from -60° to 42° in 17° steps at radius 0.765, 0.03 outside the
                // ring. At -60° a point lies 0.66 toward +X from the orb centre (x ≈ -0.84, at the
                // collar); at 42° it lies 0.51 toward -X (x ≈ -2.01), so each prong arches from
                // the mount side over the orb.
                float bend = (float) Math.toRadians(-60.0 + step * 102.0 / 6.0);
                float radius = 0.735f + 0.03f;
                gripProfile[step] = new Vector3f(radial)
                        .mul((float) Math.cos(bend) * radius)
                        .add(new Vector3f(gripTangent).mul((float) Math.sin(bend) * radius))
                        .add(grip);
            }
            builder.emitSweep(gripProfile, null, 0.05f, 0.065f, 4, new Vector3f(radial), UV_GRIP, 0f);
            // Small knob on the last prong point.
            builder.emitHalo(gripProfile[6], 0.09f, UV_GRIP);
        }
    }

    /**
     * Builds the moving body: a part that slides back along Z and a tail that additionally
     * pitches around the barrel axis.
     */
    private static void buildBody(ModelBuilder builder, float time) {
        // Angle and depth both come from time here and in getTipPosition, so the drawn tip and the
        // reported tip position stay in step.
        float angle = swingAngle(time);
        float depth = swingDepth(time);
        Vector3f xAxis = new Vector3f(1, 0, 0);
        Vector3f yAxis = new Vector3f(0, 1, 0);

        // The front part only slides back by depth; a translation leaves normals unchanged, so no
        // normal transform is set.
        builder.transform = new Matrix4f().translation(0, 0, depth);
        builder.normalTransform = null;

        builder.emitCylinderBetween(0, 1.5f, -0.05f, 0.55f, 0.30f, 0.27f,
                10, UV_BARREL, 0);
        builder.emitDisc(new Vector3f(0, 1.5f, 0.55f), xAxis, yAxis,
                0.27f, 10, UV_BARREL, 16f, 4f, 3.5f, new Vector3f(0, 1.5f, 0f));
        builder.emitBox(-0.05f, 1.74f, 0.20f, 0.05f, 2.0f, 0.34f, UV_TRIM);
        builder.emitBox(0.05f, 1.88f, 0.20f, 0.24f, 1.99f, 0.34f, UV_TRIM);
        builder.emitBox(-0.15f, 1.22f, 0.55f, 0.15f, 1.7f, 0.86f, UV_TRIM);
        builder.emitCylinderBetween(0, 1.5f, 0.86f, 1.0f, 0.13f, 0.13f,
                8, UV_BODY, 0);
        builder.emitDisc(new Vector3f(0, 1.5f, 1.0f), xAxis, yAxis,
                0.13f, 8, UV_BODY, 8f, 4f, 3.5f, new Vector3f(0, 1.5f, 0.9f));
        builder.emitBox(0.25f, 1.4f, -2.90f, 0.33f, 1.6f, -1.25f, UV_BODY);
        // The tail pitches around the barrel axis.
        builder.transform = new Matrix4f().translation(0, 1.5f, depth)
                .rotateZ(angle).translate(0, -1.5f, 0);
        // Normals get only the rotation. emitQuad applies it after orienting the face, and shade
        // then uses the rotated normal, so lighting follows the pitch.
        builder.normalTransform = new Matrix3f().rotationZ(angle);
        builder.emitCylinderBetween(0, 1.5f, -2.95f, -0.05f, 0.29f, 0.29f,
                10, UV_BODY, 0);
        builder.emitDisc(new Vector3f(0, 1.5f, -2.95f), xAxis, yAxis,
                0.29f, 10, UV_BODY, 8f, 4f, 3.5f, new Vector3f(0, 1.5f, -2f));
        builder.emitCylinderBetween(0, 1.5f, -0.28f, -0.02000001f, 0.33f, 0.33f,
                10, UV_BODY, 3f);
        builder.emitAnnulus(new Vector3f(0, 1.5f, -0.28f), xAxis, yAxis,
                0.29f, 0.33f, 10, UV_BODY, new Vector3f(0, 1.5f, TAIL_CENTER_Z));
        builder.emitAnnulus(new Vector3f(0, 1.5f, -0.02000001f), xAxis, yAxis,
                0.27f, 0.33f, 10, UV_BODY, new Vector3f(0, 1.5f, TAIL_CENTER_Z));
        // Arm curving from the collar out to the tip; the per-point scales make its 0.085 radius
        // 0.102 at the root and 0.0765 at the far end.
        builder.emitSweep(new Vector3f[] {
                new Vector3f(0.18f, 1.5f, -0.15f),
                new Vector3f(0.58f, 1.48f, -0.120000005f),
                new Vector3f(0.84f, 1.36f, -0.050000004f),
                new Vector3f(0.97f, 1.1f, 0.03999999f),
                new Vector3f(1.0f, 0.88f, 0.109999985f)
        }, new float[] { 1.2f, 1f, 0.95f, 0.9f, 0.9f },
                0.085f, 0.085f, 6, new Vector3f(0, 0, 1), UV_BODY, 0f);
        // Drawn with the tail transform, so its centre moves exactly as getTipPosition computes.
        builder.emitSphere(new Vector3f(TIP_X, TIP_Y, TIP_Z), 0.21f, 8, 4, UV_BODY);

        // Both transforms are cleared so any later emit on this builder is untransformed.
        builder.transform = null;
        builder.normalTransform = null;
    }

    /** Body pitch: ease in, hold, ease out. */
    private static float swingAngle(float time) {
        // Outside (0, 1) the body rests. From 0 to 0.2 it eases in, from 0.2 to 0.8 it holds 80°,
        // and from 0.8 to 1 it eases out; at time 0.1 smoothstep(0.5) = 0.5 gives 40°, and time
        // 0.9 gives 40° again.
        if (time <= 0.0f || time >= 1.0f) {
            return 0.0f;
        }
        if (time < 0.2f) {
            return ARC_ANGLE * smoothstep(time / 0.2f);
        }
        if (time < 0.8f) {
            return ARC_ANGLE;
        }
        return ARC_ANGLE * (1.0f - smoothstep((time - 0.8f) / 0.2f));
    }

    /** Rear push of the body during the held part of the pitch. */
    private static float swingDepth(float time) {
        // Depth moves only while the pitch is held: from 0 at 0.2 up to 2.5 at 0.5, then back to 0
        // at 0.8. At 0.35, smoothstep(0.5) = 0.5 gives 1.25, and both branches give 2.5 at 0.5, so
        // there is no jump.
        if (time <= 0.2f || time >= 0.8f) {
            return 0.0f;
        }
        if (time < 0.5f) {
            return SWING_DEPTH_MAX * smoothstep((time - 0.2f) / 0.3f);
        }
        return SWING_DEPTH_MAX * (1.0f - smoothstep((time - 0.5f) / 0.3f));
    }

    /** Writes the position of the body tip for the given timeline value into {@code position}. */
    public static Vector3f getTipPosition(float animationTimeline, Vector3f position) {
        float angle = swingAngle(animationTimeline);
        float localX = TIP_X;
        // -0.72 is TIP_Y measured from the pivot at Y 1.5; the rotation about Z and the Z shift
        // match buildBody's tail transform. At timeline 0.5 (80°, depth 2.5) the result is about
        // (0.883, 2.360, 2.63).
        float localY = -0.72f;
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        // The result is written into position and that same vector is returned, so the caller
        // supplies the storage.
        return position.set(localX * cos - localY * sin, 1.5f + localX * sin + localY * cos,
                TIP_Z + swingDepth(animationTimeline));
    }

    private static float smoothstep(float value) {
        float t = clamp01(value);
        // Clamped cubic 3t² - 2t³: 0 at 0, 0.5 at 0.5, 1 at 1, with zero slope at both ends so
        // eased motion starts and stops gently.
        return t * t * (3.0f - 2.0f * t);
    }

    /**
     * Renders the reticle, the sight lenses and the tiled orb on the side of the rifle.
     */
    public static void renderSights(
            PoseStack.Pose pose,
            VertexConsumer vertices,
            int packedLight,
            int packedOverlay,
            float animationProgress,
            boolean fullyCharged) {
        // The builder is full bright, so faceLight is 1 for every face and only the colour and
        // alpha set below change how faces look.
        ModelBuilder builder = new ModelBuilder(pose, vertices, packedLight, packedOverlay);
        builder.fullBright = true;
        builder.clipQuads = useSimpleModel;
        float charge = clamp01(animationProgress);
        // The reticle and lenses sit inside the sight tube and are drawn under the same condition
        // as the lining in buildSightTube.
        if (!useSimpleModel) {
            buildReticle(builder);
            // Reset to opaque white because buildReticle leaves a dark, translucent colour set.
            builder.setColor(1f, 1f, 1f, 1f);
            // The front lens at -4.76 faces -Z (centroid behind it at -4) with radius 0.43, just
            // over the 0.42 front lining; the rear lens at 0.79 faces +Z with radius 0.38, just
            // over the 0.37 rear lining.
            builder.emitDisc(new Vector3f(SIGHT_AXIS_X, SIGHT_AXIS_Y, RETICLE_FRONT_Z),
                    new Vector3f(-1, 0, 0), new Vector3f(0, 1, 0), 0.42999998f, 12, UV_PANEL_LARGE,
                    8f, 8f, 7.6f, new Vector3f(SIGHT_AXIS_X, SIGHT_AXIS_Y, -4f));
            builder.emitDisc(new Vector3f(SIGHT_AXIS_X, SIGHT_AXIS_Y, RETICLE_REAR_Z),
                    new Vector3f(1, 0, 0), new Vector3f(0, 1, 0), 0.38f, 12, UV_PANEL_SMALL,
                    8f, 8f, 7.6f, new Vector3f(SIGHT_AXIS_X, SIGHT_AXIS_Y, 0f));
        }

        // tileShift moves every ordinary tile (below 12) toward 12, capped at 12. fullyCharged uses
        // a fixed shift of 6.
        int tileShift;
        if (fullyCharged) {
            builder.setColor(1f, 0.9f, 0.66f, 0.5f);
            tileShift = 6;
        } else {
            // Alpha falls from 0.9 at charge 0 to 0.6 at charge 1.
            builder.setColor(1f, 1f, 1f, 0.9f - 0.3f * charge);
            // Math.round(charge * 4) is 0..4; charge 0.6 gives 2.
            tileShift = Math.round(charge * 4f);
        }

        Vector3f center = new Vector3f(ORB_X, ORB_Y, ORB_Z);
        Vector3f[] corners = {
                new Vector3f(), new Vector3f(), new Vector3f()
        };
        // Each of the 80 subdivided faces is scaled to ORB_SCALE around the orb centre and drawn
        // with one tile.
        for (int index = 0; index < SUBDIVIDED_FACES.length; index++) {
            float[] face = SUBDIVIDED_FACES[index];
            for (int corner = 0; corner < 3; corner++) {
                corners[corner].set(face[corner * 3], face[corner * 3 + 1], face[corner * 3 + 2])
                        .mul(ORB_SCALE)
                        .add(center);
            }
            int tile = LIGHT_INDICES[index];
            // Special tiles 12 to 15 never shift. Ordinary tiles move up by tileShift but stop at
            // 12: tile 9 with shift 4 gives 12, tile 5 with shift 2 gives 7.
            if (tile < 12) {
                tile = Math.min(12, tile + tileShift);
            }
            // Tiles sit four per row and are 4 pixels wide, and the +2 samples the centre texel:
            // tile 6 is column 2, row 1, so u = 112 + 8 + 2 = 122 and v = 0 + 4 + 2 = 6.
            float u = UV_MAGAZINE[0] + tile % 4 * 4 + 2f;
            float v = UV_MAGAZINE[1] + tile / 4 * 4 + 2f;
            // Passing corners[2] twice makes the triangle a degenerate quad; emitQuad's diagonal
            // normal still works for it, and the orb centre as centroid turns the face outward.
            builder.emitQuad(corners[0], corners[1], corners[2], corners[2],
                    u, v, u, v, u, v, u, v, center);
        }
    }

    /** Crosshair quads just behind the front lens. */
    private static void buildReticle(ModelBuilder builder) {
        // Arms run from the gap out to the front lining radius 0.42, so they reach the tube wall.
        float length = SIGHT_FRONT_RADIUS;

        // Thick arms at alpha 0.6: left and right horizontal arms, the lower vertical arm, and a
        // taper from the lower arm's 0.01-wide end up to a point 0.0035 below the centre.
        builder.setColor(0.03f, 0.035f, 0.04f, 0.6f);
        buildPanel(builder, -length, -RETICLE_HALF_WIDTH, -RETICLE_GAP, RETICLE_HALF_WIDTH);
        buildPanel(builder, RETICLE_GAP, -RETICLE_HALF_WIDTH, length, RETICLE_HALF_WIDTH);
        buildPanel(builder, -RETICLE_HALF_WIDTH, -length, RETICLE_HALF_WIDTH, -RETICLE_GAP);
        buildPanelCorners(builder, -RETICLE_TIP_HALF_WIDTH, -RETICLE_GAP, RETICLE_TIP_HALF_WIDTH, -RETICLE_GAP,
                0f, -RETICLE_FINE_HALF_WIDTH, 0f, -RETICLE_FINE_HALF_WIDTH);

        // Fine lines at alpha 0.5: one across the centre from -0.11 to 0.11 and one from just
        // above the centre up to the wall, so the upper arm is thin.
        builder.setColor(0.03f, 0.035f, 0.04f, 0.5f);
        buildPanel(builder, -RETICLE_GAP, -RETICLE_FINE_HALF_WIDTH, RETICLE_GAP, RETICLE_FINE_HALF_WIDTH);
        buildPanel(builder, -RETICLE_FINE_HALF_WIDTH, RETICLE_FINE_HALF_WIDTH, RETICLE_FINE_HALF_WIDTH, length);
    }

    private static void buildPanel(ModelBuilder builder, float u0, float v0, float u1, float v1) {
        // Passes the corners of an axis-aligned rectangle in the order (u0, v0), (u1, v0), (u1,
        // v1), (u0, v1).
        buildPanelCorners(builder, u0, v0, u1, v0, u1, v1, u0, v1);
    }

    /** Emits a flat quad on the reticle plane; the corner values are offsets from the sight axis. */
    private static void buildPanelCorners(
            ModelBuilder builder,
            float u0, float v0,
            float u1, float v1,
            float u2, float v2,
            float u3, float v3) {
        // Every reticle quad samples one texel, the centre of UV_PIN, so only the builder colour
        // shows.
        float u = UV_PIN[0] + 2f;
        float v = UV_PIN[1] + 2f;
        // The centroid lies 1 unit behind the reticle plane along +Z, so emitQuad turns every
        // crosshair quad to face -Z.
        Vector3f center = new Vector3f(SIGHT_AXIS_X, SIGHT_AXIS_Y, -3.7480001f);
        // Corners are passed in the order 0, 3, 2, 1; emitQuad may reverse them again when it
        // turns the quad away from the centroid.
        builder.emitQuad(new Vector3f(SIGHT_AXIS_X + u0, SIGHT_AXIS_Y + v0, RETICLE_PLANE_Z),
                new Vector3f(SIGHT_AXIS_X + u3, SIGHT_AXIS_Y + v3, RETICLE_PLANE_Z),
                new Vector3f(SIGHT_AXIS_X + u2, SIGHT_AXIS_Y + v2, RETICLE_PLANE_Z),
                new Vector3f(SIGHT_AXIS_X + u1, SIGHT_AXIS_Y + v1, RETICLE_PLANE_Z),
                u, v, u, v, u, v, u, v, center);
    }

    /**
     * Renders the full-bright glow strips, the glow rings on the sight mounts and the glow orb.
     */
    public static void renderGlow(
            PoseStack.Pose pose,
            VertexConsumer vertices,
            int packedOverlay,
            float animationProgress,
            boolean fullyCharged,
            float time,
            boolean rearStripsOneSided) {
        // Light is always PACKED_LIGHT_MAX, whatever the world light; this method takes no light
        // argument.
        ModelBuilder builder = new ModelBuilder(pose, vertices, PACKED_LIGHT_MAX, packedOverlay);
        builder.fullBright = true;
        builder.clipQuads = useSimpleModel;
        float charge = clamp01(animationProgress);
        // Two TAIL strips on the rib in front of and behind the middle collar (Z -8.98 to -8.52 is
        // left bare), then a narrower LOWER strip on the muzzle cone; U offsets 0, 21 and 40 place
        // them on different stretches of the belt texture.
        buildSegmentedPart(builder, -4.85f, -8.98f, 0.22f, UV_BELT, PART_KIND_TAIL, 0, 0f, charge,
                fullyCharged, time);
        buildSegmentedPart(builder, -8.52f, -11.7f, 0.22f, UV_BELT, PART_KIND_TAIL, 0, 21f, charge,
                fullyCharged, time);
        buildSegmentedPart(builder, -12.38f, -13.72f, 0.13f, UV_BELT, PART_KIND_LOWER, 0, 40f, charge,
                fullyCharged, time);
        // side is -1 or +1 and picks the path in setStripFrame; +1 gets a U offset of 31.
        for (int side = -1; side <= 1; side += 2) {
            float uOffset = side < 0 ? 0f : 31f;
            // Shoulder strips run along the middle of the flat sides from about -5 to -11.6, again
            // split around the collar.
            buildSegmentedPart(builder, -5.0f, -8.98f, 0.34f, UV_RING, PART_KIND_SHOULDER, side,
                    uOffset, charge, fullyCharged, time);
            buildSegmentedPart(builder, -8.52f, -11.6f, 0.34f, UV_RING, PART_KIND_SHOULDER, side,
                    uOffset + 13f, charge, fullyCharged, time);
            // With rearStripsOneSided set, the main and core strips are drawn on the +1 side only.
            if (!rearStripsOneSided || side >= 0) {
                // Rear strips on the stock sides, MAIN 0.27 and CORE 0.62 below the top chamfer
                // edge.
                buildSegmentedPart(builder, 1.75f, 6.15f, 0.34f, UV_RING, PART_KIND_MAIN, side,
                        uOffset + 7f, charge, fullyCharged, time);
                buildSegmentedPart(builder, 2.3f, 5.95f, 0.16f, UV_BELT, PART_KIND_CORE, side,
                        uOffset + 3f, charge, fullyCharged, time);
            }
        }
        // One glow ring per sight mount, at the same stations buildSightTube uses.
        for (float station : MOUNT_POSITIONS) {
            buildMountGlowRing(builder, station, charge, fullyCharged, time);
        }
        buildGlowOrb(builder, charge, fullyCharged, time);
    }

    /**
     * Writes the point, the across direction and the surface origin of a glow strip path at
     * {@code stationZ}; {@code side} picks the face for the paired paths.
     */
    private static void setStripFrame(
            int partKind,
            int side,
            float stationZ,
            Vector3f position,
            Vector3f direction,
            Vector3f tubeOrigin) {
        // side only matters for the paired kinds, and TAIL and LOWER get 0. An unknown kind
        // leaves all three vectors as they were.
        switch (partKind) {
            case PART_KIND_TAIL -> {
                // The strip sits SURFACE_OFFSET above the top rib and spans across it along X.
                position.set(0, sampleHeight(stationZ) + SURFACE_OFFSET, stationZ);
                direction.set(1, 0, 0);
                tubeOrigin.set(0, 1.5f, stationZ);
            }
            case PART_KIND_LOWER -> {
                // Follows the muzzle cone: its radius rises from 0.3 by 0.015 over the 2.9 units
                // to -11.6, and cos(15°) brings it down to the flat top facet of the 12-sided
                // cylinder, whose corners lie at ±15°. At z -13 the radius is 0.3078 and y ≈ 1.5 +
                // 0.2973 + 0.02 = 1.8173.
                position.set(0,
                        1.5f + (0.3f + 0.015f * (stationZ - MUZZLE_Z) / 2.8999996f)
                                * (float) Math.cos(0.2617993877991494)
                                + SURFACE_OFFSET,
                        stationZ);
                direction.set(1, 0, 0);
                tubeOrigin.set(0, 1.5f, stationZ);
            }
            case PART_KIND_SHOULDER -> {
                // Middle of the flat side face, between the lower end of the top chamfer and the
                // upper end of the bottom chamfer; side mirrors the point across X.
                float shoulderY = (sampleProfile(stationZ, 1) - TOP_CHAMFER
                        + sampleProfile(stationZ, 2) + BOTTOM_CHAMFER) * 0.5f;
                position.set(side * (sampleProfile(stationZ, 3) + SURFACE_OFFSET),
                        shoulderY, stationZ);
                direction.set(0, -1, 0);
                tubeOrigin.set(0, shoulderY, stationZ);
            }
            case PART_KIND_MAIN, PART_KIND_CORE -> {
                // MAIN sits 0.27 and CORE 0.62 below the top chamfer edge, on the same flat side
                // face as the shoulder strips.
                float centerY = sampleProfile(stationZ, 1) - TOP_CHAMFER
                        - (partKind == PART_KIND_MAIN ? 0.27f : 0.62f);
                position.set(side * (sampleProfile(stationZ, 3) + SURFACE_OFFSET),
                        centerY, stationZ);
                direction.set(0, -1, 0);
                tubeOrigin.set(0, centerY, stationZ);
            }
            default -> {
            }
        }
    }

    private static void buildSegmentedPart(
            ModelBuilder builder,
            float zStart,
            float zEnd,
            float width,
            float[] uv,
            int partKind,
            int side,
            float uOffset,
            float charge,
            boolean fullyCharged,
            float time) {
        // Segments are at most 0.35 long so the strip follows the curved profile and its colour
        // can change along it: -4.85 to -8.98 is 4.13 long and gives ceil(11.8) = 12 steps.
        int steps = Math.max(1, (int) Math.ceil(Math.abs(zEnd - zStart) / 0.35f));
        // Texels per unit along Z, chosen so `width` fills the region height once.
        // UV_BELT's 4 over 0.22 gives about 18.2.
        float tangentV = uv[3] / width;
        Vector3f nearPosition = new Vector3f();
        Vector3f farPosition = new Vector3f();
        Vector3f nearDirection = new Vector3f();
        Vector3f farDirection = new Vector3f();
        Vector3f startOrigin = new Vector3f();
        Vector3f endOrigin = new Vector3f();
        for (int step = 0; step < steps; step++) {
            // Stations are interpolated from zStart toward zEnd, so zEnd may lie on either side;
            // every strip here runs toward -Z.
            float nearStation = zStart + (zEnd - zStart) * step / steps;
            float farStation = zStart + (zEnd - zStart) * (step + 1) / steps;
            setStripFrame(partKind, side, nearStation, nearPosition, nearDirection, startOrigin);
            setStripFrame(partKind, side, farStation, farPosition, farDirection, endOrigin);
            // One colour per segment, taken at its midpoint, so the colour changes in steps of at
            // most 0.35 along the strip.
            float stationDepth = (nearStation + farStation) * 0.5f;
            applyGlowColor(builder, normalizedDepth(stationDepth), charge,
                    fullyCharged, time);
            // Each segment end spans width across the path's direction, centred on the path point;
            // U runs backward from STOCK_END_Z at tangentV pixels per unit plus uOffset, and V
            // spans the full region height.
            float halfWidth = width * 0.5f;
            // add() changes startOrigin in place; setStripFrame rewrites it at the start of
            // the next step.
            builder.emitTubeSegment(new Vector3f(nearDirection).mul(-halfWidth).add(nearPosition),
                    new Vector3f(nearDirection).mul(halfWidth).add(nearPosition),
                    new Vector3f(farDirection).mul(-halfWidth).add(farPosition),
                    new Vector3f(farDirection).mul(halfWidth).add(farPosition),
                    (STOCK_END_Z - nearStation) * tangentV + uOffset,
                    (STOCK_END_Z - farStation) * tangentV + uOffset,
                    0, uv[3], 0, uv[3], uv, startOrigin.add(endOrigin).mul(0.5f));
        }
    }

    /** Glow band around a sight mount, open at the bottom. */
    private static void buildMountGlowRing(
            ModelBuilder builder, float station, float charge, boolean fullyCharged, float time) {
        // One colour for the whole ring, taken from the depth of its station.
        applyGlowColor(builder, normalizedDepth(station), charge, fullyCharged, time);
        float outerRadius = 0.46f;
        float halfSpan = 0.075f;
        // 4 pixels over the 0.15-wide band gives 26.67 pixels per unit, used for V across the band
        // and for U along the arc.
        float vPerUnit = UV_RING[3] / (2.0f * halfSpan);
        Vector3f quadCenter = new Vector3f(SIGHT_AXIS_X, SIGHT_AXIS_Y, station);
        for (int seg = 0; seg < 12; seg++) {
            // Segment 6 is centred on 180°, and with angle 0 at +Y that is straight down, so the
            // ring is open at the bottom where the mount foot stands.
            if (seg != 6) {
                float a0 = (seg - 0.5f) * TWO_PI / 12.0f;
                float a1 = (seg + 0.5f) * TWO_PI / 12.0f;
                Vector3f c0 = new Vector3f(SIGHT_AXIS_X - (float) Math.sin(a0) * outerRadius,
                        SIGHT_AXIS_Y + (float) Math.cos(a0) * outerRadius, station - halfSpan);
                Vector3f c1 = new Vector3f(c0.x, c0.y, station + halfSpan);
                Vector3f c2 = new Vector3f(SIGHT_AXIS_X - (float) Math.sin(a1) * outerRadius,
                        SIGHT_AXIS_Y + (float) Math.cos(a1) * outerRadius, station - halfSpan);
                // U is the arc angle times the radius, scaled by vPerUnit, plus station * 7 + 20,
                // so each mount gets a different stretch: the added offset is -1.35 at station
                // -3.05 and 15.8 at -0.6.
                builder.emitTubeSegment(c0, c1, c2, new Vector3f(c2.x, c2.y, station + halfSpan),
                        a0 * outerRadius * vPerUnit + station * 7.0f + 20.0f,
                        a1 * outerRadius * vPerUnit + station * 7.0f + 20.0f,
                        0, UV_RING[3], 0, UV_RING[3], UV_RING, quadCenter);
            }
        }
    }

    /** Rotating shaded orb with a bright octahedral core. */
    private static void buildGlowOrb(
            ModelBuilder builder, float progress, boolean fullyCharged, float time) {
        // When fully charged, alpha and scale pulse with time. Otherwise they grow from 0.3
        // and 0.32 at progress 0 to 1.0 and 0.45 at 1.
        float alpha = fullyCharged ? 0.88f + 0.12f * (float) Math.sin(time * 6.0f) : 0.3f + 0.7f * progress;
        float scale = fullyCharged ? 0.47f + 0.02f * (float) Math.sin(time * 6.0f) : 0.32f + 0.13f * progress;
        float red = fullyCharged ? WARM_R : COOL_R;
        float green = fullyCharged ? WARM_G : COOL_G;
        float blue = fullyCharged ? WARM_B : COOL_B;
        Vector3f center = new Vector3f(ORB_X, ORB_Y, ORB_Z);
        // The orientation follows time in both states.
        Matrix3f rotation = new Matrix3f().rotationX(time * 0.7f).rotateY(0.6f);
        // The same light direction as computeLightIndices, so the shaded glow orb and the tiled
        // orb are lit from the same side.
        Vector3f lightDirection = new Vector3f(-0.45f, 0.75f, 0.5f).normalize();
        Vector3f[] corners = {new Vector3f(), new Vector3f(), new Vector3f()};
        float u = UV_PIN[0] + 2.0f;
        float v = UV_PIN[1] + 2.0f;
        for (float[] face : ICOSAHEDRON) {
            for (int corner = 0; corner < 3; corner++) {
                rotation.transform(corners[corner].set(face[corner * 3], face[corner * 3 + 1], face[corner * 3 + 2]));
            }
            // Shade comes from the face's centroid direction after rotation: 0.72 + 0.28 times the
            // cosine ranges from 0.44 facing away from the light to 1.0 facing it.
            float shade = 0.72f
                    + 0.28f * new Vector3f(corners[0]).add(corners[1]).add(corners[2]).normalize().dot(lightDirection);
            // Scale and move only after shading, since shade needs the directions on the unit
            // sphere.
            for (Vector3f corner : corners) {
                corner.mul(scale).add(center);
            }
            builder.setColor(red * shade, green * shade, blue * shade, alpha);
            builder.emitQuad(corners[0], corners[1], corners[2], corners[2], u, v, u, v, u, v, u, v, center);
        }
        // The core spins about Y in the opposite direction and faster (1.1 per unit of time
        // against 0.7) than the shell turns about X.
        Matrix3f coreRotation = new Matrix3f().rotationY(-time * 1.1f).rotateZ(0.4f);
        // The core colour moves 60% of the way to white and its alpha rises by 15%, capped at 1:
        // at progress 0.5 a shell alpha of 0.65 gives a core alpha of 0.7475, and the core radius
        // is 0.385 × 0.48 ≈ 0.185.
        builder.setColor(lerp(red, 1.0f, 0.6f), lerp(green, 1.0f, 0.6f), lerp(blue, 1.0f, 0.6f),
                Math.min(1.0f, alpha * 1.15f));
        for (float[] face : OCTAHEDRON_FACES) {
            for (int corner = 0; corner < 3; corner++) {
                // corners is reused: each corner is set from the face, rotated, then scaled and
                // moved in place.
                coreRotation.transform(corners[corner].set(face[corner * 3], face[corner * 3 + 1], face[corner * 3 + 2]))
                        .mul(scale * 0.48f).add(center);
            }
            builder.emitQuad(corners[0], corners[1], corners[2], corners[2], u, v, u, v, u, v, u, v, center);
        }
    }

    /**
     * Sets the glow colour for a point at {@code normalizedParameter} along the barrel: warm and
     * pulsing when fully charged, otherwise a cool fill that advances with {@code charge}.
     */
    private static void applyGlowColor(
            ModelBuilder builder,
            float normalizedParameter,
            float charge,
            boolean fullyCharged,
            float time) {
        // The warm alpha waves between 0.6 and 1.0 and travels along the barrel as time
        // grows.
        if (fullyCharged) {
            builder.setColor(WARM_R, WARM_G, WARM_B,
                    0.8f + 0.2f * (float) Math.sin(time * 5f - normalizedParameter * 9f));
            return;
        }
        // The front sits at 1.2 * charge, so it passes the muzzle (1) at about charge
        // 0.83. Behind it, alpha ramps up over 0.15. A crown of width 0.06, centred 0.06 behind
        // the front, adds brightness and whitens by up to 60%. Example with charge 0.5 (front
        // at 0.6): at 0.3 alpha is 1; at 0.54, roll 0.4 and crown 1 give 0.94; at 0.6, crown e^-1
        // gives about 0.31.
        float front = charge * 1.2f;
        float roll = clamp01((front - normalizedParameter) / 0.15f);
        float forward = (normalizedParameter - front + 0.06f) / 0.06f;
        // At charge 0 there is no crown, so the strips show only the base alpha 0.15.
        float crown = charge > 0f ? (float) Math.exp(-forward * forward) : 0f;
        // Far enough behind the front, roll reaches 1 and alpha saturates at 1 whatever the crown;
        // far ahead both terms drop toward 0 and alpha approaches 0.15.
        float alpha = Math.min(1f, 0.15f + 0.85f * roll + 0.45f * crown);
        float mix = 0.6f * crown;
        builder.setColor(lerp(COOL_R, 1f, mix), lerp(COOL_G, 1f, mix), lerp(COOL_B, 1f, mix), alpha);
    }

    /** Position along the barrel in [0, 1], from the stock end to the muzzle. */
    private static float normalizedDepth(float sx) {
        // Divides by the 21-unit barrel length: 6.5 maps to 0, -14.5 to 1 and -4 to 0.5; values
        // beyond either end are clamped.
        return clamp01((STOCK_END_Z - sx) / (STOCK_END_Z - MUZZLE_Z));
    }

    private static float sampleTopY(float sx) {
        return sampleCurve(sx, 1);
    }

    private static float sampleBottomY(float sx) {
        return sampleCurve(sx, 2);
    }

    private static float sampleHalfWidth(float sx) {
        return sampleCurve(sx, 3);
    }

    /** Top height of the rib along the barrel. */
    private static float sampleHeight(float sx) {
        // Rises linearly from 1.93 at z -11.9 to 1.98 at -4.75, the span of the rib; outside that
        // span the line continues without clamping.
        return 1.93f + 0.05f * (sx + 11.9f) / 7.15f;
    }

    /** Half width of the rib along the barrel. */
    private static float sampleWidth(float sx) {
        // Rises linearly from 0.37 at z -11.9 to 0.40 at -4.75, the span of the rib; outside that
        // span it is not clamped.
        return 0.37f + 0.03f * (sx + 11.9f) / 7.15f;
    }

    /** Cubic Hermite interpolation through ARC_CONTROL_POINTS (component 1 top, 2 bottom, 3 half width). */
    private static float sampleCurve(float sx, int component) {
        int count = ARC_CONTROL_POINTS.length;
        // Outside the table the end rows are held, so the profile stays constant before -12.2 and
        // after 6.4.
        if (sx <= ARC_CONTROL_POINTS[0][0]) {
            return ARC_CONTROL_POINTS[0][component];
        }
        if (sx >= ARC_CONTROL_POINTS[count - 1][0]) {
            return ARC_CONTROL_POINTS[count - 1][component];
        }
        int index = 0;
        // Linear search. The early returns guarantee that index + 1 stays in range and that sx
        // lies in (x0, x1].
        while (sx > ARC_CONTROL_POINTS[index + 1][0]) {
            index++;
        }
        float x0 = ARC_CONTROL_POINTS[index][0];
        float span = ARC_CONTROL_POINTS[index + 1][0] - x0;
        float t = (sx - x0) / span;
        // Tangents from curveSlope are per unit of Z; multiplying by the span converts them to the
        // unit parameter t that the Hermite basis expects.
        float m0 = curveSlope(index, component) * span;
        float m1 = curveSlope(index + 1, component) * span;
        float t2 = t * t;
        float t3 = t2 * t;
        // Example: the half width at -9.5 lies between rows -11.0 (0.44) and -8.0 (0.47), so t =
        // 0.5. Slopes 0.01667 and 0.00968 times the span 3 give m0 = 0.05 and m1 = 0.029, so 0.5 ×
        // 0.44 + 0.125 × 0.05 + 0.5 × 0.47 - 0.125 × 0.029 ≈ 0.458.
        return (2 * t3 - 3 * t2 + 1) * ARC_CONTROL_POINTS[index][component]
                + (t3 - 2 * t2 + t) * m0
                + (-2 * t3 + 3 * t2) * ARC_CONTROL_POINTS[index + 1][component]
                + (t3 - t2) * m1;
    }

    private static float curveSlope(int index, int component) {
        // Central difference over the neighbouring rows, one-sided at the first and last row; rows
        // need distinct, ascending Z values or the divisor becomes zero.
        int prev = Math.max(0, index - 1);
        int next = Math.min(ARC_CONTROL_POINTS.length - 1, index + 1);
        return (ARC_CONTROL_POINTS[next][component] - ARC_CONTROL_POINTS[prev][component])
                / (ARC_CONTROL_POINTS[next][0] - ARC_CONTROL_POINTS[prev][0]);
    }

    /** Smoothed interpolation of a profile component between the two nearest ARC_SAMPLES. */
    private static float sampleProfile(float sx, int component) {
        int index = 0;
        // The search stops at the last interval, so values past either end are held by clamp01
        // rather than read past the array.
        while (index + 2 < ARC_SAMPLES.length && sx > ARC_SAMPLES[index + 1]) {
            index++;
        }
        float x0 = ARC_SAMPLES[index];
        float x1 = ARC_SAMPLES[index + 1];
        float parameter = clamp01((sx - x0) / (x1 - x0));
        // Linear between curve values at the two stations, matching the straight quads emitTube
        // builds between those stations, so strips lie on the faceted shell rather than on the
        // smooth curve.
        return lerp(sampleCurve(x0, component), sampleCurve(x1, component), parameter);
    }

    /** Samples every 0.3 units where the profile bends sharply, otherwise every unit. */
    private static float[] buildArcSamples() {
        // 128 slots is well above the number of stations the table produces; the result is trimmed
        // to count.
        float[] samples = new float[128];
        int count = 0;
        for (int index = 0; index + 1 < ARC_CONTROL_POINTS.length; index++) {
            float x0 = ARC_CONTROL_POINTS[index][0];
            float x1 = ARC_CONTROL_POINTS[index + 1][0];
            // Intervals lying wholly between -0.7 and 2.6 (from -0.6 to 2.5 in the table) count as
            // curved and get 0.3 spacing. Example: -11.0 to -8.0 is straight and gets ceil(3.0) =
            // 3 stations, -11, -10 and -9.
            boolean curved = x0 >= -0.7f && x1 <= 2.6f;
            int steps = Math.max(1, (int) Math.ceil((x1 - x0) / (curved ? 0.3f : 1.0f)));
            for (int step = 0; step < steps; step++) {
                // Each interval adds its start but not its end; the final row is appended once
                // after the loop, so no station appears twice.
                samples[count++] = x0 + (x1 - x0) * step / steps;
            }
        }
        samples[count++] = ARC_CONTROL_POINTS[ARC_CONTROL_POINTS.length - 1][0];
        float[] trimmed = new float[count];
        System.arraycopy(samples, 0, trimmed, 0, count);
        return trimmed;
    }

    /** Unit icosphere; each subdivision splits every triangle into four. */
    private static float[][] buildIcosphere(int subdivisions) {
        // Corners are the 12 points (±1, ±φ, 0) and their cyclic permutations, normalised to unit
        // length below.
        float phi = (float) ((1.0 + Math.sqrt(5.0)) / 2.0);
        float[][] vertices = {
                {
                        -1, phi, 0
                }, {
                        1, phi, 0
                }, {
                        -1, -phi, 0
                }, {
                        1, -phi, 0
                }, {
                        0, -1, phi
                }, {
                        0, 1, phi
                }, {
                        0, -1, -phi
                }, {
                        0, 1, -phi
                }, {
                        phi, 0, -1
                }, {
                        phi, 0, 1
                }, {
                        -phi, 0, -1
                }, {
                        -phi, 0, 1
                }
        };
        // 20 index triples. Callers orient faces by a centroid, so the winding of these triples
        // does not matter.
        int[][] indices = {
                {0, 11, 5}, {0, 5, 1}, {0, 1, 7}, {0, 7, 10}, {0, 10, 11},
                {1, 5, 9}, {5, 11, 4}, {11, 10, 2}, {10, 7, 6}, {7, 1, 8},
                {3, 9, 4}, {3, 4, 2}, {3, 2, 6}, {3, 6, 8}, {3, 8, 9},
                {4, 9, 5}, {2, 4, 11}, {6, 2, 10}, {8, 6, 7}, {9, 8, 1}
        };
        float[][] faces = new float[20][];
        for (int index = 0; index < 20; index++) {
            faces[index] = new float[9];
            for (int vertex = 0; vertex < 3; vertex++) {
                Vector3f corner = new Vector3f(vertices[indices[index][vertex]][0],
                        vertices[indices[index][vertex]][1], vertices[indices[index][vertex]][2]).normalize();
                faces[index][vertex * 3] = corner.x;
                faces[index][vertex * 3 + 1] = corner.y;
                faces[index][vertex * 3 + 2] = corner.z;
            }
        }

        // Each level splits a face into three corner triangles and one middle triangle, using edge
        // midpoints pushed back onto the unit sphere; 20 faces become 80 at level 1.
        for (int level = 0; level < subdivisions; level++) {
            float[][] next = new float[faces.length * 4][];
            int count = 0;
            for (float[] face : faces) {
                Vector3f a = new Vector3f(face[0], face[1], face[2]);
                Vector3f b = new Vector3f(face[3], face[4], face[5]);
                Vector3f c = new Vector3f(face[6], face[7], face[8]);
                Vector3f ab = new Vector3f(a).add(b).normalize();
                Vector3f bc = new Vector3f(b).add(c).normalize();
                Vector3f ca = new Vector3f(c).add(a).normalize();
                next[count++] = packTriangle(a, ab, ca);
                next[count++] = packTriangle(b, bc, ab);
                next[count++] = packTriangle(c, ca, bc);
                next[count++] = packTriangle(ab, bc, ca);
            }
            faces = next;
        }
        return faces;
    }

    private static float[] packTriangle(Vector3f a, Vector3f b, Vector3f c) {
        // Flattens three corners into the float[9] layout that every reader accesses as
        // face[corner * 3 + axis].
        return new float[] {
                a.x, a.y, a.z, b.x, b.y, b.z, c.x, c.y, c.z
        };
    }

    /** The eight triangles of an octahedron around the Z axis. */
    private static float[][] buildOctahedronFaces() {
        Vector3f[] ring = {
                new Vector3f(1, 0, 0), new Vector3f(0, 1, 0),
                new Vector3f(-1, 0, 0), new Vector3f(0, -1, 0)
        };
        Vector3f front = new Vector3f(0, 0, 1);
        Vector3f back = new Vector3f(0, 0, -1);
        float[][] faces = new float[8][];
        // Four triangles meet at +Z and four at -Z; the back triangles take the ring corners in
        // reverse order.
        for (int index = 0; index < 4; index++) {
            faces[index] = packTriangle(front, ring[index], ring[(index + 1) % 4]);
            faces[index + 4] = packTriangle(back, ring[(index + 1) % 4], ring[index]);
        }
        return faces;
    }

    /**
     * Picks a texture tile per orb face from its facing towards the light plus a hashed jitter;
     * a few mid-tone faces get tiles 13 or 14, the three most lit faces get 15 and 12.
     */
    private static int[] computeLightIndices() {
        Vector3f lightDirection = new Vector3f(-0.45f, 0.75f, 0.5f).normalize();
        int count = SUBDIVIDED_FACES.length;
        int[] indices = new int[count];
        float[] facing = new float[count];
        for (int index = 0; index < count; index++) {
            float[] face = SUBDIVIDED_FACES[index];
            // Facing is the cosine between the face's centroid direction and the light direction.
            facing[index] = new Vector3f(face[0] + face[3] + face[6], face[1] + face[4] + face[7],
                    face[2] + face[5] + face[8]).normalize().dot(lightDirection);
            // Multiplicative hash of the face index; the unsigned shift by 28 keeps its top four
            // bits, a value from 0 to 15.
            int hash = index * -1640531535 >>> 28;
            // Facing from -1 to 1 maps to 0 to 10 (facing 0.3 gives round(6.5) = 7); hashes
            // divisible by 3 add 1, otherwise those divisible by 5 subtract 1; the result is
            // clamped to 0..11.
            indices[index] = Math.max(0, Math.min(11, Math.round((facing[index] + 1.0f) * 0.5f * 10.0f)
                    + (hash % 3 == 0 ? 1 : hash % 5 == 0 ? -1 : 0)));
            // Hashes 3 and 10, the only ones in 0..15 with remainder 3 mod 7, turn mid tiles 4 to
            // 8 into special tile 14 (hash 3) or 13 (hash 10).
            if (hash % 7 == 3 && indices[index] >= 4 && indices[index] <= 8) {
                indices[index] = hash % 2 == 0 ? 13 : 14;
            }
        }
        // Three passes each pick the highest-facing face still below 12; once marked, a face is no
        // longer eligible, so the three brightest ordinary faces get 15, 12 and 12.
        for (int pass = 0; pass < 3; pass++) {
            int best = -1;
            for (int index = 0; index < count; index++) {
                if (indices[index] < 12 && (best < 0 || facing[index] > facing[best])) {
                    best = index;
                }
            }
            indices[best] = pass == 0 ? 15 : 12;
        }
        return indices;
    }

    /** Side planes of the pyramid from the eye to the rear sight opening, plus the opening plane. */
    private static float[][] buildClipPlanes() {
        // Each of the 12 side planes passes through the eye and two neighbouring corners of a
        // 12-gon of radius SIGHT_REAR_RADIUS at SIGHT_Z_END, the rear end of the lining in buildSightTube.
        Vector3fc eye = ItemOffsets.thirdPersonPos;
        // Vector from the eye to a point on the sight axis. Each side normal is turned so its dot
        // with this vector is not positive, which gives points on the axis a negative distance
        // from every side plane.
        Vector3f inward = new Vector3f(SIGHT_AXIS_X, SIGHT_AXIS_Y, -0.14999998f).sub(eye);
        float[][] planes = new float[13][];
        // The eye is read once here during class initialisation, so the planes never follow later
        // changes.
        for (int index = 0; index < 12; index++) {
            double a0 = (index - 0.5) * Math.PI * 2.0 / 12.0;
            double a1 = (index + 0.5) * Math.PI * 2.0 / 12.0;
            // The cross product of the directions from the eye to two neighbouring corners is
            // normal to the plane through the eye and both corners; corners use x = axis - sin a *
            // r and y = axis + cos a * r, the same convention as emitRings.
            Vector3f normal = new Vector3f(SIGHT_AXIS_X - (float) Math.sin(a0) * SIGHT_REAR_RADIUS,
                    SIGHT_AXIS_Y + (float) Math.cos(a0) * SIGHT_REAR_RADIUS, SIGHT_Z_END).sub(eye)
                    .cross(new Vector3f(SIGHT_AXIS_X - (float) Math.sin(a1) * SIGHT_REAR_RADIUS,
                            SIGHT_AXIS_Y + (float) Math.cos(a1) * SIGHT_REAR_RADIUS, SIGHT_Z_END).sub(eye))
                    .normalize();
            if (normal.dot(inward) > 0.0f) {
                normal.negate();
            }
            // Stored as {nx, ny, nz, d} with d = -n·eye, so planeDistance returns 0 on the plane.
            planes[index] = new float[] {normal.x, normal.y, normal.z, -normal.dot(eye)};
        }
        // Rear cut z - 0.85, negative for points in front of the rear opening. A point counts as
        // inside the view only when all 13 distances are below -EPS.
        planes[12] = new float[] {0.0f, 0.0f, 1.0f, -SIGHT_Z_END};
        return planes;
    }

    private static float clamp01(float value) {
        // Clamps to [0, 1]; a NaN input is not below 0 and Math.min returns NaN, so it passes
        // through.
        return value < 0f ? 0f : Math.min(value, 1f);
    }

    private static float lerp(float a, float b, float parameter) {
        // No clamping, so a parameter outside 0..1 extrapolates past a or b.
        return a + (b - a) * parameter;
    }

    /**
     * Writes shaded, textured quads into the consumer, optionally through a model transform and
     * with clipping against {@link #CLIP_PLANES}.
     */
    private static final class ModelBuilder {
        /**
         * Pose and consumer receive every vertex; light and overlay are fixed for the builder's
         * life.
         */
        private final PoseStack.Pose pose;
        private final VertexConsumer consumer;
        private final int light;
        private final int overlay;
        /**
         * Optional model-space transform applied to positions before writing or clipping; null
         * means no change. buildBody sets and clears it.
         */
        private Matrix4f transform;
        /**
         * Optional rotation for normals, applied after the face is oriented; it should match the
         * rotation part of transform so shading agrees with the moved geometry.
         */
        private Matrix3f normalTransform;
        /**
         * When set, faceLight is 1 and shade is skipped.
         */
        private boolean fullBright;
        /** Clip faces against {@link #CLIP_PLANES} before emitting. */
        private boolean clipQuads;
        /**
         * Current colour, opaque white until setColor changes it; every vertex written after a
         * call uses the new value.
         */
        private float red = 1f;
        private float green = 1f;
        private float blue = 1f;
        private float alpha = 1f;
        /**
         * Scratch vector reused by emitVertex for each vertex, so a transformed position is only
         * valid until the next vertex.
         */
        private final Vector3f tmpPos = new Vector3f();

        private ModelBuilder(
                PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay) {
            this.pose = pose;
            this.consumer = consumer;
            this.light = light;
            this.overlay = overlay;
        }

        private void setColor(float red, float green, float blue, float alpha) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
        }

        private static float shade(Vector3f normal) {
            // Directional face shading from squared normal components: +Y gives 1.0, -Y 0.5, ±X
            // 0.8 and ±Z 0.6; a normal halfway between +Y and +X mixes to 0.5 × 0.8 + 0.5 × 1 =
            // 0.9.
            float nx2 = normal.x * normal.x;
            float ny2 = normal.y * normal.y;
            float nz2 = normal.z * normal.z;
            return nx2 * 0.8f + ny2 * (normal.y > 0f ? 1f : 0.5f) + nz2 * 0.6f;
        }

        /** Emits a quad whose winding and normal are turned to face away from {@code centroid}. */
        private void emitQuad(
                Vector3fc p0, Vector3fc p1, Vector3fc p2, Vector3fc p3,
                float u0, float v0, float u1, float v1,
                float u2, float v2, float u3, float v3, Vector3fc centroid) {
            // The cross product of the two diagonals still gives a usable normal for a triangle
            // passed with p3 equal to p2.
            Vector3f normal = new Vector3f(p2).sub(p0).cross(new Vector3f(p3).sub(p1));
            // If the diagonals are parallel or corners coincide, fall back to the first triangle's
            // edges; if that also vanishes the face has no area and nothing is written.
            if (normal.lengthSquared() < 1.0e-14f) {
                normal = new Vector3f(p1).sub(p0).cross(new Vector3f(p2).sub(p0));
                if (normal.lengthSquared() < 1.0e-14f) {
                    return;
                }
            }
            normal.normalize();
            boolean flipped = false;
            // The face is flipped when its normal points toward the centroid, that is when the dot
            // of the normal with (corner average minus centroid) is negative. A top face at Y 1
            // with its centroid at Y 0 keeps its +Y normal; with a null centroid the given winding
            // stands.
            if (centroid != null) {
                float avgX = (p0.x() + p1.x() + p2.x() + p3.x()) * 0.25f - centroid.x();
                float avgY = (p0.y() + p1.y() + p2.y() + p3.y()) * 0.25f - centroid.y();
                float avgZ = (p0.z() + p1.z() + p2.z() + p3.z()) * 0.25f - centroid.z();
                if (normal.x * avgX + normal.y * avgY + normal.z * avgZ < 0f) {
                    normal.negate();
                    flipped = true;
                }
            }
            if (normalTransform != null) {
                normalTransform.transform(normal);
            }
            float faceLight = fullBright ? 1f : shade(normal);
            // With clipQuads set, the quad goes through emitPolygon and its clipping instead of
            // straight to the consumer.
            if (clipQuads) {
                if (flipped) {
                    emitPolygon(new Vector3fc[] { p0, p3, p2, p1 },
                            new float[] { u0, u3, u2, u1 }, new float[] { v0, v3, v2, v1 }, normal, faceLight);
                } else {
                    emitPolygon(new Vector3fc[] { p0, p1, p2, p3 },
                            new float[] { u0, u1, u2, u3 }, new float[] { v0, v1, v2, v3 }, normal, faceLight);
                }
                return;
            }
            // Flipping writes the corners as p0, p3, p2, p1 so the winding agrees with the negated
            // normal.
            if (flipped) {
                emitVertex(p0, normal, u0, v0, faceLight);
                emitVertex(p3, normal, u3, v3, faceLight);
                emitVertex(p2, normal, u2, v2, faceLight);
                emitVertex(p1, normal, u1, v1, faceLight);
                return;
            }
            emitVertex(p0, normal, u0, v0, faceLight);
            emitVertex(p1, normal, u1, v1, faceLight);
            emitVertex(p2, normal, u2, v2, faceLight);
            emitVertex(p3, normal, u3, v3, faceLight);
        }

        private void emitVertex(
                Vector3fc position, Vector3f normal, float u, float v, float faceLight) {
            // transform is applied only here and in emitPolygon, so the orientation above was
            // decided in untransformed space.
            Vector3f transformed = tmpPos.set(position);
            if (transform != null) {
                transform.transformPosition(transformed);
            }
            writeVertex(transformed.x, transformed.y, transformed.z, normal, u, v, faceLight);
        }

        private void writeVertex(
                float x, float y, float z, Vector3f normal, float u, float v, float faceLight) {
            // Colour channels are scaled by faceLight while alpha is left as is; U and V arrive in
            // texture pixels and are divided by the texture size here.
            consumer.m_252986_(pose.m_252922_(), x, y, z)
                    .m_85950_(red * faceLight, green * faceLight, blue * faceLight, alpha)
                    .m_7421_(u / TEXTURE_WIDTH, v / TEXTURE_HEIGHT)
                    .m_86008_(overlay)
                    .m_85969_(light)
                    .m_252939_(pose.m_252943_(), normal.x, normal.y, normal.z)
                    .m_5752_();
        }

        /**
         * Emits a quad after clipping it against {@link #CLIP_PLANES}; the part that lies inside
         * all planes is dropped.
         */
        private void emitPolygon(
                Vector3fc[] corners, float[] u, float[] v, Vector3f normal, float faceLight) {
            // Corners become {x, y, z, u, v} after transform, so clipping runs in the same space
            // as CLIP_PLANES and UV is interpolated together with position.
            List<float[]> polygon = new ArrayList<>(6);
            for (int index = 0; index < 4; index++) {
                Vector3f viewed = new Vector3f(corners[index]);
                if (transform != null) {
                    transform.transformPosition(viewed);
                }
                polygon.add(new float[] { viewed.x, viewed.y, viewed.z, u[index], v[index] });
            }
            // Fast path: if every corner is on the non-negative side of any one plane, the whole
            // quad lies outside the view and is drawn unchanged.
            for (float[] plane : CLIP_PLANES) {
                boolean inside = true;
                for (float[] corner : polygon) {
                    if (planeDistance(plane, corner) < -EPS) {
                        inside = false;
                        break;
                    }
                }
                if (inside) {
                    emitFan(polygon, normal, faceLight);
                    return;
                }
            }
            // Otherwise the polygon is split plane by plane: the part on the non-negative side is
            // drawn at once and the rest goes on to the next plane. Whatever is left after all 13
            // planes lies inside every plane and is not drawn.
            for (float[] plane : CLIP_PLANES) {
                List<float[]> inner = new ArrayList<>(6);
                List<float[]> outer = new ArrayList<>(6);
                int count = polygon.size();
                for (int index = 0; index < count; index++) {
                    float[] current = polygon.get(index);
                    float[] nextCorner = polygon.get((index + 1) % count);
                    float distance = planeDistance(plane, current);
                    float nextDistance = planeDistance(plane, nextCorner);
                    if (distance >= -EPS) {
                        inner.add(current);
                    }
                    if (distance <= EPS) {
                        outer.add(current);
                    }
                    if ((distance < -EPS && nextDistance > EPS)
                            || (distance > EPS && nextDistance < -EPS)) {
                        // t is where the edge crosses the plane: distances 0.2 and -0.6 give t =
                        // 0.2 / 0.8 = 0.25, a quarter of the way along the edge.
                        float t = distance / (distance - nextDistance);
                        float[] crossing = new float[5];
                        for (int component = 0; component < 5; component++) {
                            crossing[component] = current[component]
                                    + (nextCorner[component] - current[component]) * t;
                        }
                        inner.add(crossing);
                        outer.add(crossing);
                    }
                }
                emitFan(inner, normal, faceLight);
                polygon = outer;
                // Fewer than three corners means nothing is left inside, so the remaining planes
                // are skipped.
                if (polygon.size() < 3) {
                    return;
                }
            }
        }

        private static float planeDistance(float[] plane, float[] corner) {
            // Signed distance from the plane; negative means on the side the view pyramid lies on.
            return plane[0] * corner[0] + plane[1] * corner[1] + plane[2] * corner[2] + plane[3];
        }

        /** Emits an already transformed polygon as quads fanned from its first corner. */
        private void emitFan(List<float[]> polygon, Vector3f normal, float faceLight) {
            int count = polygon.size();
            if (count < 3) {
                return;
            }
            float[] anchor = polygon.get(0);
            // Steps by two and writes one quad per two new corners; when one corner is left over
            // the last index is repeated, giving a degenerate quad. Five corners give (0, 1, 2, 3)
            // and (0, 3, 4, 4); three give (0, 1, 2, 2).
            for (int index = 1; index + 1 < count; index += 2) {
                float[] c0 = polygon.get(index);
                float[] c1 = polygon.get(index + 1);
                float[] c2 = polygon.get(Math.min(index + 2, count - 1));
                writeVertex(anchor[0], anchor[1], anchor[2], normal, anchor[3], anchor[4], faceLight);
                writeVertex(c0[0], c0[1], c0[2], normal, c0[3], c0[4], faceLight);
                writeVertex(c1[0], c1[1], c1[2], normal, c1[3], c1[4], faceLight);
                writeVertex(c2[0], c2[1], c2[2], normal, c2[3], c2[4], faceLight);
            }
        }

        /**
         * Emits a quad strip whose U coordinate runs from {@code uStart} to {@code uEnd}; the strip is
         * cut wherever U crosses a multiple of the region width so each piece stays inside one tile.
         */
        private void emitTubeSegment(
                Vector3fc startA, Vector3fc startB, Vector3fc endA, Vector3fc endB,
                float uStart, float uEnd, float vStartA, float vStartB, float vEndA, float vEndB,
                float[] uv, Vector3fc centroid) {
            float regionWidth = uv[2];
            float[] cuts = new float[16];
            int count = 0;
            // cuts holds parameter 0, each U boundary crossed, and parameter 1, in increasing
            // order; the count < 15 check leaves room for the closing 1 in the 16 slots.
            cuts[count++] = 0f;
            if (Math.abs(uEnd - uStart) > 0.00001f) {
                // Boundaries are the multiples of regionWidth strictly between the two U values;
                // when U decreases they are visited from last to first so the parameters still
                // increase.
                int firstBoundary = (int) Math.floor(Math.min(uStart, uEnd) / regionWidth) + 1;
                int lastBoundary = (int) Math.ceil(Math.max(uStart, uEnd) / regionWidth) - 1;
                for (int cut = 0; cut <= lastBoundary - firstBoundary && count < 15; cut++) {
                    int boundary = uStart <= uEnd ? firstBoundary + cut : lastBoundary - cut;
                    float parameter = (boundary * regionWidth - uStart) / (uEnd - uStart);
                    // Cuts within 0.0001 of either end are dropped so no sliver pieces are
                    // written.
                    if (parameter > 0.0001f && parameter < 0.9999f) {
                        cuts[count++] = parameter;
                    }
                }
            }
            cuts[count++] = 1f;

            for (int segment = 0; segment + 1 < count; segment++) {
                float t0 = cuts[segment];
                float t1 = cuts[segment + 1];
                float s0 = lerp(uStart, uEnd, t0);
                float s1 = lerp(uStart, uEnd, t1);
                // uvCut is the multiple of regionWidth below the piece's midpoint, so each piece
                // maps into one copy of the region. With width 64 and U 60 to 70, the cut at t =
                // 0.4 gives pieces 60..64 (uvCut 0, U 60 to 63.96 after the inset) and 64..70
                // (uvCut 64, U 0.04 to 6).
                float uvCut = (float) Math.floor((s0 + s1) * 0.5f / regionWidth) * regionWidth;
                float su0 = uv[0] + clampInset(s0 - uvCut, regionWidth);
                float su1 = uv[0] + clampInset(s1 - uvCut, regionWidth);
                // Corners are interpolated with the same t as U, so each piece covers its share of
                // the quad.
                Vector3f cornerA0 = new Vector3f(startA).lerp(endA, t0);
                Vector3f cornerA1 = new Vector3f(startA).lerp(endA, t1);
                Vector3f cornerB1 = new Vector3f(startB).lerp(endB, t1);
                Vector3f cornerB0 = new Vector3f(startB).lerp(endB, t0);
                // V is only clamped, never wrapped, so callers must keep V within the region
                // height.
                float vSpan = uv[3];
                emitQuad(cornerA0, cornerA1, cornerB1, cornerB0,
                        su0, uv[1] + clampInset(lerp(vStartA, vEndA, t0), vSpan),
                        su1, uv[1] + clampInset(lerp(vStartA, vEndA, t1), vSpan),
                        su1, uv[1] + clampInset(lerp(vStartB, vEndB, t1), vSpan),
                        su0, uv[1] + clampInset(lerp(vStartB, vEndB, t0), vSpan),
                        centroid);
            }
        }

        private static float clampInset(float value, float limit) {
            // Clamps into [0.04, limit - 0.04]; with limit 8, -1 becomes 0.04 and 9 becomes 7.96.
            return Math.max(UV_EDGE_INSET, Math.min(limit - UV_EDGE_INSET, value));
        }

        /**
         * Lofts an octagonal tube through the given sections ({z, top, bottom, half width, top
         * chamfer, bottom chamfer}); sides 2 and 6 use {@code uvA}, the rest {@code uvB}.
         */
        private void emitTube(
                float centerX, float[][] sections, float uOffset,
                float[] uvA, float[] uvB, float[] cap1, float[] cap2) {
            int sectionCount = sections.length;
            Vector3f[][] ring = new Vector3f[sectionCount][];
            for (int index = 0; index < sectionCount; index++) {
                ring[index] = cornersOf(centerX, sections[index]);
            }
            Vector3f quadCenter = new Vector3f();
            // Side i runs from corner i to corner i + 1: 0 is the top, 1 the upper +X chamfer, 2
            // the +X face, 3 the lower +X chamfer, 4 the bottom, 5 the lower -X chamfer, 6 the -X
            // face and 7 the upper -X chamfer.
            for (int side = 0; side < 8; side++) {
                int nextSide = (side + 1) % 8;
                float[] uv = (side == 2 || side == 6) ? uvA : uvB;
                // Longest edge of this side across all sections; the 0.0001 floor avoids dividing
                // by zero when a side has no length, as with a zero chamfer.
                float sideLength = 0.0001f;
                for (Vector3f[] section : ring) {
                    sideLength = Math.max(sideLength, section[side].distance(section[nextSide]));
                }
                // Across a side, the widest section's edge must fit the region height minus both
                // insets, at no more than 4 texels per unit. travel then shifts the side's start
                // by up to MAX_SIDE_OFFSETS[side] into the leftover room. For UV_SHELL (height 16)
                // and a widest edge of 0.8: scale = min(4, 15.92 / 0.8) = 4, span 3.2, leftover
                // 12.72, so side 1 gets travel 3.
                float availableV = uv[3] - 0.08f;
                float textureScale = Math.min(4f, availableV / sideLength);
                float travel = Math.max(0f,
                        Math.min(MAX_SIDE_OFFSETS[side], availableV - sideLength * textureScale));
                for (int section = 0; section + 1 < sectionCount; section++) {
                    float[] start = sections[section];
                    float[] end = sections[section + 1];
                    // Centroid on the tube's centre line between the two sections, so emitQuad
                    // turns every side face outward.
                    quadCenter.set(centerX,
                            (start[1] + start[2] + end[1] + end[2]) * 0.25f,
                            (start[0] + end[0]) * 0.5f);
                    float span0 = ring[section][side].distance(ring[section][nextSide])
                            * textureScale;
                    float span1 = ring[section + 1][side].distance(ring[section + 1][nextSide])
                            * textureScale;
                    // Along the tube, U counts 4 texels per unit back from STOCK_END_Z, plus
                    // uOffset; V spans the side's width at each end. The barrel shell from -12.2
                    // to 6.4 runs U 74.8..0.4 and is cut once, at 64.
                    emitTubeSegment(
                            ring[section][side], ring[section][nextSide],
                            ring[section + 1][side], ring[section + 1][nextSide],
                            (STOCK_END_Z - start[0]) * TEXELS_PER_UNIT + uOffset,
                            (STOCK_END_Z - end[0]) * TEXELS_PER_UNIT + uOffset,
                            travel, travel + span0, travel, travel + span1,
                            uv, quadCenter);
                }
            }

            // The caps assume sections ascend in Z: cap1 closes the first section facing -Z and
            // cap2 the last facing +Z.
            if (cap1 != null) {
                emitEndCap(centerX, sections[0], ring[0], cap1, 1f);
            }
            if (cap2 != null) {
                emitEndCap(centerX, sections[sectionCount - 1], ring[sectionCount - 1], cap2, -1f);
            }
        }

        /** The eight corners of a tube section. */
        private static Vector3f[] cornersOf(float x, float[] section) {
            // Corners run from the top edge across to +X, down the +X side, across the bottom and
            // up the -X side; each chamfer cuts a rectangle corner diagonally.
            float z = section[0];
            float topY = section[1];
            float bottomY = section[2];
            float halfWidth = section[3];
            float topCut = section[4];
            float bottomCut = section[5];
            return new Vector3f[] {
                    new Vector3f(x - halfWidth + topCut, topY, z),
                    new Vector3f(x + halfWidth - topCut, topY, z),
                    new Vector3f(x + halfWidth, topY - topCut, z),
                    new Vector3f(x + halfWidth, bottomY + bottomCut, z),
                    new Vector3f(x + halfWidth - bottomCut, bottomY, z),
                    new Vector3f(x - halfWidth + bottomCut, bottomY, z),
                    new Vector3f(x - halfWidth, bottomY + bottomCut, z),
                    new Vector3f(x - halfWidth, topY - topCut, z)
            };
        }

        /** Closes a tube end with quads fanned from the section centre. */
        private void emitEndCap(
                float centerX, float[] section, Vector3f[] ring, float[] uv, float side) {
            // The orientation point is moved 1 unit along Z by side, so cap1 (side +1) faces -Z
            // and cap2 (side -1) faces +Z.
            Vector3f center = new Vector3f(centerX, (section[1] + section[2]) * 0.5f, section[0]);
            Vector3f plane = new Vector3f(center).add(0f, 0f, side);
            float radius = section[3];
            float[] anchor = new float[16];
            // Each corner's U maps its X across the full width 2 × halfWidth, and its V maps Y
            // from top to bottom onto the region height.
            for (int corner = 0; corner < 8; corner++) {
                anchor[corner * 2] = uv[0] + clampInset(
                        (ring[corner].x - (centerX - radius)) / (2f * radius) * uv[2], uv[2]);
                anchor[corner * 2 + 1] = uv[1] + clampInset(
                        (section[1] - ring[corner].y)
                                / Math.max(0.0001f, section[1] - section[2]) * uv[3], uv[3]);
            }
            float centerU = uv[0] + uv[2] * 0.5f;
            float centerV = uv[1] + uv[3] * 0.5f;
            // Four quads, each the centre plus three consecutive corners, cover the octagon;
            // indices wrap with % 8.
            for (int corner = 0; corner < 8; corner += 2) {
                int first = corner;
                int second = corner + 1;
                int third = (corner + 2) % 8;
                emitQuad(center, ring[first], ring[second], ring[third],
                        centerU, centerV,
                        anchor[first * 2], anchor[first * 2 + 1],
                        anchor[second * 2], anchor[second * 2 + 1],
                        anchor[third * 2], anchor[third * 2 + 1], plane);
            }
        }

        /** Cylinder or cone along Z between two stations. */
        private void emitCylinderBetween(
                float centerX, float centerY, float zStart, float zEnd,
                float radiusStart, float radiusEnd, int sides, float[] uv, float uOffset) {
            // Z values are sorted so the path runs toward +Z and the radii are swapped to stay
            // with their ends; both radii parameters are 1, so the per-point scales are the actual
            // radii.
            emitSweep(new Vector3f[] {
                    new Vector3f(centerX, centerY, Math.min(zStart, zEnd)),
                    new Vector3f(centerX, centerY, Math.max(zStart, zEnd))
            }, zStart <= zEnd ? new float[] { radiusStart, radiusEnd }
                    : new float[] { radiusEnd, radiusStart }, 1f, 1f,
                    sides, new Vector3f(0, 1, 0), uv, uOffset);
        }

        /** Tube along Z through several stations with the given radii. */
        private void emitRings(
                float centerX, float centerY, float[] zValues, float[] radius, int sides, float[] uv) {
            int sectionCount = zValues.length;
            Vector3f[][] ring = new Vector3f[sectionCount][sides];
            for (int section = 0; section < sectionCount; section++) {
                for (int side = 0; side < sides; side++) {
                    // Corners sit at half-step angles, so side i spans angles i - 0.5 to i + 0.5
                    // steps and is centred on i steps.
                    double angle = (side - 0.5) * Math.PI * 2.0 / sides;
                    ring[section][side] = new Vector3f(
                            centerX - (float) Math.sin(angle) * radius[section],
                            centerY + (float) Math.cos(angle) * radius[section],
                            zValues[section]);
                }
            }
            // U spreads the tube's total depth across the usable region width, so the lining is
            // mapped once from end to end; the 0.0001 floor guards a zero-length tube.
            float depth = Math.max(0.0001f, zValues[sectionCount - 1] - zValues[0]);
            float usableU = uv[2] - 0.08f;
            Vector3f point = new Vector3f();
            for (int section = 0; section + 1 < sectionCount; section++) {
                float u0 = uv[0] + UV_EDGE_INSET + (zValues[section] - zValues[0]) / depth * usableU;
                float u1 = uv[0] + UV_EDGE_INSET
                        + (zValues[section + 1] - zValues[0]) / depth * usableU;
                // The orientation point lies 1 unit outside each face along its centre angle, so
                // emitQuad turns every face inward toward the axis and the lining is seen from
                // inside.
                float outerRadius = Math.max(radius[section], radius[section + 1]) + 1f;
                for (int side = 0; side < sides; side++) {
                    int nextSide = (side + 1) % sides;
                    double angle = side * Math.PI * 2.0 / sides;
                    point.set(centerX - (float) Math.sin(angle) * outerRadius,
                            centerY + (float) Math.cos(angle) * outerRadius,
                            (zValues[section] + zValues[section + 1]) * 0.5f);
                    float v0 = uv[1] + clampInset(side * uv[3] / sides, uv[3]);
                    float v1 = uv[1] + clampInset((side + 1) * uv[3] / sides, uv[3]);
                    emitQuad(ring[section][side], ring[section + 1][side],
                            ring[section + 1][nextSide], ring[section][nextSide],
                            u0, v0, u1, v0, u1, v1, u0, v1, point);
                }
            }
        }

        /**
         * Sweeps an elliptical cross-section along a path; with four sides the section is a
         * rectangle. {@code scales} optionally scales the section per path point.
         */
        private void emitSweep(
                Vector3f[] path, float[] scales, float radiusX, float radiusY, int sides,
                Vector3fc up, float[] uv, float uOffset) {
            int length = path.length;
            Vector3f[][] rings = new Vector3f[length][sides];
            float[] distances = new float[length];
            for (int point = 0; point < length; point++) {
                // Tangent by central difference over the neighbouring points, one-sided at the two
                // ends.
                Vector3f tangent = new Vector3f(path[Math.min(length - 1, point + 1)])
                        .sub(path[Math.max(0, point - 1)]).normalize();
                // up with its part along the tangent removed; if up is almost parallel to the
                // tangent, +X with its tangent part removed is used instead.
                Vector3f normal = new Vector3f(up).sub(new Vector3f(tangent).mul(tangent.dot(up)));
                if (normal.lengthSquared() < 1e-06f) {
                    normal.set(1.0f, 0.0f, 0.0f).sub(new Vector3f(tangent).mul(tangent.x));
                }
                normal.normalize();
                Vector3f binormal = new Vector3f(tangent).cross(normal);
                float scale = scales == null ? 1.0f : scales[point];
                for (int side = 0; side < sides; side++) {
                    double angle = (side - 0.5) * Math.PI * 2.0 / sides;
                    float cos = (float) Math.cos(angle);
                    float sin = (float) Math.sin(angle);
                    // With four sides the angles are -45°, 45°, 135° and 225°; snapping cos and
                    // sin to ±1 puts corners at (±radiusX, ±radiusY), a rectangle rather than a
                    // diamond.
                    if (sides == 4) {
                        cos = Math.signum(cos);
                        sin = Math.signum(sin);
                    }
                    rings[point][side] = new Vector3f(normal).mul(cos * radiusX * scale)
                            .add(new Vector3f(binormal).mul(sin * radiusY * scale)).add(path[point]);
                }
                // Running arc length along the path feeds U at 4 pixels per unit, so the texture
                // continues around bends.
                distances[point] = point == 0 ? 0.0f : distances[point - 1] + path[point].distance(path[point - 1]);
            }
            Vector3f center = new Vector3f();
            for (int point = 0; point + 1 < length; point++) {
                center.set(path[point]).add(path[point + 1]).mul(0.5f);
                for (int side = 0; side < sides; side++) {
                    int nextSide = (side + 1) % sides;
                    // V divides the region height evenly among the sides.
                    float v0 = side * uv[3] / sides;
                    float v1 = (side + 1) * uv[3] / sides;
                    emitTubeSegment(rings[point][side], rings[point][nextSide],
                            rings[point + 1][side], rings[point + 1][nextSide],
                            uOffset + distances[point] * TEXELS_PER_UNIT,
                            uOffset + distances[point + 1] * TEXELS_PER_UNIT,
                            v0, v1, v0, v1, uv, center);
                }
            }
        }

        /** Flat polygonal disc mapped onto a circle of the texture. */
        private void emitDisc(
                Vector3fc center, Vector3fc axisU, Vector3fc axisV, float radius, int sides, float[] uv,
                float uCenter, float vCenter, float uvRadius, Vector3fc centroid) {
            Vector3f[] rim = new Vector3f[sides];
            float[] rimU = new float[sides];
            float[] rimV = new float[sides];
            for (int side = 0; side < sides; side++) {
                // Rim corners sit at half-step angles; rim V decreases as a rim point moves along
                // axisV.
                double angle = (side + 0.5) * Math.PI * 2.0 / sides;
                float cos = (float) Math.cos(angle);
                float sin = (float) Math.sin(angle);
                rim[side] = new Vector3f(axisU).mul(cos * radius).add(new Vector3f(axisV).mul(sin * radius))
                        .add(center);
                rimU[side] = uv[0] + clampInset(uCenter + cos * uvRadius, uv[2]);
                rimV[side] = uv[1] + clampInset(vCenter - sin * uvRadius, uv[3]);
            }
            float centerU = uv[0] + clampInset(uCenter, uv[2]);
            float centerV = uv[1] + clampInset(vCenter, uv[3]);
            // Each quad is the centre plus three consecutive rim corners and covers two rim edges;
            // every call here passes an even side count, which covers the disc exactly once.
            for (int side = 0; side < sides; side += 2) {
                int first = side;
                int second = (side + 1) % sides;
                int third = (side + 2) % sides;
                emitQuad(center, rim[first], rim[second], rim[third], centerU, centerV,
                        rimU[first], rimV[first], rimU[second], rimV[second],
                        rimU[third], rimV[third], centroid);
            }
        }

        /** Flat ring between an inner and an outer radius. */
        private void emitAnnulus(
                Vector3fc center, Vector3fc axisU, Vector3fc axisV, float innerRadius, float outerRadius,
                int sides, float[] uv, Vector3fc centroid) {
            for (int side = 0; side < sides; side++) {
                double a0 = (side - 0.5) * Math.PI * 2.0 / sides;
                double a1 = (side + 0.5) * Math.PI * 2.0 / sides;
                // Directions use sin on axisU and cos on axisV, so angle 0 points along axisV.
                Vector3f dir0 = new Vector3f(axisU).mul((float) Math.sin(a0))
                        .add(new Vector3f(axisV).mul((float) Math.cos(a0)));
                Vector3f dir1 = new Vector3f(axisU).mul((float) Math.sin(a1))
                        .add(new Vector3f(axisV).mul((float) Math.cos(a1)));
                Vector3f innerStart = new Vector3f(dir0).mul(innerRadius).add(center);
                Vector3f outerStart = new Vector3f(dir0).mul(outerRadius).add(center);
                Vector3f outerEnd = new Vector3f(dir1).mul(outerRadius).add(center);
                Vector3f innerEnd = new Vector3f(dir1).mul(innerRadius).add(center);
                float u0 = uv[0] + clampInset(side * uv[2] / sides, uv[2]);
                float u1 = uv[0] + clampInset((side + 1) * uv[2] / sides, uv[2]);
                // V starts 1 pixel into the region and spans the ring width at 4 pixels per unit:
                // radii 0.375 to 0.56 give V 1 to 1.74.
                float v0 = uv[1] + clampInset(1.0f, uv[3]);
                float v1 = uv[1] + clampInset(1.0f + (outerRadius - innerRadius) * TEXELS_PER_UNIT, uv[3]);
                emitQuad(innerStart, outerStart, outerEnd, innerEnd, u0, v0, u0, v1, u1, v1, u1, v0, centroid);
            }
        }

        /** Torus around {@code axis}, lying in the plane of {@code planeU} and {@code planeV}. */
        private void emitTorus(
                Vector3fc center, Vector3fc axis, Vector3fc planeU, Vector3fc planeV, float majorRadius,
                float minorRadius, int segments, int rings, float[] uv) {
            Vector3f[] corners = new Vector3f[4];
            for (int segment = 0; segment < segments; segment++) {
                for (int ring = 0; ring < rings; ring++) {
                    for (int corner = 0; corner < 4; corner++) {
                        // Corners 0 to 3 are (segment, ring), (segment + 1, ring), (segment + 1,
                        // ring + 1) and (segment, ring + 1).
                        int segmentStep = segment + (corner != 1 && corner != 2 ? 0 : 1);
                        int ringStep = ring + (corner >= 2 ? 1 : 0);
                        double theta = segmentStep * Math.PI * 2.0 / segments;
                        // The half-step offset turns the cross-section; with 4 rings its corners
                        // lie at 45°, 135°, 225° and 315°.
                        double phi = (ringStep + 0.5) * Math.PI * 2.0 / rings;
                        Vector3f radial = new Vector3f(planeU).mul((float) Math.cos(theta))
                                .add(new Vector3f(planeV).mul((float) Math.sin(theta)));
                        corners[corner] = new Vector3f(radial)
                                .mul(majorRadius + minorRadius * (float) Math.cos(phi))
                                .add(new Vector3f(axis).mul(minorRadius * (float) Math.sin(phi)))
                                .add(center);
                    }
                    double midAngle = (segment + 0.5) * Math.PI * 2.0 / segments;
                    // Centroid on the centre circle of the tube at the segment's middle angle, so
                    // every quad faces away from the tube's core.
                    Vector3f quadCenter = new Vector3f(planeU).mul((float) Math.cos(midAngle))
                            .add(new Vector3f(planeV).mul((float) Math.sin(midAngle)))
                            .mul(majorRadius).add(center);
                    float u0 = uv[0] + clampInset(segment * uv[2] / segments, uv[2]);
                    float u1 = uv[0] + clampInset((segment + 1) * uv[2] / segments, uv[2]);
                    float v0 = uv[1] + clampInset(ring * uv[3] / rings, uv[3]);
                    float v1 = uv[1] + clampInset((ring + 1) * uv[3] / rings, uv[3]);
                    emitQuad(corners[0], corners[1], corners[2], corners[3],
                            u0, v0, u1, v0, u1, v1, u0, v1, quadCenter);
                }
            }
        }

        /** Latitude/longitude sphere. */
        private void emitSphere(Vector3fc center, float radius, int columns, int rows, float[] uv) {
            Vector3f[] corners = new Vector3f[4];
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < columns; column++) {
                    for (int corner = 0; corner < 4; corner++) {
                        int rowStep = row + (corner >= 2 ? 1 : 0);
                        int columnStep = column + (corner != 1 && corner != 2 ? 0 : 1);
                        // phi runs from -90° to 90° over the rows; the first and last rows put two
                        // corners on a pole, which emitQuad handles through its diagonal normal.
                        double phi = -Math.PI * 0.5 + Math.PI * rowStep / rows;
                        double theta = Math.PI * 2.0 * columnStep / columns;
                        corners[corner] = new Vector3f(
                                (float) (Math.cos(phi) * Math.cos(theta)),
                                (float) Math.sin(phi),
                                (float) (Math.cos(phi) * Math.sin(theta))).mul(radius).add(center);
                    }
                    float u0 = uv[0] + clampInset(column * uv[2] / columns, uv[2]);
                    float u1 = uv[0] + clampInset((column + 1) * uv[2] / columns, uv[2]);
                    // V is inverted, so row 0 at the bottom samples the bottom of the region.
                    float boundV = uv[1] + clampInset((rows - row) * uv[3] / rows, uv[3]);
                    float nextV = uv[1] + clampInset((rows - row - 1) * uv[3] / rows, uv[3]);
                    emitQuad(corners[0], corners[1], corners[2], corners[3],
                            u0, boundV, u1, boundV, u1, nextV, u0, nextV, center);
                }
            }
        }

        /** Small octahedron with a single texel colour. */
        private void emitHalo(Vector3fc center, float radius, float[] uv) {
            // One texel, centred across the region and 1 pixel below its top, so the knob shows a
            // single flat colour.
            float u = uv[0] + uv[2] * 0.5f;
            float v = uv[1] + 1.0f;
            Vector3f[] corners = {new Vector3f(), new Vector3f(), new Vector3f()};
            for (float[] face : OCTAHEDRON_FACES) {
                for (int corner = 0; corner < 3; corner++) {
                    corners[corner].set(face[corner * 3], face[corner * 3 + 1], face[corner * 3 + 2])
                            .mul(radius).add(center);
                }
                emitQuad(corners[0], corners[1], corners[2], corners[2], u, v, u, v, u, v, u, v, center);
            }
        }

        private void emitBox(
                float x0, float y0, float z0, float x1, float y1,
                float z1, float[] uv) {
            Vector3f center = new Vector3f((x0 + x1) * 0.5f,
                    (y0 + y1) * 0.5f,
                    (z0 + z1) * 0.5f);
            // Each face gets the two box extents lying in its plane: the X faces use Z and Y, the
            // Z faces X and Y, the Y faces X and Z.
            float scaleU = x1 - x0;
            float scaleV = y1 - y0;
            float scaleW = z1 - z0;
            // Faces in order -X, +X, -Z, +Z, +Y, -Y, each oriented outward by the box centre.
            emitBoxFace(new Vector3f(x0, y0, z0),
                    new Vector3f(x0, y0, z1),
                    new Vector3f(x0, y1, z1),
                    new Vector3f(x0, y1, z0),
                    scaleW, scaleV, uv, center);
            emitBoxFace(new Vector3f(x1, y0, z1),
                    new Vector3f(x1, y0, z0),
                    new Vector3f(x1, y1, z0),
                    new Vector3f(x1, y1, z1),
                    scaleW, scaleV, uv, center);
            emitBoxFace(new Vector3f(x1, y0, z0),
                    new Vector3f(x0, y0, z0),
                    new Vector3f(x0, y1, z0),
                    new Vector3f(x1, y1, z0),
                    scaleU, scaleV, uv, center);
            emitBoxFace(new Vector3f(x0, y0, z1),
                    new Vector3f(x1, y0, z1),
                    new Vector3f(x1, y1, z1),
                    new Vector3f(x0, y1, z1),
                    scaleU, scaleV, uv, center);
            emitBoxFace(new Vector3f(x0, y1, z1),
                    new Vector3f(x1, y1, z1),
                    new Vector3f(x1, y1, z0),
                    new Vector3f(x0, y1, z0),
                    scaleU, scaleW, uv, center);
            emitBoxFace(new Vector3f(x0, y0, z0),
                    new Vector3f(x1, y0, z0),
                    new Vector3f(x1, y0, z1),
                    new Vector3f(x0, y0, z1),
                    scaleU, scaleW, uv, center);
        }

        /** One box face; the UV window is shifted by a position hash so faces don't repeat. */
        private void emitBoxFace(
                Vector3f p0, Vector3f p1, Vector3f p2, Vector3f p3, float width, float height,
                float[] uv, Vector3fc centroid) {
            float usableU = uv[2] - 0.08f;
            // Face size in pixels at 4 per unit, limited to the usable region.
            float spanU = Math.min(width * TEXELS_PER_UNIT, usableU);
            float spanV = Math.min(height * TEXELS_PER_UNIT, uv[3] - 0.08f);
            // * and % bind left to right, so this is (|hash| × 4) mod the free room. Example: a
            // UV_TRIM face from (-0.05, 1.74, 0.2) with width 0.14 has span 0.56 and room 15.36;
            // |-0.35 + 0.6 + 8.7| × 4 = 35.8, mod 15.36 = 5.08, so u0 = 48 + 0.04 + 5.08 = 53.12.
            float u0 = uv[0] + UV_EDGE_INSET + Math.abs(p0.x * 7.0f + p0.z * 3.0f + p0.y * 5.0f) * 4.0f
                    % Math.max(0.001f, usableU - spanU);
            float u1 = u0 + spanU;
            float v0 = uv[1] + UV_EDGE_INSET;
            float v1 = v0 + spanV;
            // p0 and p1 take the lower V edge v1, and p2 and p3 take v0.
            emitQuad(p0, p1, p2, p3, u0, v1, u1, v1, u1, v0, u0, v0, centroid);
        }

        /** Chamfered octagonal bar along X, closed at {@code farX}. */
        private void emitBeveledBar(
                float nearX, float farX, float centerY, float centerZ,
                float halfHeight, float halfDepth, float chamfer, float[] uv) {
            // Octagon corners as {z, y}.
            float[][] profile = {
                    {centerZ - halfDepth + chamfer, centerY + halfHeight},
                    {centerZ + halfDepth - chamfer, centerY + halfHeight},
                    {centerZ + halfDepth, centerY + halfHeight - chamfer},
                    {centerZ + halfDepth, centerY - halfHeight + chamfer},
                    {centerZ + halfDepth - chamfer, centerY - halfHeight},
                    {centerZ - halfDepth + chamfer, centerY - halfHeight},
                    {centerZ - halfDepth, centerY - halfHeight + chamfer},
                    {centerZ - halfDepth, centerY + halfHeight - chamfer}
            };
            Vector3f centroid = new Vector3f((nearX + farX) * 0.5f, centerY, centerZ);
            Vector3f[] capCorners = new Vector3f[8];
            for (int side = 0; side < 8; side++) {
                float[] current = profile[side];
                float[] next = profile[(side + 1) % 8];
                capCorners[side] = new Vector3f(farX, current[1], current[0]);
                // Each side face samples its own 1-pixel column, u = region + 1 + side, over rows
                // 1 to 1.5.
                float u = uv[0] + 1f + side;
                emitQuad(new Vector3f(nearX, current[1], current[0]),
                        new Vector3f(nearX, next[1], next[0]),
                        new Vector3f(farX, next[1], next[0]),
                        new Vector3f(farX, current[1], current[0]),
                        u, uv[1] + 1f, u + 1f, uv[1] + 1f, u + 1f, uv[1] + 1.5f, u, uv[1] + 1.5f, centroid);
            }
            // Only the farX end is capped; its orientation point at nearX turns the cap to face
            // away from the bar.
            Vector3f capCenter = new Vector3f(farX, centerY, centerZ);
            Vector3f opposite = new Vector3f(nearX, centerY, centerZ);
            for (int side = 0; side < 8; side += 2) {
                Vector3f first = capCorners[side];
                Vector3f second = capCorners[side + 1];
                Vector3f third = capCorners[(side + 2) % 8];
                // Cap UVs centre on (8, 4) in the region and map Z and Y at 4 pixels per unit,
                // with Y flipped.
                float baseU = uv[0] + 8f;
                float baseV = uv[1] + 4f;
                emitQuad(capCenter, first, second, third, baseU, baseV,
                        baseU + (first.z - centerZ) * 4f, baseV - (first.y - centerY) * 4f,
                        baseU + (second.z - centerZ) * 4f, baseV - (second.y - centerY) * 4f,
                        baseU + (third.z - centerZ) * 4f, baseV - (third.y - centerY) * 4f, opposite);
            }
        }

        /** Thick arc around the Z axis between two angles, closed at both ends. */
        private void emitArc(
                float centerX, float centerY, float zStart, float zEnd, float innerRadius,
                float outerRadius, float startAngle, float endAngle, int segments, float[] uv) {
            float midZ = (zStart + zEnd) * 0.5f;
            float midRadius = (innerRadius + outerRadius) * 0.5f;
            for (int segment = 0; segment < segments; segment++) {
                // Angles are measured from +X toward +Y. For the front sight hood, -15° to 195°
                // over 7 segments gives 30° per segment.
                float a0 = startAngle + (endAngle - startAngle) * segment / segments;
                float a1 = startAngle + (endAngle - startAngle) * (segment + 1) / segments;
                float cos0 = (float) Math.cos(a0);
                float sin0 = (float) Math.sin(a0);
                float cos1 = (float) Math.cos(a1);
                float sin1 = (float) Math.sin(a1);
                float mid = (a0 + a1) * 0.5f;
                // Centroid on the segment's mid radius, so the outer face points away from the
                // axis, the inner face toward it, and the two end faces outward along Z.
                Vector3f center = new Vector3f(centerX + midRadius * (float) Math.cos(mid),
                        centerY + midRadius * (float) Math.sin(mid), midZ);
                Vector3f outerStart0 = new Vector3f(centerX + outerRadius * cos0, centerY + outerRadius * sin0, zStart);
                Vector3f outerStart1 = new Vector3f(centerX + outerRadius * cos1, centerY + outerRadius * sin1, zStart);
                Vector3f outerEnd0 = new Vector3f(centerX + outerRadius * cos0, centerY + outerRadius * sin0, zEnd);
                Vector3f outerEnd1 = new Vector3f(centerX + outerRadius * cos1, centerY + outerRadius * sin1, zEnd);
                Vector3f innerStart0 = new Vector3f(centerX + innerRadius * cos0, centerY + innerRadius * sin0, zStart);
                Vector3f innerStart1 = new Vector3f(centerX + innerRadius * cos1, centerY + innerRadius * sin1, zStart);
                Vector3f innerEnd0 = new Vector3f(centerX + innerRadius * cos0, centerY + innerRadius * sin0, zEnd);
                Vector3f innerEnd1 = new Vector3f(centerX + innerRadius * cos1, centerY + innerRadius * sin1, zEnd);
                float u0 = uv[0] + 1f + segment;
                float u1 = u0 + 1f;
                float v0 = uv[1] + 1f;
                float v1 = uv[1] + 2.5f;
                emitQuad(outerStart0, outerStart1, outerEnd1, outerEnd0, u0, v0, u1, v0, u1, v1, u0, v1, center);
                emitQuad(innerStart0, innerEnd0, innerEnd1, innerStart1, u0, v0, u0, v1, u1, v1, u1, v0, center);
                emitQuad(innerStart0, innerStart1, outerStart1, outerStart0, u0, v0, u1, v0, u1, v1, u0, v1, center);
                emitQuad(innerEnd0, outerEnd0, outerEnd1, innerEnd1, u0, v0, u0, v1, u1, v1, u1, v0, center);
                // End walls at the start and end angles; their centroids sit 0.2 rad inside the
                // arc so each wall faces away from it.
                if (segment == 0) {
                    emitQuad(innerStart0, outerStart0, outerEnd0, innerEnd0, u0, v0, u1, v0, u1, v1, u0, v1,
                            new Vector3f(centerX + midRadius * (float) Math.cos(a0 + 0.2f),
                                    centerY + midRadius * (float) Math.sin(a0 + 0.2f), midZ));
                }
                if (segment == segments - 1) {
                    emitQuad(innerStart1, innerEnd1, outerEnd1, outerStart1, u0, v0, u1, v0, u1, v1, u0, v1,
                            new Vector3f(centerX + midRadius * (float) Math.cos(a1 - 0.2f),
                                    centerY + midRadius * (float) Math.sin(a1 - 0.2f), midZ));
                }
            }
        }
    }
}
