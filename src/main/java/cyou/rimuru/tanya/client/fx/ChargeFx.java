package cyou.rimuru.tanya.client.fx;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.render.PostPass;
import cyou.rimuru.rimulib.client.render.ScreenFx;

import cyou.rimuru.tanya.client.item.ItemRenderOffsets;
import cyou.rimuru.tanya.registry.ModSounds;
import cyou.rimuru.tanya.shot.ShotFormulas;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1041;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1144;
import net.minecraft.class_156;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_746;

import org.joml.Vector3f;

/**
 * Charge effects: tracks charging players from the level tick, plays the
 * charge sounds and feeds the charge post pass.
 */
public final class ChargeFx {

    /**
     * Max entries of each kind sent to the shader.
     */
    private static final int MAX_TRACKED = 4;

    /**
     * Trackers keyed by entity id. tick and setSource add entries; only the sweep in tick and
     * reset remove them.
     */
    private static final Map<Integer, ChargeState> states = new HashMap<>();

    /**
     * Sound state for the local player only, kept apart from each tracker's own tier.
     */
    private static int tier;
    private static boolean charged;
    // Ticks a tracker without a source is kept after its player stopped charging.
    private static final int MISS_GRACE = 10;
    /**
     * Looping handles are kept so they can be stopped. One-shot stings are not kept.
     */
    private static class_1113 chargeSound;
    private static class_1113 chargedSound;

    private ChargeFx() {
    }

    /**
     * The local player's current charge in ticks.
     */
    public static int localCharge() {
        class_746 player = class_310.method_1551().field_1724;
        return player != null ? (int) CasterFx.getChargeTime(player, 0) : 0;
    }

    /**
     * Whether {@code player} is currently charging a cast.
     */
    public static boolean isCharging(class_1657 player) {
        return CasterFx.isActivelyCasting(player);
    }

    /**
     * Hands the tracker of entity {@code id} the spell effect of its charge.
     */
    static void setSource(int id, SpellEffect source) {
        // A tracker is created here if its entity had none. Marking it inactive means that if the
        // player is still charging on the next tick, tick treats it as a new charge and clears
        // this source.
        ChargeState t = states.computeIfAbsent(id, ChargeState::new);
        t.source = source;
        t.active = false;
    }

    public static void tick(class_310 client) {
        class_638 level = client.field_1687;
        // With no level, every tracker and loop is dropped.
        if (level == null) {
            reset();
            return;
        }
        for (class_742 player : level.method_18456()) {
            ChargeState t = states.get(player.method_5628());
            if (isCharging(player)) {
                if (t == null) {
                    t = new ChargeState(player.method_5628());
                    states.put(player.method_5628(), t);
                }
                if (!t.active) {
                    // A new charge starts without a source.
                    t.source = null;
                    // Restarting at tier 1 lets each new charge play its tier stings again.
                    t.tier = 1;
                }
                t.active = true;
                t.missCount = 0;
                t.charge = CasterFx.getChargeTime(player, 0);
                t.charged = ShotFormulas.isFullyCharged((int) t.charge);
                // Tier stings for other players; the local player's sounds
                // are played in updateSounds.
                int currentTier = ShotFormulas.isFullyCharged((int) t.charge) ? 6 : ShotFormulas.tierOf((int) t.charge);
                if (player != client.field_1724 && currentTier > t.tier) {
                    class_3414 sound = currentTier >= 6 ? ModSounds.TANYA_FULL : ModSounds.getTierSound(currentTier - 1);
                    level.method_8486(player.method_23317(), player.method_23318(), player.method_23321(),
                            sound, class_3419.field_15248, 1f, 1f, false);
                }
                t.tier = currentTier;
            } else if (t != null) {
                t.active = false;
                t.missCount++;
            }
        }
        // Drop trackers that stopped charging, whose source has run out and
        // whose grace period has passed.
        var it = states.values().iterator();
        while (it.hasNext()) {
            ChargeState t = it.next();
            // A player who left the level counts as one who stopped charging.
            if (level.method_8469(t.id) == null) {
                t.active = false;
                t.missCount++;
            }
            // A source keeps its tracker alive while its tick index is below 12, whatever
            // missCount is.
            boolean sourceLive = t.source != null && t.source.getTick() < 12;
            // A sourceless tracker lingers up to MISS_GRACE (10) ticks after charging stops,
            // waiting for setSource.
            boolean awaitingSource = t.source == null && t.missCount <= MISS_GRACE;
            if (!t.active && !sourceLive && !awaitingSource) {
                it.remove();
            }
        }
        updateSounds(client);
    }

    private static void updateSounds(class_310 client) {
        int charge = localCharge();
        class_1144 soundManager = client.method_1483();
        // No charge stops both loops and clears tier and charged, so the next charge starts clean.
        if (charge <= 0) {
            if (chargeSound != null) {
                soundManager.method_4870(chargeSound);
                chargeSound = null;
            }
            if (chargedSound != null) {
                soundManager.method_4870(chargedSound);
                chargedSound = null;
            }
            tier = 0;
            charged = false;
            return;
        }
        if (chargeSound == null && !charged) {
            chargeSound = playSound(ModSounds.TANYA_CHARGE, 0.8f, false);
            // Starting the charge loop sets tier to 1, so stings fire only for tiers above 1. Once
            // full, the charge loop stays off until the charge ends.
            tier = 1;
        }
        int currentTier = ShotFormulas.tierOf(charge);
        // If charge jumps two tiers in one tick, only the sting for the higher tier plays.
        if (currentTier > tier) {
            playSound(ModSounds.getTierSound(currentTier - 1), 0.9f, false);
            tier = currentTier;
        }
        boolean full = ShotFormulas.isFullyCharged(charge);
        // charged is rewritten every tick, so this runs only on the tick charge becomes full. It
        // swaps the charge loop for the full loop.
        if (full && !charged) {
            playSound(ModSounds.TANYA_FULL, 1f, false);
            if (chargeSound != null) {
                soundManager.method_4870(chargeSound);
                chargeSound = null;
            }
            chargedSound = playSound(ModSounds.TANYA_FULL_LOOP, 0.7f, true);
        }
        charged = full;
    }

    /**
     * This also plays one-shots with loop false. The last argument makes the sound relative to the
     * listener at offset 0,0,0, so it is not placed in the world.
     */
    private static class_1113 playSound(class_3414 sound, float volume, boolean loop) {
        class_1109 instance = new class_1109(sound.comp_3319(), class_3419.field_15248, volume, 1,
                class_1113.method_43221(), loop, 0, class_1113.class_1114.field_5478, 0, 0, 0, true);
        class_310.method_1551().method_1483().method_4873(instance);
        return instance;
    }

    public static void reset() {
        states.clear();
        EntityFxTracker.reset();
        class_310 client = class_310.method_1551();
        if (chargeSound != null) {
            client.method_1483().method_4870(chargeSound);
            chargeSound = null;
        }
        if (chargedSound != null) {
            client.method_1483().method_4870(chargedSound);
            chargedSound = null;
        }
    }

    private static final class ChargeState {

        final int id;
        float charge;
        boolean charged;
        class_243 pos = class_243.field_1353;
        class_243 dir = new class_243(0, 0, 1);
        class_243 anchor = class_243.field_1353;
        class_243 aim = new class_243(0, 0, 1);
        class_243 look = class_243.field_1353;
        SpellEffect source;
        int tier;
        boolean active;
        int missCount;

        ChargeState(int id) {
            this.id = id;
        }
    }

    public static boolean hasActive() {
        return !states.isEmpty() || !CasterFx.getCasters().isEmpty()
                || EntityFxTracker.hasActiveTargets(class_310.method_1551());
    }

    // Lens radius used when the barrel cannot be projected.
    private static final float LENS_DEFAULT = 0.186f;

    static void collectPasses(FrameContext frame, List<PostPass> list) {
        class_310 client = frame.client();
        class_638 level = client.field_1687;
        if (level == null || !hasActive()) {
            return;
        }
        // Charges within 16 blocks of the camera; the nearest MAX_TRACKED are drawn.
        List<ChargeState> nearby = new ArrayList<>();
        for (ChargeState t : states.values()) {
            // Position, direction and look are refreshed only while charging and the entity is a
            // loaded player. Otherwise the last values are kept.
            if (level.method_8469(t.id) instanceof class_742 player && t.active) {
                t.pos = ScreenProjection.getAnchorPos(player, frame.partialTick());
                t.dir = ScreenProjection.getAnchorDir(player, frame.partialTick());
                t.charge = CasterFx.getChargeTime(player, frame.partialTick());
                t.look = player.method_30950(frame.partialTick());
            }
            // Once the charge has ended, anchor on the source's locked aim if it has one.
            class_243 lockedAim = !t.active && t.source != null ? t.source.getLockedAim(frame) : null;
            t.anchor = lockedAim != null ? lockedAim : t.pos;
            t.aim = lockedAim != null ? t.source.directionFrom(lockedAim) : t.dir;
            if ((t.active || t.source != null)
                    && t.anchor.method_1022(frame.cameraPos()) < 256.0) {
                nearby.add(t);
            }
        }
        // Nearest first, so the first n entries are the ones drawn.
        nearby.sort(Comparator.comparingDouble(t -> t.anchor.method_1022(frame.cameraPos())));
        int n = Math.min(MAX_TRACKED, nearby.size());
        // Each array holds one vec4 per entry, so 16 floats serve four entries. The size must grow
        // with MAX_TRACKED.
        float[] ca = new float[16];
        float[] cb = new float[16];
        float[] cc = new float[16];
        float[] cd = new float[16];
        float[] ce = new float[16];
        // The millisecond clock wraps every hour so the float keeps sub-second precision. For
        // example, 3,600,500 ms gives 0.5 s.
        float seconds = (class_156.method_658() % 3_600_000L) / 1000f;
        // Dims the screen when a charged caster is close to the camera.
        float dim = 0f;
        for (int i = 0; i < n; i++) {
            ChargeState t = nearby.get(i);
            class_243 relPos = frame.toCameraRelative(t.anchor);
            // Basis perpendicular to the aim direction.
            class_243 p = t.aim;
            // Near-vertical aims give an almost zero cross product (length squared below 1e-6), so
            // the x axis is used instead.
            class_243 right = p.method_1036(new class_243(0, 1, 0));
            if (right.method_1027() < 1.0e-6) right = new class_243(1, 0, 0);
            // Crossing back with the aim gives a unit vector perpendicular to the aim, in the
            // plane of the aim and world up.
            right = right.method_1029().method_1036(p).method_1029();
            class_243 shotUp = frame.toCameraRelative(t.look.method_1031(0, 1, 0));
            class_243 lookRel = frame.toCameraRelative(t.look);
            // -1 tells the shader there is no source.
            float impactAge = t.source == null ? -1f
                    : t.source.getTime(frame.partialTick());
            // The local player's own charge in first person outside of cutscenes.
            boolean self = client.field_1724 != null
                    && t.id == client.field_1724.method_5628()
                    && client.field_1690.method_31044().method_31034()
                    && !CutsceneDirector.active();
            writeVec(ca, i, relPos, t.charge);
            // w packs two flags: +1 when charged, +2 for self. Values run 0 to 3.
            writeVec(cb, i, p, (t.charged ? 1f : 0f) + (self ? 2f : 0f));
            writeVec(cc, i, right, seconds);
            writeVec(cd, i, shotUp, impactAge);
            // Per-entity phase derived from the entity id.
            writeVec(ce, i, lookRel, (t.id * 0.6180339f) % 1f * 100f);
            if (t.active && t.pos.method_1022(frame.cameraPos()) < 24.0) {
                // Ramps from 0 at charge 120 to 0.15 at 160. For example, charge 140 gives 0.075.
                // The strongest entry wins.
                dim = Math.max(dim, 0.15f * Math.max(0, Math.min(1, (t.charge - 120) / 40f)));
            }
        }
        float dimLevel = dim;
        // Active casts within 1600 blocks of the camera.
        float[] ma = new float[16];
        float[] mb = new float[16];
        int mn = 0;
        for (var entry : CasterFx.getCasters().entrySet()) {
            // Casters are taken in map order, not by distance. These are the first four in range.
            if (mn >= MAX_TRACKED) break;
            class_243 casterPos = CasterFx.getCasterPosition(entry.getValue(), frame.partialTick());
            double dist = casterPos.method_1022(frame.cameraPos());
            if (dist > 1600.0) continue;
            boolean self = client.field_1724 != null
                    && entry.getKey() == client.field_1724.method_5628();
            // w is dist * 0.018 with a floor of 1.2. For example, dist 100 gives 1.8. Below about
            // 66.7 it stays at 1.2.
            writeVec(ma, mn, frame.toCameraRelative(casterPos), (float) Math.max(1.2, dist * 0.018));
            mb[mn * 4] = seconds;
            mb[mn * 4 + 1] = entry.getValue().type();
            mb[mn * 4 + 2] = self ? 1f : 0f;
            mn++;
        }
        // Tracked entities within 256 blocks of the camera.
        List<EntityFxTracker.TrackedState> tracked = EntityFxTracker.collectFrame(frame);
        // Sorted by distance, so the break below ends the loop at the first out-of-range entry.
        tracked.sort(Comparator.comparingDouble(t -> t.position.method_1022(frame.cameraPos())));
        float[] fa = new float[16];
        float[] fb = new float[16];
        int fn = 0;
        for (EntityFxTracker.TrackedState t : tracked) {
            if (fn >= MAX_TRACKED || t.position.method_1022(frame.cameraPos()) > 256.0) break;
            writeVec(fa, fn, frame.toCameraRelative(t.position), t.reach);
            fb[fn * 4] = t.enterProgress;
            fb[fn * 4 + 1] = t.exitProgress;
            fb[fn * 4 + 2] = t.fadeTimer;
            fb[fn * 4 + 3] = t.crouching ? 1f : 0f;
            fn++;
        }
        if (n == 0 && mn == 0 && fn == 0) {
            return;
        }
        // mn and fn change above, so the lambda captures final copies.
        float trackedCount = fn;
        float casterCount = mn;
        float[] lens = computeLens(client);
        float widen = FreeLookCamera.getFovRatio();
        // Uniform names and the vec4 layouts must match the tanya_charge shader.
        list.add(new PostPass("tanya_charge", u -> {
            u.vec4s("MA", ma);
            u.vec4s("MB", mb);
            u.f1("MN", casterCount);
            u.f4("Lens", lens[0], lens[1], lens[2], lens[3]);
            u.f1("LensZoom", 1f);
            u.f1("LensSpin", lens[4]);
            u.f1("Widen", widen);
            u.vec4s("CA", ca);
            u.vec4s("CB", cb);
            u.vec4s("CC", cc);
            u.vec4s("CD", cd);
            u.vec4s("CE", ce);
            u.f1("CN", n);
            u.f1("Dim", dimLevel);
            u.vec4s("FA", fa);
            u.vec4s("FB", fb);
            u.f1("FN", trackedCount);
            u.f1("FS", seconds);
        }));
    }

    /**
     * Lens uniform for the local player's first-person charge: screen x,
     * screen y, radius, zoom flag and spin angle.
     */
    private static float[] computeLens(class_310 client) {
        // All zeros means no lens.
        float[] idle = {0, 0, 0, 0, 0};
        if (client.field_1724 == null || !isCharging(client.field_1724)
                || !client.field_1690.method_31044().method_31034()
                || CutsceneDirector.active()) {
            return idle;
        }
        // Project the view-model lens anchor to the screen.
        float[] bead = ScreenProjection.projectToScreen(new Vector3f(ItemRenderOffsets.sightFront));
        if (bead == null) {
            return idle;
        }
        float zoom = CasterFx.getChargeTime(client.field_1724, 0) > 6.0f
                && FreeLookCamera.getFovScale() > 0.5f ? 1f : 0f;
        float radius = LENS_DEFAULT;
        // Default spin is a quarter turn, pointing straight up.
        float spin = 1.5707964f;
        // 0.37 * cos(15°) ≈ 0.357, the height offset to the second barrel point.
        float r = 0.37f * (float) Math.cos(0.2617993877991494);
        // Radius and angle from the projected ends of the barrel, with the
        // horizontal delta scaled by the window's aspect ratio.
        Vector3f barrel = new Vector3f(ItemRenderOffsets.sightRear);
        float[] pa = ScreenProjection.projectToScreen(barrel);
        // add changes barrel in place, so pa has to be projected first.
        float[] pb = ScreenProjection.projectToScreen(barrel.add(0, r, 0));
        if (pa != null && pb != null) {
            class_1041 win = client.method_22683();
            // The height has a floor of 1, so a zero-height window does not divide by zero.
            float aspect = (float) win.method_4489() / Math.max(1, win.method_4506());
            float dx = (pb[0] - pa[0]) * aspect;
            // dy is taken with y up, matching the flipped 1 - bead[1] below.
            float dy = pa[1] - pb[1];
            float pixels = (float) Math.sqrt(dx * dx + dy * dy);
            // Keep the defaults for a degenerate projection.
            if (pixels > 0.02f) {
                radius = pixels;
                spin = (float) Math.atan2(dy, dx);
            }
        }
        return new float[]{bead[0], 1f - bead[1], radius, zoom, spin};
    }

    /**
     * Writes vec4 number index. Index must be below 4 for the 16-float arrays.
     */
    private static void writeVec(float[] out, int index, class_243 vec, float w) {
        out[index * 4] = (float) vec.field_1352;
        out[index * 4 + 1] = (float) vec.field_1351;
        out[index * 4 + 2] = (float) vec.field_1350;
        out[index * 4 + 3] = w;
    }

    /**
     * Charge feedback for the screen vignette and bloom; the charge ring
     * itself is drawn by {@link ChargeHud}.
     */
    static void renderVignette(ScreenFx fx) {
        int charge = localCharge();
        if (charge <= 0) {
            return;
        }
        // Vignette strength goes from 0 at charge 160 to 1 at 200. For example, 180 gives 0.5, an
        // alpha of 0.15.
        float strength = Math.max(0, Math.min(1, (charge - 160) / 40f));
        if (strength > 0) {
            fx.addVignette(ShotFormulas.isFullyCharged(charge) ? 0x3A2C08 : 0x0B3330, 0.30f * strength);
        }
        // Bloom grows with the charge.
        fx.bloom = Math.max(fx.bloom, 0.6f + 0.4f * charge / ShotFormulas.FULL_CHARGE);
    }
}
