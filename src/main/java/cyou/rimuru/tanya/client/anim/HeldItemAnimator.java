package cyou.rimuru.tanya.client.anim;

import cyou.rimuru.tanya.client.fx.DemoPose;
import cyou.rimuru.tanya.client.fx.FreeLookCamera;
import cyou.rimuru.tanya.client.item.ItemRenderOffsets;
import cyou.rimuru.tanya.client.item.RifleRenderer;
import cyou.rimuru.tanya.shot.ShotFormulas;

import java.util.function.Consumer;

import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_811;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Positions the rifle model on the matrix stack for every display context and
 * computes the matching arm pose.
 */
public final class HeldItemAnimator {
    private static final float PIXEL_SIZE = 0.0625f;
    private static final float PI = (float) Math.PI;
    private static final float TAU = 2.0f * PI;
    private static final float DEG_TO_RAD = 0.017453292f;
    /**
     * Static fields initialize top to bottom. HAND_CENTER, BOX_MIN and BOX_MAX must stay
     * above every Pose constant, because Pose.create, corner and minY read them.
     */
    private static final Vector3fc HAND_CENTER = new Vector3f(ItemRenderOffsets.leftHandTranslation)
        .add(ItemRenderOffsets.firstPersonTranslation)
        .mul(0.5f);
    private static final Vector3fc ARM_ROOT = new Vector3f(
        ItemRenderOffsets.firstPersonTranslation.x(),
        ItemRenderOffsets.firstPersonTranslation.y(),
        ItemRenderOffsets.gripPoint.z());
    /** Lower corner of the model's bounding box. */
    private static final Vector3fc BOX_MIN = new Vector3f(
        ItemRenderOffsets.rearPoint.x() - 0.9f,
        ItemRenderOffsets.leftHandTranslation.y() - 2.5f,
        ItemRenderOffsets.firstPersonTranslation.z() - 0.2f);
    /** Upper corner of the model's bounding box. */
    private static final Vector3fc BOX_MAX = new Vector3f(
        RifleRenderer.getKnobPosition(0.0f, new Vector3f()).x + 0.6f,
        ItemRenderOffsets.sightRear.y() + 1.0f,
        ItemRenderOffsets.leftHandTranslation.z() + 0.2f);
    private static final float MAX_SWING_DEG = 6.0f;
    private static final float SWING_THRESHOLD = 3.0f;
    private static final float RAISE_THRESHOLD = 10.0f;
    private static final float CHARGE_START = 28.0f;
    private static final float CHARGE_RANGE = 16.0f;
    private static final float LOWER_START = 25.0f;
    private static final float LOWER_END = 43.0f;
    private static final float LOWER_LIMIT = 44.0f;
    private static final float RELEASE_DURATION = 8.0f;
    private static final float ARM_OFFSET_X = 0.56f;
    private static final float ARM_OFFSET_Y = -0.52f;
    private static final float ARM_OFFSET_Z = -0.72f;
    private static final float SWAY_SCALE = 0.05f;
    private static final Vector3fc SWAY_OFFSET = new Vector3f(0.36f, -0.42f, -0.7f);
    private static final float SWAY_YAW_DEG = 28.0f;
    private static final float SWAY_PITCH_DEG = 16.0f;
    private static final float SWAY_ROLL_DEG = -14.0f;
    private static final float AIM_BACK_OFFSET = 0.1f;
    private static final float AIM_SCALE = 0.0875f;
    private static final Vector3fc AIM_DIR = new Vector3f(ItemRenderOffsets.sightFront)
        .sub(ItemRenderOffsets.sightRear)
        .normalize();
    private static final Vector3fc AIM_ORIGIN = new Vector3f(AIM_DIR)
        .mul(-AIM_BACK_OFFSET)
        .add(ItemRenderOffsets.sightRear);
    private static final Vector3fc AIM_TARGET = new Vector3f(
        AIM_ORIGIN.x(),
        AIM_ORIGIN.y(),
        ItemRenderOffsets.leftHandTranslation.z());
    private static final float SPIN_AMOUNT = 0.04f;
    private static final float SPIN_SPEED = 9.0f;
    private static final Vector3fc BOB_OFFSET = new Vector3f(0.015f, -0.03f, -0.11f);
    private static final float BOB_AMOUNT = 0.04f;
    private static final float BOB_SCALE = 0.012f;
    private static final float BOB_TILT = 15.0f;
    private static final Vector3fc SIDE_HOLD_OFFSET = new Vector3f(-0.09f, -0.055f, -1.0f);
    private static final float SIDE_SCALE = 0.10375f;
    private static final float FLIP_ANGLE = 88.0f;
    private static final float FLIP_SPEED = 4.0f;
    private static final float FLIP_OFFSET = -5.0f;
    private static final float ASPECT_RATIO = 16.0f / 9.0f;
    private static final Pose SWAY_BASE_POSE = Pose.create(ItemRenderOffsets.gripPoint, SWAY_OFFSET,
        new Quaternionf().rotationY(SWAY_YAW_DEG * DEG_TO_RAD).rotateX(SWAY_PITCH_DEG * DEG_TO_RAD)
            .rotateZ(SWAY_ROLL_DEG * DEG_TO_RAD), SWAY_SCALE);
    private static final Pose AIM_BASE_POSE = buildAimPose();
    private static final Pose SIDE_BASE_POSE = Pose.create(HAND_CENTER, SIDE_HOLD_OFFSET,
        new Quaternionf().rotationX(-0.08726646f).rotateZ(-0.06981317f).rotateY(1.5358897f), SIDE_SCALE);
    private static final float[] SMOOTHED_VALUES = new float[2];
    private static final float[] PREV_INPUTS = {Float.NaN, Float.NaN};
    private static final Quaternionfc FLIP_ROTATION = new Quaternionf().rotationX(-PI / 2.0f).rotateY(PI);
    private static final Vector3fc PIVOT = new Vector3f(0.0625f, 0.125f, -0.625f);
    private static final Vector3fc ROOT_OFFSET = new Vector3f(-5.0f, 2.0f, 0.0f).mul(PIXEL_SIZE);
    private static final Vector3fc OPPOSITE_ROOT_OFFSET = new Vector3f(5.0f, 2.0f, 0.0f).mul(PIXEL_SIZE);
    private static final float BACK_OVERSHOOT = 1.4f;
    private static final Vector3fc GRIP_OFFSET = new Vector3f(0.0f, -2.0f, 0.6f).mul(PIXEL_SIZE);
    private static final Vector3fc UP_AXIS = new Vector3f(-1.0f, 8.0f, 0.0f);
    private static final Vector3fc FORWARD_AXIS = new Vector3f(1.0f, 8.0f, 0.0f);
    private static final Vector3fc ARM_AXIS = new Vector3f(-1.0f, 9.4f, 0.0f);
    private static final Vector3fc SHOULDER_ANCHOR = new Vector3f(-3.5f, 9.0f, -3.5f);
    private static final Vector3fc HOLD_AXIS_X = new Vector3f(0.62f, -0.7f, -0.35f);
    private static final Vector3fc HOLD_AXIS_Z = new Vector3f(0.0f, 0.0f, -1.0f);
    private static final Vector3fc ELBOW_OFFSET = new Vector3f(-3.6f, 0.0f, -2.3f);
    private static final Vector3fc WRIST_TARGET = new Vector3f(-2.5f, 5.5f, -7.0f);
    private static final Vector3fc OFF_AXIS_X = new Vector3f(1.0f, -0.27f, -0.15f);
    private static final Vector3fc OFF_AXIS_Z = new Vector3f(0.0f, -0.5f, 1.0f);
    private static final float ARM_RECOIL = 0.34f;
    private static final float PULL_DISTANCE = 10.0f;
    private static final Quaternionfc FLIP_BASE = new Quaternionf().rotationZ(PI);
    private static final Vector3fc ELBOW_REST = FLIP_BASE.transform(new Vector3f(ItemRenderOffsets.gripPoint)
        .sub(ItemRenderOffsets.leftHandTranslation)).add(ELBOW_OFFSET);
    private static final float[] REST_ANGLES = computeAngles(SHOULDER_ANCHOR);
    private static final float[] AIM_ANGLES = computeAngles(ELBOW_REST);
    private static final float[] MENU_ANGLES = computeAngles(WRIST_TARGET);
    private static final Quaternionfc BASE_ROTATION = anglesToQuaternion(
        REST_ANGLES,
        rotationFromAxes(HOLD_AXIS_X, HOLD_AXIS_Z));
    private static final Quaternionfc HALF_ROTATION = anglesToQuaternion(AIM_ANGLES, FLIP_BASE);
    private static final Quaternionfc AIM_ARM_ROTATION = new Quaternionf().rotationZYX(0.0f, AIM_ANGLES[1], AIM_ANGLES[0]);
    private static final Quaternionfc OFF_ROTATION = anglesToQuaternion(
        MENU_ANGLES,
        rotationFromAxes(OFF_AXIS_X, OFF_AXIS_Z));
    private static final Pose OFFSET_POSE =
        Pose.create(HAND_CENTER, new Vector3f(), new Quaternionf().rotationZ(-PI / 2.0f), PIXEL_SIZE * 0.5f);
    private static final Pose FIXED_POSE =
        Pose.create(HAND_CENTER, new Vector3f(0.0f, 0.0f, -0.1f),
            new Quaternionf().rotationZ(0.5235988f).rotateY(-PI / 2.0f), PIXEL_SIZE);
    private static final Pose RESTING_POSE = buildRestingPose();
    private static final Pose RIGHT_POSE =
        Pose.create(HAND_CENTER,
            new Vector3f(0.0f, 0.4f + (HAND_CENTER.y() - BOX_MIN.y()) * PIXEL_SIZE, 0.0f),
            new Quaternionf().rotationY(-PI / 2.0f),
            PIXEL_SIZE);
    private static final Pose LEFT_POSE =
        Pose.create(HAND_CENTER, new Vector3f(), new Quaternionf().rotationY(PI / 2.0f), PIXEL_SIZE);

    private HeldItemAnimator() {
    }

    /**
     * Transforms {@code poseStack} so the rifle model lands where it belongs for the
     * given display context. A {@code null} state falls back to {@link AnimState#DEFAULT}.
     */
    public static void render(class_811 context, class_4587 poseStack, AnimState state) {
        AnimState effective = state == null ? AnimState.DEFAULT : state;
        // Every pose is expressed relative to the item's center. forEachCorner adds the same 0.5
        // so its corners line up with what is rendered.
        poseStack.method_46416(0.5f, 0.5f, 0.5f);
        switch (context) {
            case field_4322, field_4321 -> renderArm(poseStack, effective, context.method_67675());
            case field_4320, field_4323 -> renderOffhand(poseStack, effective, context.method_67675());
            case field_4318 -> OFFSET_POSE.apply(poseStack);
            case field_4319 -> FIXED_POSE.apply(poseStack);
            case field_61988 -> RESTING_POSE.apply(poseStack);
            case field_4316 -> RIGHT_POSE.apply(poseStack);
            default -> LEFT_POSE.apply(poseStack);
        }
    }

    /**
     * Computes the arm angles that hold the rifle for the given state and look delta.
     * The first three angles belong to the gripping arm, the next three to the
     * supporting arm; their order is swapped and the signs mirrored when the state
     * is not for the right hand.
     *
     * @param yaw   the horizontal look delta (radians)
     * @param pitch the vertical look delta (radians)
     */
    public static DemoPose computeArmPose(AnimState state, float yaw, float pitch) {
        boolean mirrored = !state.isRightHand();
        float eff = mirrored ? -pitch : pitch;
        float chargeBlend = computeChargeBlend(state);
        float menu = clamp01(state.getMenuProgress());

        Quaternionf total = new Quaternionf().rotationZYX(0.0f, eff, yaw)
            .mul(AIM_ARM_ROTATION);
        // The references are the aim angles shifted by the look delta, which keeps the chosen
        // solution continuous as the view turns.
        float[] comp = decomposeEuler(total, AIM_ANGLES[0] + yaw, AIM_ANGLES[1] + eff, 0.0f);

        // Blend rest angles toward the aim angles, then toward the menu angles.
        float rollArm = class_3532.method_16439(chargeBlend, REST_ANGLES[0], comp[0]);
        float pitchArm = class_3532.method_16439(chargeBlend, REST_ANGLES[1], comp[1]);
        float yawArm = class_3532.method_16439(chargeBlend, 0.0f, comp[2]);

        float rollB = class_3532.method_16439(menu, rollArm, MENU_ANGLES[0]);
        float pitchB = class_3532.method_16439(menu, pitchArm, MENU_ANGLES[1] + 0.5f * eff);
        float yawB = class_3532.method_16439(menu, yawArm, 0.0f);

        // The swing recoil fades out as the menu opens.
        float roll = rollB - ARM_RECOIL * swingCurve(state.getShotTime()) * (1.0f - menu)
            + 0.02f * class_3532.method_15374(state.getTime() * TAU * 0.25f);

        Quaternionf rotation = new Quaternionf().rotationZYX(yawB, pitchB, roll);
        Quaternionf baseRotation = computeBaseRotation(state);
        float armX = roll;
        float armY = pitchB;
        float armZ = yawB;
        Quaternionf wrist = computeWristRotation(state, baseRotation);
        if (wrist != null) {
            // The combined rotation is decomposed again with the unwrapped angles as reference, so
            // the arm angles include the wrist turn.
            float[] wristAngles = decomposeEuler(new Quaternionf(rotation).mul(wrist), roll, pitchB, yawB);
            armX = wristAngles[0];
            armY = wristAngles[1];
            armZ = wristAngles[2];
        }

        // The supporting arm reaches from its shoulder toward a point between the grip and
        // the support grip, leaning further onto the grip as the support grip moves away.
        Vector3f handWorld = toWorldSpace(ItemRenderOffsets.gripPoint, rotation, baseRotation);
        Vector3f targetWorld = toWorldSpace(ItemRenderOffsets.supportGripPoint, rotation, baseRotation);
        // Distance is measured in pixels. At 10 pixels or less pull is 1, at 14 pixels it is 0.5,
        // and from about 15.6 pixels it stays at the 0.3 floor.
        float pull = Math.max(0.3f,
            clamp01(1.0f - (targetWorld.distance(OPPOSITE_ROOT_OFFSET) / PIXEL_SIZE - PULL_DISTANCE) / 8.0f));
        float[] aim = angleBetween(FORWARD_AXIS, handWorld.lerp(targetWorld, pull).sub(OPPOSITE_ROOT_OFFSET));

        if (mirrored) {
            return new DemoPose(aim[0], -aim[1], 0.0f, armX, -armY, -armZ, 1.0f);
        }
        return new DemoPose(armX, armY, armZ, aim[0], aim[1], 0.0f, 1.0f);
    }

    /** Progress through the charge window of the shot timeline, or 0 outside it. */
    public static float chargeLevel(AnimState state) {
        if (!state.hasShotTime()) {
            return 0.0f;
        }
        // Maps shot time 28 to 44 onto 0 to 1; for example, shot time 36 gives 0.5. Both ends return 0
        // because the interval is open.
        float progress = (state.getShotTime() - CHARGE_START) / CHARGE_RANGE;
        return progress > 0.0f && progress < 1.0f ? progress : 0.0f;
    }

    /** Passes the eight corners of the model's box in the ground pose to {@code consumer}. */
    public static void forEachCorner(Consumer<Vector3fc> consumer) {
        for (int i = 0; i < 8; i++) {
            consumer.accept(OFFSET_POSE.corner(i).add(0.5f, 0.5f, 0.5f));
        }
    }

    private static void renderArm(class_4587 poseStack, AnimState state, boolean mirrored) {
        poseStack.method_46416(-ARM_OFFSET_X * (mirrored ? -1f : 1f), -ARM_OFFSET_Y, -ARM_OFFSET_Z);

        Quaternionf view = FreeLookCamera.getViewRotation();
        // With no free-look rotation the pose is placed directly after the offset.
        if (view != null) {
            poseStack.method_22907(view);
        }

        arm(state, mirrored).apply(poseStack);
    }

    /** Blends the idle sway toward the aim pose by charge, then toward the side pose by the menu's progress. */
    private static Pose arm(AnimState state, boolean mirrored) {
        float time = state.getTime();
        // Slot 1 is used for the mirrored hand and slot 0 otherwise, so the two hands keep
        // separate smoothing state.
        float blend = holdPeak(mirrored ? 1 : 0, computeChargeBlend(state), time);

        Pose pose = swayBase(time);
        if (mirrored) {
            // Only the idle pose is mirrored here. handPose is mirrored through its sign argument
            // instead.
            pose.mirror();
        }
        if (blend > 0.0f) {
            pose = pose.lerp(handPose(state, mirrored ? -1.0f : 1.0f), blend);
        }
        float menu = clamp01(state.getMenuProgress());
        if (menu > 0.0f) {
            pose = pose.lerp(restPose(time), menu);
        }
        return pose;
    }

    /** The idle pose with a slow bob and a small rotation about the grip. */
    private static Pose swayBase(float time) {
        float wave = class_3532.method_15374(time * TAU * 0.25f);
        Quaternionf sway = new Quaternionf()
            .rotationX(0.010471975f * wave)
            .rotateY(0.008726646f * class_3532.method_15374(time * TAU * 0.13f));
        // The copy is required because translate and rotateAround mutate in place and would
        // otherwise change the shared base pose every frame.
        return SWAY_BASE_POSE.copy()
            .translate(0.0f, 0.006f * wave, 0.0f)
            .rotateAround(ItemRenderOffsets.gripPoint, sway);
    }

    /** Aspect-ratio factor, 1 at 16:9 or wider and smaller for narrower windows. */
    private static float computeAspectScale() {
        class_1041 window = class_310.method_1551().method_22683();
        // The divisor is held at 1 or more so a zero window dimension causes no division by zero.
        // For example, a 4:3 window gives 0.75.
        return Math.min(1.0f, (float) window.method_4489() / Math.max(1, window.method_4506()) / ASPECT_RATIO);
    }

    /** Pose that looks down the sight line, from {@code AIM_ORIGIN} along {@code AIM_DIR}. */
    private static Pose buildAimPose() {
        Vector3f aim = new Vector3f(AIM_DIR).negate();
        Vector3f up = new Vector3f(0f, 1f, 0f).fma(-aim.y, aim).normalize();
        Vector3f crossAxis = new Vector3f(up).cross(aim);
        Quaternionf rotation = new Quaternionf().setFromNormalized(new Matrix3f(crossAxis, up, aim)).conjugate();
        return Pose.create(AIM_ORIGIN, new Vector3f(), rotation, AIM_SCALE);
    }

    /**
     * Follows rises of {@code target} at once and lets the held value decay with a
     * 0.07 time constant of {@code time}; one slot per hand.
     */
    private static float holdPeak(int index, float target, float time) {
        // NaN means no earlier sample, and dt = 1 then decays the held value by e^(-1/0.07), about
        // 6e-7, effectively a reset. The clamp to [0, 0.5] stops a backward time step from growing
        // the value and caps the decay after a pause.
        float dt = Float.isNaN(PREV_INPUTS[index])
            ? 1.0f
            : class_3532.method_15363(time - PREV_INPUTS[index], 0.0f, 0.5f);
        PREV_INPUTS[index] = time;
        // Example: after dt = 0.07 with a zero target, the held value is multiplied by e^-1, so
        // 0.8 becomes about 0.29.
        SMOOTHED_VALUES[index] = Math.max(target, SMOOTHED_VALUES[index] * (float) Math.exp(-dt / 0.07f));
        return SMOOTHED_VALUES[index];
    }

    /** The aim pose with the charge wobble or the shot swing, lowering and recoil applied. */
    private static Pose handPose(AnimState s, float sign) {
        // Same reason as in swayBase: the shared aim pose must not be mutated.
        Pose p = AIM_BASE_POSE.copy();
        float time = s.getTime();

        if (s.isCharging()) {
            float chargeTicks = s.getChargeTicks();
            // Zero at full charge; otherwise it fades from 1 to 0 over charge ticks 195 to 200,
            // so 197.5 gives 0.5.
            float ramp = s.isFullyCharged() ? 0f : clamp01((ShotFormulas.FULL_CHARGE - chargeTicks) / 5f);
            int level = class_3532.method_15340(s.getTier(), 1, 5);
            // Example: tier 3 with 85 charge ticks gives local 5.
            float local = chargeTicks - (level - 1) * ShotFormulas.CHARGE_PER_TIER; // time since the current level began
            // The extra amplitude per level ramps in over the first 6 ticks of a level. At level 1
            // amp is BOB_AMOUNT times ramp; at a settled level 3 it is 0.064 times ramp.
            float amp = (BOB_AMOUNT + BOB_SCALE * Math.max(0.0f, level - 1 - (1.0f - smoothstep(local / 6.0f))))
                * ramp;
            float yawWobble = amp * noise(time, 2.3f, 3.7f, 5.9f, 1.3f);
            float pitchWobble = amp * noise(time, 2.9f, 4.3f, 5.3f, 0.7f);
            float breathe = class_3532.method_15374(time * TAU * 0.25f) * ramp;
            float bounce = level > 1 && !s.isFullyCharged() ? bounceCurve(local) : 0.0f;
            p.rotateAround(AIM_ORIGIN, new Quaternionf()
                .rotationY(yawWobble * DEG_TO_RAD)
                .rotateX((pitchWobble + 0.02f * breathe + 0.04f * bounce) * DEG_TO_RAD));
        } else if (s.hasShotTime()) {
            float shotTime = s.getShotTime();

            float swing = swingCurve(shotTime);
            p.rotateAround(AIM_TARGET, new Quaternionf()
                .rotationX(0.15707964f * swing)
                .rotateZ(-0.05235988f * swing * sign));
            p.translate(0.0f, 0.0f, SPIN_AMOUNT * swing);

            float fadeFactor = easeOutCubic((shotTime - LOWER_START) / 4f);
            if (fadeFactor > 0) {
                p.translate(BOB_OFFSET.x() * sign * fadeFactor, BOB_OFFSET.y() * fadeFactor, BOB_OFFSET.z() * fadeFactor);
            }

            float lower = lowerCurve(shotTime);
            if (lower > 0) {
                p.rotateAround(ARM_ROOT, new Quaternionf().rotationZ(0.2617994f * lower));
                p.rotateAround(ItemRenderOffsets.leftHandTranslation,
                    new Quaternionf().rotationX(-0.08726646f * lower));
            }

            // Brief push back while the charge builds, then a kick at its end.
            float charge = chargeLevel(s);
            if (charge > 0) {
                // Rises as charge goes from 0.2 to 0.5, then falls back to 0 at 0.8.
                float tension = smoothstep((charge - 0.2f) / 0.3f) * (1f - smoothstep((charge - 0.5f) / 0.3f));
                // Starts at charge 0.78 and peaks near 0.874, where the argument reaches 1.5.
                float recoil = bounceCurve((charge - 0.78f) * 16.0f);
                p.translate(0.0f, 0.0f, 0.015f * tension);
                p.rotateAround(ItemRenderOffsets.leftHandTranslation,
                    new Quaternionf().rotationX(-0.02094395f * recoil));
            }
        }
        return p;
    }

    /** The side pose, stretched by the aspect ratio, with a faint wobble and bob. */
    private static Pose restPose(float time) {
        Quaternionf gentle = new Quaternionf()
            .rotationZ(0.0034906585f * class_3532.method_15374(time * 1.4f))
            .rotateX(0.0026179939f * class_3532.method_15374(time * 0.9f + 1.0f));
        float aspect = computeAspectScale();
        // The constructor copies its arguments, so SIDE_BASE_POSE is not modified.
        return new Pose(
            new Vector3f(SIDE_BASE_POSE.position).mul(aspect, 1f, 1f),
            SIDE_BASE_POSE.rotation,
            SIDE_BASE_POSE.scale * aspect)
            .preRotate(gentle)
            .translate(0f, 0.0025f * class_3532.method_15374(time * 1.1f), 0f);
    }

    private static void renderOffhand(class_4587 poseStack, AnimState state, boolean mirrored) {
        // Paired with the second flip at the end: the transform in between is mirrored, but the
        // model's geometry is flipped twice and is not drawn inside out.
        if (mirrored) {
            poseStack.method_22905(-1f, 1f, 1f);
        }
        Quaternionf rot = computeBaseRotation(state);
        Quaternionf wrist = computeWristRotation(state, rot);
        if (wrist != null) {
            // The inverse of the wrist turn, expressed in FLIP_ROTATION's frame.
            Quaternionf r = new Quaternionf(FLIP_ROTATION).conjugate()
                .mul(wrist.conjugate())
                .mul(FLIP_ROTATION);
            poseStack.method_46416(-PIVOT.x(), -PIVOT.y(), -PIVOT.z());
            poseStack.method_22907(r);
            poseStack.method_46416(PIVOT.x(), PIVOT.y(), PIVOT.z());
        }
        poseStack.method_46416(GRIP_OFFSET.x(), GRIP_OFFSET.y(), GRIP_OFFSET.z());
        poseStack.method_22907(rot);
        poseStack.method_22905(PIXEL_SIZE, PIXEL_SIZE, PIXEL_SIZE);
        poseStack.method_46416(-ItemRenderOffsets.gripPoint.x(),
            -ItemRenderOffsets.gripPoint.y(),
            -ItemRenderOffsets.gripPoint.z());
        if (mirrored) {
            poseStack.method_22905(-1f, 1f, 1f);
        }
    }

    private static Quaternionf computeBaseRotation(AnimState s) {
        // The menu progress is blended last, so it overrides the charge blend.
        return new Quaternionf(BASE_ROTATION)
            .slerp(HALF_ROTATION, computeChargeBlend(s))
            .slerp(OFF_ROTATION, clamp01(s.getMenuProgress()));
    }

    /**
     * Extra wrist rotation that turns the arm toward the rifle's moving point during
     * the shot timeline.
     *
     * @return the rotation, or {@code null} when it has no effect
     */
    private static Quaternionf computeWristRotation(AnimState s, Quaternionfc rot) {
        if (!s.hasShotTime()) {
            return null;
        }
        float shotTime = s.getShotTime();
        // Rises over shot time 25 to 28, falls over 44 to 48, and is 0 once the menu is fully open.
        float engage = smoothstep((shotTime - 25f) / 3f)
            * (1f - smoothstep((shotTime - 44f) / 4f))
            * (1f - clamp01(s.getMenuProgress()));
        if (engage <= 0.001f) {
            return null;
        }
        float r = clamp01((shotTime - CHARGE_START) / CHARGE_RANGE);
        Vector3f dir = toLocalSpace(RifleRenderer.getKnobPosition(r, new Vector3f()), rot).normalize();
        Quaternionf direct = new Quaternionf().rotationTo(new Vector3f(UP_AXIS).normalize(), dir);
        // Slerping from identity scales the turn by engage.
        return new Quaternionf().slerp(direct, engage);
    }

    private static Vector3f toLocalSpace(Vector3fc world, Quaternionfc rot) {
        Vector3f local = new Vector3f(world)
            .sub(ItemRenderOffsets.gripPoint)
            .mul(PIXEL_SIZE);
        rot.transform(local);
        // Follows renderOffhand's order: grip to origin, pixel scale, rotation, then grip offset
        // and pivot, before the flip.
        local.add(GRIP_OFFSET).add(PIVOT);
        return FLIP_ROTATION.transform(local);
    }

    private static Vector3f toWorldSpace(Vector3fc point, Quaternionfc rot, Quaternionfc frame) {
        return rot.transform(toLocalSpace(point, frame)).add(ROOT_OFFSET);
    }

    private static float[] computeAngles(Vector3fc point) {
        Vector3f world = new Vector3f(point).mul(PIXEL_SIZE).sub(ROOT_OFFSET);
        return angleBetween(ARM_AXIS, world);
    }

    /** X and Y angles that turn {@code forward} onto the direction of {@code world}. */
    private static float[] angleBetween(Vector3fc forward, Vector3fc world) {
        Vector3f source = new Vector3f(forward).normalize();
        Vector3f target = new Vector3f(world).normalize();
        // The divisor is held at 1e-4 or more and the ratio is clamped to [-1, 1] so acos stays
        // defined. The resulting x is never positive.
        float x = -(float) Math.acos(class_3532.method_15363(target.y / Math.max(1.0E-4f, source.y), -1.0f, 1.0f));
        double y = Math.atan2(target.x, target.z)
            - Math.atan2(source.x, source.y * Math.sin(x));
        // Wraps y into [-π, π].
        return new float[]{x, (float) Math.atan2(Math.sin(y), Math.cos(y))};
    }

    /**
     * Extracts X/Y/Z Euler angles from {@code q}, choosing between the two equivalent
     * solutions the one nearest the given reference angles.
     */
    private static float[] decomposeEuler(Quaternionfc q, float xRef, float yRef, float zRef) {
        Matrix3f m = new Matrix3f().set(q);
        // Reading the angles from the matrix gives one solution. The other (px + π, π - py, pz +
        // π) describes the same rotation, and choosing the one closer to the reference keeps the
        // angles from flipping between frames.
        float px = (float) Math.atan2(m.m12, m.m22);
        float py = (float) Math.asin(class_3532.method_15363(-m.m02, -1.0f, 1.0f));
        float pz = (float) Math.atan2(m.m01, m.m00);
        float[] a = {wrapAngle(px, xRef), wrapAngle(py, yRef), wrapAngle(pz, zRef)};
        float[] b = {wrapAngle(px + PI, xRef),
            wrapAngle(PI - py, yRef),
            wrapAngle(pz + PI, zRef)};
        float da = square(a[0] - xRef) + square(a[1] - yRef) + square(a[2] - zRef);
        float db = square(b[0] - xRef) + square(b[1] - yRef) + square(b[2] - zRef);
        return da <= db ? a : b;
    }

    /** Shifts {@code angle} by whole turns to lie within half a turn of {@code reference}. */
    private static float wrapAngle(float angle, float reference) {
        float d = angle - reference;
        // Example: angle 3.5 with reference -3 gives d = 6.5, which wraps to about 0.217, so the
        // result is about -2.783.
        return reference + (float) Math.atan2(Math.sin(d), Math.cos(d));
    }

    private static float square(float value) {
        return value * value;
    }

    /** Rotation whose basis is built from {@code y} and the part of {@code z} orthogonal to it. */
    private static Quaternionf rotationFromAxes(Vector3fc y, Vector3fc z) {
        Vector3f upAxis = new Vector3f(y).normalize();
        // Removes the part of z along y. z must not be parallel to y, or the normalize runs on a
        // zero vector.
        Vector3f forwardAxis = new Vector3f(z).fma(-upAxis.dot(z), upAxis).normalize();
        Vector3f modelForward = new Vector3f(upAxis).negate();
        Vector3f modelRight = new Vector3f(forwardAxis).negate();
        Vector3f modelUp = new Vector3f(modelForward).cross(modelRight);
        return new Quaternionf().setFromNormalized(new Matrix3f(modelRight, modelUp, modelForward));
    }

    private static Quaternionf anglesToQuaternion(float[] angles, Quaternionfc modelRotation) {
        Quaternionf flipped = new Quaternionf().rotationZYX(0.0f, angles[1], angles[0]);
        return new Quaternionf(FLIP_ROTATION).conjugate()
            .mul(flipped.conjugate())
            .mul(modelRotation);
    }

    private static float computeChargeBlend(AnimState s) {
        // The charge term reaches 1 at 6 charge ticks. The shot-time term stays 1 until shot time 44 and
        // reaches 0 by 52.
        return Math.max(
            s.isCharging() ? easeOutCubic(s.getChargeTicks() / 6.0f) : 0.0f,
            s.hasShotTime() ? 1.0f - smoothstep((s.getShotTime() - 44.0f) / 8.0f) : 0.0f
        );
    }

    /**
     * Forward swing over the shot timeline: eases in over the first 3 ticks, then
     * eases back to 0 over the next 10 with an overshoot.
     */
    public static float swingCurve(float in) {
        if (in < 0f) {
            return 0f;
        }
        if (in < SWING_THRESHOLD) {
            return easeOutCubic(in / SWING_THRESHOLD);
        }
        // The back-ease overshoots. Its inner value peaks near 1.07, so the swing dips to about
        // -0.07 around shot time 9.1 before settling at 0.
        return 1f - easeOutBack((in - SWING_THRESHOLD) / RAISE_THRESHOLD);
    }

    /** Lowering factor: rises from tick 25 over 4 ticks and returns to 0 from tick 43 over 6. */
    private static float lowerCurve(float t) {
        if (t < 0f) {
            return 0f;
        }
        return easeOutCubic((t - LOWER_START) / 4f) * (1f - smoothstep((t - LOWER_END) / 6f));
    }

    /** Impulse curve peaking at {@code x = 1.5}, zero outside {@code (0, 10]}. */
    private static float bounceCurve(float x) {
        if (x <= 0f || x > 10f) {
            return 0f;
        }
        float z = x / 1.5f;
        // At x = 1.5, z is 1 and the value peaks at exactly 1.
        return z * (float) Math.exp(1f - z);
    }

    /** Sum of three sines with the given frequencies and phase, weighted to stay within [-1, 1]. */
    private static float noise(float z, float p1, float p2, float p3, float phase) {
        // The weights sum to 1, which gives the bound.
        return 0.5f * class_3532.method_15374(z * TAU * p1 + phase)
            + 0.3f * class_3532.method_15374(z * TAU * p2 + 2.1f * phase + 0.4f)
            + 0.2f * class_3532.method_15374(z * TAU * p3 + 3.3f * phase + 2.2f);
    }

    private static float clamp01(float value) {
        return class_3532.method_15363(value, 0.0f, 1.0f);
    }

    private static float easeOutCubic(float v) {
        float t = 1f - clamp01(v);
        return 1f - t * t * t;
    }

    private static float smoothstep(float v) {
        float t = clamp01(v);
        return t * t * (3f - 2f * t);
    }

    private static float easeOutBack(float v) {
        float t = clamp01(v) - 1f;
        return 1f + 2.4f * t * t * t + BACK_OVERSHOOT * t * t;
    }

    /** A smaller variant of the left pose, lifted so its lowest corner matches the ground pose's. */
    private static Pose buildRestingPose() {
        Pose pose = Pose.create(HAND_CENTER, new Vector3f(), new Quaternionf().rotationY(PI / 2.0f), 0.05625f);
        // Runs after OFFSET_POSE is built, because the lowest corner of that pose is the reference
        // height.
        pose.position.y += OFFSET_POSE.minY() - pose.minY();
        return pose;
    }

    /** Rigid transform of the model: translation, rotation and uniform scale about {@code HAND_CENTER}. */
    private static final class Pose {

        private final Vector3f position;
        private final Quaternionf rotation;
        private final float scale;

        private Pose(Vector3fc position, Quaternionfc rotation, float scale) {
            this.position = new Vector3f(position);
            this.rotation = new Quaternionf(rotation);
            this.scale = scale;
        }

        /** Builds a pose that keeps {@code pivot} in place, offset by {@code addedPosition}. */
        private static Pose create(Vector3fc pivot, Vector3fc addedPosition, Quaternionfc rotation, float scale) {
            Pose pose = new Pose(addedPosition, rotation, scale);
            // With apply's order (translate, rotate, scale, subtract HAND_CENTER), a model point p
            // lands at position + toWorld(p), so this subtraction makes pivot land exactly on
            // addedPosition whatever the rotation and scale.
            pose.position.sub(pose.toWorld(pivot)); // make `pivot` invariant under rotation/scale
            return pose;
        }

        private Pose copy() {
            return new Pose(position, rotation, scale);
        }

        /** Model point to pose space, without the translation. */
        private Vector3f toWorld(Vector3fc local) {
            // Must match apply step for step; corner, minY, create and rotateAround all rely on
            // this to predict where apply puts a point.
            return rotation.transform(new Vector3f(local).sub(HAND_CENTER).mul(scale));
        }

        /** Applies {@code rotation} in model space while keeping {@code pivot} where it was. */
        private Pose rotateAround(Vector3fc pivot, Quaternionfc rotation) {
            // Records where the pivot currently lands, changes the rotation, then re-solves the
            // translation so the pivot stays there.
            Vector3f fixed = new Vector3f(position).add(toWorld(pivot));
            // Post-multiplying makes the new rotation act in model space. Normalizing stops drift
            // when several rotations are stacked on one pose.
            this.rotation.mul(rotation).normalize();
            position.set(fixed).sub(toWorld(pivot));
            return this;
        }

        /** Applies {@code rotation} before the pose's own rotation. */
        private Pose preRotate(Quaternionfc rotation) {
            // The translation is not adjusted, so unlike rotateAround no model point is held in
            // place.
            this.rotation.premul(rotation).normalize();
            return this;
        }

        private Pose translate(float x, float y, float z) {
            position.add(x, y, z);
            return this;
        }

        /**
         * Returns a new pose and leaves both inputs unchanged. The rotation is slerped and the
         * scale interpolated linearly.
         */
        private Pose lerp(Pose other, float progress) {
            return new Pose(
                new Vector3f(position).lerp(other.position, progress),
                new Quaternionf(rotation).slerp(other.rotation, progress),
                class_3532.method_16439(progress, scale, other.scale));
        }

        /** Mirrors the pose across the YZ plane. */
        private void mirror() {
            position.x = -position.x;
            // Reflecting a rotation across the YZ plane keeps its x component and negates y and z.
            // Together with the negated x position, this turns a right-hand pose into its
            // left-hand image.
            rotation.set(rotation.x, -rotation.y, -rotation.z, rotation.w);
        }

        private Vector3f corner(int index) {
            // Bit 0 of index chooses x, bit 1 chooses y, and bit 2 chooses z, each taking the
            // lower or upper box corner. For example, index 5 gives upper x, lower y and upper z.
            Vector3f local = new Vector3f(
                (index & 1) == 0 ? BOX_MIN.x() : BOX_MAX.x(),
                (index & 2) == 0 ? BOX_MIN.y() : BOX_MAX.y(),
                (index & 4) == 0 ? BOX_MIN.z() : BOX_MAX.z());
            return toWorld(local).add(position);
        }

        private float minY() {
            float min = Float.MAX_VALUE;
            for (int i = 0; i < 8; i++) {
                min = Math.min(min, corner(i).y);
            }
            return min;
        }

        private void apply(class_4587 poseStack) {
            poseStack.method_46416(position.x, position.y, position.z);
            poseStack.method_22907(rotation);
            poseStack.method_22905(scale, scale, scale);
            poseStack.method_46416(-HAND_CENTER.x(), -HAND_CENTER.y(), -HAND_CENTER.z());
        }
    }
}
