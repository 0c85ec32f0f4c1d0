package cyou.rimuru.tanya.client.fx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1324;
import net.minecraft.class_156;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_5134;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_746;

import cyou.rimuru.tanya.magic.FootingController;
import cyou.rimuru.tanya.shot.ShotFormulas;

/** Motion and streamhead FX driven by the Footing gravity modifiers. */
public final class EntityFxTracker {

    private static final double dragRate = 0.15;
    // Ticks spent in the heavy glide; the descent target ramps up over maxGlideTicks.
    private static final float maxGlideTicks = 25.0F;
    private static int glideTicks;

    // One streamhead per flying caster; ended casters linger to taper down.
    private static final Map<Integer, TrackedState> entries = new HashMap<>();
    private static long lastTime = -1L;

    /** Per-caster streamhead state. */
    static final class TrackedState {
        class_243 position = class_243.field_1353; // interpolated world position
        float reach = 1.3F; // hover distance ahead of the caster
        boolean crouching;
        float enterProgress; // streamhead fade-in, eased over 0.15 s
        float exitProgress; // eased in over 0.35 s
        float fadeTimer; // taper progress once the boost drops
        boolean ended;
        float fadeScale = 1.0F; // seconds to taper out, set when the boost drops
    }

    private EntityFxTracker() {
    }

    /** True while the standing boost modifier is on the player's gravity attribute. */
    public static boolean hasLightBoost(class_1657 player) {
        return hasModifier(player, FootingController.STAND_ID);
    }

    /** True while the drift modifier is on the player's gravity attribute. */
    public static boolean hasHeavyBoost(class_1657 player) {
        return hasModifier(player, FootingController.DRIFT_ID);
    }

    private static boolean hasModifier(class_1657 player, class_2960 modifier) {
        class_1324 attribute = player.method_5996(class_5134.field_49078);
        // A player without the gravity attribute counts as having no modifier.
        return attribute != null && attribute.method_6196(modifier);
    }

    /** Adjusts the local player's vertical speed while a Footing boost is active:
     * the light boost damps it, the heavy boost eases it toward a slow descent. */
    public static void tickGlide(class_310 client) {
        class_746 player = client.field_1724;
        // Returning here leaves glideTicks untouched, so the heavy ramp keeps its count across
        // these frames.
        if (player == null || client.method_1493()) {
            return;
        }

        class_243 vel = player.method_18798();
        if (hasLightBoost(player)) {
            // The light boost wins when both modifiers are present. At 0.6 per tick, a vertical
            // speed of 1.0 drops to about 0.13 after four ticks.
            glideTicks = 0;
            // Light Footing: damp vertical motion every tick (jump AND fall).
            player.method_18800(vel.field_1352, vel.field_1351 * 0.6, vel.field_1350);
        } else if (hasHeavyBoost(player)) {
            glideTicks++;
            // Heavy Footing: blend vertical speed toward a downward target that
            // ramps up over maxGlideTicks.
            double targetY = -0.15 * Math.min(1.0F, glideTicks / maxGlideTicks);
            // Example: at glideTicks 5 the target is -0.15 * 0.2 = -0.03. From vy -0.5, one tick
            // gives -0.5 + 0.47 * 0.35 ≈ -0.336. From tick 25 on, the target stays at -0.15.
            double vy = vel.field_1351 + (targetY - vel.field_1351) * 0.35;
            player.method_18800(vel.field_1352, vy, vel.field_1350);
        } else {
            glideTicks = 0;
        }
    }

    /** Cheap gate: is there anything the per-frame shader passes would draw?
     * Lets the world-space renderers bail before any entity scan. */
    public static boolean hasActiveTargets(class_310 client) {
        // Any tracked entry keeps the renderers running, including one still tapering after its
        // boost dropped.
        if (!entries.isEmpty()) {
            return true;
        }
        class_638 world = client.field_1687;
        if (world == null) {
            return false;
        }
        // Only the light boost opens the gate. A player with only the heavy boost and no entry
        // returns false.
        for (class_742 player : world.method_18456()) {
            if (hasLightBoost(player)) {
                return true;
            }
        }
        return false;
    }

    /** Reconciles the tracked set with this frame's players, applying all per-frame
     * easing internally. Renderers draw whatever comes back. */
    static List<TrackedState> collectFrame(FrameContext frame) {
        long now = class_156.method_658();
        // dt is in seconds. It is 0 on the first frame and capped at 0.1, so a hitch or pause
        // cannot jump the fades. At 16 ms, the enter fade takes about 10 frames.
        float dt = lastTime < 0L ? 0.0F : class_3532.method_15363((now - lastTime) / 1000.0F, 0.0F, 0.1F);
        lastTime = now;

        class_638 level = frame.client().field_1687;
        if (level == null) {
            // Without a level every entry is dropped. lastTime has still advanced.
            entries.clear();
            return new ArrayList<>();
        }

        // A caster is tracked while the standing boost is on. No boost = no streamhead.
        Set<Integer> present = new HashSet<>();
        for (class_742 player : level.method_18456()) {
            // Every listed player is marked present whatever its boost, so an ended entry can
            // finish its taper.
            present.add(player.method_5628());
            TrackedState state = entries.get(player.method_5628());
            if (hasLightBoost(player)) {
                if (state == null || state.ended) {
                    // New flight, or a reused entity id that previously ended.
                    state = new TrackedState();
                    entries.put(player.method_5628(), state);
                }
                state.position = player.method_30950(frame.partialTick());
                applyStance(state, player, frame.partialTick());
                // Both ramps only grow while boosted and are never reversed. The taper is carried
                // by fadeTimer instead.
                state.enterProgress = Math.min(1.0F, state.enterProgress + dt / 0.15F);
                state.exitProgress = Math.min(1.0F, state.exitProgress + dt / 0.35F);
            } else if (state != null && !state.ended) {
                // ended is set once. Later frames without the light boost leave fadeScale as
                // chosen here.
                state.ended = true;
                // Taper slower when the heavy boost took over.
                state.fadeScale = hasHeavyBoost(player) ? 1.2F : 0.3F;
            }
        }

        List<TrackedState> result = new ArrayList<>();
        Iterator<Map.Entry<Integer, TrackedState>> it = entries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, TrackedState> entry = it.next();
            TrackedState state = entry.getValue();
            if (state.ended) {
                // fadeScale is the taper length in seconds. At 60 fps (dt ≈ 0.0167), a 0.3 s taper
                // ends after about 18 frames.
                state.fadeTimer = Math.min(1.0F, state.fadeTimer + dt / state.fadeScale);
            }
            // Removing through the iterator keeps the walk valid. An entry whose player left the
            // list goes at once, without tapering.
            if (!present.contains(entry.getKey()) || state.fadeTimer >= 1.0F) {
                it.remove();
                continue;
            }
            result.add(state);
        }
        return result;
    }

    /** Sizes the streamhead from the current charge, or from the caster's latest
     * shot when not charging. */
    private static void applyStance(TrackedState state, class_1657 player, float partialTick) {
        float charge;
        boolean full;
        if (CasterFx.isActivelyCasting(player)) {
            // Charge time is truncated to whole ticks before the formulas see it.
            int ticks = (int) CasterFx.getChargeTime(player, partialTick);
            charge = ShotFormulas.chargeFraction(ticks);
            full = ShotFormulas.isFullyCharged(ticks);
        } else {
            SpellEffect effect = FxManager.findById(player.method_5628());
            if (effect == null) {
                // With neither a charge nor an effect for this caster, reach and crouching keep
                // their previous values.
                return;
            }
            charge = effect.source.charge();
            full = effect.charged;
        }
        // Example: charge 0.5 gives reach 1.3 + 0.3 = 1.6.
        state.reach = 1.3F + 0.6F * charge;
        state.crouching = full;
    }

    public static void reset() {
        entries.clear();
        // The next collectFrame then reads dt 0 instead of the gap since the last frame.
        lastTime = -1L;
        glideTicks = 0;
    }
}
