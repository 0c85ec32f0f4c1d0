/*
 * Places a rifle item model for each item display context by pushing transforms onto a PoseStack,
 * and computes the angle triples handed to a Motion from the same charge, shot and menu timings.
 * Each placement is an ItemPose: a position, rotation and uniform scale that maps model
 * coordinates, measured from HAND_PIVOT, into the stack. Fixed contexts use precomputed poses.
 * First person blends an idle pose, a held pose driven by charging or shot time, and a bob pose,
 * weighted by computeBlend and the menu progress. Third person and buildMotion share
 * computeBaseRotation and computeSwingRotation, so both follow the same slerped rotations. Static
 * fields initialize in declaration order and many build on earlier ones, and smoothDamp keeps
 * per-hand state in static arrays shared by every call.
 */
package cyou.rimuru.tanya.mc1201.client.anim;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import cyou.rimuru.tanya.mc1201.client.fx.FreeLookCamera;
import cyou.rimuru.tanya.mc1201.client.fx.Motion;
import cyou.rimuru.tanya.mc1201.client.item.RifleModel;
import cyou.rimuru.tanya.mc1201.client.item.RifleRenderer;
import cyou.rimuru.tanya.mc1201.shot.SpellCurves;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class HeldItemAnimation {
    /**
     * Scales model coordinates down to stack units; the fixed, head and default poses use it
     * directly, and the ground pose uses half of it.
     */
    private static final float PIXEL_SCALE = 1f / 16f;
    private static final float PI = (float) Math.PI;
    private static final float TWO_PI = (float) (Math.PI * 2D);
    private static final float DEG_TO_RAD = PI / 180f;

    /**
     * Midpoint of the rear and front ends; every ItemPose measures model points from here, and
     * apply shifts by its negation last so this point lands on the pose position.
     */
    private static final Vector3fc HAND_PIVOT = new Vector3f(RifleModel.REAR_END)
            .add(RifleModel.FRONT_END)
            .mul(0.5f);
    /**
     * Takes x and y from the front end and z from the grip; the recoil roll in buildHeldPose turns
     * about this point.
     */
    private static final Vector3fc ANCHOR_OFFSET = new Vector3f(RifleModel.FRONT_END.x(), RifleModel.FRONT_END.y(),
            RifleModel.GRIP.z());
    /**
     * Padded model-space box around the rifle; getCorner builds its eight corners, which feed
     * forEachCorner, lowestY and the head pose height. The max x comes from the tip position at
     * progress 0.
     */
    private static final Vector3fc BOX_MIN = new Vector3f(
            RifleModel.LEFT_EDGE.x() - 0.9f,
            RifleModel.REAR_END.y() - 2.5f,
            RifleModel.FRONT_END.z() - 0.2f);
    private static final Vector3fc BOX_MAX = new Vector3f(
            RifleRenderer.getTipPosition(0.0f, new Vector3f()).x + 0.6f,
            RifleModel.SIGHT_REAR.y() + 1.0f,
            RifleModel.REAR_END.z() + 0.2f);

    private static final float SWAY_AMPLITUDE = 6f;
    private static final float SWAY_MIN_SCALE = 3f;
    private static final float SWAY_LIMIT = 10f;
    private static final float SWING_END_SCALE = 28f;
    private static final float PROGRESS_SPAN = 16f;
    /**
     * Shot-time ticks: the recoil raise starts at 25, the held recoil starts fading at 43, and the
     * blend and swing weight start fading at 44.
     */
    private static final float RECOIL_START = 25f;
    private static final float HOLD_END = 43f;
    private static final float RAISE_END = 44f;
    private static final float WRIST_SPAN = 8f;

    private static final float HAND_X_OFFSET = 0.56f;
    private static final float HAND_Y_OFFSET = -0.52f;
    private static final float HAND_Z_OFFSET = -0.72f;
    private static final float BOB_SCALE = 0.05f;
    private static final Vector3fc GRIP_POSITION = new Vector3f(0.36f, -0.42f, -0.7f);

    /**
     * Together with PROGRESS_SPAN this maps shot ticks 28 to 44 onto swing progress;
     * computeSwingRotation clamps that value instead of zeroing it outside the range.
     */
    private static final float SWING_START = 28f;
    private static final float SWING_SPAN = 16f;
    private static final float SWING_ANGLE_DEG = -14f;
    private static final float RECOIL_DISTANCE = 0.1f;

    private static final float CORNER_SCALE = 0.0875f;

    /**
     * Unit vector pointing from the rear sight to the front sight.
     */
    private static final Vector3fc VIEW_DIRECTION = new Vector3f(RifleModel.SIGHT_FRONT)
            .sub(RifleModel.SIGHT_REAR)
            .normalize();
    /**
     * Lies RECOIL_DISTANCE model units behind the rear sight along the sight line; the base pose
     * is anchored here and charging sway turns about it.
     */
    private static final Vector3fc VIEW_CENTER = new Vector3f(VIEW_DIRECTION).mul(-RECOIL_DISTANCE)
            .add(RifleModel.SIGHT_REAR);
    /**
     * Keeps the sight-line x and y but takes the rear end's z; the shot tilt turns about this
     * point.
     */
    private static final Vector3fc AIM_OFFSET = new Vector3f(VIEW_CENTER.x(), VIEW_CENTER.y(),
            RifleModel.REAR_END.z());
    private static final float BOB_AMOUNT = 0.04f;
    private static final float BOB_FREQUENCY = 9f;
    /**
     * Full translation reached once the shot raise hits 1; its x is multiplied by the hand side.
     */
    private static final Vector3fc RECOIL_OFFSET = new Vector3f(0.015f, -0.03f, -0.11f);
    private static final float SWAY_STRENGTH = 0.04f;
    private static final float SWAY_DETAIL = 0.012f;
    private static final float TILT_LIMIT = 15f;
    private static final Vector3fc ROTATE_BASE_OFFSET = new Vector3f(-0.09f, -0.055f, -1.00f);
    private static final float SCALE_FIRST_PERSON = 0.10375f;
    private static final float FOV_DEG = 88f;
    private static final float LOOK_SCALE = 4f;
    private static final float LOOK_OFFSET_DEG = -5f;
    private static final float ASPECT_RATIO = 16f / 9f;

    /**
     * Idle first-person pose with the grip placed at GRIP_POSITION; buildIdlePose copies it every
     * frame so this instance never changes.
     */
    private static final ItemPose RIGHT_HAND_POSE = ItemPose.create(
            RifleModel.GRIP,
            GRIP_POSITION,
            new Quaternionf()
                    .rotationY(28f * DEG_TO_RAD)
                    .rotateX(16f * DEG_TO_RAD)
                    .rotateZ(-14f * DEG_TO_RAD),
            0.05f);
    /**
     * Must stay below VIEW_DIRECTION and VIEW_CENTER, because static fields initialize in order
     * and buildBasePose reads both.
     */
    private static final ItemPose BASE_POSE = buildBasePose();
    /**
     * buildBobPose reads this pose's fields directly, so its position already includes the anchor
     * correction made by create.
     */
    private static final ItemPose HELD_BASE_POSE = ItemPose.create(
            HAND_PIVOT,
            ROTATE_BASE_OFFSET,
            new Quaternionf().rotationX(-5f * DEG_TO_RAD).rotateZ(-4f * DEG_TO_RAD).rotateY(88f * DEG_TO_RAD),
            SCALE_FIRST_PERSON);

    /**
     * Per-hand state for smoothDamp, index 0 for the right hand and 1 for the left; every render
     * shares it.
     */
    private static final float[] SMOOTH_STATE = new float[2];
    /**
     * NaN marks a slot that has not seen a time yet.
     */
    private static final float[] PREV_SMOOTH_INPUT = { Float.NaN, Float.NaN };
    /**
     * Last step of transformPoint; anglesToQuaternion and the third-person swing conjugate through
     * it.
     */
    private static final Quaternionfc FLIP_ROTATION = new Quaternionf().rotationX(-PI / 2f).rotateY(PI);
    /**
     * Offset in model sixteenths, added in transformPoint after ARM_PIVOT_OFFSET and wrapped
     * around the third-person swing turn.
     */
    private static final Vector3fc GRIP_ADJUST = new Vector3f(PIXEL_SCALE, 2f * PIXEL_SCALE, -10f * PIXEL_SCALE);
    /**
     * Shoulders sit 5 sixteenths to each side and 2 up; the left one is the origin for
     * projectToAngles and transformPointChained, and the right one is the origin for the arm
     * angles in buildMotion.
     */
    private static final Vector3fc LEFT_SHOULDER = new Vector3f(-5f, 2f, 0f).mul(PIXEL_SCALE);
    private static final Vector3fc RIGHT_SHOULDER = new Vector3f(5f, 2f, 0f).mul(PIXEL_SCALE);
    private static final float SWAY_FREQUENCY = 1.4f;
    /**
     * The grip lands here in third person before the swing turn; transformPoint repeats the same
     * chain.
     */
    private static final Vector3fc ARM_PIVOT_OFFSET = new Vector3f(0f, -2f, 0.6f).mul(PIXEL_SCALE);
    /**
     * The low axis is where computeSwingRotation starts its turn, and the high axis is the
     * reference for the arm angles in buildMotion.
     */
    private static final Vector3fc UP_AXIS_LOW = new Vector3f(-1f, 8f, 0f);
    private static final Vector3fc UP_AXIS_HIGH = new Vector3f(1f, 8f, 0f);
    private static final Vector3fc LIFT_POINT = new Vector3f(-1f, 9.4f, 0f);
    private static final Vector3fc CAMERA_POINT = new Vector3f(-3.5f, 9f, -3.5f);
    private static final Vector3fc LOWER_GRIP = new Vector3f(0.62f, -0.7f, -0.35f);
    private static final Vector3fc FORWARD_AXIS = new Vector3f(0f, 0f, -1f);
    private static final Vector3fc BODY_OFFSET = new Vector3f(-3.6f, 0f, -2.3f);
    private static final Vector3fc HEAD_POINT = new Vector3f(-2.5f, 5.5f, -7f);
    private static final Vector3fc THUMB_OFFSET = new Vector3f(1f, -0.27f, -0.15f);
    private static final Vector3fc UP_VECTOR = new Vector3f(0f, -0.5f, 1f);
    private static final float ARM_TWIST = 0.34f;
    /**
     * Tip distance, in sixteenths, below which the arm target in buildMotion sits fully on the
     * tip.
     */
    private static final float PULL_DISTANCE = 10f;

    private static final Quaternionfc FLIP_Z = new Quaternionf().rotationZ(PI);
    /**
     * GRIP measured from REAR_END, turned half a turn about Z (which negates its x and y), then
     * shifted by BODY_OFFSET; it stays in sixteenths until projectToAngles scales it.
     */
    private static final Vector3fc PIVOT_WORLD = FLIP_Z.transform(
            new Vector3f(RifleModel.GRIP)
                    .sub(RifleModel.REAR_END))
            .add(BODY_OFFSET);

    /**
     * Each pair comes from anglesBetween and is computed once at class load; these lines must
     * follow the points, LIFT_POINT and LEFT_SHOULDER for the same initialization-order reason.
     */
    private static final float[] CAMERA_ANGLES = projectToAngles(CAMERA_POINT);
    private static final float[] HAND_ANGLES = projectToAngles(PIVOT_WORLD);
    private static final float[] HEAD_ANGLES = projectToAngles(HEAD_POINT);

    /**
     * The three endpoints that computeBaseRotation slerps between, each an angle pair joined by
     * anglesToQuaternion to a fixed orientation.
     */
    private static final Quaternionfc BASE_ROTATION = anglesToQuaternion(CAMERA_ANGLES,
            rotationFromAxes(LOWER_GRIP, FORWARD_AXIS));
    private static final Quaternionfc MID_ROTATION = anglesToQuaternion(HAND_ANGLES, FLIP_Z);
    /**
     * Turns by Y and then X from HAND_ANGLES with no Z; buildMotion multiplies the view rotation
     * by it.
     */
    private static final Quaternionfc HAND_ROTATION = new Quaternionf().rotationZYX(0f, HAND_ANGLES[1],
            HAND_ANGLES[0]);
    private static final Quaternionfc TIP_ROTATION = anglesToQuaternion(HEAD_ANGLES,
            rotationFromAxes(THUMB_OFFSET, UP_VECTOR));

    /**
     * Puts HAND_PIVOT at the origin, turned -90 degrees about Z, at half the pixel scale.
     */
    private static final ItemPose GROUND_POSE = ItemPose.create(
            HAND_PIVOT,
            new Vector3f(),
            new Quaternionf().rotationZ(-PI / 2f),
            PIXEL_SCALE / 2f);
    /**
     * Pushed 0.1 back in z, turned 30 degrees about Z and then -90 degrees about Y.
     */
    private static final ItemPose FIXED_POSE = ItemPose.create(
            HAND_PIVOT,
            new Vector3f(0f, 0f, -0.1f),
            new Quaternionf().rotationZ(PI / 6f).rotateY(-PI / 2f),
            PIXEL_SCALE);
    private static final ItemPose OFFSET_POSE = buildOffsetPose();
    /**
     * With a rotation only about Y, a point's height is 0.4 + (p.y - BOX_MIN.y) * PIXEL_SCALE, so
     * the box bottom sits exactly 0.4 above the origin.
     */
    private static final ItemPose HEAD_POSE = ItemPose.create(
            HAND_PIVOT,
            new Vector3f(0f, 0.4f + (HAND_PIVOT.y() - BOX_MIN.y()) * PIXEL_SCALE, 0f),
            new Quaternionf().rotationY(-PI / 2f),
            PIXEL_SCALE);
    private static final ItemPose DEFAULT_POSE = ItemPose.create(
            HAND_PIVOT,
            new Vector3f(),
            new Quaternionf().rotationY(PI / 2f),
            PIXEL_SCALE);

    private HeldItemAnimation() {
    }

    public static void render(ItemDisplayContext context, PoseStack pose, AnimationSpec spec) {
        // A null spec falls back to AnimationSpec.DEFAULT, so no branch below sees null.
        if (spec == null) {
            spec = AnimationSpec.DEFAULT;
        }

        // The 0.5 shift on every axis comes before any branch; forEachCorner adds the same 0.5 so
        // its corners match what is drawn on the ground.
        pose.m_252880_(0.5f, 0.5f, 0.5f);
        boolean left = context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;

        // Only the two hand branches use left; every other context applies one fixed pose.
        switch (context) {
            case FIRST_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND -> renderFirstPerson(pose, spec, left);
            case THIRD_PERSON_RIGHT_HAND, THIRD_PERSON_LEFT_HAND -> renderThirdPerson(pose, spec, left);
            case GROUND -> GROUND_POSE.apply(pose);
            case FIXED -> FIXED_POSE.apply(pose);
            case HEAD -> HEAD_POSE.apply(pose);
            default -> DEFAULT_POSE.apply(pose);
        }
    }

    /**
     * spec is not checked for null here, unlike in render(). All angles are in radians. The
     * triples run in X, Y, Z order to match closestEquivalentAngles.
     */
    public static Motion buildMotion(AnimationSpec spec, float yaw, float pitch) {
        // A left-hand spec negates pitch here and negates the item Y and Z at the end, so both
        // hands run through the right-hand geometry.
        boolean mirrored = !spec.isRightHand();
        float actualPitch = mirrored ? -pitch : pitch;
        float blend = computeBlend(spec);
        float menu = clamp01(spec.getMenuProgress());

        // Reading the angles back near HAND_ANGLES, offset by the same yaw and pitch, keeps them
        // continuous with the inputs instead of jumping by a full turn.
        float[] viewAngles = closestEquivalentAngles(
                new Quaternionf()
                        .rotationZYX(0f, actualPitch, yaw)
                        .mul(HAND_ROTATION),
                HAND_ANGLES[0] + yaw,
                HAND_ANGLES[1] + actualPitch,
                0f);

        // At blend 0 the camera angles with zero Z are kept, at blend 1 the view-following angles
        // are used, and 0.25 moves a quarter of the way.
        float itemX = Mth.m_14179_(blend, CAMERA_ANGLES[0], viewAngles[0]);
        float itemY = Mth.m_14179_(blend, CAMERA_ANGLES[1], viewAngles[1]);
        float itemZ = Mth.m_14179_(blend, 0f, viewAngles[2]);

        // Menu progress then pulls toward the head angles, whose Y keeps half of the pitch.
        itemX = Mth.m_14179_(menu, itemX, HEAD_ANGLES[0]);
        itemY = Mth.m_14179_(menu, itemY, HEAD_ANGLES[1] + (0.5f * actualPitch));
        itemZ = Mth.m_14179_(menu, itemZ, 0f);

        // The swing envelope twists X by up to ARM_TWIST radians, faded out as the menu opens; the
        // sine adds a 0.02 radian wobble with a period of 4 time units.
        itemX -= ARM_TWIST * swingCurve(spec.getShotTime()) * (1f - menu);
        itemX += 0.02f * Mth.m_14031_(spec.getTime() * TWO_PI * 0.25f);

        // rotationZYX takes Z, Y, X, so this rebuilds the rotation from the X, Y, Z triple.
        Quaternionf itemRot = new Quaternionf().rotationZYX(itemZ, itemY, itemX);

        // renderThirdPerson uses the same base and swing rotations.
        Quaternionf gripRot = computeBaseRotation(spec);
        Quaternionf swingRot = computeSwingRotation(spec, gripRot);
        if (swingRot != null) {
            // The swing is folded in by extracting the combined rotation near the current angles.
            float[] swingAngles = closestEquivalentAngles(
                    new Quaternionf(itemRot).mul(swingRot),
                    itemX,
                    itemY,
                    itemZ);
            itemX = swingAngles[0];
            itemY = swingAngles[1];
            itemZ = swingAngles[2];
        }

        // Both points go through the third-person chain and itemRot, with LEFT_SHOULDER added
        // back.
        Vector3f gripWorld = transformPointChained(RifleModel.GRIP, itemRot, gripRot);
        Vector3f tipWorld = transformPointChained(RifleModel.FOREGRIP, itemRot, gripRot);
        // The tip distance from the right shoulder, in sixteenths, sets the arm target: 10 or less
        // gives 1, 14 gives 0.5, and from 15.6 on the floor of 0.3 holds.
        float weight = Math.max(0.3f, clamp01(1f - ((tipWorld.distance(RIGHT_SHOULDER) / PIXEL_SCALE) - PULL_DISTANCE) / 8f));
        // The target lies between grip and tip by weight and is measured from RIGHT_SHOULDER; lerp
        // changes gripWorld in place, which is not read afterward.
        float[] armAngles = anglesBetween(UP_AXIS_HIGH, gripWorld.lerp(tipWorld, weight).sub(RIGHT_SHOULDER));

        // For the left hand, the arm angles come first and the item angles are mirrored.
        if (mirrored) {
            return new Motion(armAngles[0], -armAngles[1], 0f, itemX, -itemY, -itemZ, 1f);
        }

        // Both branches pass 0 as the third arm angle and 1 as the last value.
        return new Motion(itemX, itemY, itemZ, armAngles[0], armAngles[1], 0f, 1f);
    }

    public static float getSwingProgress(AnimationSpec spec) {
        if (!spec.hasShotTime()) {
            return 0f;
        }
        // Shot time 28 to 44 maps onto 0 to 1. For example, tick 36 gives 0.5. Exactly 0, exactly
        // 1 and values outside that range all return 0.
        float progress = (spec.getShotTime() - SWING_START) / PROGRESS_SPAN;
        return progress > 0f && progress < 1f ? progress : 0f;
    }

    public static void forEachCorner(Consumer<Vector3fc> consumer) {
        // Indexes 0 to 7 cover every bit combination in getCorner, and each corner is a new
        // vector, so the consumer may keep or change it.
        for (int index = 0; index < 8; index++) {
            consumer.accept(GROUND_POSE.getCorner(index).add(0.5f, 0.5f, 0.5f));
        }
    }

    private static void renderFirstPerson(PoseStack pose, AnimationSpec spec, boolean left) {
        // The right hand moves -0.56 in x and the left +0.56; both move +0.52 in y and +0.72 in z.
        pose.m_252880_(-HAND_X_OFFSET * (left ? -1f : 1f), -HAND_Y_OFFSET, -HAND_Z_OFFSET);

        // The free-look rotation comes after the offset, so it turns the item about the offset
        // point.
        Quaternionf viewRotation = FreeLookCamera.getViewRotation();
        if (viewRotation != null) {
            pose.m_252781_(viewRotation);
        }

        buildFirstPersonPose(spec, left).apply(pose);
    }

    private static ItemPose buildFirstPersonPose(AnimationSpec spec, boolean left) {
        float time = spec.getTime();
        // smoothDamp lets the blend rise at once but decay over time, per hand slot, so the held
        // pose eases back to idle.
        float blend = smoothDamp(left ? 1 : 0, computeBlend(spec), time);

        ItemPose idle = buildIdlePose(time);
        // Mirroring reflects only the idle placement; the held pose gets the side sign instead.
        if (left) {
            idle.mirror();
        }

        ItemPose result = idle;
        // A blend of 0 returns the idle pose unchanged.
        if (blend > 0f) {
            result = idle.lerp(buildHeldPose(spec, left ? -1f : 1f), blend);
        }

        float menu = clamp01(spec.getMenuProgress());
        // At menu progress 1 the bob pose fully replaces the result.
        if (menu > 0f) {
            ItemPose bob = buildBobPose(time);
            result = result.lerp(bob, menu);
        }
        return result;
    }

    private static ItemPose buildIdlePose(float time) {
        // bobAmount repeats every 4 time units and drives both the pitch wobble and the 0.006
        // lift; the yaw wobble uses its own 0.13 rate.
        float bobAmount = Mth.m_14031_(time * TWO_PI * 0.25f);
        Quaternionf rotation = new Quaternionf()
                .rotationX(0.010471975f * bobAmount)
                .rotateY(0.008726646f * Mth.m_14031_(time * TWO_PI * 0.13f));

        // Turning about the grip keeps the grip in place while the rest of the rifle wobbles.
        return RIGHT_HAND_POSE.copy()
                .translate(0f, 0.006f * bobAmount, 0f)
                .rotateAround(RifleModel.GRIP, rotation);
    }

    private static ItemPose buildHeldPose(AnimationSpec spec, float side) {
        // Copied because every step below changes the pose in place.
        ItemPose pose = BASE_POSE.copy();
        float time = spec.getTime();

        // Charging takes priority. While charging, the shot-time branch below is never reached.
        if (spec.isCharging()) {
            float chargeTicks = spec.getChargeTicks();
            // fadeIn is full until tick 195 and reaches 0 at tick 200. A fully charged state gets
            // no sway.
            float fadeIn = spec.isFullyCharged() ? 0f : clamp01((200f - chargeTicks) / 5f);
            // Tiers outside 1 to 5 are clamped.
            int level = Mth.m_14045_(spec.getTier(), 1, 5);
            // phase counts ticks since the current level began, with levels spaced 40 ticks apart.
            float phase = chargeTicks - (level - 1) * SpellCurves.TICKS_PER_LEVEL;
            // Level 1 always gives 0.04; level 3 gives 0.052 at phase 0 and 0.064 from phase 6 on.
            float recoil = SWAY_STRENGTH + SWAY_DETAIL * Math.max(0f, level - 1 - (1f - smoothstep(phase / 6f)));
            float amount = recoil * fadeIn;
            // layeredSine stays within -1 to 1, so each sway is at most amount degrees, and the
            // different rates keep X and Y out of step.
            float swayX = amount * layeredSine(time, 2.3f, 3.7f, 5.9f, 1.3f);
            float swayY = amount * layeredSine(time, 2.9f, 4.3f, 5.3f, 0.7f);
            float bob = Mth.m_14031_(time * TWO_PI * 0.25f) * fadeIn;
            // kick stays 0 at level 1 and once fully charged; otherwise it peaks at 1 when phase
            // is 1.5.
            float kick = level > 1 && !spec.isFullyCharged() ? getSpringPulse(phase) : 0f;

            // Turning about VIEW_CENTER keeps that point fixed, with yaw first and then pitch,
            // both in degrees.
            pose.rotateAround(VIEW_CENTER, new Quaternionf()
                    .rotationY(swayX * DEG_TO_RAD)
                    .rotateX((swayY + 0.02f * bob + 0.04f * kick) * DEG_TO_RAD));
            return pose;
        }

        if (spec.hasShotTime()) {
            float shotTime = spec.getShotTime();
            float envelope = swingCurve(shotTime);

            // Tilts up to 9 degrees in X and rolls 3 degrees, signed by side, about AIM_OFFSET;
            // swingCurve dips to about -0.07 near tick 9, so the tilt briefly reverses slightly.
            pose.rotateAround(AIM_OFFSET, new Quaternionf()
                    .rotationX(9f * DEG_TO_RAD * envelope)
                    .rotateZ(-3f * DEG_TO_RAD * envelope * side));
            pose.translate(0f, 0f, 0.04f * envelope);

            // raise is 0 up to tick 25, 0.875 at tick 27, and full from tick 29 for as long as a
            // shot time exists.
            float raise = easeOutCubic((shotTime - RECOIL_START) / 4f);
            if (raise > 0f) {
                pose.translate(
                        RECOIL_OFFSET.x() * side * raise,
                        RECOIL_OFFSET.y() * raise,
                        RECOIL_OFFSET.z() * raise);
            }

            float recoil = getRecoilEnvelope(shotTime);
            if (recoil > 0f) {
                // Rolls up to 15 degrees about ANCHOR_OFFSET, then pitches -5 degrees about
                // REAR_END; at tick 46 the envelope is 0.5.
                pose.rotateAround(ANCHOR_OFFSET, new Quaternionf().rotationZ(15f * DEG_TO_RAD * recoil));
                pose.rotateAround(RifleModel.REAR_END, new Quaternionf().rotationX(-5f * DEG_TO_RAD * recoil));
            }

            float swing = getSwingProgress(spec);
            if (swing > 0f) {
                // shove rises over progress 0.2 to 0.5 and falls back by 0.8, peaking at 1 at tick
                // 36; xTilt starts after 0.78 and peaks near 0.87.
                float shove = smoothstep((swing - 0.2f) / 0.3f) * (1f - smoothstep((swing - 0.5f) / 0.3f));
                float xTilt = getSpringPulse((swing - 0.78f) * 16f);
                pose.translate(0f, 0f, 0.015f * shove);
                pose.rotateAround(RifleModel.REAR_END, new Quaternionf().rotationX(-0.02094395f * xTilt));
            }
        }

        return pose;
    }

    private static ItemPose buildBobPose(float time) {
        Quaternionf rotation = new Quaternionf()
                .rotationZ(0.0034906585f * Mth.m_14031_(time * SWAY_FREQUENCY))
                .rotateX(0.0026179939f * Mth.m_14031_(time * 0.9f + 1f));

        // The window ratio narrows the x position and the scale together.
        float ratio = getWindowScale();
        // The constructor copies the rotation, so the rotate call below leaves HELD_BASE_POSE
        // unchanged.
        ItemPose pose = new ItemPose(new Vector3f(HELD_BASE_POSE.position).mul(ratio, 1f, 1f), HELD_BASE_POSE.rotation,
                HELD_BASE_POSE.scale * ratio);
        // rotate premultiplies, so the wobble turns about the point where HAND_PIVOT lands.
        pose.rotate(rotation);
        pose.translate(0f, 0.0025f * Mth.m_14031_(time * 1.1f), 0f);
        return pose;
    }

    // Narrows the pose on windows that are less wide than 16:9.
    private static float getWindowScale() {
        Window window = Minecraft.m_91087_().m_91268_();
        // A 4:3 window gives 1.333 / 1.778 = 0.75; wider windows cap at 1, and the max with 1
        // avoids dividing by a zero height.
        return Math.min(1f, (float) window.m_85441_() / Math.max(1, window.m_85442_()) / ASPECT_RATIO);
    }

    private static ItemPose buildBasePose() {
        Vector3f forward = new Vector3f(VIEW_DIRECTION).negate();
        // Removes forward's share from world up (forward is unit length), so up is perpendicular
        // to it.
        Vector3f up = new Vector3f(0f, 1f, 0f).fma(-forward.y, forward).normalize();
        Vector3f right = new Vector3f(up).cross(forward);
        // The matrix has right, up and forward as its columns; the conjugate inverts it, so the
        // sight line maps to -Z with up kept upward.
        Quaternionf rotation = new Quaternionf().setFromNormalized(new Matrix3f(right, up, forward)).conjugate();
        return ItemPose.create(VIEW_CENTER, new Vector3f(), rotation, CORNER_SCALE);
    }

    // Holds the peak of the target per hand slot and lets it decay as time advances.
    private static float smoothDamp(int slot, float target, float time) {
        // The first call for a slot uses a step of 1; later steps are clamped to 0 to 0.5, so a
        // backward time step gives no decay.
        float delta = Float.isNaN(PREV_SMOOTH_INPUT[slot]) ? 1f
                : Mth.m_14036_(time - PREV_SMOOTH_INPUT[slot], 0f, 0.5f);
        PREV_SMOOTH_INPUT[slot] = time;
        // Starting from state 1 with target 0, a step of 0.05 multiplies by exp(-0.05/0.07), about
        // 0.49; the 0.5 cap gives a factor of about 0.0008.
        SMOOTH_STATE[slot] = Math.max(target, SMOOTH_STATE[slot] * (float) Math.exp((-delta) / 0.07f));
        return SMOOTH_STATE[slot];
    }

    private static void renderThirdPerson(PoseStack pose, AnimationSpec spec, boolean left) {
        // Flipping x before and after the chain cancels in the determinant, so the placement is
        // mirrored while the model keeps its handedness.
        if (left) {
            pose.m_85841_(-1f, 1f, 1f);
        }

        Quaternionf gripRot = computeBaseRotation(spec);
        Quaternionf swingRot = computeSwingRotation(spec, gripRot);
        if (swingRot != null) {
            // Conjugating by FLIP_ROTATION and wrapping the turn in the GRIP_ADJUST shifts applies
            // the inverse swing in the frame that transformPoint outputs.
            Quaternionf swingAdj = new Quaternionf(FLIP_ROTATION).conjugate().mul(swingRot.conjugate()).mul(FLIP_ROTATION);
            pose.m_252880_(-GRIP_ADJUST.x(), -GRIP_ADJUST.y(), -GRIP_ADJUST.z());
            pose.m_252781_(swingAdj);
            pose.m_252880_(GRIP_ADJUST.x(), GRIP_ADJUST.y(), GRIP_ADJUST.z());
        }

        // Puts RifleModel.GRIP at ARM_PIVOT_OFFSET, turned by gripRot and scaled to sixteenths,
        // the same chain transformPoint uses before it adds GRIP_ADJUST and flips.
        pose.m_252880_(ARM_PIVOT_OFFSET.x(), ARM_PIVOT_OFFSET.y(), ARM_PIVOT_OFFSET.z());
        pose.m_252781_(gripRot);
        pose.m_85841_(PIXEL_SCALE, PIXEL_SCALE, PIXEL_SCALE);
        pose.m_252880_(-RifleModel.GRIP.x(), -RifleModel.GRIP.y(), -RifleModel.GRIP.z());

        if (left) {
            pose.m_85841_(-1f, 1f, 1f);
        }
    }

    /**
     * The base rotation is slerped toward MID_ROTATION by the blend, then toward TIP_ROTATION by
     * the menu progress.
     */
    private static Quaternionf computeBaseRotation(AnimationSpec spec) {
        return new Quaternionf(BASE_ROTATION)
                .slerp(MID_ROTATION, computeBlend(spec))
                .slerp(TIP_ROTATION, clamp01(spec.getMenuProgress()));
    }

    /**
     * The weight fades in over 3 ticks from tick 25, fades out over 4 ticks from tick 44, and is
     * cut by the menu progress. null means there is no swing, and callers skip it.
     */
    private static Quaternionf computeSwingRotation(AnimationSpec spec, Quaternionfc gripRot) {
        if (!spec.hasShotTime()) {
            return null;
        }

        float shotTime = spec.getShotTime();
        float weight = smoothstep((shotTime - RECOIL_START) / 3f)
                * (1f - smoothstep((shotTime - RAISE_END) / 4f))
                * (1f - clamp01(spec.getMenuProgress()));

        // Tiny weights return null, so callers skip a turn that is nearly the identity.
        if (weight <= 0.001f) {
            return null;
        }

        // The tip is sampled at progress clamped to 0 to 1 (tick 28 or earlier gives 0, tick 44 or
        // later gives 1), taken through the third-person chain and normalized to a direction.
        Vector3f tip = transformPoint(
                RifleRenderer.getTipPosition(clamp01((shotTime - SWING_START) / PROGRESS_SPAN), new Vector3f()), gripRot)
                .normalize();
        // The full turn moves UP_AXIS_LOW onto that direction, and slerping from the identity by
        // weight scales it, so weight 0.5 turns halfway.
        Quaternionf swingTransform = new Quaternionf().rotationTo(new Vector3f(UP_AXIS_LOW).normalize(), tip);
        return new Quaternionf().slerp(swingTransform, weight);
    }

    private static Vector3f transformPoint(Vector3fc point, Quaternionfc gripRot) {
        // Makes the point grip-relative, scales it, turns it by gripRot, adds both offsets, then
        // flips; the returned vector is new.
        Vector3f transformed = new Vector3f(point).sub(RifleModel.GRIP).mul(PIXEL_SCALE);
        gripRot.transform(transformed);
        transformed.add(ARM_PIVOT_OFFSET).add(GRIP_ADJUST);
        return FLIP_ROTATION.transform(transformed);
    }

    private static Vector3f transformPointChained(Vector3fc point, Quaternionfc outerRot, Quaternionfc gripRot) {
        // Adds outerRot and the LEFT_SHOULDER shift on top of transformPoint.
        return outerRot.transform(transformPoint(point, gripRot)).add(LEFT_SHOULDER);
    }

    private static float[] projectToAngles(Vector3fc point) {
        // Scales a point given in sixteenths, measures it from LEFT_SHOULDER and returns the
        // anglesBetween pair from LIFT_POINT toward it.
        return anglesBetween(LIFT_POINT, new Vector3f(point).mul(PIXEL_SCALE).sub(LEFT_SHOULDER));
    }

    private static float[] anglesBetween(Vector3fc from, Vector3fc to) {
        Vector3f reference = new Vector3f(from).normalize();
        Vector3f direction = new Vector3f(to).normalize();

        // The first angle is the negative arc cosine of the y ratio, so it lies between -π and 0
        // and is 0 when both y components match; reference y is held at least 0.0001 and the ratio
        // is clamped so acos stays defined.
        float xAngle = -(float) Math.acos(Mth.m_14036_(direction.y / Math.max(0.0001f, reference.y), -1f, 1f));
        double zAngle = Math.atan2(direction.x, direction.z) - Math.atan2(reference.x, reference.y * Math.sin(xAngle));

        // atan2 of sine and cosine wraps the heading difference, so 4 radians becomes 4 - 2π,
        // about -2.28.
        return new float[] { xAngle, (float) Math.atan2(Math.sin(zAngle), Math.cos(zAngle)) };
    }

    private static float[] closestEquivalentAngles(Quaternionfc rotation, float previousX, float previousY, float previousZ) {
        Matrix3f matrix = new Matrix3f().set(rotation);
        // Reads the X, Y and Z angles of the Z·Y·X product that rotationZYX builds; clamping keeps
        // asin defined against rounding past ±1.
        float alpha = (float) Math.atan2(matrix.m12, matrix.m22);
        float beta = (float) Math.asin(Mth.m_14036_(-matrix.m02, -1f, 1f));
        float gamma = (float) Math.atan2(matrix.m01, matrix.m00);

        float[] primary = new float[] {
                wrapAngleNear(alpha, previousX),
                wrapAngleNear(beta, previousY),
                wrapAngleNear(gamma, previousZ)
        };

        // The triple (x + π, π - y, z + π) gives the same matrix; each candidate is wrapped to
        // within π of its previous value.
        float[] alternate = new float[] {
                wrapAngleNear(alpha + PI, previousX),
                wrapAngleNear(PI - beta, previousY),
                wrapAngleNear(gamma + PI, previousZ)
        };

        // The triple with the smaller squared distance to the previous one wins, and ties go to
        // the primary.
        return square(primary[0] - previousX) + square(primary[1] - previousY) + square(primary[2] - previousZ)
                <= square(alternate[0] - previousX) + square(alternate[1] - previousY) + square(alternate[2] - previousZ)
                        ? primary
                        : alternate;
    }

    private static float wrapAngleNear(float angle, float reference) {
        // Shifts the angle by whole turns to lie within π of reference; angle 3.0 near -3.0 gives
        // about -3.283.
        double diff = angle - reference;
        return reference + (float) Math.atan2(Math.sin(diff), Math.cos(diff));
    }

    private static float square(float value) {
        return value * value;
    }

    private static Quaternionf rotationFromAxes(Vector3fc left, Vector3fc forward) {
        Vector3f axisX = new Vector3f(left).normalize();
        // Removes left's share from forward, so the basis is orthonormal; left and forward must
        // not be parallel.
        Vector3f axisY = new Vector3f(forward).fma(-axisX.dot(forward), axisX).normalize();
        Vector3f axisZ = new Vector3f(axisX).negate();
        Vector3f axisXNeg = new Vector3f(axisY).negate();
        Vector3f axisYCross = new Vector3f(axisZ).cross(axisXNeg);
        // The columns are -forward, left × forward and -left, a right-handed set, so
        // setFromNormalized gives a valid rotation mapping +X, +Y and +Z onto them.
        return new Quaternionf().setFromNormalized(new Matrix3f(axisXNeg, axisYCross, axisZ));
    }

    private static Quaternionf anglesToQuaternion(float[] angles, Quaternionfc rotation) {
        Quaternionf transformer = new Quaternionf().rotationZYX(0f, angles[1], angles[0]);
        // Returns the inverse of FLIP_ROTATION, times the inverse of the Y-then-X turn, times the
        // given rotation.
        return new Quaternionf(FLIP_ROTATION).conjugate().mul(transformer.conjugate()).mul(rotation);
    }

    /**
     * startBlend eases in over the first 6 charge ticks. shotBlend stays at 1 until tick 44 and
     * reaches 0 at tick 52. The larger of the two is used.
     */
    private static float computeBlend(AnimationSpec spec) {
        float startBlend = spec.isCharging() ? easeOutCubic(spec.getChargeTicks() / 6f) : 0f;
        float shotBlend = spec.hasShotTime() ? (1f - smoothstep((spec.getShotTime() - RAISE_END) / 8f)) : 0f;
        return Math.max(startBlend, shotBlend);
    }

    public static float swingCurve(float holdTicks) {
        // Negative input gives 0; the curve rises to 1 by tick 3, then falls to 0 by tick 13,
        // dipping to about -0.07 near tick 9.1 because easeOutBack overshoots.
        if (holdTicks < 0f) return 0f;
        if (holdTicks < 3f) return easeOutCubic(holdTicks / 3f);
        return 1f - easeOutBack((holdTicks - 3f) / 10f);
    }

    private static float getRecoilEnvelope(float holdTicks) {
        if (holdTicks < 0f) {
            return 0f;
        }
        // Rises from 0 at tick 25 to 1 at tick 29, holds until 43 and fades out by 49; tick 46
        // gives 0.5.
        float raise = easeOutCubic((holdTicks - RECOIL_START) / 4f);
        return raise * (1f - smoothstep((holdTicks - HOLD_END) / 6f));
    }

    private static float getSpringPulse(float t) {
        if (t <= 0f || t > 10f) {
            return 0f;
        }
        // With s = t / 1.5, s·e^(1 - s) peaks at 1 when t is 1.5, and t = 3 gives about 0.74; past
        // t = 10 it drops from about 0.02 to 0.
        float scaled = t / 1.5f;
        return scaled * (float) Math.exp(1f - scaled);
    }

    private static float layeredSine(float value, float freq1, float freq2, float freq3, float phase) {
        // The weights 0.5, 0.3 and 0.2 sum to 1, so the result stays within -1 to 1; phase is
        // scaled by 1, 2.1 and 3.3 with fixed offsets so the layers differ.
        return 0.5f * Mth.m_14031_(value * TWO_PI * freq1 + phase)
                + 0.3f * Mth.m_14031_(value * TWO_PI * freq2 + phase * 2.1f + 0.4f)
                + 0.2f * Mth.m_14031_(value * TWO_PI * freq3 + phase * 3.3f + 2.2f);
    }

    private static float clamp01(float value) {
        return Mth.m_14036_(value, 0f, 1f);
    }

    private static float easeOutCubic(float value) {
        // Computes 1 - (1 - v)³ on clamped v, so 0.5 gives 0.875.
        float clamped = 1f - clamp01(value);
        return 1f - clamped * clamped * clamped;
    }

    private static float smoothstep(float value) {
        float clamped = clamp01(value);
        // Computes 3v² - 2v³ on clamped v, so 0.25 gives 0.15625 and 0.5 gives 0.5.
        return clamped * clamped * (3f - 2f * clamped);
    }

    private static float easeOutBack(float value) {
        float shifted = clamp01(value) - 1f;
        // With s = clamped v minus 1, the curve runs from 0 at v = 0 to 1 at v = 1 and peaks near
        // 1.07 around v = 0.61.
        return 1f + 2.4f * shifted * shifted * shifted + 1.4f * shifted * shifted;
    }

    private static ItemPose buildOffsetPose() {
        ItemPose pose = ItemPose.create(HAND_PIVOT, new Vector3f(), new Quaternionf().rotationY(PI / 2f), 0.05625f);
        // Moves the pose up or down so that its lowest box corner shares GROUND_POSE's lowest
        // height.
        pose.position.y += GROUND_POSE.lowestY() - pose.lowestY();
        return pose;
    }

    /**
     * A model point p lands at position + rotation·((p - HAND_PIVOT)·scale); rotateAround, rotate
     * and translate change this object and return it for chaining, mirror changes it in place, and
     * lerp builds a new pose.
     */
    private static final class ItemPose {
        private final Vector3f position;
        private final Quaternionf rotation;
        private final float scale;

        private ItemPose(Vector3fc offset, Quaternionfc rot, float scaleValue) {
            // The vector and quaternion are copied, so a pose never shares them with a static or
            // another pose.
            this.position = new Vector3f(offset);
            this.rotation = new Quaternionf(rot);
            this.scale = scaleValue;
        }

        private static ItemPose create(Vector3fc anchor, Vector3fc offset, Quaternionfc rot, float scaleValue) {
            ItemPose result = new ItemPose(offset, rot, scaleValue);
            // Subtracting the anchor's mapped offset makes the anchor land exactly on offset.
            result.position.sub(result.toWorld(anchor));
            return result;
        }

        private ItemPose copy() {
            // Required before changing any static pose, since every mutator works in place.
            return new ItemPose(this.position, this.rotation, this.scale);
        }

        private Vector3f toWorld(Vector3fc point) {
            // Leaves out position, so HAND_PIVOT maps to zero.
            return this.rotation.transform(new Vector3f(point).sub(HAND_PIVOT).mul(this.scale));
        }

        private ItemPose rotateAround(Vector3fc pivot, Quaternionfc rot) {
            // The post-multiply turns in model axes; position is then solved again so the pivot's
            // landing spot does not move.
            Vector3f point = new Vector3f(this.position).add(this.toWorld(pivot));
            this.rotation.mul(rot).normalize();
            this.position.set(point).sub(this.toWorld(pivot));
            return this;
        }

        private ItemPose rotate(Quaternionfc rot) {
            // The pre-multiply turns in the outer axes about the point where HAND_PIVOT lands,
            // which stays at position.
            this.rotation.premul(rot).normalize();
            return this;
        }

        private ItemPose translate(float x, float y, float z) {
            this.position.add(x, y, z);
            return this;
        }

        private ItemPose lerp(ItemPose other, float t) {
            // t of 0 gives this pose and 1 gives other; the rotation is slerped.
            return new ItemPose(
                    new Vector3f(this.position).lerp(other.position, t),
                    new Quaternionf(this.rotation).slerp(other.rotation, t),
                    Mth.m_14179_(t, this.scale, other.scale));
        }

        private void mirror() {
            // Negating the quaternion's y and z gives the turn reflected across x; the model's own
            // coordinates are not flipped.
            this.position.x = -this.position.x;
            this.rotation.set(this.rotation.x, -this.rotation.y, -this.rotation.z, this.rotation.w);
        }

        /**
         * Bit 0 picks the x bound, bit 1 the y bound and bit 2 the z bound. A clear bit takes
         * BOX_MIN and a set bit takes BOX_MAX, so index 5 means max x, min y, max z.
         */
        private Vector3f getCorner(int index) {
            // The corner is mapped through toWorld and has position added, so it is in the same
            // space the stack draws in.
            return this.toWorld(new Vector3f(
                    (index & 1) == 0 ? BOX_MIN.x() : BOX_MAX.x(),
                    (index & 2) == 0 ? BOX_MIN.y() : BOX_MAX.y(),
                    (index & 4) == 0 ? BOX_MIN.z() : BOX_MAX.z())).add(this.position);
        }

        private float lowestY() {
            float minY = Float.MAX_VALUE;
            for (int index = 0; index < 8; index++) {
                minY = Math.min(minY, this.getCorner(index).y);
            }
            return minY;
        }

        private void apply(PoseStack pose) {
            // Pushes the same map as toWorld plus position, in order position, rotation, uniform
            // scale and then the negated HAND_PIVOT shift, so getCorner agrees with what is drawn.
            pose.m_252880_(this.position.x, this.position.y, this.position.z);
            pose.m_252781_(this.rotation);
            pose.m_85841_(this.scale, this.scale, this.scale);
            pose.m_252880_(-HAND_PIVOT.x(), -HAND_PIVOT.y(), -HAND_PIVOT.z());
        }
    }
}
