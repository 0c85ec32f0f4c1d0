/*
 * Builds a long item model along the z axis from swept shapes, tubes, discs and boxes, and streams
 * it into the consumer under the given entry. render draws the body and a part moved by time,
 * renderAmmo a translucent shaded orb with an optional dark line overlay, and renderAnimated
 * full-bright strips, open bands and a pulsing core coloured by heat and firing. Each call makes
 * its own MeshBuilder holding colour, optional matrices and the glow and clip flags; every
 * primitive ends in addQuad, which orients each face away from a reference point, then emits it or
 * clips it against CLIP_PLANES. Static tables are built once, in declaration order.
 */
package cyou.rimuru.tanya.client.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class RifleRenderer {
    public static final class_2960 RIFLE_TEXTURE = class_2960.method_60655("tanya_demo", "textures/item/rifle.png");

    /**
     * All UVs in this class are in pixels; emitVertex divides u by 128 and v by 64, so pixel (64,
     * 32) becomes (0.5, 0.5).
     */
    private static final float TEXTURE_WIDTH = 128.0F;
    private static final float TEXTURE_HEIGHT = 64.0F;
    /**
     * Texture pixels per model unit along a sweep: addSweptShape and addSweep multiply lengths by
     * 4, so a strip 2.5 units long spans 10 pixels of u.
     */
    private static final float PIXEL_UNIT = 4.0F;
    /**
     * Margin that clampUv keeps from each region edge, e.g. coordinates from 0.04 to 15.96 in a
     * 16-pixel region.
     */
    private static final float EDGE_EPSILON = 0.04F;
    /**
     * Packed light with 0xF0 in both 16-bit halves; renderAnimated passes it in place of any
     * caller light.
     */
    private static final int FULL_BRIGHT_LIGHT = 0xF000F0;
    private static final float TWO_PI = (float) (Math.PI * 2.0);

    /**
     * Each UV spec is {u, v, width, height} in texture pixels; primitives keep their coordinates
     * inside that rectangle by wrapping or clamping.
     */
    private static final float[] UV_BARREL = new float[]{0.0F, 0.0F, 32.0F, 8.0F};
    private static final float[] UV_FRAME = new float[]{32.0F, 0.0F, 16.0F, 8.0F};
    private static final float[] UV_STOCK = new float[]{48.0F, 0.0F, 16.0F, 8.0F};
    private static final float[] UV_GRIP = new float[]{64.0F, 0.0F, 16.0F, 8.0F};
    private static final float[] UV_SIGHT = new float[]{80.0F, 0.0F, 8.0F, 8.0F};
    private static final float[] UV_DOT = new float[]{88.0F, 0.0F, 4.0F, 4.0F};
    private static final float[] UV_HANDLE = new float[]{96.0F, 0.0F, 16.0F, 16.0F};
    private static final float[] UV_HANDLE_LOWER = new float[]{96.0F, 16.0F, 16.0F, 16.0F};
    private static final float[] UV_AMMO = new float[]{112.0F, 0.0F, 16.0F, 16.0F};
    private static final float[] UV_RAIL = new float[]{0.0F, 8.0F, 32.0F, 8.0F};
    /**
     * Tube regions are 64 pixels wide, so addTubeQuad repeats them every 64 pixels of u.
     */
    private static final float[] UV_TUBE_LONG = new float[]{0.0F, 16.0F, 64.0F, 4.0F};
    private static final float[] UV_TUBE_SHORT = new float[]{0.0F, 20.0F, 64.0F, 4.0F};
    private static final float[] UV_BODY = new float[]{0.0F, 32.0F, 64.0F, 16.0F};
    private static final float[] UV_PLATE = new float[]{0.0F, 48.0F, 64.0F, 8.0F};
    private static final float[] UV_BOLT = new float[]{64.0F, 48.0F, 8.0F, 8.0F};

    /**
     * Front end of the parts in buildMagazine and the origin of the rising strip in computeFrame
     * layout 1.
     */
    private static final float MUZZLE_Z = -14.5F;
    /**
     * u along sweeps is measured back from this z: addSweptShape uses (6.5 - z) * 4, so z = -14.5
     * lies 84 pixels from it, and barrelFactor maps this z to 0.
     */
    private static final float STOCK_END_Z = 6.5F;
    private static final float SIGHT_HEIGHT = 1.5F;

    /**
     * Axis of the fore-grip tube, shared by the overlay in renderAmmo, the open bands in
     * addCylinder and the clip planes.
     */
    private static final float CENTER_X = -0.18F;
    private static final float CENTER_Y = 3.0F;
    private static final float FRONT_Z = -4.85F;
    private static final float REAR_Z = 0.85F;
    private static final float SIGHT_SIZE = 0.44F;
    /**
     * z positions of the two banded mounts; buildForeGrip and renderAnimated both loop over them,
     * so the glowing bands line up with the mounts.
     */
    private static final float[] RAIL_POSITIONS = new float[]{-3.05F, -0.6F};

    /**
     * Outer reach of the overlay's line arms from the fore-grip axis.
     */
    private static final float GRIP_RADIUS = 0.42F;

    private static final float HALF_SIZE = 0.30F;
    /**
     * Radius of the rim the clip planes pass through, and the starting value of radiusAt.
     */
    private static final float SPINDLE_RADIUS = 0.37F;
    private static final float FRONT_DISC_Z = -4.76F;
    private static final float REAR_DISC_Z = 0.79F;
    private static final float HOUSING_Z = -4.748F;
    /**
     * Inner end of each overlay arm, leaving a 0.22-wide gap around the centre.
     */
    private static final float HOUSING_GAP = 0.11F;
    /**
     * Half thickness of the thicker overlay arms; HAIR_THICKNESS is the half thickness of the fine
     * lines and POINTER_HALF_WIDTH the half width of the pointer's base.
     */
    private static final float THIN_THICKNESS = 0.018F;

    private static final float POINTER_HALF_WIDTH = 0.01F;
    private static final float HAIR_THICKNESS = 0.0035F;

    /**
     * Hub of the buildBipod parts and centre of the orb in renderAmmo and of the core in
     * addGlowRing.
     */
    private static final float HANDLE_X = -1.5F;
    private static final float HANDLE_Y = 1.52F;
    private static final float HANDLE_Z = -1.7F;
    /**
     * Radius of the orb in renderAmmo, applied to unit icosphere vertices.
     */
    private static final float MODEL_SCALE = 0.72F;
    private static final float LOWER_Y = -0.15F;
    /**
     * Full turn of the handle, 80 degrees in radians, held by easeRotation from 0.2 to 0.8.
     */
    private static final float ANGLE_MAX = (float) Math.toRadians(80.0);
    /**
     * Peak z shift of the moving group, reached by liftCurve at time 0.5.
     */
    private static final float RECOIL_AMPLITUDE = 2.5F;
    /**
     * Centre of the handle's end sphere before rotation; buildMechanism draws the sphere there and
     * getKnobPosition follows it.
     */
    private static final float KNOB_X = 1.0F;
    private static final float KNOB_Y = 0.78F;
    private static final float KNOB_Z = 0.13F;
    /**
     * Colour components in 0 to 1: the COOL set tints the glow while not firing and is the base of
     * addFlashLight's heat wave; the WARM set is used while firing.
     */
    private static final float COOL_R = 0.36078432F;
    private static final float COOL_G = 0.9490196F;
    private static final float COOL_B = 0.8392157F;
    private static final float WARM_R = 0.95686275F;
    private static final float WARM_G = 0.7882353F;
    private static final float WARM_B = 0.3647059F;

    /**
     * Body profile rows of {z, top y, bottom y, half width}, read by sampleCurve through channels
     * 1 to 3. z must strictly increase: the segment search and curveSlope both divide by z
     * differences between rows.
     */
    private static final float[][] SAMPLE_CURVE_POINTS = new float[][]{
            {-12.2F, 1.45F, 0.62F, 0.40F},
            {-11.0F, 1.45F, 0.57F, 0.44F},
            {-8.0F, 1.45F, 0.50F, 0.47F},
            {-4.8F, 1.45F, 0.42F, 0.50F},
            {-3.8F, 1.30F, 0.20F, 0.56F},
            {-3.5F, 1.25F, 0.12F, 0.58F},
            {-1.9F, 1.25F, 0.10F, 0.58F},
            {-0.6F, 1.20F, 0.05F, 0.56F},
            {-0.3F, 1.12F, -0.15F, 0.52F},
            {0.0F, 1.05F, -0.70F, 0.48F},
            {0.3F, 1.00F, -1.10F, 0.46F},
            {0.6F, 0.98F, -1.30F, 0.46F},
            {0.9F, 0.98F, -1.30F, 0.46F},
            {1.2F, 1.00F, -1.02F, 0.46F},
            {1.6F, 1.04F, -0.84F, 0.47F},
            {2.5F, 1.10F, -1.05F, 0.49F},
            {4.5F, 1.08F, -1.60F, 0.51F},
            {6.4F, 0.98F, -2.10F, 0.53F}
    };
    /**
     * Corner cuts of the body's cross-section; computeFrame subtracts them again to find the flat
     * part of each side.
     */
    private static final float TOP_CHAMFER = 0.15F;
    private static final float BOTTOM_CHAMFER = 0.17F;
    /**
     * Declared after SAMPLE_CURVE_POINTS because static fields initialise in order and
     * buildSampleTable reads that table.
     */
    private static final float[] SAMPLE_T = buildSampleTable();
    /**
     * Cap, per corner-side index 0 to 7 of toCornerPoints, on how many pixels addSweptShape may
     * shift a strip within its region.
     */
    private static final float[] MAX_SIDE_OFFSETS = new float[]{
            1.0F, 3.0F, 2.0F, 5.0F, 3.0F, 2.0F, 4.0F, 1.0F
    };
    /**
     * No subdivision gives 20 triangles; the high table has one pass, so 80 triangles, and
     * SHADE_LEVELS holds one entry per high triangle.
     */
    private static final float[][] SPHERE_FACES_LOW = buildIcosphere(0);
    private static final float[][] SPHERE_FACES_HIGH = buildIcosphere(1);
    /**
     * Must stay after SPHERE_FACES_HIGH, which computeShadeLevels reads during class
     * initialisation.
     */
    private static final int[] SHADE_LEVELS = computeShadeLevels();
    /**
     * Eight triangles of a unit octahedron, used for the inner core of addGlowRing and by
     * addRingPatch.
     */
    private static final float[][] CROSS_FACES = buildCrossFaces();
    /**
     * Public and mutable, read at the start of each render call: when true, quads go through
     * clipping, buildForeGrip skips its inner lathe and renderAmmo skips the overlay and its two
     * discs.
     */
    public static boolean useSimpleModel = false;

    /**
     * Built once from ItemRenderOffsets.thirdPersonRightTranslation during class initialisation,
     * so later changes to that vector do not reach these planes.
     */
    private static final float[][] CLIP_PLANES = buildClipPlanes();

    /**
     * Tolerance for clip plane distances and for dropping tube splits too near a strip end.
     */
    private static final float EPS = 1.0E-4F;

    private static final int STATE_IDLE     = 0;
    private static final int STATE_RAISE    = 1;
    private static final int STATE_HOLD     = 2;
    private static final int STATE_LOWER    = 3;
    private static final int STATE_RESET    = 4;
    /**
     * Lifts each renderAnimated strip 0.02 off the surface it follows.
     */
    private static final float SURFACE_OFFSET = 0.02F;

    private RifleRenderer() {
    }

    /**
     * Only buildMechanism sets modelMatrix, and it clears it before returning, so the order of the
     * other calls does not change where their parts land. time drives the moving group through
     * easeRotation and liftCurve.
     */
    public static void render(class_4587.class_4665 entry, class_4588 consumer, int light, int overlay, float time) {
        MeshBuilder mesh = new MeshBuilder(entry, consumer, light, overlay);
        // Clipping is on only in simple mode and stays fixed for the whole call.
        mesh.clipQuads = useSimpleModel;

        buildBody(mesh);
        buildReceiver(mesh);
        buildMagazine(mesh);
        buildSights(mesh);
        buildScope(mesh);
        buildForeGrip(mesh);
        buildBipod(mesh);
        buildMechanism(mesh, time);
    }

    /**
     * Sweeps the main body through one slice per SAMPLE_T entry, then adds a block on top toward
     * the front, a capped end piece at STOCK_END_Z, two stacked discs on the +x side and a loop
     * underneath.
     */
    private static void buildBody(MeshBuilder mesh) {
        float[][] barrelSections = new float[SAMPLE_T.length][];
        for (int i = 0; i < SAMPLE_T.length; i++) {
            float z = SAMPLE_T[i];
            // Top, bottom and half width all come from the same curve, so these flat faces match
            // the strips computeFrame places with sampleAux.
            barrelSections[i] = new float[]{z, sampleTopY(z), sampleBottomY(z), sampleHalfWidth(z), TOP_CHAMFER, BOTTOM_CHAMFER};
        }
        // No end caps, and sRef 0 starts the texture at STOCK_END_Z.
        mesh.addSweptShape(0.0F, barrelSections, 0.0F, UV_BODY, UV_PLATE, null, null);

        float[][] receiverSections = new float[8][];
        for (int i = 0; i < 8; i++) {
            // Eight slices evenly spaced from -11.9 to -4.75 (step 7.15 / 7, about 1.02); along
            // them height rises from 1.93 to 1.98 and half width from 0.37 to 0.40, with the
            // bottom fixed at 1.40.
            float z = -11.9F + i * 7.15F / 7.0F;
            receiverSections[i] = new float[]{z, heightAt(z), 1.40F, radiusAt(z), 0.16F, 0.04F};
        }
        // sRef 23 shifts this block's texture against the body; only the rear end, wall1, is
        // capped.
        mesh.addSweptShape(0.0F, receiverSections, 23.0F, UV_BODY, UV_PLATE, null, UV_BOLT);

        // 0.03 larger all round than the profile at its last row, z 6.4, so this short piece from
        // 6.36 to STOCK_END_Z covers the uncapped end of the body.
        float endTop = sampleTopY(6.4F) + 0.03F;
        float endBottom = sampleBottomY(6.4F) - 0.03F;
        float endHalfWidth = sampleHalfWidth(6.4F) + 0.03F;
        mesh.addSweptShape(0.0F, new float[][]{
                {6.36F, endTop, endBottom, endHalfWidth, 0.17F, 0.19F},
                {STOCK_END_Z, endTop, endBottom, endHalfWidth, 0.17F, 0.19F}
        }, 0.0F, UV_STOCK, UV_STOCK, null, UV_STOCK);

        float discZ = 3.3F;
        // Midpoint of the flat side between the chamfer cuts, raised 0.10; discX puts the disc
        // 0.015 proud of that side.
        float discY = (sampleTopY(discZ) - TOP_CHAMFER + sampleBottomY(discZ) + BOTTOM_CHAMFER) * 0.5F + 0.10F;
        float discX = sampleHalfWidth(discZ) + 0.015F;
        // The reference point on the centre line at x 0 lies inside, so addQuad turns this disc to
        // face +x; the smaller disc after it sits 0.012 further out.
        mesh.addDisc(new Vector3f(discX, discY, discZ), new Vector3f(0.0F, 0.0F, -1.0F), new Vector3f(0.0F, 1.0F, 0.0F), 0.27F, 8, UV_BARREL, 4.0F, 4.0F, 3.5F, new Vector3f(0.0F, discY, discZ));
        mesh.addDisc(new Vector3f(discX + 0.012F, discY, discZ), new Vector3f(0.0F, 0.0F, -1.0F), new Vector3f(0.0F, 1.0F, 0.0F), 0.08F, 4, UV_SIGHT, 4.0F, 4.0F, 3.0F, new Vector3f(0.0F, discY, discZ));

        // The spine starts 0.06 inside the bottom surface at z 4.45, drops 0.36, runs to z 4.85
        // and rises back; four sides make a 0.055 by 0.04 rectangle.
        float zRear = 4.45F;
        float zEject = 4.85F;
        mesh.addSweep(new Vector3f[]{
                new Vector3f(0.0F, sampleBottomY(zRear) + 0.06F, zRear),
                new Vector3f(0.0F, sampleBottomY(zRear) - 0.30F, zRear),
                new Vector3f(0.0F, sampleBottomY(zEject) - 0.30F, zEject),
                new Vector3f(0.0F, sampleBottomY(zEject) + 0.06F, zEject)
        }, null, 0.055F, 0.04F, 4, new Vector3f(1.0F, 0.0F, 0.0F), UV_BARREL, 0.0F);
    }

    /**
     * Two short bands capped at both ends, a small block under the first, a stepped pin ahead of
     * it closed by a disc, and a loop hanging under the second band.
     */
    private static void buildReceiver(MeshBuilder mesh) {
        mesh.addSweptShape(0.0F, new float[][]{
                {-12.3F, 2.0F, 0.56F, 0.46F, 0.20F, 0.16F},
                {-11.75F, 2.0F, 0.56F, 0.46F, 0.20F, 0.16F}
        }, 5.0F, UV_BARREL, UV_BARREL, UV_BARREL, UV_BARREL);
        mesh.addBoxWalls(-0.09F, 0.36F, -12.28F, 0.09F, 0.58F, -11.45F, UV_STOCK);
        // Pin of two slabs, radius 0.07 then 0.10; uvBase 2 shifts the wider one's texture.
        mesh.addSlab(0.0F, 0.9F, -12.66F, -12.25F, 0.07F, 0.07F, 6, UV_FRAME, 0.0F);
        mesh.addSlab(0.0F, 0.9F, -12.78F, -12.66F, 0.10F, 0.10F, 6, UV_FRAME, 2.0F);
        // Disc in the x-y plane closing the pin's front; the reference behind it at z -12.5 turns
        // the face toward -z.
        mesh.addDisc(new Vector3f(0.0F, 0.9F, -12.78F), new Vector3f(1.0F, 0.0F, 0.0F), new Vector3f(0.0F, 1.0F, 0.0F), 0.10F, 6, UV_FRAME, 8.0F, 4.0F, 3.0F, new Vector3f(0.0F, 0.9F, -12.5F));

        mesh.addSweptShape(0.0F, new float[][]{
                {-8.95F, 2.0F, 0.46F, 0.51F, 0.20F, 0.17F},
                {-8.55F, 2.0F, 0.46F, 0.51F, 0.20F, 0.17F}
        }, 9.0F, UV_BARREL, UV_BARREL, UV_BARREL, UV_BARREL);
        // The loop hangs from y 0.50 to 0.14, below the band's 0.46 bottom.
        mesh.addSweep(new Vector3f[]{
                new Vector3f(0.0F, 0.50F, -8.88F),
                new Vector3f(0.0F, 0.14F, -8.88F),
                new Vector3f(0.0F, 0.14F, -8.62F),
                new Vector3f(0.0F, 0.50F, -8.62F)
        }, null, 0.05F, 0.04F, 4, new Vector3f(1.0F, 0.0F, 0.0F), UV_BARREL, 0.0F);
    }

    /**
     * Tube along y = 1.5 from MUZZLE_Z back to -11.6, widening from 0.30 to 0.315, an annulus
     * closing its front around a thinner inner piece with its own disc, and a separate collar from
     * -4.95 to -3.5.
     */
    private static void buildMagazine(MeshBuilder mesh) {
        mesh.addSlab(0.0F, 1.5F, MUZZLE_Z, -11.6F, 0.30F, 0.315F, 12, UV_BARREL, 0.0F);
        // Annulus from radius 0.12 to 0.30; the reference at z -13.5 lies behind it, so it faces
        // -z.
        mesh.addRing(new Vector3f(0.0F, 1.5F, MUZZLE_Z), new Vector3f(1.0F, 0.0F, 0.0F), new Vector3f(0.0F, 1.0F, 0.0F), 0.12F, 0.30F, 12, UV_STOCK, new Vector3f(0.0F, 1.5F, -13.5F));
        mesh.addSlab(0.0F, 1.5F, MUZZLE_Z, -14.4F, 0.12F, 0.12F, 6, UV_SIGHT, 0.0F);
        mesh.addDisc(new Vector3f(0.0F, 1.5F, -14.4F), new Vector3f(1.0F, 0.0F, 0.0F), new Vector3f(0.0F, 1.0F, 0.0F), 0.12F, 6, UV_SIGHT, 4.0F, 4.0F, 3.0F, new Vector3f(0.0F, 1.5F, -13.5F));
        // uvBase 6 offsets this collar's texture from the tube's.
        mesh.addSlab(0.0F, 1.5F, -4.95F, -3.5F, 0.375F, 0.38F, 12, UV_BARREL, 6.0F);
    }

    /**
     * A thick collar with annular ends and a disc inside it, three boxes side by side, a second
     * collar, a ramp on top of the body and two curved bars below.
     */
    private static void buildSights(MeshBuilder mesh) {
        Vector3f x = new Vector3f(1.0F, 0.0F, 0.0F);
        Vector3f y = new Vector3f(0.0F, 1.0F, 0.0F);
        mesh.addSlab(0.0F, 1.5F, -3.6F, -2.5F, 0.56F, 0.56F, 12, UV_BARREL, 2.0F);
        mesh.addRing(new Vector3f(0.0F, 1.5F, -3.6F), x, y, 0.375F, 0.56F, 12, UV_BARREL, new Vector3f(0.0F, 1.5F, -3.0F));
        mesh.addRing(new Vector3f(0.0F, 1.5F, -2.5F), x, y, 0.29F, 0.56F, 12, UV_BARREL, new Vector3f(0.0F, 1.5F, -3.0F));
        mesh.addDisc(new Vector3f(0.0F, 1.5F, -3.0F), x, y, 0.30F, 8, UV_SIGHT, 4.0F, 4.0F, 3.0F, new Vector3f(0.0F, 1.5F, -3.5F));
        // The left wall rises to 1.8, the right only to 1.42 and the floor between them to 1.16,
        // all from z -2.55 to -0.85.
        mesh.addBoxWalls(-0.56F, 0.95F, -2.55F, -0.4F, 1.8F, -0.85F, UV_BARREL);
        mesh.addBoxWalls(0.4F, 0.95F, -2.55F, 0.56F, 1.42F, -0.85F, UV_BARREL);
        mesh.addBoxWalls(-0.4F, 0.95F, -2.55F, 0.4F, 1.16F, -0.85F, UV_SIGHT);
        mesh.addSlab(0.0F, 1.5F, -0.9F, -0.3F, 0.54F, 0.54F, 12, UV_BARREL, 9.0F);
        mesh.addRing(new Vector3f(0.0F, 1.5F, -0.9F), x, y, 0.29F, 0.54F, 12, UV_BARREL, new Vector3f(0.0F, 1.5F, -0.6F));
        mesh.addRing(new Vector3f(0.0F, 1.5F, -0.30F), x, y, 0.30F, 0.54F, 12, UV_BARREL, new Vector3f(0.0F, 1.5F, -0.6F));

        float[][] ramp = new float[6][];
        for (int i = 0; i < 6; i++) {
            // Six slices at 0.37 steps from z -0.35 to 1.5, each from 0.03 below to 0.05 above the
            // body top there, so the ramp follows the curve's dip from 1.20 down to 0.98.
            float z = -0.35F + 0.37F * i;
            float top = sampleTopY(z);
            // A bottom chamfer of 0 makes two sides zero-width; addQuad drops their faces as
            // having no area.
            ramp[i] = new float[]{z, top + 0.05F, top - 0.03F, 0.17F, 0.04F, 0.0F};
        }
        // wall1 caps only the rear end of the ramp.
        mesh.addSweptShape(0.0F, ramp, 3.0F, UV_BARREL, UV_BARREL, null, UV_BARREL);
        // Thin plate just under the body between z -3.55 and -1.92, where the first curved bar
        // starts.
        mesh.addBoxWalls(-0.30F, 0.03F, -3.55F, 0.30F, 0.13F, -1.92F, UV_BARREL);
        // Eight points dipping to y -0.82 and rising back to the body at z -0.12; rollAxis x gives
        // a rectangular section 0.11 wide in x and 0.045 across the curve.
        mesh.addSweep(new Vector3f[]{
                new Vector3f(0.0F, 0.12F, -1.95F),
                new Vector3f(0.0F, -0.35F, -1.85F),
                new Vector3f(0.0F, -0.68F, -1.60F),
                new Vector3f(0.0F, -0.82F, -1.20F),
                new Vector3f(0.0F, -0.80F, -0.65F),
                new Vector3f(0.0F, -0.60F, -0.32F),
                new Vector3f(0.0F, -0.25F, -0.16F),
                new Vector3f(0.0F, 0.02F, -0.12F)
        }, null, 0.11F, 0.045F, 4, x, UV_BARREL, 0.0F);
        // A shorter, thinner bar hanging from the body at z -1.0 down to y -0.58, within the span
        // of the first.
        mesh.addSweep(new Vector3f[]{
                new Vector3f(0.0F, 0.08F, -1.0F),
                new Vector3f(0.0F, -0.25F, -0.98F),
                new Vector3f(0.0F, -0.48F, -0.88F),
                new Vector3f(0.0F, -0.58F, -0.72F)
        }, null, 0.06F, 0.035F, 4, x, UV_FRAME, 0.0F);
    }

    /**
     * A band with annular ends near the front, a thin post and an arch over it, then a stack of
     * three boxes on top between z -4.62 and -3.86.
     */
    private static void buildScope(MeshBuilder mesh) {
        Vector3f x = new Vector3f(1.0F, 0.0F, 0.0F);
        Vector3f y = new Vector3f(0.0F, 1.0F, 0.0F);
        mesh.addSlab(0.0F, 1.5F, -14.32F, -13.78F, 0.36F, 0.36F, 12, UV_BARREL, 4.0F);
        mesh.addRing(new Vector3f(0.0F, 1.5F, -14.32F), x, y, 0.30F, 0.36F, 12, UV_BARREL, new Vector3f(0.0F, 1.5F, -14.0F));
        mesh.addRing(new Vector3f(0.0F, 1.5F, -13.78F), x, y, 0.30F, 0.36F, 12, UV_BARREL, new Vector3f(0.0F, 1.5F, -14.0F));
        mesh.addBoxWalls(-0.045F, 1.78F, -14.12F, 0.045F, 2.04F, -13.96F, UV_STOCK);
        // Arch around (0, 1.8) from -15 to 195 degrees, measured from +x toward +y, so it covers
        // the top and reaches 15 degrees below centre on each side, in seven 30-degree segments.
        mesh.addArc(0.0F, 1.8F, -14.28F, -13.82F, 0.28F, 0.34F, (float) Math.toRadians(-15.0), (float) Math.toRadians(195.0), 7, UV_BARREL);

        mesh.addBoxWalls(-0.25F, 1.78F, -4.62F, 0.25F, 1.98F, -3.86F, UV_BARREL);
        mesh.addBoxWalls(-0.20F, 1.98F, -4.50F, 0.20F, 2.10F, -3.92F, UV_STOCK);
        mesh.addBoxWalls(-0.23F, 1.98F, -4.22F, 0.23F, 2.15F, -4.08F, UV_BARREL);
    }

    /**
     * Stepped tube around the CENTER_X, CENTER_Y axis with a collar, end annuli, an optional inner
     * lining, two capped knobs and the mounts at RAIL_POSITIONS.
     */
    private static void buildForeGrip(MeshBuilder mesh) {
        float cx = CENTER_X;
        float cy = CENTER_Y;
        Vector3f x = new Vector3f(1.0F, 0.0F, 0.0F);
        Vector3f y = new Vector3f(0.0F, 1.0F, 0.0F);

        // Consecutive slabs join radius to radius, and each uvBase is the previous one plus four
        // times the previous slab's length, e.g. 1.2 + 0.6 * 4 = 3.6, so the texture runs on
        // across joins.
        mesh.addSlab(cx, cy, -4.85F, -4.55F, 0.5F, 0.5F, 12, UV_RAIL, 0.0F);
        mesh.addSlab(cx, cy, -4.55F, -3.95F, 0.5F, 0.36F, 12, UV_RAIL, 1.2F);
        mesh.addSlab(cx, cy, -3.95F, -0.15F, 0.36F, 0.36F, 12, UV_RAIL, 3.6F);
        mesh.addSlab(cx, cy, -0.15F, 0.25F, 0.36F, 0.46F, 12, UV_RAIL, 18.8F);
        mesh.addSlab(cx, cy, 0.25F, 0.85F, 0.46F, 0.46F, 12, UV_RAIL, 20.4F);
        // Extra collar from z 0.36 to 0.58, 0.02 proud of the 0.46 section it covers.
        mesh.addSlab(cx, cy, 0.36F, 0.58F, 0.48F, 0.48F, 12, UV_STOCK, 0.0F);
        mesh.addRing(new Vector3f(cx, cy, 0.36F), x, y, 0.46F, 0.48F, 12, UV_STOCK, new Vector3f(cx, cy, 0.47F));
        mesh.addRing(new Vector3f(cx, cy, 0.58F), x, y, 0.46F, 0.48F, 12, UV_STOCK, new Vector3f(cx, cy, 0.47F));
        // End annuli: front from 0.42 to 0.5, rear from 0.37 to 0.46, whose inner edges meet the
        // lining radii.
        mesh.addRing(new Vector3f(cx, cy, -4.85F), x, y, 0.42F, 0.5F, 12, UV_RAIL, new Vector3f(cx, cy, -4.0F));
        mesh.addRing(new Vector3f(cx, cy, 0.85F), x, y, 0.37F, 0.46F, 12, UV_RAIL, new Vector3f(cx, cy, 0.0F));

        // Lining radii stay under the outer slabs (0.42 against 0.5, 0.3 against 0.36, 0.37
        // against 0.46); addLathe faces them inward.
        if (!useSimpleModel) {
            mesh.addLathe(cx, cy, new float[]{-4.85F, -4.55F, -3.95F, -0.15F, 0.25F, 0.85F},
                    new float[]{0.42F, 0.42F, 0.3F, 0.3F, 0.37F, 0.37F}, 12, UV_SIGHT);
        }
        // Block on top from cy + 0.30 to cy + 0.43, under the upward knob.
        mesh.addBoxWalls(cx - 0.19F, cy + 0.30F, -2.36F, cx + 0.19F, cy + 0.43F, -1.84F, UV_RAIL);
        // Upward cylinder of radius 0.21 from cy + 0.40 to cy + 0.68, capped by the disc after it;
        // rollAxis is -z because the spine runs along y.
        mesh.addSweep(new Vector3f[]{new Vector3f(cx, cy + 0.40F, -2.1F), new Vector3f(cx, cy + 0.68F, -2.1F)}, null, 0.21F, 0.21F, 10, new Vector3f(0.0F, 0.0F, -1.0F), UV_STOCK, 0.0F);
        mesh.addDisc(new Vector3f(cx, cy + 0.68F, -2.1F), x, new Vector3f(0.0F, 0.0F, -1.0F), 0.21F, 10, UV_RAIL, 16.0F, 4.0F, 3.5F, new Vector3f(cx, cy, -2.1F));

        // Sideways cylinder of radius 0.17 toward +x, capped by the disc at cx + 0.56.
        mesh.addSweep(new Vector3f[]{
                new Vector3f(cx + 0.30F, cy, -2.1F),
                new Vector3f(cx + 0.56F, cy, -2.1F)
        }, null, 0.17F, 0.17F, 10, y, UV_STOCK, 0.0F);
        mesh.addDisc(new Vector3f(cx + 0.56F, cy, -2.1F), new Vector3f(0.0F, 0.0F, 1.0F), y, 0.17F, 10, UV_RAIL, 16.0F, 4.0F, 3.5F, new Vector3f(cx, cy, -2.1F));

        // Per mount: a band with end annuli, a post from 2.08 up to cy - 0.38 = 2.62, overlapping
        // the band's 2.56 underside, a plate from 1.88 to 2.12 and a lug on the -x side. uvBase
        // railZ * 3 + 12 gives 2.85 and 10.2.
        for (float railZ : RAIL_POSITIONS) {
            mesh.addSlab(cx, cy, railZ - 0.17F, railZ + 0.17F, 0.44F, 0.44F, 12, UV_BARREL, railZ * 3.0F + 12.0F);
            mesh.addRing(new Vector3f(cx, cy, railZ - 0.17F), x, y, 0.36F, 0.44F, 12, UV_BARREL, new Vector3f(cx, cy, railZ));
            mesh.addRing(new Vector3f(cx, cy, railZ + 0.17F), x, y, 0.36F, 0.44F, 12, UV_BARREL, new Vector3f(cx, cy, railZ));
            mesh.addBoxWalls(cx - 0.16F, 2.08F, railZ - 0.14F, cx + 0.16F, cy - 0.38F, railZ + 0.14F, UV_BARREL);
            mesh.addBoxWalls(cx - 0.22F, 1.88F, railZ - 0.28F, cx + 0.22F, 2.12F, railZ + 0.28F, UV_STOCK);
            mesh.addBoxWalls(cx - 0.56F, cy - 0.11F, railZ - 0.10F, cx - 0.40F, cy + 0.11F, railZ + 0.10F, UV_STOCK);
        }
    }

    /**
     * Octagonal block level with the hub, four small bolts on its x1 face, a flared neck toward
     * -x, a torus of radius 0.735 around the x axis at the hub and four curved legs ending in
     * small caps.
     */
    private static void buildBipod(MeshBuilder mesh) {
        Vector3f base = new Vector3f(HANDLE_X, HANDLE_Y, HANDLE_Z);
        mesh.addOctagonPrism(-0.555F, -0.65F, HANDLE_Y, HANDLE_Z, 0.4F, 0.62F, 0.18F, UV_GRIP);
        // i < 2 picks the upper row and even i the +z column, so the bolts sit at y ±0.26 and z
        // ±0.44 around the hub.
        for (int i = 0; i < 4; i++) {
            float y = HANDLE_Y + (i < 2 ? 0.26F : -0.26F);
            float z = HANDLE_Z + (i % 2 == 0 ? 0.44F : -0.44F);
            mesh.addBoxWalls(-0.69F, y - 0.05F, z - 0.05F, -0.64F, y + 0.05F, z + 0.05F, UV_GRIP);
        }
        // Radius grows 0.24, 0.27, 0.37 toward -x; multipliers of 1 make halfAxes the actual
        // radii.
        mesh.addSweep(new Vector3f[]{
                new Vector3f(-0.6F, HANDLE_Y, HANDLE_Z),
                new Vector3f(-0.74F, HANDLE_Y, HANDLE_Z),
                new Vector3f(-0.88F, HANDLE_Y, HANDLE_Z)
        }, new float[]{0.24F, 0.27F, 0.37F}, 1.0F, 1.0F, 8, new Vector3f(0.0F, 1.0F, 0.0F), UV_GRIP, 0.0F);

        // Tube circle in the y-z plane around the hub, minor radius 0.06, in 16 by 4 segments.
        mesh.addTorus(base, new Vector3f(-1.0F, 0.0F, 0.0F), new Vector3f(0.0F, 1.0F, 0.0F), new Vector3f(0.0F, 0.0F, 1.0F), 0.735F, 0.06F, 16, 4, UV_GRIP);
        Vector3f x = new Vector3f(-1.0F, 0.0F, 0.0F);

        for (int i = 0; i < 4; i++) {
            // Legs at 45, 135, 225 and 315 degrees around the x axis, measured from +y toward +z.
            float radialAngle = (float) Math.toRadians(45.0 + 90.0 * i);
            Vector3f radial = new Vector3f(0.0F, (float) Math.cos(radialAngle), (float) Math.sin(radialAngle));
            Vector3f[] leg = new Vector3f[7];

            for (int j = 0; j < 7; j++) {
                // Seven points from -60 to 42 degrees in 17-degree steps on a circle of radius
                // 0.765 around the hub, in the plane of the leg's radial direction and -x: the
                // first lies 0.3825 out and 0.6625 toward +x, the last 0.5685 out and 0.512 toward
                // -x.
                float t = (float) Math.toRadians(-60.0 + j * 102.0 / 6.0);
                float arc = 0.76500005F;
                leg[j] = new Vector3f(radial).mul((float) Math.cos(t) * arc)
                        .add(new Vector3f(x).mul((float) Math.sin(t) * arc))
                        .add(base);
            }
            // Rectangular section 0.05 by 0.065, rolled so one pair of faces stays aligned with
            // the leg's radial direction.
            mesh.addSweep(leg, null, 0.05F, 0.065F, 4, new Vector3f(radial), UV_GRIP, 0.0F);
            // Octahedron cap of radius 0.09 at the leg's last point.
            mesh.addRingPatch(leg[6], 0.09F, UV_GRIP);
        }
    }

    /**
     * Two groups move: the first only slides along z by liftCurve, the second also turns about the
     * axis x = 0, y = 1.5 by easeRotation. At time 0.5 the handle is turned 80 degrees and both
     * groups are pushed 2.5 toward +z.
     */
    private static void buildMechanism(MeshBuilder mesh, float time) {
        float angleParam = easeRotation(time);
        float displacement = liftCurve(time);
        Vector3f x = new Vector3f(1.0F, 0.0F, 0.0F);
        Vector3f y = new Vector3f(0.0F, 1.0F, 0.0F);

        // A pure translation leaves normals unchanged, so normalMatrix stays null.
        mesh.modelMatrix = new Matrix4f().translation(0.0F, 0.0F, displacement);
        mesh.normalMatrix = null;
        mesh.addSlab(0.0F, 1.5F, -0.05F, 0.55F, 0.30F, 0.27F, 10, UV_BARREL, 0.0F);
        mesh.addDisc(new Vector3f(0.0F, 1.5F, 0.55F), x, y, 0.27F, 10, UV_BARREL, 16.0F, 4.0F, 3.5F, new Vector3f(0.0F, 1.5F, 0.0F));
        mesh.addBoxWalls(-0.05F, 1.74F, 0.20F, 0.05F, 2.0F, 0.34F, UV_STOCK);
        mesh.addBoxWalls(0.05F, 1.88F, 0.20F, 0.24F, 1.99F, 0.34F, UV_STOCK);
        mesh.addBoxWalls(-0.15F, 1.22F, 0.55F, 0.15F, 1.7F, 0.86F, UV_STOCK);
        mesh.addSlab(0.0F, 1.5F, 0.86F, 1.0F, 0.13F, 0.13F, 8, UV_FRAME, 0.0F);
        mesh.addDisc(new Vector3f(0.0F, 1.5F, 1.0F), x, y, 0.13F, 8, UV_FRAME, 8.0F, 4.0F, 3.5F, new Vector3f(0.0F, 1.5F, 0.9F));
        // Drawn under the same translation, so this long bar at x 0.25 to 0.33 moves with the
        // first group.
        mesh.addBoxWalls(0.25F, 1.4F, -2.90F, 0.33F, 1.6F, -1.25F, UV_FRAME);

        // The bolt handle rotates about the bore axis at y = 1.5.
        mesh.modelMatrix = new Matrix4f().translation(0.0F, 1.5F, displacement).rotateZ(angleParam).translate(0.0F, -1.5F, 0.0F);
        // addQuad still decides each face's orientation with untransformed points and references,
        // then this rotates the chosen normal by the same angle as the positions.
        mesh.normalMatrix = new Matrix3f().rotationZ(angleParam);
        mesh.addSlab(0.0F, 1.5F, -2.95F, -0.05F, 0.29F, 0.29F, 10, UV_FRAME, 0.0F);
        mesh.addDisc(new Vector3f(0.0F, 1.5F, -2.95F), x, y, 0.29F, 10, UV_FRAME, 8.0F, 4.0F, 3.5F, new Vector3f(0.0F, 1.5F, -2.0F));
        mesh.addSlab(0.0F, 1.5F, -0.28F, -0.02000001F, 0.33F, 0.33F, 10, UV_FRAME, 3.0F);
        mesh.addRing(new Vector3f(0.0F, 1.5F, -0.28F), x, y, 0.29F, 0.33F, 10, UV_FRAME, new Vector3f(0.0F, 1.5F, -0.15F));
        mesh.addRing(new Vector3f(0.0F, 1.5F, -0.02000001F), x, y, 0.27F, 0.33F, 10, UV_FRAME, new Vector3f(0.0F, 1.5F, -0.15F));
        // Arm from the cylinder's side out to (1.0, 0.88, 0.11), ending inside the 0.21 sphere
        // centred at (1.0, 0.78, 0.13); halfAxes taper its 0.085 radius from 1.2 to 0.9 times.
        mesh.addSweep(new Vector3f[]{
                new Vector3f(0.18F, 1.50F, -0.15F),
                new Vector3f(0.58F, 1.48F, -0.120000005F),
                new Vector3f(0.84F, 1.36F, -0.050000004F),
                new Vector3f(0.97F, 1.10F, 0.03999999F),
                new Vector3f(1.00F, 0.88F, 0.109999985F)
        }, new float[]{1.20F, 1.00F, 0.95F, 0.90F, 0.90F}, 0.085F, 0.085F, 6, new Vector3f(0.0F, 0.0F, 1.0F), UV_FRAME, 0.0F);
        mesh.addSphere(new Vector3f(KNOB_X, KNOB_Y, KNOB_Z), 0.21F, 8, 4, UV_FRAME);
        // Cleared so any primitive added after this on the same builder is untransformed.
        mesh.modelMatrix = null;
        mesh.normalMatrix = null;
    }

    /**
     * time runs over a 0-to-1 cycle. The handle turns up to ANGLE_MAX over 0 to 0.2, holds until
     * 0.8, and turns back by 1.0; outside the open interval 0 to 1 it is not turned. Example: 0.1
     * gives smoothstep(0.5) = 0.5, so 40 degrees.
     */
    private static float easeRotation(float time) {
        if (time <= 0.0F || time >= 1.0F) return 0.0F;
        if (time < 0.2F) return ANGLE_MAX * smoothstep(time / 0.2F);
        if (time < 0.8F) return ANGLE_MAX;
        // Mirror of the rise: at 0.9, smoothstep(0.5) = 0.5 leaves 40 degrees.
        return ANGLE_MAX * (1.0F - smoothstep((time - 0.8F) / 0.2F));
    }

    /**
     * Slides only while the handle is fully turned, 0.2 to 0.8, peaking at RECOIL_AMPLITUDE at
     * 0.5. Example: 0.35 gives smoothstep(0.5) = 0.5, so 1.25.
     */
    private static float liftCurve(float time) {
        if (time <= 0.2F || time >= 0.8F) return 0.0F;
        if (time < 0.5F) return RECOIL_AMPLITUDE * smoothstep((time - 0.2F) / 0.3F);
        return RECOIL_AMPLITUDE * (1.0F - smoothstep((time - 0.5F) / 0.3F));
    }

    /**
     * Returns the centre of the sphere drawn last in buildMechanism. (1.0, 0.78) lies 1.0 along x
     * and -0.72 along y from the axis at y = 1.5, and is rotated the same way as that modelMatrix,
     * with the same z displacement added. At time 0 this gives (1.0, 0.78, 0.13). These numbers
     * must change together with addSphere's centre there. The result is written into out, which is
     * returned.
     */
    public static Vector3f getKnobPosition(float time, Vector3f out) {
        float angleParam = easeRotation(time);
        float radius = KNOB_X;
        float offset = -0.72F;
        float cosA = (float) Math.cos(angleParam);
        float sinA = (float) Math.sin(angleParam);
        // Rotates (KNOB_X, offset) about the axis as the matrix does. At 80 degrees (cos 0.1736,
        // sin 0.9848): x = 0.1736 + 0.72 * 0.9848 = 0.883 and y = 1.5 + 0.9848 - 0.72 * 0.1736 =
        // 2.36.
        return out.set(radius * cosA - offset * sinA, 1.5F + radius * sinA + offset * cosA, KNOB_Z + liftCurve(time));
    }

    private static float smoothstep(float value) {
        float t = clamp01(value);
        // 3t^2 - 2t^3 on the clamped input, flat at both ends; 0.25 gives 0.15625.
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * Translucent orb at the hub whose face steps brighten with progress; unless in simple mode, a
     * dark line overlay and two textured discs on the fore-grip axis come first. flash replaces
     * the progress look with a warm tint and six extra steps.
     */
    public static void renderAmmo(class_4587.class_4665 entry, class_4588 consumer, int light, int overlay, float progress, boolean flash) {
        MeshBuilder mesh = new MeshBuilder(entry, consumer, light, overlay);
        // Glow makes every quad skip shadeFactor; shading here comes only from the SHADE_LEVELS
        // cells.
        mesh.glow = true;
        mesh.clipQuads = useSimpleModel;
        // progress outside 0 to 1 is clamped before it drives alpha and frame.
        float value = clamp01(progress);
        if (!useSimpleModel) {
            buildHousing(mesh);
            // White, so the two discs show their texture colours after the overlay's dark tint.
            mesh.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            // The disc at FRONT_DISC_Z sits 0.012 from the housing plane at -4.748, so the two surfaces
            // never share a depth.
            mesh.addDisc(new Vector3f(CENTER_X, CENTER_Y, FRONT_DISC_Z),
                    new Vector3f(-1.0F, 0.0F, 0.0F), new Vector3f(0.0F, 1.0F, 0.0F), 0.42999998F, 12, UV_HANDLE,
                    8.0F, 8.0F, 7.6F, new Vector3f(CENTER_X, CENTER_Y, -4.0F));
            mesh.addDisc(new Vector3f(CENTER_X, CENTER_Y, REAR_DISC_Z),
                    new Vector3f(1.0F, 0.0F, 0.0F), new Vector3f(0.0F, 1.0F, 0.0F), 0.38F, 12, UV_HANDLE_LOWER,
                    8.0F, 8.0F, 7.6F, new Vector3f(CENTER_X, CENTER_Y, 0.0F));
        }
        int frame;
        if (flash) {
            mesh.setColor(1.0F, 0.9F, 0.66F, 0.5F);
            frame = 6;
        } else {
            // Alpha falls from 0.9 at progress 0 to 0.6 at 1; frame, 0 to 4, raises each face's
            // step, e.g. progress 0.6 gives round(2.4) = 2.
            mesh.setColor(1.0F, 1.0F, 1.0F, 0.9F - 0.3F * value);
            frame = Math.round(value * 4.0F);
        }

        Vector3f center = new Vector3f(HANDLE_X, HANDLE_Y, HANDLE_Z);
        Vector3f[] corner = new Vector3f[]{new Vector3f(), new Vector3f(), new Vector3f()};

        // One three-corner face per high icosphere triangle, scaled to MODEL_SCALE around the hub.
        for (int seg = 0; seg < SPHERE_FACES_HIGH.length; seg++) {
            float[] tri = SPHERE_FACES_HIGH[seg];
            for (int corn = 0; corn < 3; corn++) {
                corner[corn].set(tri[corn * 3], tri[corn * 3 + 1], tri[corn * 3 + 2]).mul(MODEL_SCALE).add(center);
            }
            int level = SHADE_LEVELS[seg];
            // Steps 12 and above stay as computeShadeLevels set them; others rise by frame but
            // stop at 12, e.g. 10 + 6 = 16 becomes 12.
            if (level < 12) level = Math.min(12, level + frame);
            // Steps index a 4 by 4 grid of 4-pixel cells in UV_AMMO, sampled at cell centres: step
            // 6 gives column 2, row 1, so u = 112 + 8 + 2 = 122 and v = 0 + 4 + 2 = 6. All corners
            // share that point, so each face is one flat colour.
            float u = UV_AMMO[0] + level % 4 * 4 + 2.0F;
            float v = UV_AMMO[1] + level / 4 * 4 + 2.0F;
            // Repeating the third corner passes a triangle through addQuad, whose diagonal cross
            // (v2 - v0) x (v2 - v1) is then the triangle's normal.
            mesh.addQuad(corner[0], corner[1], corner[2], corner[2], u, v, u, v, u, v, u, v, center);
        }
    }

    /**
     * Dark translucent lines in the HOUSING_Z plane around the fore-grip axis: thick arms left,
     * right and below from 0.11 to 0.42 out, a pointer from the lower arm toward the centre, then
     * fainter fine lines across the gap and straight up to 0.42.
     */
    private static void buildHousing(MeshBuilder mesh) {
        float outer = GRIP_RADIUS;
        mesh.setColor(0.03F, 0.035F, 0.04F, 0.6F);
        addBox(mesh, -outer, -THIN_THICKNESS, -HOUSING_GAP, THIN_THICKNESS);
        addBox(mesh, HOUSING_GAP, -THIN_THICKNESS, outer, THIN_THICKNESS);
        addBox(mesh, -THIN_THICKNESS, -outer, THIN_THICKNESS, -HOUSING_GAP);
        // The last two corners coincide, so this is a triangle from the lower arm's inner end up
        // to 0.0035 below the centre.
        addBoxCorners(mesh, -POINTER_HALF_WIDTH, -HOUSING_GAP, POINTER_HALF_WIDTH, -HOUSING_GAP, 0.0F, -HAIR_THICKNESS, 0.0F, -HAIR_THICKNESS);
        // The fine lines use a lower alpha than the arms.
        mesh.setColor(0.03F, 0.035F, 0.04F, 0.5F);
        addBox(mesh, -HOUSING_GAP, -HAIR_THICKNESS, HOUSING_GAP, HAIR_THICKNESS);
        addBox(mesh, -HAIR_THICKNESS, HAIR_THICKNESS, HAIR_THICKNESS, outer);
    }

    /**
     * Axis-aligned rectangle from (x0, y0) to (x1, y1), corners handed to addBoxCorners
     * counterclockwise.
     */
    private static void addBox(MeshBuilder mesh, float x0, float y0, float x1, float y1) {
        addBoxCorners(mesh, x0, y0, x1, y0, x1, y1, x0, y1);
    }

    private static void addBoxCorners(MeshBuilder mesh, float x0, float y0, float x1, float y1,
                                      float x2, float y2, float x3, float y3) {
        // Every overlay quad samples pixel (90, 2), the middle of UV_DOT, so its colour comes from
        // setColor.
        float u = UV_DOT[0] + 2.0F;
        float v = UV_DOT[1] + 2.0F;
        // Reference 1.0 behind the plane toward +z, so addQuad turns every overlay face toward -z
        // whatever corner order it gets.
        Vector3f center = new Vector3f(CENTER_X, CENTER_Y, -3.7480001F);
        // Corners go in as 0, 3, 2, 1; addQuad still settles the final winding against the
        // reference.
        mesh.addQuad(new Vector3f(CENTER_X + x0, CENTER_Y + y0, HOUSING_Z),
                new Vector3f(CENTER_X + x3, CENTER_Y + y3, HOUSING_Z),
                new Vector3f(CENTER_X + x2, CENTER_Y + y2, HOUSING_Z),
                new Vector3f(CENTER_X + x1, CENTER_Y + y1, HOUSING_Z),
                u, v, u, v, u, v, u, v, center);
    }

    /**
     * Always uses full-bright light, whatever light the caller has. With rearTubesOneSided set,
     * the two rearmost tube pairs are drawn only on the +1 side.
     */
    public static void renderAnimated(class_4587.class_4665 entry, class_4588 consumer, int overlay, float progress,
                                      boolean firing, float elapsed, boolean rearTubesOneSided) {
        // With glow and full light, brightness comes only from the colour, set per segment or band
        // by addFlashLight.
        MeshBuilder mesh = new MeshBuilder(entry, consumer, FULL_BRIGHT_LIGHT, overlay);
        mesh.glow = true;
        mesh.clipQuads = useSimpleModel;
        // progress is clamped to 0 to 1 and passed on as heat.
        float heat = clamp01(progress);

        // Three strips along the top centre: layout 0 follows heightAt over two spans with a gap
        // from -8.98 to -8.52 around the band buildReceiver draws there, and layout 1 runs along
        // the tube in front; uvOffset 0, 21 and 40 shift each texture.
        addSegmentedTube(mesh, -4.85F, -8.98F, 0.22F, UV_TUBE_SHORT, 0, 0, 0.0F, heat, firing, elapsed);
        addSegmentedTube(mesh, -8.52F, -11.7F, 0.22F, UV_TUBE_SHORT, 0, 0, 21.0F, heat, firing, elapsed);
        addSegmentedTube(mesh, -12.38F, -13.72F, 0.13F, UV_TUBE_SHORT, 1, 0, 40.0F, heat, firing, elapsed);

        // side -1 and +1 mirror the side strips across x = 0; the +1 side shifts u by 31.
        for (int side = -1; side <= 1; side += 2) {
            float uvOffset = side < 0 ? 0.0F : 31.0F;
            addSegmentedTube(mesh, -5.0F, -8.98F, 0.34F, UV_TUBE_LONG, 2, side, uvOffset, heat, firing, elapsed);
            addSegmentedTube(mesh, -8.52F, -11.6F, 0.34F, UV_TUBE_LONG, 2, side, uvOffset + 13.0F, heat, firing, elapsed);
            if (!rearTubesOneSided || side >= 0) {
                addSegmentedTube(mesh, 1.75F, 6.15F, 0.34F, UV_TUBE_LONG, 3, side, uvOffset + 7.0F, heat, firing, elapsed);
                addSegmentedTube(mesh, 2.3F, 5.95F, 0.16F, UV_TUBE_SHORT, 4, side, uvOffset + 3.0F, heat, firing, elapsed);
            }
        }
        // One open band per mount, radius 0.46, 0.02 outside the 0.44 bands buildForeGrip draws
        // there.
        for (float railZ : RAIL_POSITIONS) {
            addCylinder(mesh, railZ, heat, firing, elapsed);
        }

        // The core sets its own colours, so it does not depend on the last addFlashLight call.
        addGlowRing(mesh, heat, firing, elapsed);
    }

    /**
     * Fills base, the strip's centre on the surface, tangent, the direction across the strip, and
     * oriented, an inner point used to turn faces outward, for a strip at z.
     */
    private static void computeFrame(int layout, int side, float z, Vector3f base, Vector3f tangent, Vector3f oriented) {
        switch (layout) {
            case 0:
                // Layout 0: on top of the block buildBody sweeps with heightAt, the strip spread
                // along x.
                base.set(0.0F, heightAt(z) + SURFACE_OFFSET, z);
                tangent.set(1.0F, 0.0F, 0.0F);
                oriented.set(0.0F, 1.5F, z);
                break;
            case 1:
                // Layout 1: the tube's radius grows 0.015 over its 2.9 length from 0.30 at
                // MUZZLE_Z; cos(π/12), about 0.966, puts the strip on the flat top face of that
                // 12-sided slab, whose corners sit at ±15 degrees. At MUZZLE_Z, y = 1.5 + 0.2898 +
                // 0.02 = 1.81.
                float lift = 0.30F + 0.015F * (z - MUZZLE_Z) / 2.8999996F;
                base.set(0.0F, 1.5F + lift * (float) Math.cos(0.2617993877991494) + SURFACE_OFFSET, z);
                tangent.set(1.0F, 0.0F, 0.0F);
                oriented.set(0.0F, 1.5F, z);
                break;
            case 2:
                // Layout 2: middle of the flat side between the chamfer cuts, 0.02 outside the
                // half width on the chosen side; tangent is vertical, so the strip spans y.
                float middle = (sampleAux(z, 1) - TOP_CHAMFER + sampleAux(z, 2) + BOTTOM_CHAMFER) * 0.5F;
                // sampleAux interpolates linearly between SAMPLE_T slices, the same straight faces
                // buildBody draws, whereas sampleCurve would follow the curve and leave those flat
                // faces between slices.
                base.set(side * (sampleAux(z, 3) + SURFACE_OFFSET), middle, z);
                tangent.set(0.0F, -1.0F, 0.0F);
                oriented.set(0.0F, middle, z);
                break;
            case 3:
            case 4:
                // Layouts 3 and 4: lower down the side, 0.27 or 0.62 below the start of the top
                // chamfer.
                float bottom = sampleAux(z, 1) - TOP_CHAMFER - (layout == 3 ? 0.27F : 0.62F);
                base.set(side * (sampleAux(z, 3) + SURFACE_OFFSET), bottom, z);
                tangent.set(0.0F, -1.0F, 0.0F);
                oriented.set(0.0F, bottom, z);
                break;
            // Any other layout leaves the three vectors unchanged.
            default:
                break;
        }
    }

    /**
     * Draws one flat strip from z0 to z1 on the path computeFrame gives for layout and side, in
     * short segments each coloured by addFlashLight.
     */
    private static void addSegmentedTube(MeshBuilder mesh, float z0, float z1, float radius,
                                         float[] uvSpec, int layout, int side, float uvOffset,
                                         float heat, boolean firing, float elapsed) {
        // One segment per 0.35 of length, at least one: -4.85 to -8.98 is 4.13 long, 11.8 rounds
        // up to 12.
        int segments = Math.max(1, (int) Math.ceil(Math.abs(z1 - z0) / 0.35F));
        // u per unit of length uses the same scale as across the strip, where the full width spans
        // the region height: 4 / 0.22 = 18.2 for the short strips, keeping texels square.
        float vScale = uvSpec[3] / radius;
        Vector3f base = new Vector3f();
        Vector3f baseE = new Vector3f();
        Vector3f tangent = new Vector3f();
        Vector3f tangentE = new Vector3f();
        Vector3f oriented = new Vector3f();
        Vector3f orientedE = new Vector3f();

        for (int seg = 0; seg < segments; seg++) {
            // Both ends are computed from the whole span, so rounding does not build up along the
            // strip.
            float zA = z0 + (z1 - z0) * seg / segments;
            float zB = z0 + (z1 - z0) * (seg + 1) / segments;
            computeFrame(layout, side, zA, base, tangent, oriented);
            computeFrame(layout, side, zB, baseE, tangentE, orientedE);
            // Colour follows each segment's midpoint barrelFactor, so the heat wave steps along
            // the strip.
            addFlashLight(mesh, barrelFactor((zA + zB) * 0.5F), heat, firing, elapsed);

            // radius is the strip's full width; each edge lies half of it from base along tangent.
            float half = radius * 0.5F;
            // v runs 0 to the region height across the strip, u counts back from STOCK_END_Z along
            // it, and the averaged inner point turns the face outward.
            mesh.addTubeQuad(
                    new Vector3f(tangent).mul(-half).add(base), new Vector3f(tangent).mul(half).add(base),
                    new Vector3f(tangentE).mul(-half).add(baseE), new Vector3f(tangentE).mul(half).add(baseE),
                    (STOCK_END_Z - zA) * vScale + uvOffset, (STOCK_END_Z - zB) * vScale + uvOffset,
                    0.0F, uvSpec[3], 0.0F, uvSpec[3], uvSpec, oriented.add(orientedE).mul(0.5F));
        }
    }

    /**
     * Eleven of twelve faces of a short band, radius 0.46 and length 0.15, around the fore-grip
     * axis at railZ, all in one colour from railZ's barrelFactor.
     */
    private static void addCylinder(MeshBuilder mesh, float railZ, float heat, boolean firing, float elapsed) {
        addFlashLight(mesh, barrelFactor(railZ), heat, firing, elapsed);
        int segments = 12;
        float radius = 0.46F;
        float halfLength = 0.075F;
        // Pixels per unit so the band's length maps to the region height: 4 / 0.15 = 26.7.
        float vScale = UV_TUBE_LONG[3] / (2.0F * halfLength);
        Vector3f center = new Vector3f(CENTER_X, CENTER_Y, railZ);

        for (int seg = 0; seg < segments; seg++) {
            // One segment is left open.
            if (seg == 6) continue;
            // Angles start at the top and go toward -x, since x uses -sin and y uses cos; the
            // skipped segment 6 spans 165 to 195 degrees, centred straight below the axis.
            float angle0 = (seg - 0.5F) * TWO_PI / segments;
            float angle1 = (seg + 0.5F) * TWO_PI / segments;
            Vector3f rearA = new Vector3f(CENTER_X - (float) Math.sin(angle0) * radius, CENTER_Y + (float) Math.cos(angle0) * radius, railZ - halfLength);
            Vector3f frontA = new Vector3f(rearA.x, rearA.y, railZ + halfLength);
            Vector3f rearB = new Vector3f(CENTER_X - (float) Math.sin(angle1) * radius, CENTER_Y + (float) Math.cos(angle1) * radius, railZ - halfLength);
            Vector3f frontB = new Vector3f(rearB.x, rearB.y, railZ + halfLength);
            // u is arc length times that scale plus a per-band offset; each face's arc of about
            // 0.24 covers roughly 6.4 pixels.
            mesh.addTubeQuad(rearA, frontA, rearB, frontB,
                    angle0 * radius * vScale + railZ * 7.0F + 20.0F,
                    angle1 * radius * vScale + railZ * 7.0F + 20.0F,
                    0.0F, UV_TUBE_LONG[3], 0.0F, UV_TUBE_LONG[3], UV_TUBE_LONG, center);
        }
    }

    /**
     * A shaded 20-face sphere with a brighter octahedron inside, both centred on the hub and
     * turning with elapsed.
     */
    private static void addGlowRing(MeshBuilder mesh, float heat, boolean firing, float elapsed) {
        // Firing: alpha pulses 0.76 to 1.0 and size 0.45 to 0.49 with sin(elapsed * 6); otherwise
        // alpha grows from 0.30 to 1.0 and size from 0.32 to 0.45 with heat.
        float alpha = firing ? 0.88F + 0.12F * (float) Math.sin(elapsed * 6.0F) : 0.30F + 0.70F * heat;
        float scale = firing ? 0.47F + 0.02F * (float) Math.sin(elapsed * 6.0F) : 0.32F + 0.13F * heat;
        float red = firing ? WARM_R : COOL_R;
        float green = firing ? WARM_G : COOL_G;
        float blue = firing ? WARM_B : COOL_B;
        Vector3f center = new Vector3f(HANDLE_X, HANDLE_Y, HANDLE_Z);
        // A fixed 0.6 radian turn about y is applied first, then a spin about x by elapsed * 0.7.
        Matrix3f spin = new Matrix3f().rotationX(elapsed * 0.7F).rotateY(0.6F);
        Vector3f light = new Vector3f(-0.45F, 0.75F, 0.5F).normalize();
        Vector3f[] corner = new Vector3f[]{new Vector3f(), new Vector3f(), new Vector3f()};
        float u = UV_DOT[0] + 2.0F;
        float v = UV_DOT[1] + 2.0F;

        for (float[] tri : SPHERE_FACES_LOW) {
            for (int corn = 0; corn < 3; corn++) {
                spin.transform(corner[corn].set(tri[corn * 3], tri[corn * 3 + 1], tri[corn * 3 + 2]));
            }
            // Normal from the sum of the rotated unit corners, taken before scaling and moving to
            // the hub, while the points are still directions from the centre.
            Vector3f normal = new Vector3f(corner[0]).add(corner[1]).add(corner[2]).normalize();
            // Shade runs from 0.44 facing away from the light to 1.0 facing it.
            float shade = 0.72F + 0.28F * normal.dot(light);
            for (Vector3f vertex : corner) vertex.mul(scale).add(center);
            mesh.setColor(red * shade, green * shade, blue * shade, alpha);
            mesh.addQuad(corner[0], corner[1], corner[2], corner[2], u, v, u, v, u, v, u, v, center);
        }

        Matrix3f hot = new Matrix3f().rotationY(-elapsed * 1.1F).rotateZ(0.4F);
        // Core colour is 60% of the way to white, with alpha 1.15 times the shell's, capped at 1.
        mesh.setColor(lerp(red, 1.0F, 0.6F), lerp(green, 1.0F, 0.6F), lerp(blue, 1.0F, 0.6F), Math.min(1.0F, alpha * 1.15F));
        for (float[] tri : CROSS_FACES) {
            for (int corn = 0; corn < 3; corn++) {
                // The core is 0.48 of the shell's size; a fixed 0.4 turn about z comes first, then
                // a turn about y the other way at elapsed * 1.1.
                hot.transform(corner[corn].set(tri[corn * 3], tri[corn * 3 + 1], tri[corn * 3 + 2])).mul(scale * 0.48F).add(center);
            }
            mesh.addQuad(corner[0], corner[1], corner[2], corner[2], u, v, u, v, u, v, u, v, center);
        }
    }

    /**
     * Sets the colour for the next parts from t, their place along the length: 0 at STOCK_END_Z, 1
     * at MUZZLE_Z.
     */
    private static void addFlashLight(MeshBuilder mesh, float t, float heat, boolean firing, float elapsed) {
        if (firing) {
            // Firing: warm colour with alpha 0.6 to 1.0 whose phase shifts with t, so the pulse
            // travels along the length.
            mesh.setColor(WARM_R, WARM_G, WARM_B, 0.8F + 0.2F * (float) Math.sin(elapsed * 5.0F - t * 9.0F));
            return;
        }
        // Not firing: a front at heat * 1.2 moves out from STOCK_END_Z and passes MUZZLE_Z once
        // heat reaches about 0.83.
        float edge = heat * 1.2F;
        // 1 where t is at least 0.15 behind the front, falling to 0 at the front.
        float local = clamp01((edge - t) / 0.15F);
        // Gaussian band centred 0.06 behind the front with width 0.06; hot is forced to 0 when
        // heat is 0.
        float u = (t - edge + 0.06F) / 0.06F;
        float hot = heat > 0.0F ? (float) Math.exp(-u * u) : 0.0F;
        // Example: heat 0.5 puts the front at 0.6; at t 0.54 hot is 1 and local 0.4, so alpha =
        // min(1, 0.15 + 0.34 + 0.45) = 0.94 and colour is 60% toward white; at t 0.9 alpha is the
        // floor 0.15.
        float a = Math.min(1.0F, 0.15F + 0.85F * local + 0.45F * hot);
        float s = 0.60F * hot;
        mesh.setColor(lerp(COOL_R, 1.0F, s), lerp(COOL_G, 1.0F, s), lerp(COOL_B, 1.0F, s), a);
    }

    /**
     * 0 at STOCK_END_Z, 1 at MUZZLE_Z 21 units forward, clamped outside; z -4 gives 10.5 / 21 =
     * 0.5.
     */
    private static float barrelFactor(float z) {
        return clamp01((STOCK_END_Z - z) / 21.0F);
    }

    private static float sampleTopY(float z) {
        return sampleCurve(z, 1);
    }

    private static float sampleBottomY(float z) {
        return sampleCurve(z, 2);
    }

    private static float sampleHalfWidth(float z) {
        return sampleCurve(z, 3);
    }

    /**
     * Linear from 1.93 at z -11.9 to 1.98 at -4.75, the span of buildBody's top block; it keeps
     * rising past those ends.
     */
    private static float heightAt(float z) {
        return 1.93F + 0.05F * (z + 11.9F) / 7.15F;
    }

    /**
     * Same span, from 0.37 to 0.40.
     */
    private static float radiusAt(float z) {
        return SPINDLE_RADIUS + 0.03F * (z + 11.9F) / 7.15F;
    }

    // Cubic Hermite interpolation through the profile table.
    private static float sampleCurve(float z, int channel) {
        int count = SAMPLE_CURVE_POINTS.length;
        // Outside the table's z range the end row's value is returned unchanged.
        if (z <= SAMPLE_CURVE_POINTS[0][0]) return SAMPLE_CURVE_POINTS[0][channel];
        if (z >= SAMPLE_CURVE_POINTS[count - 1][0]) return SAMPLE_CURVE_POINTS[count - 1][channel];

        // Linear search for the row pair around z; the range checks above keep seg + 1 in the
        // table.
        int seg = 0;
        while (z > SAMPLE_CURVE_POINTS[seg + 1][0]) seg++;

        float z0 = SAMPLE_CURVE_POINTS[seg][0];
        float z1 = SAMPLE_CURVE_POINTS[seg + 1][0];
        float ratio = (z - z0) / (z1 - z0);
        // Slopes per unit z are scaled by the segment length into the tangents the Hermite basis
        // needs for a ratio from 0 to 1.
        float m0 = curveSlope(seg, channel) * (z1 - z0);
        float m1 = curveSlope(seg + 1, channel) * (z1 - z0);
        float r2 = ratio * ratio;
        float r3 = r2 * ratio;
        // Passes through every row: ratio 0 gives the row's value, 1 the next row's. Example: z
        // -3.65, halfway from -3.8 to -3.5, gives top y 1.275 + 0.125 * (m0 - m1) = 1.275 + 0.125
        // * (-0.0462 + 0.0079), about 1.270.
        return (2.0F * r3 - 3.0F * r2 + 1.0F) * SAMPLE_CURVE_POINTS[seg][channel]
                + (r3 - 2.0F * r2 + ratio) * m0
                + (-2.0F * r3 + 3.0F * r2) * SAMPLE_CURVE_POINTS[seg + 1][channel]
                + (r3 - r2) * m1;
    }

    private static float curveSlope(int seg, int channel) {
        // Difference across the neighbouring rows, one-sided at the first and last rows: at row 4,
        // z -3.8, top y gives (1.25 - 1.45) / 1.3 = -0.154.
        int prev = Math.max(0, seg - 1);
        int next = Math.min(SAMPLE_CURVE_POINTS.length - 1, seg + 1);
        return (SAMPLE_CURVE_POINTS[next][channel] - SAMPLE_CURVE_POINTS[prev][channel]) / (SAMPLE_CURVE_POINTS[next][0] - SAMPLE_CURVE_POINTS[prev][0]);
    }

    // Linear interpolation between the tessellated sample positions.
    private static float sampleAux(float z, int channel) {
        // Walks to the SAMPLE_T pair around z; stopping at seg + 2 < length keeps seg + 1 valid,
        // and the clamped ratio makes z beyond either end return that end's value.
        int seg = 0;
        while (seg + 2 < SAMPLE_T.length && z > SAMPLE_T[seg + 1]) seg++;
        float a = SAMPLE_T[seg];
        float b = SAMPLE_T[seg + 1];
        float ratio = clamp01((z - a) / (b - a));
        return lerp(sampleCurve(a, channel), sampleCurve(b, channel), ratio);
    }

    /**
     * Knot z positions with extra steps: 0.30 apart where both row ends lie between -0.7 and 2.6,
     * otherwise 1.0 apart, and the last row's z appended. Example: -8.0 to -4.8 gives -8.0, -7.2,
     * -6.4 and -5.6; 1.2 to 1.6 gives 1.2 and 1.4. The result is trimmed to the count used.
     */
    private static float[] buildSampleTable() {
        float[] table = new float[128];
        int count = 0;
        for (int seg = 0; seg + 1 < SAMPLE_CURVE_POINTS.length; seg++) {
            float a = SAMPLE_CURVE_POINTS[seg][0];
            float b = SAMPLE_CURVE_POINTS[seg + 1][0];
            float step = a >= -0.7F && b <= 2.6F ? 0.30F : 1.0F;
            int pieces = Math.max(1, (int) Math.ceil((b - a) / step));
            for (int piece = 0; piece < pieces; piece++) {
                table[count++] = a + (b - a) * piece / pieces;
            }
        }
        table[count++] = SAMPLE_CURVE_POINTS[SAMPLE_CURVE_POINTS.length - 1][0];
        float[] result = new float[count];
        System.arraycopy(table, 0, result, 0, count);
        return result;
    }

    /**
     * Unit icosphere as triangles of nine floats each; every pass splits each triangle into four,
     * so 0 passes give 20 faces and 1 gives 80.
     */
    private static float[][] buildIcosphere(int subdivisions) {
        // The golden ratio; the twelve points (±1, ±phi, 0) and their cyclic shifts are the
        // corners of a regular icosahedron before normalising.
        float phi = (float) ((1.0 + Math.sqrt(5.0)) / 2.0);
        float[][] base = new float[][]{
                {-1.0F, phi, 0.0F}, {1.0F, phi, 0.0F}, {-1.0F, -phi, 0.0F}, {1.0F, -phi, 0.0F},
                {0.0F, -1.0F, phi}, {0.0F, 1.0F, phi}, {0.0F, -1.0F, -phi}, {0.0F, 1.0F, -phi},
                {phi, 0.0F, -1.0F}, {phi, 0.0F, 1.0F}, {-phi, 0.0F, -1.0F}, {-phi, 0.0F, 1.0F}
        };
        int[][] indexTable = new int[][]{
                {0, 11, 5}, {0, 5, 1}, {0, 1, 7}, {0, 7, 10}, {0, 10, 11},
                {1, 5, 9}, {5, 11, 4}, {11, 10, 2}, {10, 7, 6}, {7, 1, 8},
                {3, 9, 4}, {3, 4, 2}, {3, 2, 6}, {3, 6, 8}, {3, 8, 9},
                {4, 9, 5}, {2, 4, 11}, {6, 2, 10}, {8, 6, 7}, {9, 8, 1}
        };
        float[][] faces = new float[20][];
        for (int i = 0; i < 20; i++) {
            faces[i] = new float[9];
            for (int vertex = 0; vertex < 3; vertex++) {
                Vector3f p = new Vector3f(base[indexTable[i][vertex]][0], base[indexTable[i][vertex]][1], base[indexTable[i][vertex]][2]).normalize();
                faces[i][vertex * 3] = p.x;
                faces[i][vertex * 3 + 1] = p.y;
                faces[i][vertex * 3 + 2] = p.z;
            }
        }
        for (int pass = 0; pass < subdivisions; pass++) {
            float[][] next = new float[faces.length * 4][];
            int count = 0;
            for (float[] face : faces) {
                Vector3f a = new Vector3f(face[0], face[1], face[2]);
                Vector3f b = new Vector3f(face[3], face[4], face[5]);
                Vector3f c = new Vector3f(face[6], face[7], face[8]);
                // Midpoints are normalised so the new corners lie on the unit sphere.
                Vector3f ab = new Vector3f(a).add(b).normalize();
                Vector3f bc = new Vector3f(b).add(c).normalize();
                Vector3f ca = new Vector3f(c).add(a).normalize();
                next[count++] = triangleToFloats(a, ab, ca);
                next[count++] = triangleToFloats(b, bc, ab);
                next[count++] = triangleToFloats(c, ca, bc);
                // The middle triangle joins the three midpoints; the other three each keep one old
                // corner.
                next[count++] = triangleToFloats(ab, bc, ca);
            }
            faces = next;
        }
        return faces;
    }

    private static float[] triangleToFloats(Vector3f a, Vector3f b, Vector3f c) {
        return new float[]{a.x, a.y, a.z, b.x, b.y, b.z, c.x, c.y, c.z};
    }

    /**
     * Octahedron with poles on z and its equator in x-y; south faces list their edge reversed, so
     * both halves wind the same way seen from outside.
     */
    private static float[][] buildCrossFaces() {
        Vector3f[] equator = new Vector3f[]{
                new Vector3f(1.0F, 0.0F, 0.0F),
                new Vector3f(0.0F, 1.0F, 0.0F),
                new Vector3f(-1.0F, 0.0F, 0.0F),
                new Vector3f(0.0F, -1.0F, 0.0F)
        };
        Vector3f north = new Vector3f(0.0F, 0.0F, 1.0F);
        Vector3f south = new Vector3f(0.0F, 0.0F, -1.0F);
        float[][] faces = new float[8][];
        for (int i = 0; i < 4; i++) {
            faces[i] = triangleToFloats(north, equator[i], equator[(i + 1) % 4]);
            faces[i + 4] = triangleToFloats(south, equator[(i + 1) % 4], equator[i]);
        }
        return faces;
    }

    // Picks a texture cell per face from its lighting plus a hashed jitter; the three brightest
    // faces get the highlight cells 15 and 12.
    private static int[] computeShadeLevels() {
        // Same light direction as addGlowRing; facing from -1 to 1 maps to steps 0 to 10 before
        // the jitter.
        Vector3f light = new Vector3f(-0.45F, 0.75F, 0.5F).normalize();
        int count = SPHERE_FACES_HIGH.length;
        int[] levels = new int[count];
        float[] facing = new float[count];
        for (int i = 0; i < count; i++) {
            float[] f = SPHERE_FACES_HIGH[i];
            Vector3f c = new Vector3f(f[0] + f[3] + f[6], f[1] + f[4] + f[7], f[2] + f[5] + f[8]).normalize();
            facing[i] = c.dot(light);
            // h is the top four bits of the index times a fixed multiplier, a value from 0 to 15
            // per face.
            int h = i * -1640531535 >>> 28;
            // h divisible by 3 (0, 3, 6, 9, 12, 15) adds one step; otherwise h 5 or 10 removes
            // one.
            int bias = h % 3 == 0 ? 1 : h % 5 == 0 ? -1 : 0;
            // Example: facing 0.2 gives round(1.2 * 0.5 * 10) = 6, and bias +1 makes 7; the clamp
            // keeps steps 0 to 11 so 12 and up stay for special cells.
            levels[i] = Math.max(0, Math.min(11, Math.round((facing[i] + 1.0F) * 0.5F * 10.0F) + bias));
            // h 3 or 10 turns mid steps 4 to 8 into special cell 13 (h even) or 14 (h odd).
            if (h % 7 == 3 && levels[i] >= 4 && levels[i] <= 8) levels[i] = h % 2 == 0 ? 13 : 14;
        }
        // Needs at least three faces still below 12, or brightest stays -1.
        for (int pass = 0; pass < 3; pass++) {
            int brightest = -1;
            for (int i = 0; i < count; i++) {
                if (levels[i] < 12 && (brightest < 0 || facing[i] > facing[brightest])) brightest = i;
            }
            // Pass 0 sets 15 and passes 1 and 2 set 12; faces already at 12 or more, including 13
            // and 14, are skipped, so these are the brightest of the rest.
            levels[brightest] = pass == 0 ? 15 : 12;
        }
        return levels;
    }

    // Twelve planes through the reference point and the rear rim of the tube, plus the plane z = 0.85.
    private static float[][] buildClipPlanes() {
        // eye is the apex of every side plane; view points from it to the fore-grip axis at z
        // -0.15.
        Vector3fc eye = ItemRenderOffsets.thirdPersonRightTranslation;
        Vector3f view = new Vector3f(CENTER_X, CENTER_Y, -0.14999998F).sub(eye);
        float[][] planes = new float[13][];
        for (int i = 0; i < 12; i++) {
            // Rim corners use the same half-step angles as addCylinder and addLathe, on a circle
            // of SPINDLE_RADIUS at REAR_Z.
            double a0 = (i - 0.5) * Math.PI * 2.0 / 12.0;
            double a1 = (i + 0.5) * Math.PI * 2.0 / 12.0;
            Vector3f p0 = new Vector3f(CENTER_X - (float) Math.sin(a0) * SPINDLE_RADIUS, CENTER_Y + (float) Math.cos(a0) * SPINDLE_RADIUS, REAR_Z).sub(eye);
            Vector3f p1 = new Vector3f(CENTER_X - (float) Math.sin(a1) * SPINDLE_RADIUS, CENTER_Y + (float) Math.cos(a1) * SPINDLE_RADIUS, REAR_Z).sub(eye);
            // Normal of the plane through eye, p0 and p1, since both points are already relative
            // to eye.
            Vector3f normal = new Vector3f(p0).cross(p1).normalize();
            // Flipped so the axis point falls on the negative side; together the twelve negative
            // sides form the pyramid with its apex at eye passing through the rim.
            if (normal.dot(view) > 0.0F) normal.negate();
            // d = -normal . eye, so dotPlane gives normal . (point - eye).
            planes[i] = new float[]{normal.x, normal.y, normal.z, -normal.dot(eye)};
        }
        // Positive where z exceeds REAR_Z. addConvexPolygon keeps whatever lies on the positive
        // side of any plane, so only parts inside the pyramid with z below REAR_Z are dropped.
        planes[12] = new float[]{0.0F, 0.0F, 1.0F, -REAR_Z};
        return planes;
    }

    private static float clamp01(float value) {
        return value < 0.0F ? 0.0F : Math.min(value, 1.0F);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * Per-call emitter: primitives build geometry in model space, addQuad orients each face, and
     * addVertex or addConvexPolygon apply modelMatrix before emitVertex writes to the consumer
     * with the entry. Callers change colour and matrices between primitives.
     */
    private static final class MeshBuilder {
        private final class_4587.class_4665 matrices;
        private final class_4588 vertexConsumer;
        private final int light;
        private final int overlay;
        /**
         * Optional transform applied to positions after orientation; null means none. Only
         * buildMechanism sets it.
         */
        private Matrix4f modelMatrix;
        /**
         * Optional rotation for normals after orientation, kept in step with modelMatrix's
         * rotation by buildMechanism.
         */
        private Matrix3f normalMatrix;
        /**
         * When set, every face gets shade 1 instead of shadeFactor.
         */
        private boolean glow;
        /**
         * When set, addQuad sends every face through addConvexPolygon.
         */
        private boolean clipQuads;
        /**
         * Current colour, applied to every vertex until setColor changes it; starts white and
         * opaque.
         */
        private float red = 1.0F;
        private float green = 1.0F;
        private float blue = 1.0F;
        private float alpha = 1.0F;
        /**
         * Scratch vector reused by addVertex; it holds a position only until the next vertex is
         * written.
         */
        private final Vector3f tempPosition = new Vector3f();

        private MeshBuilder(class_4587.class_4665 entry, class_4588 consumer, int light, int overlay) {
            this.matrices = entry;
            this.vertexConsumer = consumer;
            this.light = light;
            this.overlay = overlay;
        }

        private void setColor(float red, float green, float blue, float alpha) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
        }

        /**
         * Weights the squared normal components, up 1.0, down 0.5, x 0.8, z 0.6; a unit normal's
         * squares sum to one, so these blend, e.g. a normal 45 degrees between +x and +y gives 0.5
         * * 0.8 + 0.5 * 1.0 = 0.9.
         */
        private static float shadeFactor(Vector3f normal) {
            return normal.x * normal.x * 0.8F
                    + normal.y * normal.y * (normal.y > 0.0F ? 1.0F : 0.5F)
                    + normal.z * normal.z * 0.6F;
        }

        // The normal is oriented away from the reference point; the winding is flipped to match.
        private void addQuad(Vector3fc v0, Vector3fc v1, Vector3fc v2, Vector3fc v3,
                             float u0, float vv0, float u1, float vv1, float u2, float vv2,
                             float u3, float vv3, Vector3fc centroid) {
            // Cross of the two diagonals, which also works when v3 repeats v2 for a triangle.
            Vector3f cross = new Vector3f(v2).sub(v0).cross(new Vector3f(v3).sub(v1));
            // Falls back to the first two edges when the diagonals are parallel; a face with no
            // area on either test is dropped.
            if (cross.lengthSquared() < 1.0E-14F) {
                cross = new Vector3f(v1).sub(v0).cross(new Vector3f(v2).sub(v0));
                if (cross.lengthSquared() < 1.0E-14F) return;
            }
            cross.normalize();
            boolean flip = false;
            // Flips when the normal points toward the reference, judged from the quad's average
            // corner; with no reference the given winding stands.
            if (centroid != null) {
                float cx = (v0.x() + v1.x() + v2.x() + v3.x()) * 0.25F - centroid.x();
                float cy = (v0.y() + v1.y() + v2.y() + v3.y()) * 0.25F - centroid.y();
                float cz = (v0.z() + v1.z() + v2.z() + v3.z()) * 0.25F - centroid.z();
                if (cross.x * cx + cross.y * cy + cross.z * cz < 0.0F) {
                    cross.negate();
                    flip = true;
                }
            }
            // Rotated only after the flip test, because both the corners and the reference are
            // untransformed.
            if (normalMatrix != null) {
                normalMatrix.transform(cross);
            }
            float shade = glow ? 1.0F : shadeFactor(cross);
            // In clip mode the flipped order is handed over whole, so clipped pieces keep the
            // oriented winding.
            if (clipQuads) {
                if (flip) {
                    addConvexPolygon(new Vector3fc[]{v0, v3, v2, v1}, new float[]{u0, u3, u2, u1}, new float[]{vv0, vv3, vv2, vv1}, cross, shade);
                } else {
                    addConvexPolygon(new Vector3fc[]{v0, v1, v2, v3}, new float[]{u0, u1, u2, u3}, new float[]{vv0, vv1, vv2, vv3}, cross, shade);
                }
                return;
            }
            // Order 0, 3, 2, 1 keeps v0 first while reversing the winding.
            if (flip) {
                addVertex(v0, cross, u0, vv0, shade);
                addVertex(v3, cross, u3, vv3, shade);
                addVertex(v2, cross, u2, vv2, shade);
                addVertex(v1, cross, u1, vv1, shade);
            } else {
                addVertex(v0, cross, u0, vv0, shade);
                addVertex(v1, cross, u1, vv1, shade);
                addVertex(v2, cross, u2, vv2, shade);
                addVertex(v3, cross, u3, vv3, shade);
            }
        }

        /**
         * Position goes through modelMatrix here; the normal was already rotated in addQuad.
         */
        private void addVertex(Vector3fc vertex, Vector3f normal, float u, float v, float shade) {
            Vector3f world = tempPosition.set(vertex);
            if (modelMatrix != null) {
                modelMatrix.transformPosition(world);
            }
            emitVertex(world.x, world.y, world.z, normal, u, v, shade);
        }

        /**
         * Writes one vertex: position with the entry, colour scaled by shade with alpha left as
         * is, pixel UVs divided by the texture size, then overlay, light and the normal with the
         * entry.
         */
        private void emitVertex(float x, float y, float z, Vector3f normal, float u, float v, float shade) {
            vertexConsumer.method_56824(matrices, x, y, z)
                    .method_22915(red * shade, green * shade, blue * shade, alpha)
                    .method_22913(u / TEXTURE_WIDTH, v / TEXTURE_HEIGHT)
                    .method_22922(overlay)
                    .method_60803(light)
                    .method_60831(matrices, normal.x, normal.y, normal.z);
        }

        // Emits the quad whole when one clip plane has it fully in front; otherwise splits it plane by plane.
        private void addConvexPolygon(Vector3fc[] vertices, float[] u, float[] v, Vector3f normal, float shade) {
            // Positions are transformed here because emitVertex skips addVertex's modelMatrix
            // step; each point carries x, y, z, u and v so cuts can interpolate all five.
            List<float[]> poly = new ArrayList<>(6);
            for (int i = 0; i < 4; i++) {
                Vector3f world = new Vector3f(vertices[i]);
                if (modelMatrix != null) {
                    modelMatrix.transformPosition(world);
                }
                poly.add(new float[]{world.x, world.y, world.z, u[i], v[i]});
            }
            // Fast path: one plane with every corner on its positive side, within EPS, keeps the
            // whole quad.
            for (float[] plane : CLIP_PLANES) {
                boolean inside = true;
                for (float[] point : poly) {
                    if (dotPlane(plane, point) < -EPS) {
                        inside = false;
                        break;
                    }
                }
                if (inside) {
                    fanTriangulate(poly, normal, shade);
                    return;
                }
            }
            // Otherwise each plane draws its front part and passes the back part on; whatever is
            // behind all thirteen planes is never drawn.
            for (float[] plane : CLIP_PLANES) {
                List<float[]> front = new ArrayList<>(6);
                List<float[]> back = new ArrayList<>(6);
                int n = poly.size();
                for (int i = 0; i < n; i++) {
                    float[] a = poly.get(i);
                    float[] b = poly.get((i + 1) % n);
                    float da = dotPlane(plane, a);
                    float db = dotPlane(plane, b);
                    // Points within EPS of the plane go into both parts.
                    if (da >= -EPS) front.add(a);
                    if (da <= EPS) back.add(a);
                    // A cut point is made only on a strict crossing, so an edge ending on the
                    // plane adds no duplicate.
                    if ((da < -EPS && db > EPS) || (da > EPS && db < -EPS)) {
                        // Fraction from a to the plane: da 0.3 and db -0.1 give 0.75.
                        float ratio = da / (da - db);
                        float[] cut = new float[5];
                        for (int k = 0; k < 5; k++) cut[k] = a[k] + (b[k] - a[k]) * ratio;
                        front.add(cut);
                        back.add(cut);
                    }
                }
                fanTriangulate(front, normal, shade);
                poly = back;
                // Nothing is left to clip once the back part has fewer than three points.
                if (poly.size() < 3) return;
            }
        }

        private static float dotPlane(float[] plane, float[] point) {
            return plane[0] * point[0] + plane[1] * point[1] + plane[2] * point[2] + plane[3];
        }

        /**
         * Emits a fan around the first point in groups of four vertices, two triangles per group,
         * repeating the last point for an odd leftover: five points give (0, 1, 2, 3) and (0, 3,
         * 4, 4), three give (0, 1, 2, 2).
         */
        private void fanTriangulate(List<float[]> poly, Vector3f normal, float shade) {
            int n = poly.size();
            if (n < 3) return;
            float[] hub = poly.get(0);
            for (int i = 1; i + 1 < n; i += 2) {
                float[] b = poly.get(i);
                float[] c = poly.get(i + 1);
                float[] d = poly.get(Math.min(i + 2, n - 1));
                emitVertex(hub[0], hub[1], hub[2], normal, hub[3], hub[4], shade);
                emitVertex(b[0], b[1], b[2], normal, b[3], b[4], shade);
                emitVertex(c[0], c[1], c[2], normal, c[3], c[4], shade);
                emitVertex(d[0], d[1], d[2], normal, d[3], d[4], shade);
            }
        }

        // Splits the quad wherever the u coordinate crosses a multiple of the region width,
        // so the texture region repeats along the strip.
        private void addTubeQuad(Vector3fc v0, Vector3fc v1, Vector3fc v2, Vector3fc v3,
                                 float uStart, float uEnd, float vCorner0, float vCorner1, float vCorner2, float vCorner3,
                                 float[] uvSpec, Vector3fc centroid) {
            // v0 and v1 start the strip and v2 and v3 end it. uStart and uEnd are the texture u at the
            // start and end; vCorner0 to vCorner3 are the texture v at each corner.
            float regionWidth = uvSpec[2];
            // At most sixteen split values: the start, up to fourteen crossings and the end.
            float[] splitPhi = new float[16];
            int count = 0;
            splitPhi[count++] = 0.0F;
            // Equal u at both ends needs no split.
            if (Math.abs(uEnd - uStart) > 1.0E-5F) {
                // first and last are the region-width multiples strictly inside the u range.
                int first = (int) Math.floor(Math.min(uStart, uEnd) / regionWidth) + 1;
                int last = (int) Math.ceil(Math.max(uStart, uEnd) / regionWidth) - 1;
                for (int k = 0; k <= last - first && count < 15; k++) {
                    // When u falls, multiples are taken from last downward so the split fractions
                    // still increase: u from 70 to 30 in a 32-wide region gives 0.15, then 0.95.
                    float crossing = ((uStart <= uEnd ? first + k : last - k) * regionWidth - uStart) / (uEnd - uStart);
                    // Crossings within EPS of the start or above 0.9999 are skipped, so no sliver
                    // piece is made.
                    if (crossing > EPS && crossing < 0.9999F) splitPhi[count++] = crossing;
                }
            }
            splitPhi[count++] = 1.0F;
            for (int k = 0; k + 1 < count; k++) {
                float phi0 = splitPhi[k];
                float phi1 = splitPhi[k + 1];
                float a = lerp(uStart, uEnd, phi0);
                float b = lerp(uStart, uEnd, phi1);
                // Each piece is shifted by the multiple of regionWidth below its midpoint, so it lands in
                // 0 to regionWidth. Example: u from 30 to 70 with regionWidth 32 splits at phi 0.05 and 0.85
                // into 30–32, 32–64 and 64–70. These are drawn as 30–31.96, 0.04–31.96 and 0.04–6.
                float origin = (float) Math.floor((a + b) * 0.5F / regionWidth) * regionWidth;
                float pieceU0 = uvSpec[0] + clampUv(a - origin, regionWidth);
                float pieceU1 = uvSpec[0] + clampUv(b - origin, regionWidth);
                Vector3f pos0 = new Vector3f(v0).lerp(v2, phi0);
                Vector3f pos1 = new Vector3f(v0).lerp(v2, phi1);
                Vector3f pos2 = new Vector3f(v1).lerp(v3, phi1);
                Vector3f pos3 = new Vector3f(v1).lerp(v3, phi0);
                // v at each piece corner is interpolated along the same edges and clamped inside
                // the region height.
                float regionHeight = uvSpec[3];
                addQuad(pos0, pos1, pos2, pos3,
                        pieceU0, uvSpec[1] + clampUv(lerp(vCorner0, vCorner2, phi0), regionHeight),
                        pieceU1, uvSpec[1] + clampUv(lerp(vCorner0, vCorner2, phi1), regionHeight),
                        pieceU1, uvSpec[1] + clampUv(lerp(vCorner1, vCorner3, phi1), regionHeight),
                        pieceU0, uvSpec[1] + clampUv(lerp(vCorner1, vCorner3, phi0), regionHeight),
                        centroid);
            }
        }

        /**
         * Clamps to the range EDGE_EPSILON to size - EDGE_EPSILON.
         */
        private static float clampUv(float u, float size) {
            return Math.max(EDGE_EPSILON, Math.min(size - EDGE_EPSILON, u));
        }

        /**
         * Lofts the toCornerPoints octagons of the profile slices into one strip per side, with
         * optional caps; u runs back from STOCK_END_Z at PIXEL_UNIT plus sRef, and v spans the
         * side's width.
         */
        private void addSweptShape(float x, float[][] profile, float sRef,
                                   float[] sideSpec, float[] spanSpec,
                                   float[] wall0Spec, float[] wall1Spec) {
            int N = profile.length;
            Vector3f[][] ring = new Vector3f[N][];
            // Each profile row uses the slice layout {z, top y, bottom y, half width, top chamfer,
            // bottom chamfer}.
            for (int i = 0; i < N; i++) ring[i] = toCornerPoints(x, profile[i]);
            Vector3f center = new Vector3f();
            for (int side = 0; side < 8; side++) {
                int next = (side + 1) % 8;
                // Sides 2 and 6 are the vertical flats at ± half width and take sideSpec; the
                // other six take spanSpec.
                boolean isSide = side == 2 || side == 6;
                float[] uvSpec = isSide ? sideSpec : spanSpec;
                float maxLen = 1.0E-4F;
                // maxLen starts at 1.0E-4, so a side of zero width on every slice does not divide
                // by zero.
                for (int i = 0; i < N; i++) maxLen = Math.max(maxLen, ring[i][side].distance(ring[i][next]));
                // Scale across the side so its widest slice fits the region height less both
                // margins, capped at 4: a side at most 2.0 wide in a 16-pixel region would allow
                // 7.96, so 4 applies, leaving 7.92 pixels of room.
                float vScale = Math.min(4.0F, (uvSpec[3] - EDGE_EPSILON * 2.0F) / maxLen);
                // Leftover height offsets the strip inside the region, up to this side's
                // MAX_SIDE_OFFSETS entry.
                float extra = Math.max(0.0F, Math.min(MAX_SIDE_OFFSETS[side], (uvSpec[3] - EDGE_EPSILON * 2.0F) - maxLen * vScale));
                for (int i = 0; i + 1 < N; i++) {
                    float[] a = profile[i];
                    float[] b = profile[i + 1];
                    // Reference on the centre line midway between the two slices, so each face
                    // points outward.
                    center.set(x, (a[1] + a[2] + b[1] + b[2]) * 0.25F, (a[0] + b[0]) * 0.5F);
                    float len0 = ring[i][side].distance(ring[i][next]) * vScale;
                    float len1 = ring[i + 1][side].distance(ring[i + 1][next]) * vScale;
                    // Example for the main body: at z 0 with sRef 0, u = 6.5 * 4 = 26 pixels.
                    addTubeQuad(ring[i][side], ring[i][next], ring[i + 1][side], ring[i + 1][next],
                            (STOCK_END_Z - a[0]) * PIXEL_UNIT + sRef, (STOCK_END_Z - b[0]) * PIXEL_UNIT + sRef,
                            extra, extra + len0, extra, extra + len1, uvSpec, center);
                }
            }
            // The first cap's reference lies 1 toward +z and the last's 1 toward -z, so with
            // slices running toward +z both caps face outward.
            if (wall0Spec != null) addCap(x, profile[0], ring[0], wall0Spec, 1.0F);
            if (wall1Spec != null) addCap(x, profile[N - 1], ring[N - 1], wall1Spec, -1.0F);
        }

        // Slice layout: z, top y, bottom y, half width, top chamfer, bottom chamfer.
        private static Vector3f[] toCornerPoints(float x, float[] slice) {
            // Corners run clockwise seen from +z, starting at the left end of the top edge; a
            // chamfer of 0 makes two neighbouring corners coincide and that side zero-width.
            float z = slice[0];
            float y0 = slice[1];
            float y1 = slice[2];
            float s = slice[3];
            float topChamfer = slice[4];
            float bottomChamfer = slice[5];
            return new Vector3f[]{
                    new Vector3f(x - s + topChamfer, y0, z),
                    new Vector3f(x + s - topChamfer, y0, z),
                    new Vector3f(x + s, y0 - topChamfer, z),
                    new Vector3f(x + s, y1 + bottomChamfer, z),
                    new Vector3f(x + s - bottomChamfer, y1, z),
                    new Vector3f(x - s + bottomChamfer, y1, z),
                    new Vector3f(x - s, y1 + bottomChamfer, z),
                    new Vector3f(x - s, y0 - topChamfer, z)
            };
        }

        /**
         * Fans the octagon from its centre with four quads, each covering the centre and three
         * consecutive corners: 0-1-2, 2-3-4, 4-5-6, 6-7-0.
         */
        private void addCap(float x, float[] slice, Vector3f[] ring, float[] spanSpec, float normal) {
            Vector3f center = new Vector3f(x, (slice[1] + slice[2]) * 0.5F, slice[0]);
            // Reference one unit along z on the side given by normal, so the cap faces the other
            // way.
            Vector3f apex = new Vector3f(center).add(0.0F, 0.0F, normal);
            float span = slice[3];
            float[] uv = new float[16];
            for (int i = 0; i < 8; i++) {
                // Corners map into the region by position: x from -span to +span across the width,
                // y from the top down across the height, with the centre at the region's middle.
                uv[i * 2] = spanSpec[0] + clampUv((ring[i].x - (x - span)) / (2.0F * span) * spanSpec[2], spanSpec[2]);
                uv[i * 2 + 1] = spanSpec[1] + clampUv((slice[1] - ring[i].y) / Math.max(1.0E-4F, slice[1] - slice[2]) * spanSpec[3], spanSpec[3]);
            }
            float apexU = spanSpec[0] + spanSpec[2] * 0.5F;
            float apexV = spanSpec[1] + spanSpec[3] * 0.5F;
            for (int p = 0; p < 8; p += 2) {
                int p0 = p;
                int p1 = p + 1;
                int p2 = (p + 2) % 8;
                addQuad(center, ring[p0], ring[p1], ring[p2],
                        apexU, apexV, uv[p0 * 2], uv[p0 * 2 + 1], uv[p1 * 2], uv[p1 * 2 + 1],
                        uv[p2 * 2], uv[p2 * 2 + 1], apex);
            }
        }

        /**
         * radius0 is the cross-section radius at z0 and radius1 the radius at z1. The spine always
         * runs toward +z, so the pair is swapped when z0 > z1 to keep each radius at its own end.
         */
        private void addSlab(float x, float y, float z0, float z1, float radius0, float radius1,
                             int sides, float[] uvSpec, float uvBase) {
            // Multipliers of 1 make the radii exact, and the y roll axis centres one face on +y.
            addSweep(new Vector3f[]{
                    new Vector3f(x, y, Math.min(z0, z1)),
                    new Vector3f(x, y, Math.max(z0, z1))
            }, z0 <= z1 ? new float[]{radius0, radius1} : new float[]{radius1, radius0},
                    1.0F, 1.0F, sides, new Vector3f(0.0F, 1.0F, 0.0F), uvSpec, uvBase);
        }

        /**
         * Inward-facing surface of revolution around (x, centerY) through paired z and radius
         * values; vertices use the same half-step angles and -sin, cos placement as addSweep's
         * slabs, so the two line up.
         */
        private void addLathe(float x, float centerY, float[] z, float[] radius, int sides, float[] uvSpec) {
            int N = z.length;
            Vector3f[][] ring = new Vector3f[N][sides];
            for (int i = 0; i < N; i++) {
                for (int side = 0; side < sides; side++) {
                    double angle = (side - 0.5) * Math.PI * 2.0 / sides;
                    ring[i][side] = new Vector3f(x - (float) Math.sin(angle) * radius[i], centerY + (float) Math.cos(angle) * radius[i], z[i]);
                }
            }
            // u runs once across the region over the whole length, inside 0.04 margins; v runs
            // once around.
            float length = Math.max(1.0E-4F, z[N - 1] - z[0]);
            float uRange = uvSpec[2] - 0.08F;
            Vector3f outside = new Vector3f();
            for (int i = 0; i + 1 < N; i++) {
                float uA = uvSpec[0] + EDGE_EPSILON + (z[i] - z[0]) / length * uRange;
                float uB = uvSpec[0] + EDGE_EPSILON + (z[i + 1] - z[0]) / length * uRange;
                // Reference point outside the surface, so the faces point inwards.
                float outer = Math.max(radius[i], radius[i + 1]) + 1.0F;
                for (int side = 0; side < sides; side++) {
                    int next = (side + 1) % sides;
                    double angle = side * Math.PI * 2.0 / sides;
                    outside.set(x - (float) Math.sin(angle) * outer, centerY + (float) Math.cos(angle) * outer,
                            (z[i] + z[i + 1]) * 0.5F);
                    float vA = uvSpec[1] + clampUv(side * uvSpec[3] / sides, uvSpec[3]);
                    float vB = uvSpec[1] + clampUv((side + 1) * uvSpec[3] / sides, uvSpec[3]);
                    addQuad(ring[i][side], ring[i + 1][side], ring[i + 1][next], ring[i][next], uA, vA, uB,
                            vA, uB, vB, uA, vB, outside);
                }
            }
        }

        /**
         * Sweeps a section of sides points along the spine, ellipse-like or, with four sides,
         * rectangular, and strips it with addTubeQuad.
         */
        private void addSweep(Vector3f[] spine, float[] halfAxes, float multiplierY, float multiplierZ,
                              int sides, Vector3fc rollAxis, float[] uvSpec, float uvBase) {
            int N = spine.length;
            Vector3f[][] points = new Vector3f[N][sides];
            float[] off = new float[N];
            for (int i = 0; i < N; i++) {
                // Tangent by difference between neighbours, one-sided at the ends.
                Vector3f tangent = new Vector3f(spine[Math.min(N - 1, i + 1)]).sub(spine[Math.max(0, i - 1)]).normalize();
                // rollAxis with its part along the tangent removed fixes the section's roll; if
                // almost nothing is left, the x axis is projected instead.
                Vector3f normal = new Vector3f(rollAxis).sub(new Vector3f(tangent).mul(tangent.dot(rollAxis)));
                if (normal.lengthSquared() < 1.0E-6F) normal.set(1.0F, 0.0F, 0.0F).sub(new Vector3f(tangent).mul(tangent.x));
                normal.normalize();
                // tangent x normal completes the frame: normal carries the cosine and binormal the
                // sine.
                Vector3f binormal = new Vector3f(tangent).cross(normal);
                // halfAxes, when given, scales the whole section at each spine point.
                float scale = halfAxes == null ? 1.0F : halfAxes[i];
                for (int side = 0; side < sides; side++) {
                    double angle = (side - 0.5) * Math.PI * 2.0 / sides;
                    float cosA = (float) Math.cos(angle);
                    float sinA = (float) Math.sin(angle);
                    // Four sides give a rectangular cross-section.
                    if (sides == 4) {
                        cosA = Math.signum(cosA);
                        sinA = Math.signum(sinA);
                    }
                    // Each point is multiplierY along normal and multiplierZ along binormal, both
                    // times scale; with four sides the corners land at (±1, ±1) in those units.
                    points[i][side] = new Vector3f(normal).mul(cosA * multiplierY * scale)
                            .add(new Vector3f(binormal).mul(sinA * multiplierZ * scale)).add(spine[i]);
                }
                // Running length along the spine, which becomes u at PIXEL_UNIT per unit.
                off[i] = i == 0 ? 0.0F : off[i - 1] + spine[i].distance(spine[i - 1]);
            }
            Vector3f center = new Vector3f();
            for (int i = 0; i + 1 < N; i++) {
                center.set(spine[i]).add(spine[i + 1]).mul(0.5F);
                for (int side = 0; side < sides; side++) {
                    int next = (side + 1) % sides;
                    // v splits the region height evenly, one share per side around the section.
                    float vA = side * uvSpec[3] / sides;
                    float vB = (side + 1) * uvSpec[3] / sides;
                    // Reference on the spine midway between the rings, so faces point outward.
                    addTubeQuad(points[i][side], points[i][next], points[i + 1][side], points[i + 1][next],
                            uvBase + off[i] * PIXEL_UNIT, uvBase + off[i + 1] * PIXEL_UNIT, vA, vB, vA, vB, uvSpec, center);
                }
            }
        }

        /**
         * Flat polygon of rim points around center in the plane of axisU and axisV, covered by
         * quads fanning from the centre; every call here passes an even segment count.
         */
        private void addDisc(Vector3fc center, Vector3fc axisU, Vector3fc axisV, float radius, int segments,
                             float[] uvSpec, float uCenter, float vCenter, float uvRadius, Vector3fc reference) {
            Vector3f[] rim = new Vector3f[segments];
            float[] rimU = new float[segments];
            float[] rimV = new float[segments];
            for (int i = 0; i < segments; i++) {
                // Rim points sit half a step off the axes, so four segments give corners at 45,
                // 135, 225 and 315 degrees.
                double angle = (i + 0.5) * Math.PI * 2.0 / segments;
                float cosA = (float) Math.cos(angle);
                float sinA = (float) Math.sin(angle);
                rim[i] = new Vector3f(axisU).mul(cosA * radius).add(new Vector3f(axisV).mul(sinA * radius))
                        .add(center);
                // The texture copies the circle: uCenter, vCenter and uvRadius are pixels inside
                // the region, with v flipped so +axisV maps upward.
                rimU[i] = uvSpec[0] + clampUv(uCenter + cosA * uvRadius, uvSpec[2]);
                rimV[i] = uvSpec[1] + clampUv(vCenter - sinA * uvRadius, uvSpec[3]);
            }
            float hubU = uvSpec[0] + clampUv(uCenter, uvSpec[2]);
            float hubV = uvSpec[1] + clampUv(vCenter, uvSpec[3]);
            // Each quad covers the centre and rim points i, i + 1 and i + 2, so steps of two cover
            // the polygon.
            for (int i = 0; i < segments; i += 2) {
                int a = i;
                int b = (i + 1) % segments;
                int c = (i + 2) % segments;
                addQuad(center, rim[a], rim[b], rim[c], hubU, hubV, rimU[a], rimV[a], rimU[b], rimV[b],
                        rimU[c], rimV[c], reference);
            }
        }

        /**
         * Annulus of segments faces in the plane of axisU and axisV; angle 0 points along axisV.
         */
        private void addRing(Vector3fc center, Vector3fc axisU, Vector3fc axisV, float innerRadius, float outerRadius,
                             int segments, float[] uvSpec, Vector3fc reference) {
            for (int i = 0; i < segments; i++) {
                double angle0 = (i - 0.5) * Math.PI * 2.0 / segments;
                double angle1 = (i + 0.5) * Math.PI * 2.0 / segments;
                Vector3f dir0 = new Vector3f(axisU).mul((float) Math.sin(angle0))
                        .add(new Vector3f(axisV).mul((float) Math.cos(angle0)));
                Vector3f dir1 = new Vector3f(axisU).mul((float) Math.sin(angle1))
                        .add(new Vector3f(axisV).mul((float) Math.cos(angle1)));
                Vector3f inner0 = new Vector3f(dir0).mul(innerRadius).add(center);
                Vector3f outer0 = new Vector3f(dir0).mul(outerRadius).add(center);
                Vector3f outer1 = new Vector3f(dir1).mul(outerRadius).add(center);
                Vector3f inner1 = new Vector3f(dir1).mul(innerRadius).add(center);
                // u steps across the region width once around; v spans from 1 to 1 + 4 times the
                // ring width, clamped.
                float uA = uvSpec[0] + clampUv(i * uvSpec[2] / segments, uvSpec[2]);
                float uB = uvSpec[0] + clampUv((i + 1) * uvSpec[2] / segments, uvSpec[2]);
                float vA = uvSpec[1] + clampUv(1.0F, uvSpec[3]);
                float vB = uvSpec[1] + clampUv(1.0F + (outerRadius - innerRadius) * 4.0F, uvSpec[3]);
                addQuad(inner0, outer0, outer1, inner1, uA, vA, uA, vB, uB, vB, uB, vA, reference);
            }
        }

        /**
         * Tube of minorRadius swept around a circle of majorRadius in the dirU, dirV plane; axis
         * gives the tube's sideways direction.
         */
        private void addTorus(Vector3fc center, Vector3fc axis, Vector3fc dirU, Vector3fc dirV, float majorRadius,
                              float minorRadius, int majorSegments, int minorSegments, float[] uvSpec) {
            Vector3f[] quad = new Vector3f[4];
            for (int i = 0; i < majorSegments; i++) {
                for (int j = 0; j < minorSegments; j++) {
                    for (int k = 0; k < 4; k++) {
                        // k picks corners (i, j), (i + 1, j), (i + 1, j + 1) and (i, j + 1).
                        int major = i + (k != 1 && k != 2 ? 0 : 1);
                        int minor = j + (k >= 2 ? 1 : 0);
                        double majorAngle = major * Math.PI * 2.0 / majorSegments;
                        // Minor angles sit half a step off, like the other round primitives.
                        double minorAngle = (minor + 0.5) * Math.PI * 2.0 / minorSegments;
                        Vector3f radial = new Vector3f(dirU).mul((float) Math.cos(majorAngle))
                                .add(new Vector3f(dirV).mul((float) Math.sin(majorAngle)));
                        quad[k] = new Vector3f(radial).mul(majorRadius + minorRadius * (float) Math.cos(minorAngle))
                                .add(new Vector3f(axis).mul(minorRadius * (float) Math.sin(minorAngle))).add(center);
                    }
                    // Reference on the centre circle at the face's mid angle, so every face points
                    // away from the tube's core.
                    double midAngle = (i + 0.5) * Math.PI * 2.0 / majorSegments;
                    Vector3f core = new Vector3f(dirU).mul((float) Math.cos(midAngle))
                            .add(new Vector3f(dirV).mul((float) Math.sin(midAngle))).mul(majorRadius).add(center);
                    float uA = uvSpec[0] + clampUv(i * uvSpec[2] / majorSegments, uvSpec[2]);
                    float uB = uvSpec[0] + clampUv((i + 1) * uvSpec[2] / majorSegments, uvSpec[2]);
                    float vA = uvSpec[1] + clampUv(j * uvSpec[3] / minorSegments, uvSpec[3]);
                    float vB = uvSpec[1] + clampUv((j + 1) * uvSpec[3] / minorSegments, uvSpec[3]);
                    addQuad(quad[0], quad[1], quad[2], quad[3], uA, vA, uB, vA, uB, vB, uA, vB, core);
                }
            }
        }

        /**
         * Latitude and longitude grid around center; faces touching a pole have two coincident
         * corners, which addQuad's diagonal cross still handles.
         */
        private void addSphere(Vector3fc center, float radius, int slices, int stacks, float[] uvSpec) {
            Vector3f[] quad = new Vector3f[4];
            for (int i = 0; i < stacks; i++) {
                for (int j = 0; j < slices; j++) {
                    for (int k = 0; k < 4; k++) {
                        int stack = i + (k >= 2 ? 1 : 0);
                        int slice = j + (k != 1 && k != 2 ? 0 : 1);
                        double latitude = -Math.PI / 2.0 + Math.PI * stack / stacks;
                        double longitude = Math.PI * 2.0 * slice / slices;
                        quad[k] = new Vector3f((float) (Math.cos(latitude) * Math.cos(longitude)), (float) Math.sin(latitude),
                                (float) (Math.cos(latitude) * Math.sin(longitude))).mul(radius).add(center);
                    }
                    float uA = uvSpec[0] + clampUv(j * uvSpec[2] / slices, uvSpec[2]);
                    float uB = uvSpec[0] + clampUv((j + 1) * uvSpec[2] / slices, uvSpec[2]);
                    // v is the region height at the south pole and falls to the top of the region
                    // at the north pole, clamped by EDGE_EPSILON.
                    float vA = uvSpec[1] + clampUv((stacks - i) * uvSpec[3] / stacks, uvSpec[3]);
                    float vB = uvSpec[1] + clampUv((stacks - i - 1) * uvSpec[3] / stacks, uvSpec[3]);
                    addQuad(quad[0], quad[1], quad[2], quad[3], uA, vA, uB, vA, uB, vB, uA, vB, center);
                }
            }
        }

        /**
         * Small octahedron of the given radius around center, every face sampling one pixel near
         * the top middle of the region.
         */
        private void addRingPatch(Vector3fc center, float radius, float[] uvSpec) {
            float u = uvSpec[0] + uvSpec[2] * 0.5F;
            float v = uvSpec[1] + 1.0F;
            Vector3f[] corner = {new Vector3f(), new Vector3f(), new Vector3f()};
            for (float[] tri : CROSS_FACES) {
                for (int i = 0; i < 3; i++) {
                    corner[i].set(tri[i * 3], tri[i * 3 + 1], tri[i * 3 + 2]).mul(radius).add(center);
                }
                addQuad(corner[0], corner[1], corner[2], corner[2], u, v, u, v, u, v, u, v, center);
            }
        }

        /**
         * Six faces of an axis-aligned box, each turned away from the box centre; face sizes go to
         * addBoxFace in model units.
         */
        private void addBoxWalls(float x0, float y0, float z0, float x1, float y1, float z1, float[] uvSpec) {
            Vector3f center = new Vector3f((x0 + x1) * 0.5F, (y0 + y1) * 0.5F, (z0 + z1) * 0.5F);
            float sizeX = x1 - x0;
            float sizeY = y1 - y0;
            float sizeZ = z1 - z0;
            addBoxFace(new Vector3f(x0, y0, z0), new Vector3f(x0, y0, z1), new Vector3f(x0, y1, z1), new Vector3f(x0, y1, z0), sizeZ,
                    sizeY, uvSpec, center);
            addBoxFace(new Vector3f(x1, y0, z1), new Vector3f(x1, y0, z0), new Vector3f(x1, y1, z0), new Vector3f(x1, y1, z1),
                    sizeZ, sizeY, uvSpec, center);
            addBoxFace(new Vector3f(x1, y0, z0), new Vector3f(x0, y0, z0), new Vector3f(x0, y1, z0), new Vector3f(x1, y1, z0), sizeX,
                    sizeY, uvSpec, center);
            addBoxFace(new Vector3f(x0, y0, z1), new Vector3f(x1, y0, z1), new Vector3f(x1, y1, z1), new Vector3f(x0, y1, z1), sizeX,
                    sizeY, uvSpec, center);
            addBoxFace(new Vector3f(x0, y1, z1), new Vector3f(x1, y1, z1), new Vector3f(x1, y1, z0), new Vector3f(x0, y1, z0), sizeX,
                    sizeZ, uvSpec, center);
            addBoxFace(new Vector3f(x0, y0, z0), new Vector3f(x1, y0, z0), new Vector3f(x1, y0, z1), new Vector3f(x0, y0, z1), sizeX,
                    sizeZ, uvSpec, center);
        }

        // Picks a texture window from a position hash so that neighbouring faces do not repeat.
        private void addBoxFace(Vector3f v0, Vector3f v1, Vector3f v2, Vector3f v3, float width, float height,
                                float[] uvSpec, Vector3fc reference) {
            // Window size is 4 pixels per unit, capped at the region less 0.08: a 0.16 face in a
            // 32-wide region takes 0.64 pixels.
            float uRange = uvSpec[2] - 0.08F;
            float uSize = Math.min(width * 4.0F, uRange);
            float vSize = Math.min(height * 4.0F, uvSpec[3] - 0.08F);
            // Start u comes from |7x + 3z + 5y| of the first corner times 4, wrapped into the room
            // left over, so faces at different places pick different windows.
            float uA = uvSpec[0] + EDGE_EPSILON + Math.abs(v0.x * 7.0F + v0.z * 3.0F + v0.y * 5.0F) * 4.0F
                    % Math.max(0.001F, uRange - uSize);
            float uB = uA + uSize;
            // v always starts 0.04 below the region's top.
            float vA = uvSpec[1] + EDGE_EPSILON;
            float vB = vA + vSize;
            addQuad(v0, v1, v2, v3, uA, vB, uB, vB, uB, vA, uA, vA, reference);
        }

        /**
         * Chamfered rectangle in the z-y plane extruded along x from x0 to x1, with a cap only at
         * the x1 end.
         */
        private void addOctagonPrism(float x0, float x1, float centerY, float centerZ, float halfHeight, float halfWidth,
                                     float chamfer, float[] uvSpec) {
            float[][] outline = {{centerZ - halfWidth + chamfer, centerY + halfHeight}, {centerZ + halfWidth - chamfer, centerY + halfHeight},
                    {centerZ + halfWidth, centerY + halfHeight - chamfer}, {centerZ + halfWidth, centerY - halfHeight + chamfer},
                    {centerZ + halfWidth - chamfer, centerY - halfHeight}, {centerZ - halfWidth + chamfer, centerY - halfHeight},
                    {centerZ - halfWidth, centerY - halfHeight + chamfer}, {centerZ - halfWidth, centerY + halfHeight - chamfer}};
            Vector3f center = new Vector3f((x0 + x1) * 0.5F, centerY, centerZ);
            Vector3f[] endPoints = new Vector3f[8];
            for (int i = 0; i < 8; i++) {
                float[] a = outline[i];
                float[] b = outline[(i + 1) % 8];
                endPoints[i] = new Vector3f(x1, a[1], a[0]);
                // Each of the eight sides takes its own one-pixel column from uvSpec[0] + 1.
                float u = uvSpec[0] + 1.0F + i;
                addQuad(new Vector3f(x0, a[1], a[0]), new Vector3f(x0, b[1], b[0]), new Vector3f(x1, b[1], b[0]),
                        new Vector3f(x1, a[1], a[0]), u, uvSpec[1] + 1.0F, u + 1.0F, uvSpec[1] + 1.0F, u + 1.0F,
                        uvSpec[1] + 1.5F, u, uvSpec[1] + 1.5F, center);
            }
            Vector3f endCenter = new Vector3f(x1, centerY, centerZ);
            Vector3f farCenter = new Vector3f(x0, centerY, centerZ);
            // Fans the x1 cap with four quads around its centre; the reference at the x0 end turns
            // the cap away from the prism, and UVs place it around (8, 4) in the region at 4
            // pixels per unit.
            for (int i = 0; i < 8; i += 2) {
                Vector3f p0 = endPoints[i];
                Vector3f p1 = endPoints[i + 1];
                Vector3f p2 = endPoints[(i + 2) % 8];
                addQuad(endCenter, p0, p1, p2, uvSpec[0] + 8.0F, uvSpec[1] + 4.0F,
                        uvSpec[0] + 8.0F + (p0.z - centerZ) * 4.0F, uvSpec[1] + 4.0F - (p0.y - centerY) * 4.0F,
                        uvSpec[0] + 8.0F + (p1.z - centerZ) * 4.0F, uvSpec[1] + 4.0F - (p1.y - centerY) * 4.0F,
                        uvSpec[0] + 8.0F + (p2.z - centerZ) * 4.0F, uvSpec[1] + 4.0F - (p2.y - centerY) * 4.0F, farCenter);
            }
        }

        /**
         * Extruded annular sector around (cx, cy) from z0 to z1, angles from +x toward +y, with
         * outer, inner and both flat faces per segment and end faces at the first and last
         * segments.
         */
        private void addArc(float cx, float cy, float z0, float z1, float innerRadius, float outerRadius,
                            float startAngle, float endAngle, int segments, float[] uvSpec) {
            float midZ = (z0 + z1) * 0.5F;
            float midRadius = (innerRadius + outerRadius) * 0.5F;
            for (int i = 0; i < segments; i++) {
                float angle0 = startAngle + (endAngle - startAngle) * i / segments;
                float angle1 = startAngle + (endAngle - startAngle) * (i + 1) / segments;
                float cos0 = (float) Math.cos(angle0);
                float sin0 = (float) Math.sin(angle0);
                float cos1 = (float) Math.cos(angle1);
                float sin1 = (float) Math.sin(angle1);
                float midAngle = (angle0 + angle1) * 0.5F;
                Vector3f core = new Vector3f(cx + midRadius * (float) Math.cos(midAngle), cy + midRadius * (float) Math.sin(midAngle), midZ);
                Vector3f outerNear0 = new Vector3f(cx + outerRadius * cos0, cy + outerRadius * sin0, z0);
                Vector3f outerNear1 = new Vector3f(cx + outerRadius * cos1, cy + outerRadius * sin1, z0);
                Vector3f outerFar0 = new Vector3f(cx + outerRadius * cos0, cy + outerRadius * sin0, z1);
                Vector3f outerFar1 = new Vector3f(cx + outerRadius * cos1, cy + outerRadius * sin1, z1);
                Vector3f innerNear0 = new Vector3f(cx + innerRadius * cos0, cy + innerRadius * sin0, z0);
                Vector3f innerNear1 = new Vector3f(cx + innerRadius * cos1, cy + innerRadius * sin1, z0);
                Vector3f innerFar0 = new Vector3f(cx + innerRadius * cos0, cy + innerRadius * sin0, z1);
                Vector3f innerFar1 = new Vector3f(cx + innerRadius * cos1, cy + innerRadius * sin1, z1);
                // Each segment takes the next one-pixel column; v spans 1 to 2.5 pixels.
                float uA = uvSpec[0] + 1.0F + i;
                float uB = uA + 1.0F;
                float vA = uvSpec[1] + 1.0F;
                float vB = uvSpec[1] + 2.5F;
                // Faces are oriented against the segment's centre at the middle radius, so outer
                // faces point out and inner faces toward the axis.
                addQuad(outerNear0, outerNear1, outerFar1, outerFar0, uA, vA, uB, vA, uB, vB, uA, vB, core);
                addQuad(innerNear0, innerFar0, innerFar1, innerNear1, uA, vA, uA, vB, uB, vB, uB, vA, core);
                addQuad(innerNear0, innerNear1, outerNear1, outerNear0, uA, vA, uB, vA, uB, vB, uA, vB, core);
                addQuad(innerFar0, outerFar0, outerFar1, innerFar1, uA, vA, uA, vB, uB, vB, uB, vA, core);
                // End faces, oriented against a point just inside the arc.
                if (i == 0) {
                    addQuad(innerNear0, outerNear0, outerFar0, innerFar0, uA, vA, uB, vA, uB, vB, uA, vB,
                            new Vector3f(cx + midRadius * (float) Math.cos(angle0 + 0.2F), cy + midRadius * (float) Math.sin(angle0 + 0.2F),
                            midZ));
                }
                if (i == segments - 1) {
                    addQuad(innerNear1, innerFar1, outerFar1, outerNear1, uA, vA, uB, vA, uB, vB, uA, vB,
                            new Vector3f(cx + midRadius * (float) Math.cos(angle1 - 0.2F), cy + midRadius * (float) Math.sin(angle1 - 0.2F),
                            midZ));
                }
            }
        }
    }
}
