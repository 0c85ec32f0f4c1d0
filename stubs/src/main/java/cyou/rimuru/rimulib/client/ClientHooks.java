// Working replacement for rimulib's ClientHooks, written from the mod's calls.
package cyou.rimuru.rimulib.client;

import cyou.rimuru.rimulib.client.cinematic.CameraPose;
import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.class_4587;

/** Callbacks the client calls at its camera, view-bob, hand and mouse-turn points. */
public final class ClientHooks {
    @FunctionalInterface
    public interface Shake {
        void apply(class_4587 matrices, float partialTick);
    }

    @FunctionalInterface
    public interface Stage {
        CameraPose pose(float partialTick);
    }

    @FunctionalInterface
    public interface TurnLimiter {
        double[] limit(double dx, double dy);
    }

    private static final List<Shake> SHAKES = new ArrayList<>();
    private static final List<Stage> STAGES = new ArrayList<>();
    private static final List<BooleanSupplier> HIDE_HAND = new ArrayList<>();
    private static final List<TurnLimiter> LIMITERS = new ArrayList<>();

    private ClientHooks() {
    }

    public static void shake(Shake shake) {
        SHAKES.add(shake);
    }

    public static void stage(Stage stage) {
        STAGES.add(stage);
    }

    public static void hideHand(BooleanSupplier hide) {
        HIDE_HAND.add(hide);
    }

    public static void limitTurn(TurnLimiter limiter) {
        LIMITERS.add(limiter);
    }

    /** View-bob point: every shake pushes its rotations onto the view stack. */
    public static void applyShake(class_4587 matrices, float partialTick) {
        for (Shake shake : SHAKES) {
            shake.apply(matrices, partialTick);
        }
    }

    /** Camera setup: the first stage with a pose wins; null leaves the vanilla camera. */
    public static CameraPose stagePose(float partialTick) {
        for (Stage stage : STAGES) {
            CameraPose pose = stage.pose(partialTick);
            if (pose != null) {
                return pose;
            }
        }
        return null;
    }

    /** Hand rendering: hidden during a cutscene or when any supplier says so. */
    public static boolean handHidden() {
        if (CutsceneDirector.active()) {
            return true;
        }
        for (BooleanSupplier hide : HIDE_HAND) {
            if (hide.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Mouse turn: the first limiter with an answer replaces the deltas; null passes them through. */
    public static double[] turn(double dx, double dy) {
        for (TurnLimiter limiter : LIMITERS) {
            double[] limited = limiter.limit(dx, dy);
            if (limited != null) {
                return limited;
            }
        }
        return new double[]{dx, dy};
    }
}
