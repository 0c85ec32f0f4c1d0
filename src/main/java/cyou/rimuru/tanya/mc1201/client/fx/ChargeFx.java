/*
 * Keeps client-side charge visuals and sounds for every player in the level. tick, run each client
 * tick, mirrors ChargeTracker into a map of ChargeState keyed by entity id. It plays tier sounds
 * for other players at their position and for the local player through sounds heard at the
 * listener, and it drops states once the player has stopped charging and the trail has faded.
 * collectPasses reads that map, ChargeTracker's shots and FxTracker's states, and packs up to four
 * of each into float arrays for one "tanya_charge" post pass. applyScreenFx adds a vignette and
 * bloom from the local charge.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import com.mojang.blaze3d.platform.Window;

import cyou.rimuru.rimulib.mc1201.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.mc1201.client.render.PostPass;
import cyou.rimuru.rimulib.mc1201.client.render.ScreenFx;

import cyou.rimuru.tanya.mc1201.client.item.ItemOffsets;
import cyou.rimuru.tanya.mc1201.registry.SoundRegistry;
import cyou.rimuru.tanya.mc1201.shot.SpellCurves;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class ChargeFx {

    /**
     * Cap per group: each uniform array holds 16 floats, which is four vec4 slots.
     */
    private static final int MAX_SHOWN = 4;
    private static final float DEFAULT_LENS_SCALE = 0.186f;
    /**
     * Entity id to per-player state. Entries are created by tick or attach and removed only by the
     * cleanup loop in tick or by clear.
     */
    private static final Map<Integer, ChargeState> charges = new HashMap<>();
    /**
     * Handle kept so the charge sound can be stopped when the charge ends or overloads.
     */
    private static SoundInstance chargeSound;
    private static SoundInstance overloadSound;
    /**
     * Highest charge level already announced for the local player. It is 0 while not charging.
     */
    private static int chargeTier;
    private static boolean wasOverloaded;

    private ChargeFx() {
    }

    /**
     * Charge time is truncated to whole ticks. Without a local player this returns 0, which
     * updateSounds and applyScreenFx read as not charging.
     */
    public static int localCharge() {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        return p != null ? (int) ChargeTracker.getChargeTime(p, 0.0f) : 0;
    }

    public static boolean isCharging(Player player) {
        return ChargeTracker.isHoldingShot(player);
    }

    /**
     * Marks the state inactive so collectPasses anchors it to the effect's locked aim rather than
     * the player's eyes. If there is no state yet, one is created.
     */
    static void attach(int playerId, SpellEffect effect) {
        ChargeState st = charges.computeIfAbsent(playerId, ChargeState::new);
        st.trail = effect;
        st.active = false;
    }

    /**
     * With no level, all state and sounds are dropped. Otherwise states are refreshed from
     * ChargeTracker, stale ones are pruned, and then local sounds are updated.
     */
    public static void tick(Minecraft mc) {
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            ChargeFx.clear();
            return;
        }
        for (AbstractClientPlayer p : level.m_6907_()) {
            int id = p.m_19879_();
            ChargeState st = charges.get(id);
            if (ChargeFx.isCharging(p)) {
                if (st == null) {
                    st = new ChargeState(id);
                    charges.put(id, st);
                }
                // A fresh charge forgets any previous trail and restarts the tier count at 1, so
                // the level sounds replay from the start.
                if (!st.active) {
                    st.trail = null;
                    st.tier = 1;
                }
                st.active = true;
                st.staleTicks = 0;
                st.charge = ChargeTracker.getChargeTime(p, 0.0f);
                st.full = SpellCurves.isFullCharge((int) st.charge);
                // Full charge is treated as tier 6, above every value that levelFor gives here, so
                // the full sound fires once when it is reached.
                int tier = SpellCurves.isFullCharge((int) st.charge) ? 6 : SpellCurves.levelFor((int) st.charge);
                // The local player is skipped here because updateSounds handles its sounds. For
                // example, going from tier 2 to 3 plays tierSound(2) at the player's position.
                if (p != mc.f_91074_ && tier > st.tier) {
                    SoundEvent snd = tier >= 6 ? SoundRegistry.full : SoundRegistry.tierSound(tier - 1);
                    level.m_7785_(p.m_20185_(), p.m_20186_(), p.m_20189_(), snd, SoundSource.PLAYERS, 1.0f, 1.0f, false);
                }
                st.tier = tier;
                continue;
            }
            if (st != null) {
                st.active = false;
                ++st.staleTicks;
            }
        }
        // Pruning runs after the update pass, so it sees this tick's active flags and stale
        // counts.
        var it = charges.values().iterator();
        while (it.hasNext()) {
            ChargeState st = it.next();
            // A player who left the level counts as one who stopped charging.
            if (level.m_6815_(st.playerId) == null) {
                st.active = false;
                ++st.staleTicks;
            }
            // An inactive state survives while its trail is younger than 12 ticks, or, with no
            // trail, for 10 ticks after the charge stops. That gives attach time to supply the
            // trail.
            boolean fading = st.trail != null && st.trail.getTick() < 12;
            boolean idle = st.trail == null && st.staleTicks <= 10;
            if (st.active || fading || idle) continue;
            it.remove();
        }
        ChargeFx.updateSounds(mc);
    }

    /**
     * Only the local player's charge drives these sounds. A charge of 0 stops everything and
     * resets the tier and overload flags for the next charge.
     */
    private static void updateSounds(Minecraft mc) {
        int charge = ChargeFx.localCharge();
        SoundManager sm = mc.m_91106_();
        if (charge <= 0) {
            if (chargeSound != null) {
                sm.m_120399_(chargeSound);
                chargeSound = null;
            }
            if (overloadSound != null) {
                sm.m_120399_(overloadSound);
                overloadSound = null;
            }
            chargeTier = 0;
            wasOverloaded = false;
            return;
        }
        // Once overloaded, the charge loop stays off until the charge ends.
        if (chargeSound == null && !wasOverloaded) {
            chargeSound = ChargeFx.playSound(SoundRegistry.charge, 0.8f, false);
            chargeTier = 1;
        }
        int tier = SpellCurves.levelFor(charge);
        // If several levels pass within one tick, only the highest level's sound plays, for
        // example a jump from 1 to 3 plays tierSound(2) alone.
        if (tier > chargeTier) {
            ChargeFx.playSound(SoundRegistry.tierSound(tier - 1), 0.9f, false);
            chargeTier = tier;
        }
        boolean over = SpellCurves.isFullCharge(charge);
        // On the first tick at full charge, the full sound plays once, the charge sound is cut,
        // and a looping overload sound starts. It is stopped only when the charge reaches 0 or
        // clear runs.
        if (over && !wasOverloaded) {
            ChargeFx.playSound(SoundRegistry.full, 1.0f, false);
            if (chargeSound != null) {
                sm.m_120399_(chargeSound);
                chargeSound = null;
            }
            overloadSound = ChargeFx.playSound(SoundRegistry.fullLoop, 0.7f, true);
        }
        wasOverloaded = over;
    }

    private static SoundInstance playSound(SoundEvent event, float volume, boolean loop) {
        // No attenuation and a relative position of 0,0,0 make the sound play at the listener at a
        // fixed volume, whatever the player's position.
        SimpleSoundInstance inst = new SimpleSoundInstance(event.m_11660_(), SoundSource.PLAYERS, volume, 1.0f, SoundInstance.m_235150_(), loop, 0, SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true);
        Minecraft.m_91087_().m_91106_().m_120367_(inst);
        return inst;
    }

    /**
     * Also resets FxTracker and stops both local sounds. tick calls this whenever the level is
     * null.
     */
    public static void clear() {
        charges.clear();
        FxTracker.reset();
        Minecraft mc = Minecraft.m_91087_();
        if (chargeSound != null) {
            mc.m_91106_().m_120399_(chargeSound);
            chargeSound = null;
        }
        if (overloadSound != null) {
            mc.m_91106_().m_120399_(overloadSound);
            overloadSound = null;
        }
    }

    public static boolean hasEffects() {
        return !charges.isEmpty() || !ChargeTracker.getCharges().isEmpty() || FxTracker.isAnyFloating(Minecraft.m_91087_());
    }

    /**
     * Adds no pass when there is no level, no effect, or nothing within range in all three groups.
     * The lambda only captures arrays that are filled before the pass is added.
     */
    static void collectPasses(FrameContext ctx, List<PostPass> out) {
        Minecraft mc = ctx.minecraft();
        ClientLevel level = mc.f_91073_;
        if (level == null || !ChargeFx.hasEffects()) {
            return;
        }
        ArrayList<ChargeState> cands = new ArrayList<ChargeState>();
        for (ChargeState st : charges.values()) {
            // Only active charges that belong to a player still in the level get interpolated
            // positions. Inactive states keep the last eye and feet positions they recorded.
            if (level.m_6815_(st.playerId) instanceof AbstractClientPlayer p && st.active) {
                st.eyePos = PointTracker.getPosition(p, ctx.partialTick());
                st.eyeDir = PointTracker.getLookDir(p, ctx.partialTick());
                st.charge = ChargeTracker.getChargeTime(p, ctx.partialTick());
                st.feetPos = p.m_20318_(ctx.partialTick());
            }
            // A released shot with a trail aims along the trail's locked aim point, if the trail
            // has one. Otherwise the last eye position and look direction are used.
            Vec3 lock = !st.active && st.trail != null ? st.trail.getLockedAim(ctx) : null;
            st.anchorPos = lock != null ? lock : st.eyePos;
            st.anchorDir = lock != null ? st.trail.directionTo(lock) : st.eyeDir;
            boolean life = st.active || st.trail != null;
            // States more than 256 blocks from the frame origin are dropped. The rest are sorted
            // nearest first, so the four nearest fill the CA–CE slots.
            boolean near = st.anchorPos.m_82554_(ctx.origin()) < 256.0;
            if (!life || !near) continue;
            cands.add(st);
        }
        cands.sort(Comparator.comparingDouble(a -> a.anchorPos.m_82554_(ctx.origin())));
        int n = Math.min(MAX_SHOWN, cands.size());
        float[] ca = new float[16];
        float[] cb = new float[16];
        float[] cc = new float[16];
        float[] cd = new float[16];
        float[] ce = new float[16];
        // Seconds within the current hour, wrapped every 3,600,000 ms so that the float stays
        // below 3600 and keeps sub-millisecond steps.
        float now = (Util.m_137550_() % 3600000L) / 1000.0f;
        float dim = 0.0f;
        for (int i = 0; i < n; ++i) {
            ChargeState st = cands.get(i);
            Vec3 ao = ctx.toLocal(st.anchorPos);
            Vec3 d = st.anchorDir;
            // rt is the part of world up that is perpendicular to the aim direction d: (d×up)×d,
            // normalized. When d is nearly vertical the cross product vanishes, so the X axis
            // stands in for it.
            Vec3 r0 = d.m_82537_(new Vec3(0.0, 1.0, 0.0));
            Vec3 rt = (r0.m_82556_() < 1.0E-6 ? new Vec3(1.0, 0.0, 0.0) : r0.m_82541_()).m_82537_(d).m_82541_();
            Vec3 head = ctx.toLocal(st.feetPos.m_82520_(0.0, 1.0, 0.0));
            Vec3 feet = ctx.toLocal(st.feetPos);
            float life = st.trail == null ? -1.0f : st.trail.getProgress(ctx.partialTick());
            ChargeFx.writeVec4(ca, i, ao, st.charge);
            // Local means the local player's own charge seen in first person outside a cutscene.
            // The flag is encoded in cb.w as full +1 and local +2, so a full local charge writes
            // 3.
            boolean local = mc.f_91074_ != null && st.playerId == mc.f_91074_.m_19879_() && mc.f_91066_.m_92176_().m_90612_() && !CutsceneDirector.active();
            ChargeFx.writeVec4(cb, i, d, (st.full ? 1.0f : 0.0f) + (local ? 2.0f : 0.0f));
            ChargeFx.writeVec4(cc, i, rt, now);
            ChargeFx.writeVec4(cd, i, head, life);
            // A stable per-player value from 0 to 100: the fractional part of id × 0.6180339,
            // scaled. For id 1 this is 61.80339.
            ChargeFx.writeVec4(ce, i, feet, st.playerId * 0.6180339f % 1.0f * 100.0f);
            if (!st.active || st.eyePos.m_82554_(ctx.origin()) >= 24.0) continue;
            // Only active charges within 24 blocks darken the screen, and the nearest shown charge
            // wins by max. For example, charge 140 gives 0.15 × 0.5 = 0.075, and from 160 on it
            // stays at 0.15.
            dim = Math.max(dim, 0.15f * Math.max(0.0f, Math.min(1.0f, (st.charge - 120.0f) / 40.0f)));
        }
        float dimLevel = dim;
        float[] ma = new float[16];
        float[] mb = new float[16];
        int m = 0;
        // Shots are taken in map order, not by distance. Those over 1600 blocks away are skipped,
        // and the loop stops after four are written.
        for (Map.Entry<Integer, ChargeTracker.ChargeState> en : ChargeTracker.getCharges().entrySet()) {
            if (m >= MAX_SHOWN) break;
            Vec3 p = ChargeTracker.getShotPosition(en.getValue(), ctx.partialTick());
            double d2 = p.m_82554_(ctx.origin());
            if (d2 > 1600.0) continue;
            boolean self = mc.f_91074_ != null && en.getKey() == mc.f_91074_.m_19879_();
            // The w component grows with distance, with a floor of 1.2: at 100 blocks it is 1.8.
            ChargeFx.writeVec4(ma, m, ctx.toLocal(p), (float) Math.max(1.2, d2 * 0.018));
            mb[m * 4] = now;
            mb[m * 4 + 1] = en.getValue().kind();
            mb[m * 4 + 2] = self ? 1.0f : 0.0f;
            ++m;
        }
        List<FxTracker.PlayerState> tracked = FxTracker.collectStates(ctx);
        tracked.sort(Comparator.comparingDouble(a -> a.position.m_82554_(ctx.origin())));
        float[] fa = new float[16];
        float[] fb = new float[16];
        int fn = 0;
        for (FxTracker.PlayerState st : tracked) {
            // The list is sorted by distance, so the first state past 256 blocks ends the loop.
            if (fn >= MAX_SHOWN || st.position.m_82554_(ctx.origin()) > 256.0) break;
            ChargeFx.writeVec4(fa, fn, ctx.toLocal(st.position), st.scale);
            fb[fn * 4] = st.fadeIn;
            fb[fn * 4 + 1] = st.swell;
            fb[fn * 4 + 2] = st.fadeOut;
            fb[fn * 4 + 3] = st.mirrored ? 1.0f : 0.0f;
            ++fn;
        }
        if (n == 0 && m == 0 && fn == 0) {
            return;
        }
        float casterCount = m;
        float trackedCount = fn;
        float[] lens = ChargeFx.computeLensParams(mc);
        float widen = FreeLookCamera.getFovScale();
        out.add(new PostPass("tanya_charge", u -> {
            u.vec4s("MA", ma);
            u.vec4s("MB", mb);
            u.f1("MN", casterCount);
            u.f4("Lens", lens[0], lens[1], lens[2], lens[3]);
            u.f1("LensZoom", 1.0f);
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
            u.f1("FS", now);
        }));
    }

    // Screen-space lens for the local player: centre x, centre y, radius, brightness flag, spin angle.
    private static float[] computeLensParams(Minecraft mc) {
        // An all-zero result means no lens. It is used when not charging, not in first person,
        // during a cutscene, or when the front sight does not project.
        float[] none = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
        if (mc.f_91074_ == null || !ChargeTracker.isHoldingShot(mc.f_91074_) || !mc.f_91066_.m_92176_().m_90612_() || CutsceneDirector.active()) {
            return none;
        }
        float[] c = PointTracker.projectToScreen(new Vector3f(ItemOffsets.sightFront));
        if (c == null) {
            return none;
        }
        // The bright flag is set only after more than 6 ticks of charge and once the free-look
        // blend weight is past one half.
        float bright = ChargeTracker.getChargeTime(mc.f_91074_, 0.0f) > 6.0f && FreeLookCamera.getBlendWeight() > 0.5f ? 1.0f : 0.0f;
        float r = DEFAULT_LENS_SCALE;
        float spin = 1.5707964f;
        // The height of the disk point above the rear sight, 0.37 × cos(π/12) ≈ 0.357.
        float diskUp = 0.37f * (float) Math.cos(0.2617993877991494);
        Vector3f l = new Vector3f(ItemOffsets.sightRear);
        float[] a = PointTracker.projectToScreen(l);
        float[] b = PointTracker.projectToScreen(l.add(0.0f, diskUp, 0.0f));
        if (a != null && b != null) {
            Window win = mc.m_91268_();
            // The horizontal screen delta is scaled by width over height so that the radius and
            // angle come out in uniform units. A projected length of 0.02 or less keeps the
            // default radius and a spin of π/2.
            float asp = (float) win.m_85441_() / (float) Math.max(1, win.m_85442_());
            float sx = (b[0] - a[0]) * asp;
            float sy = a[1] - b[1];
            float pr = (float) Math.sqrt(sx * sx + sy * sy);
            if (pr > 0.02f) {
                r = pr;
                spin = (float) Math.atan2(sy, sx);
            }
        }
        // Screen y is flipped, since the post shader's y axis runs opposite to projectToScreen's.
        return new float[]{c[0], 1.0f - c[1], r, bright, spin};
    }

    /**
     * Writes v and w into slot i, at floats 4i to 4i+3. Slot i must be below 4 for the 16-float
     * arrays.
     */
    private static void writeVec4(float[] a, int i, Vec3 v, float w) {
        a[i * 4] = (float) v.f_82479_;
        a[i * 4 + 1] = (float) v.f_82480_;
        a[i * 4 + 2] = (float) v.f_82481_;
        a[i * 4 + 3] = w;
    }

    static void applyScreenFx(ScreenFx fx) {
        int charge = ChargeFx.localCharge();
        if (charge <= 0) {
            return;
        }
        // The warning ramps from charge 160 to 200, for example 180 gives 0.5 and a vignette
        // strength of 0.15. The colour switches when full charge is reached.
        float warn = Math.max(0.0f, Math.min(1.0f, (charge - 160.0f) / 40.0f));
        if (warn > 0.0f) {
            fx.addVignette(SpellCurves.isFullCharge(charge) ? 3812360 : 734000, 0.3f * warn);
        }
        // Bloom rises from 0.6 toward 1.0 at FULL_CHARGE and goes past 1.0 beyond that. max keeps
        // any stronger bloom already set.
        fx.bloom = Math.max(fx.bloom, 0.6f + 0.4f * charge / SpellCurves.FULL_CHARGE);
    }

    /**
     * charge is in ticks. eyePos, eyeDir and feetPos are live only while active, and anchorPos and
     * anchorDir are recomputed on every collectPasses call.
     */
    private static final class ChargeState {
        final int playerId;
        float charge;
        boolean full;
        boolean active;
        Vec3 eyePos = Vec3.f_82478_;
        Vec3 eyeDir = new Vec3(0.0, 0.0, 1.0);
        Vec3 anchorPos = Vec3.f_82478_;
        Vec3 anchorDir = new Vec3(0.0, 0.0, 1.0);
        Vec3 feetPos = Vec3.f_82478_;
        SpellEffect trail;
        int tier;
        int staleTicks;

        ChargeState(int playerId) {
            this.playerId = playerId;
        }
    }
}
