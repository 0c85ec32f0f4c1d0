// Working replacement for rimulib's ClientHooks, written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.client;

import com.mojang.blaze3d.vertex.PoseStack;

import cyou.rimuru.rimulib.mc1201.client.cinematic.CameraPose;
import cyou.rimuru.rimulib.mc1201.client.cinematic.CutsceneDirector;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Keeps the camera, hand, shake and turn callbacks of every mod; the stand-in client calls the
 * {@code apply*}/{@code camera}/{@code handHidden}/{@code turn} side at its camera, hand and mouse
 * points.
 */
public final class ClientHooks {
    public interface Shake { void apply(PoseStack poseStack, float partialTick); }
    public interface Stage { CameraPose pose(float partialTick); }
    public interface TurnLimiter { double[] limit(double dx, double dy); }

    private static final List<Shake> SHAKES = new ArrayList<>();
    private static final List<Stage> STAGES = new ArrayList<>();
    private static final List<BooleanSupplier> HIDERS = new ArrayList<>();
    private static final List<TurnLimiter> LIMITERS = new ArrayList<>();

    private ClientHooks() {
    }

    public static void shake(Shake shake) { SHAKES.add(shake); }
    public static void stage(Stage stage) { STAGES.add(stage); }
    public static void hideHand(BooleanSupplier hidden) { HIDERS.add(hidden); }
    public static void limitTurn(TurnLimiter limiter) { LIMITERS.add(limiter); }

    /** View-bob stage: every shake pushes its rotations onto the view stack. */
    public static void applyShake(PoseStack poseStack, float partialTick) {
        for (Shake shake : SHAKES) {
            shake.apply(poseStack, partialTick);
        }
    }

    /**
     * Camera setup: a playing cutscene wins; otherwise the first stage that returns a pose. Null
     * leaves the vanilla camera.
     */
    public static CameraPose camera(float partialTick) {
        CameraPose cut = CutsceneDirector.pose(partialTick);
        if (cut != null) {
            return cut;
        }
        for (Stage stage : STAGES) {
            CameraPose pose = stage.pose(partialTick);
            if (pose != null) {
                return pose;
            }
        }
        return null;
    }

    /** Hand render: hidden during a cutscene or when any registered supplier says so. */
    public static boolean handHidden() {
        if (CutsceneDirector.active()) {
            return true;
        }
        for (BooleanSupplier hidden : HIDERS) {
            if (hidden.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Mouse turn: the first limiter with an answer replaces the deltas; null passes them on. */
    public static double[] turn(double dx, double dy) {
        for (TurnLimiter limiter : LIMITERS) {
            double[] limited = limiter.limit(dx, dy);
            if (limited != null) {
                return limited;
            }
        }
        return new double[] {dx, dy};
    }
}
