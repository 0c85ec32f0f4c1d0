/*
 * Drives the client-side sounds and screen visuals of one shot described by a ShotPacket. The
 * constructor fixes the geometry (origin, target, unit direction, distance, a ground anchor) and a
 * per-cast seed. tick advances an elapsed stage clock and runs fireStage once for each whole stage
 * reached, which plays one-off sounds and impacts. Each frame, rendering reads the same clock
 * through getProgress and getStage to build PostPass uniforms for the bolt, nova and strike
 * overlays and to fill ScreenFx values. Aim points follow PointTracker only until the stage
 * reaches LOCK_ON_UNTIL and then stay frozen. Cutscene state feeds back into boom timing and
 * screen-effect visibility.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import cyou.rimuru.rimulib.mc1201.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.mc1201.client.cinematic.Subject;
import cyou.rimuru.rimulib.mc1201.client.render.PostPass;
import cyou.rimuru.rimulib.mc1201.client.render.ScreenFx;
import cyou.rimuru.tanya.mc1201.client.cinematic.CutsceneFactory;
import cyou.rimuru.tanya.mc1201.net.ShotPacket;
import cyou.rimuru.tanya.mc1201.registry.SoundRegistry;
import cyou.rimuru.tanya.mc1201.shot.SpellCurves;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Built once per received ShotPacket. The constructor is package-private, so instances are created
 * from within this package.
 */
public final class SpellEffect {

    public final ShotPacket cast;
    /**
     * True only when a client player exists and its entity id equals cast.entityId().
     */
    public final boolean local;

    public final Vec3 origin;
    public final Vec3 target;
    public final Vec3 anchor;
    public final Vec3 direction;
    /**
     * Floored at 0.01 so the division that builds direction never divides by zero. When origin
     * equals target this gives a zero direction vector.
     */
    public final double distance;
    public final double strength;
    public final boolean charged;
    public final boolean ticketed;

    /**
     * Low 16 bits of cast.time() mapped into 0..1, so 0xFFFF gives 1.0 and 0 gives 0.0. It varies
     * per cast without any random source.
     */
    private final float seed;
    /**
     * First-person aim point, starting at origin. lockedAim serves third-person views and may stay
     * null if PointTracker never returns a point.
     */
    private Vec3 lastAim;
    private Vec3 lockedAim;

    private int tick;
    /**
     * Stage clock in stage ticks. step holds the amount added on the last tick, and its default of
     * 1.0 makes getProgress return partialTick - 1 before the first tick.
     */
    private double elapsed;
    private double step = 1.0;

    private Subject subject;
    /**
     * Play-once guards, so each of these sounds fires at most once per effect.
     */
    private boolean boomPlayed;
    private boolean hitPlayed;
    private boolean boltPlayed;
    /**
     * Bolt radius at the previous stage, so the flyby test only looks at the stretch of path
     * covered during the current stage.
     */
    private double lastRadius;
    private boolean cutsceneStarted;

    /**
     * STAGES times STAGE_STEP is 4 × 0.065 = 0.26, equal to LOCK_ON_UNTIL. The strike LED depth
     * therefore counts 0 to 3 and then reaches STAGES at lock-on.
     */
    public static final int STAGES = 4;
    public static final float STAGE_STEP = 0.065F;
    // Strike overlay stays visible while the stage is below this value
    private static final float STRIKE_WINDOW = 0.6F;

    SpellEffect(ShotPacket cast) {
        this.cast = cast;
        Minecraft mc = Minecraft.m_91087_();
        this.local = mc.f_91074_ != null && mc.f_91074_.m_19879_() == cast.entityId();
        this.target = cast.getTarget();
        this.strength = SpellCurves.powerScale(cast.charge(), cast.power());
        this.charged = cast.hasFlag(ShotPacket.FLAG_CHARGED);
        this.ticketed = cast.hasFlag(ShotPacket.FLAG_TICKETED);
        // Only the local player's origin passes through PointTracker.stabilize. Remote casts use
        // the packet origin as sent.
        this.origin = local ? PointTracker.stabilize(cast.getOrigin()) : cast.getOrigin();
        Vec3 offset = target.m_82546_(origin);
        this.distance = Math.max(0.01, offset.m_82553_());
        this.direction = offset.m_82490_(1 / distance);

        double pushRange = SpellCurves.pushRange(strength);
        boolean cratered = cast.craterDepth() > 0;
        boolean closeTarget = target.f_82480_ - cast.groundY() < pushRange;
        // When the shot leaves a crater or the target sits close above cast.groundY(), the anchor
        // takes cast.groundY() as its height under the target. Otherwise it sits 0.3 of the push
        // range below the target.
        this.anchor = cratered || closeTarget
                ? new Vec3(target.f_82479_, cast.groundY(), target.f_82481_)
                : target.m_82492_(0, pushRange * 0.3, 0);
        // Example: a cast.time() whose low 16 bits are 0x8000 gives a seed of about 0.5.
        this.seed = (float) ((cast.time() & 0xFFFFL) / 65535.0);
        this.lastAim = origin;
    }

    // True for remote casters and for a detached (third person) camera
    private boolean isThirdPersonView(FrameContext ctx) {
        return !local || ctx.minecraft().f_91063_.m_109153_().m_90594_();
    }

    /**
     * Compared against getStage, not raw progress. Below it, aim points keep updating and the
     * local strike phase counts as active.
     */
    private static final float LOCK_ON_UNTIL = 0.26F;

    /**
     * Does nothing once the stage reaches LOCK_ON_UNTIL, which freezes lastAim and lockedAim for
     * the rest of the effect.
     */
    private void updateAim(FrameContext ctx) {
        if (getStage(ctx.partialTick()) >= LOCK_ON_UNTIL) {
            return;
        }
        if (isThirdPersonView(ctx)) {
            Vec3 fresh = PointTracker.getFreshPoint(cast.entityId());
            // A null fresh point keeps the previous lock rather than clearing it.
            this.lockedAim = fresh != null ? fresh : lockedAim;
        } else {
            ClientLevel level = ctx.minecraft().f_91073_;
            // Updates only when the caster entity is loaded and living. Otherwise lastAim keeps
            // its last value, which starts as origin.
            if (level != null && level.m_6815_(cast.entityId()) instanceof LivingEntity living) {
                lastAim = PointTracker.getPosition(living, ctx.partialTick());
            }
        }
    }

    /**
     * Returns null for the local player in first person, since that view uses lastAim instead.
     */
    public Vec3 getLockedAim(FrameContext ctx) {
        if (!isThirdPersonView(ctx)) {
            return null;
        }
        updateAim(ctx);
        return lockedAim;
    }

    /**
     * Falls back to origin in third person until PointTracker has supplied a point.
     */
    public Vec3 getAim(FrameContext ctx) {
        updateAim(ctx);
        if (!isThirdPersonView(ctx)) {
            return lastAim;
        }
        return lockedAim != null ? lockedAim : origin;
    }

    /**
     * Remote casts return the clamped progress directly. Local casts stay at 0 through the strike
     * phase and then give progress minus BASE_OFFSET, clamped at 0.
     */
    public float getIntensity(float partialTick) {
        float progress = Math.max(0f, getProgress(partialTick));
        if (!local) {
            return progress;
        }
        return getStage(partialTick) < LOCK_ON_UNTIL
                ? 0f : Math.max(0f, progress - BASE_OFFSET);
    }

    /**
     * Falls back to the shot direction when point is within 1e-4 blocks of target, which avoids
     * normalizing a near-zero vector.
     */
    Vec3 directionTo(Vec3 point) {
        Vec3 toTarget = target.m_82546_(point);
        return toTarget.m_82556_() < 1e-8 ? direction : toTarget.m_82541_();
    }

    /**
     * Catch-up loop. Every whole stage index up to floor(elapsed) fires exactly once, even though
     * a quarter-speed step needs four client ticks to reach the next one. The 1e-6 lets an elapsed
     * that sits just below a whole number from rounding still count as reached.
     */
    final void tick(Minecraft mc, ClientLevel level) {
        int reached = (int) Math.floor(elapsed + 1.0E-6);
        while (tick <= reached && !isFinished()) {
            fireStage(mc, level, tick);
            tick++;
        }
        // The rate is chosen from the elapsed value before this tick's increment, and it is then
        // kept in step for getProgress.
        step = stepRate();
        elapsed += step;
    }

    private static final float BASE_OFFSET = (float) (2.0
            + (LOCK_ON_UNTIL - SpellCurves.chargeTime(2.0)) * 5.0);

    private double stepRate() {
        // Non-ticketed effects advance at quarter speed during mid charge, so one stage tick then
        // takes four client ticks. Ticketed effects always advance one stage per tick.
        return !ticketed && SpellCurves.isMidCharge(elapsed) ? 0.25 : 1.0;
    }

    /**
     * Interpolates between the previous and current elapsed values. Example: elapsed 5.0 and step
     * 0.25 at partialTick 0.5 give 4.875; with step 1.0 they give 4.5.
     */
    public float getProgress(float partialTick) {
        return (float) (this.elapsed - this.step + partialTick * this.step);
    }

    public int getTick() {
        return this.tick;
    }

    // When not NaN, this value replaces the computed stage of every effect
    public static volatile float stageOverride = Float.NaN;

    public float getStage(float partialTick) {
        // The volatile field is read once, so a single call never mixes two override values.
        float override = stageOverride;
        if (Float.isNaN(override)) {
            return (float) SpellCurves.chargeTime(getProgress(partialTick));
        }
        return override;
    }

    /**
     * Multiplies the stage value by 20, converting seconds to game ticks.
     */
    public float getStageTicks(float partialTick) {
        return getStage(partialTick) * 20.0F;
    }

    public float getNormalized(float partialTick) {
        return getStage(partialTick);
    }

    public boolean isStriking(float partialTick) {
        float strike = getNormalized(partialTick);
        return local && strike >= 0f && strike < LOCK_ON_UNTIL;
    }

    /**
     * Stage ticks 0 through 430 fire, and the effect ends once tick passes 430.
     */
    public boolean isFinished() {
        return this.tick > 430;
    }

    void reset() {
    }

    /**
     * Zero when progress is 12 and positive past it, provided chargeTime increases with its input.
     */
    private float getRiseFactor(float progress) {
        return (float) (SpellCurves.chargeTime(progress) - SpellCurves.chargeTime(12.0));
    }

    /**
     * Maps progress 18 to 0 and 38 to 1. It is negative before the blast.
     */
    private float getLateProgress(float progress) {
        return (progress - 18f) / 20f;
    }

    /**
     * Grows linearly to a short muzzle length over time 0 to 2, then sweeps to the full distance
     * by time 12. Example with distance 100: the cap is 8, time 1 gives 4, time 7 gives 8 + 92 ×
     * 0.5 = 54, and time 12 or later gives 100.
     */
    public double getRadius(float time) {
        double max = Math.min(8.0, this.distance * 0.2);
        if (time <= 2f) {
            return max * Mth.m_14008_(time / 2f, 0.0, 1.0);
        }
        double sweep = Mth.m_14008_((time - 2f) / 10.0, 0.0, 1.0);
        return max + (this.distance - max) * sweep;
    }

    public Vec3 getBoltTip(float time) {
        return origin.m_82549_(direction.m_82490_(getRadius(time)));
    }

    public double getImpactRadius(float time) {
        return SpellCurves.ringRadius(strength, getLateProgress(time));
    }

    private void fireStage(Minecraft mc, ClientLevel level, int stageTick) {
        // The camera position drives the flyby, boom delay and shock tests, so the results depend
        // on where the viewer is.
        Vec3 eye = FxRenderer.getCameraPos();

        if (stageTick == 0) {
            if (local) {
                playLocalSound(SoundRegistry.shot, 1.0f);
                playLocalSound(SoundRegistry.trigger, 0.9f);
            } else {
                playWorldSound(level, SoundRegistry.shot, origin, 3.0f);
            }
            // Stage 0 also registers this effect with ChargeFx under the caster's entity id.
            ChargeFx.attach(cast.entityId(), this);
        }

        // Remote casts only. This check finds the camera's closest point on the bolt path and
        // clamps it to the segment the bolt covered this stage.
        if (stageTick >= 1 && stageTick <= SpellCurves.BLAST_TICK && !boltPlayed && !local) {
            double now = getRadius(stageTick);
            double meet = Mth.m_14008_(eye.m_82546_(origin).m_82526_(direction), lastRadius, now);
            // Plays the flyby when the bolt advanced, that point is within 32 blocks of the
            // camera, and the closest approach falls before the current tip.
            if (now > lastRadius && eye.m_82554_(origin.m_82549_(direction.m_82490_(meet))) < 32
                    && meet < now) {
                playWorldSound(level, SoundRegistry.flyby, origin.m_82549_(direction.m_82490_(meet)), 1.5f);
                boltPlayed = true;
            }
            lastRadius = now;
        }

        if (stageTick == SpellCurves.BLAST_TICK) {
            playWorldSound(level, SoundRegistry.stamp, target, 6f);
            FxRenderer.addImpact(target, 0.35f, 200.0 * Math.max(1.0, strength));
        }

        if (stageTick == SpellCurves.RAMP_START) {
            FxRenderer.addImpact(target, 1f, 1600.0 * Math.max(1.0, strength));
        }

        if (stageTick >= SpellCurves.RAMP_START && !boomPlayed) {
            // Delay the boom by the sound's travel time unless a cutscene is involved
            double flight = isCutsceneActive() || cutsceneStarted
                    ? 0 : Math.min(60.0, eye.m_82554_(target) / 17.15);
            // Rechecked on every stage from 18 onward. boomPlayed stops the boom from repeating
            // once the delay has elapsed.
            if (stageTick >= SpellCurves.RAMP_START + flight) {
                boomPlayed = true;
                playWorldSound(level, SoundRegistry.boom, target, 64f);
            }
        }

        if (stageTick > SpellCurves.RAMP_START && stageTick < SpellCurves.RAMP_END && !hitPlayed) {
            // Horizontal distance only, so camera height does not matter to the shock test.
            double ground = Math.hypot(eye.f_82479_ - anchor.f_82479_, eye.f_82481_ - anchor.f_82481_);
            // The shock plays when the expanding ring first passes a camera that sits outside 0.3
            // of the blast radius, so a viewer close to the centre gets no shock.
            if (ground < getImpactRadius(stageTick)
                    && ground > SpellCurves.blastRadius(strength) * 0.3) {
                hitPlayed = true;
                playWorldSound(level, SoundRegistry.shock, eye, 2f);
                FxRenderer.addImpact(eye, 0.8f, 50.0);
            }
        }

        if (stageTick == 78 && cast.craterDepth() > 0) {
            playWorldSound(level, SoundRegistry.glass, anchor, 8f);
        }

        if (stageTick == 28 && local) {
            playLocalSound(SoundRegistry.boltCycle, 0.8f);
        }
    }

    private void playLocalSound(SoundEvent sound, float volume) {
        // Non-attenuated and relative at 0,0,0, so the sound plays at the listener no matter where
        // they stand.
        Minecraft.m_91087_().m_91106_().m_120367_(new SimpleSoundInstance(
                sound.m_11660_(), SoundSource.PLAYERS, volume, 1.0f,
                SoundInstance.m_235150_(), false, 0,
                SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true));
    }

    private static void playWorldSound(ClientLevel level, net.minecraft.sounds.SoundEvent sound,
                                       Vec3 at, float volume) {
        // The last argument false plays the sound with no distance-based delay. The boom delay is
        // handled by stage timing instead.
        level.m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, sound, SoundSource.PLAYERS, volume, 1.0f, false);
    }

    /**
     * Only starts when CutsceneDirector.films allows it. cutsceneStarted then removes the boom
     * delay and lets cutscene weight reduce visibility.
     */
    void startCutscene() {
        if (CutsceneDirector.films(local, false)) {
            cutsceneStarted = true;
            CutsceneDirector.play(CutsceneFactory.explosionCutscene(getSubject(), this));
        }
    }

    /**
     * Treats a director weight above 0.5 for this subject as an active cutscene.
     */
    public boolean isCutsceneActive() {
        return CutsceneDirector.weight(getSubject()) > 0.5f;
    }

    /**
     * Built lazily once and cached, so every director call sees the same Subject instance.
     */
    public Subject getSubject() {
        if (subject == null) {
            Vec3 flat = new Vec3(direction.f_82479_, 0.0, direction.f_82481_);
            // A nearly vertical shot has no horizontal heading, so +Z is used.
            Vec3 forward = flat.m_82556_() < 1e-6 ? new Vec3(0.0, 0.0, 1.0) : flat.m_82541_();
            subject = new Subject() {
                @Override
                public Vec3 feet(float partialTick) {
                    ClientLevel level = Minecraft.m_91087_().f_91073_;
                    // Follows the caster while its entity is loaded, and otherwise uses 1.5 blocks
                    // below the origin.
                    Entity player = level == null ? null : level.m_6815_(cast.entityId());
                    return player != null
                            ? player.m_20318_(partialTick)
                            : origin.m_82492_(0.0, 1.5, 0.0);
                }

                public Vec3 target() {
                    return target;
                }

                @Override
                public Vec3 forward() {
                    return forward;
                }
            };
        }
        return subject;
    }

    public Vec3 getTarget() {
        return target;
    }

    public double getRenderDistance() {
        // Reaches at least 1200 blocks plus the shot length, and more for strong shots whose
        // maxRange times 3 exceeds 1200.
        return Math.max(1200.0, SpellCurves.maxRange(strength) * 3.0) + distance;
    }

    void addPostPasses(FrameContext ctx, List<PostPass> passes) {
        // All uniforms are computed before the lambdas, so each pass holds fixed values for this
        // frame.
        float progress = getProgress(ctx.partialTick());
        float riseTime = (float) SpellCurves.chargeTime(progress);

        // The bolt and nova passes overlap between progress 12 and 13. During that overlap
        // bloomFade falls from 1 to e^-0.6, about 0.55.
        if (progress < 13.0f) {
            double radius01 = getRadius(progress) / distance;
            float bloomFade = progress >= 12f
                    ? (float) Math.exp(-(progress - 12f) * 0.6) : 1f;
            float escalation = Math.max(0f, getRiseFactor(progress));
            Vec3 aim = getAim(ctx);
            Vec3 muzzle = ctx.toLocal(aim);
            Vec3 earth = ctx.toLocal(target);
            Vec3 facing = directionTo(aim);
            passes.add(new PostPass("tanya_bolt", u -> {
                u.v3("Origin", muzzle);
                u.v3("Target", earth);
                u.v3("Facing", facing);
                u.f4("P0", (float) radius01, 0f, riseTime, seed * 100f);
                u.f4("P1", cast.charge(), charged ? 1f : 0f, escalation, bloomFade);
            }));
        }

        if (progress >= 12f) {
            passes.add(buildNovaPass(ctx, progress));
        }

        float strike = getNormalized(ctx.partialTick());
        // The strike overlay shows only for the local caster, from stage 0 until STRIKE_WINDOW.
        if (local && strike >= 0f && strike < STRIKE_WINDOW) {
            passes.add(buildStrikePass(ctx, strike));
        }
    }

    private PostPass buildStrikePass(FrameContext ctx, float progress) {
        Minecraft mc = ctx.minecraft();
        float partial = ctx.partialTick();
        // Example: stage 0.1 gives depth 1 and 0.2 gives depth 3. At lock-on and after, the depth
        // is STAGES.
        int ledDepth = progress < LOCK_ON_UNTIL
                ? (int) (progress / STAGE_STEP)
                : STAGES;
        // Ramps from 0 at LOCK_ON_UNTIL to 1 at STRIKE_WINDOW and is clamped outside that range.
        float ledPulse = Mth.m_14036_((progress - LOCK_ON_UNTIL) / (STRIKE_WINDOW - LOCK_ON_UNTIL), 0f, 1f);

        // Uses only camera detachment, unlike isThirdPersonView, because this pass is built only
        // for local casts.
        boolean thirdPerson = mc.f_91063_.m_109153_().m_90594_();
        ClientLevel level = mc.f_91073_;
        Entity caster = level == null ? null : level.m_6815_(cast.entityId());
        Vec3 aim = getAim(ctx);
        Vec3 toward = directionTo(aim);
        Vec3 feet = caster != null ? caster.m_20318_(partial) : aim.m_82492_(0, 1.5, 0);
        Vec3 hand = caster instanceof LivingEntity living
                ? PointTracker.getPosition(living, partial) : aim;
        // Example: charge 1, charged, third person gives (1.1 + 0.9) × 1.15 × 1.0 = 2.3. The same
        // cast in first person gives 1.61.
        float motion = (float) ((1.1 + 0.9 * cast.charge()) * (charged ? 1.15 : 1.0)
                * (thirdPerson ? 1.0 : 0.7));
        float extend = thirdPerson ? 0.5f : 1.4f;
        float clock = progress * 2f + seed * 6f;

        Vec3 muzzle = ctx.toLocal(aim);
        Vec3 feetLocal = ctx.toLocal(feet);
        Vec3 handLocal = ctx.toLocal(hand);
        float sway = seed * 100f;
        return new PostPass("tanya_strike", u -> {
            u.v3("Origin", muzzle);
            u.v3("Facing", toward);
            u.v3("Caster", feetLocal);
            u.f4("P0", ledDepth, progress, sway, ledPulse);
            u.f4("P1", cast.charge(), charged ? 1f : 0f, thirdPerson ? 1f : 0f, 0f);
            u.f4("P2", (float) handLocal.f_82479_, (float) handLocal.f_82480_, (float) handLocal.f_82481_, clock);
            u.f4("P3", motion, extend, 0f, 0f);
        });
    }

    private PostPass buildNovaPass(FrameContext ctx, float progress) {
        float riseTime = getRiseFactor(progress);
        // Clamped late time, in units of 20 progress ticks after the blast at progress 18.
        double t = Math.max(0, getLateProgress(progress));
        boolean blast = progress >= 18f;

        double pushRange = SpellCurves.pushRange(this.strength);
        boolean airburst = cast.hasFlag(ShotPacket.FLAG_AIRBURST);
        // Starts at 0.18 of the push range and approaches the full range, or 1.25 times it for
        // airbursts.
        double cloudMax = pushRange * (0.18
                + 0.82 * (1 - Math.exp(-t * 2.6)))
                * (airburst ? 1.25 : 1.0);
        // Airburst fronts grow from 0.3 to 0.8 of the push range. Ground fronts grow from 0.6 of
        // it toward visualRadius. The value is sent only once blast is true.
        double cloudFront = airburst
                ? pushRange * 0.30 + pushRange * 0.50 * (1 - Math.exp(-t / 6.0))
                : pushRange * 0.60
                + (SpellCurves.visualRadius(strength) - pushRange * 0.6)
                * (1 - Math.exp(-t / 7.0));
        double cloudPivot = cloudMax * 0.5
                + pushRange * 2.8
                * (1 - Math.exp(-t / 6.0));
        double overpressure = cloudMax * 0.7
                + pushRange * 0.65
                * (1 - Math.exp(-t / 5.0));
        double rim = pushRange * (0.38
                + 0.3 * (1 - Math.exp(-t / 6.0)));

        double front = airburst ? 0.0 : smoothstep((t - 1.2)
                / 3.5);

        double expand = 1.5 * Math.exp(-t / 2.2)
                + 0.28 * Math.exp(-t / 16.0);

        double haloRise = blast ? Math.min(1, t * 20.0)
                * (1 - smoothstep((t - 12.0) / 7.0)) : 0;

        // Ground spread stays zero for airburst shots, when the anchor lies more than the push range
        // below the target, and before t 0.5.
        double ground = airburst || anchor.f_82480_ < target.f_82480_ - pushRange
                ? 0 : (t > 0.5
                ? SpellCurves.maxRange(strength) * 0.35
                * (1 - Math.exp(-t / 3.0)) : 0);

        double impactRadius = blast ? SpellCurves.ringRadius(strength, t) : 0;
        // Before the blast, ramps from 0 to 1 as the rise factor goes from 0.1 to 0.3. It drops to
        // 0 once the blast starts.
        float charge = blast ? 0f : Mth.m_14036_((riseTime - 0.1F)
                / 0.2F, 0f, 1f);

        // Holds at 1.6 for t below 0.15, then restarts at 1.2 and decays, so the flash steps down
        // at t 0.15.
        float whiteFlash = !blast ? 0f
                : (float) (t < 0.15
                ? 1.6
                : 1.2 * Math.exp(-(t - 0.15)
                * 2.2));

        float wisps = (float) (0.35
                * smoothstep((t - 1.0) / 4.0)
                * (1 - smoothstep((t - 15.0) / 5.0)));

        // Shrinks as the impact ring grows toward maxRange, keeps a 0.15 floor, and fades out
        // between t 6 and 9.
        float cloud = !blast || t >= 9.0 ? 0f
                : (float) ((1.2 * (1
                - impactRadius / SpellCurves.maxRange(strength)) + 0.15)
                * (1 - smoothstep((t - 6.0)
                / 3.0)));

        float recoil = cast.craterDepth() > 0 && blast ? smoothBand((float) t,
                0.5F, 2.0F, 12.0F, 20.0F) : 0f;
        float flicker = charged && blast ? smoothBand((float) t,
                0.0F, 0.05F, 0.8F, 1.3F) : 0f;
        float veilInner = blast ? smoothBand((float) t,
                3.0F, 5.0F, 13.0F, 18.0F) : 0f;
        float veilOuter = blast && !airburst ? smoothBand((float) t,
                1.5F, 3.0F, 13.0F, 18.0F) : 0f;
        // The same low 16 bits as seed, scaled to a full turn in radians.
        float sway = (float) ((cast.time() & 0xFFFFL) / 65535.0 * Math.PI * 2.0);

        Vec3 targetLocal = ctx.toLocal(target);
        Vec3 impactLocal = ctx.toLocal(anchor);
        double magnitude = strength;
        float stagger = seed * 100f;
        return new PostPass("tanya_nova", u -> {
            u.v3("Target", targetLocal);
            u.v3("Origin", impactLocal);
            u.f4("P0", (float) magnitude, riseTime, stagger, charged ? 1f : 0f);
            u.f4("P1", (float) pushRange, (float) SpellCurves.blastRadius(magnitude),
                    (float) SpellCurves.maxRange(magnitude), cast.craterDepth());
            u.f4("P2", sway, whiteFlash, charge, wisps);
            u.f4("P3", flicker, (float) impactRadius, cloud, recoil);
            u.f4("Cloud0", (float) impactLocal.f_82479_, (float) impactLocal.f_82480_, (float) impactLocal.f_82481_,
                    (float) (blast ? cloudFront : 0.0));
            u.f4("Cloud1", (float) cloudMax, (float) cloudPivot, (float) overpressure,
                    (float) rim);
            u.f4("Cloud2", (float) expand, (float) haloRise, (float) ground,
                    (float) (pushRange * 0.25));
            u.f4("Cloud3", (float) t, (float) front,
                    airburst ? 0f : (float) smoothstep((t - 0.8)
                            / 6.0), 0f);
            u.f4("WilsonA", (float) targetLocal.f_82479_, (float) targetLocal.f_82480_, (float) targetLocal.f_82481_,
                    (float) (impactRadius * 1.05));
            u.f4("WilsonB", blast ? smoothBand((float) t,
                            0.2F, 0.4F, 1.2F, 2.2F) : 0f,
                    (float) (6.0 * Math.max(magnitude, 0.3)),
                    airburst ? 1f : 0f, 0f);
            u.f4("Halo", veilInner, (float) (airburst ? cloudMax * 1.4
                    : cloudPivot * 1.35),
                    (float) (t * 0.3), veilOuter);
        });
    }

    void applyScreenFx(FrameContext ctx, ScreenFx fx) {
        float progress = getProgress(ctx.partialTick());
        // Example: maxRange 100 gives a range of 650. A camera 325 blocks from target gets near
        // 0.5, and one beyond 552.5 blocks is held at the 0.15 floor.
        double range = SpellCurves.maxRange(strength) * 2.5
                + 400.0;
        float near = (float) Mth.m_14008_(1.0 - ctx.origin().m_82554_(target) / range, 0.15, 1.0);
        // The rise look builds over progress 1.5 to 2.3 and clears between 11.6 and 12.
        // getVisibility can suppress it.
        float rise = smoothBand(progress, 1.5F,
                2.3F, 11.6F,
                12.0F) * getVisibility(ctx.partialTick());
        if (rise > 0 && (local || isCutsceneActive())) {
            fx.desaturate = Math.max(fx.desaturate, 0.45F * rise);
            fx.zoomBlur = Math.max(fx.zoomBlur, 0.22F * rise);
            fx.addVignette(0x0E3A36, 0.45F * rise);
            fx.grain = Math.max(fx.grain, 0.2F * rise);
        }

        float strike = getNormalized(ctx.partialTick());
        // Covers the local strike through stage 1. The flash and aberration start at lock-on and
        // decay from there.
        if (local && strike >= 0f && strike < 1f) {
            fx.shake = Math.max(fx.shake, smoothBand(strike, 0.0F,
                    0.02F, 0.15F,
                    0.5F) * 0.7F);
            float blastPhase = strike - LOCK_ON_UNTIL;
            if (blastPhase >= 0f) {
                fx.addFlash(0xFFE7A0, 0.85F
                        * (float) Math.exp(-blastPhase * 9.0F));
                fx.aberration = Math.max(fx.aberration,
                        0.8F
                                * (float) Math.exp(-blastPhase * 7.0F));
                fx.zoomBlur = Math.max(fx.zoomBlur, 0.5F
                        * smoothBand(blastPhase, 0.0F,
                        0.02F, 0.08F,
                        0.3F));
            }
        }

        float riseTime = getRiseFactor(progress);
        // A short flash and aberration just after progress 12, while the rise factor is still
        // below 0.25.
        if (riseTime >= 0 && riseTime < 0.25f) {
            fx.aberration = Math.max(fx.aberration,
                    1.2f * (float) Math.exp(-riseTime * 18f) * near);
            fx.addFlash(0xF4C95D, 0.35f * (float) Math.exp(-riseTime * 30f) * near);
        }

        if (progress < 18f) {
            return;
        }
        float t = getLateProgress(progress);

        // Full white for the first 0.07 of late time, then a warm flash that decays until t 8.
        if (t < 0.07F) {
            fx.addFlash(0xFFFFFF, 3.2F * near);
        } else if (t < 8.0F) {
            fx.addFlash(0xFFE7A0, 0.9f * (float) Math.exp(-(t - 0.07F)
                    * 3.2F) * near);
        }

        // With spacing 0.05, t from 0.22 to 0.27 sends impact value 9, t from 0.27 to 0.32 sends
        // 3, and later times send nothing.
        addImpact(fx, t - 0.22F, target, near,
                0.05F,
                9, 3);

        fx.shake = Math.max(fx.shake, smoothBand(t, 0.0F,
                0.04F, 0.6F,
                2.8F) * near);
        fx.aberration = Math.max(fx.aberration,
                smoothBand(t, 0.0F,
                        0.04F,
                        0.3F,
                        1.8F) * near);
        fx.zoomBlur = Math.max(fx.zoomBlur,
                smoothBand(t, 0.0F,
                        0.03F,
                        0.2F,
                        0.9F)
                        * 0.8F * near);

        fx.bloom = Math.max(fx.bloom,
                1.1f * (float) Math.exp(-t * 0.12F));
        fx.bloomRadius = Math.max(fx.bloomRadius, 1f + 0.8f
                * (float) Math.exp(-t * 0.6F));

        if (t > 1f && t < 20f) {
            fx.addVignette(0x062A26, 0.3f * smoothBand(t,
                    1.0F, 3.0F,
                    12.0F,
                    20.0F));
        }
    }

    /**
     * Remote casts stay fully visible. Local casts lose visibility through cutscene weight, and
     * drop to 0 while striking.
     */
    private float getVisibility(float partialTick) {
        if (!local) {
            return 1f;
        }
        float cut = cutsceneStarted ? CutsceneDirector.weight(getSubject()) : 0f;
        float hold = isStriking(partialTick) ? 1f : 0f;
        return 1f - Math.max(cut, hold);
    }

    /**
     * Linear band, not a smooth curve: it rises from inStart to inEnd and falls from outStart to
     * outEnd. Widths are floored at 0.001 to avoid dividing by zero. Example: smoothBand(2.5, 1,
     * 3, 12, 20) gives 0.75 × 1 = 0.75.
     */
    static float smoothBand(float progress, float inStart, float inEnd,
                            float outStart, float outEnd) {
        double in = Mth.m_14008_((progress - inStart) / Math.max(inEnd - inStart, 0.001), 0, 1);
        double out = Mth.m_14008_((progress - outStart) / Math.max(outEnd - outStart, 0.001), 0, 1);
        return (float) (in * (1 - out));
    }

    /**
     * Hermite curve 3t² - 2t³ on the value clamped to 0..1. For example, 0.5 maps to 0.5.
     */
    static double smoothstep(double value) {
        double t = Mth.m_14008_(value, 0, 1);
        return t * t * (3 - 2 * t);
    }

    static void addImpact(ScreenFx fx, float t, Vec3 at, float strength, float spacing,
                          int... ordered) {
        if (t < 0 || strength <= 0) {
            return;
        }
        // Picks the entry for the current spacing slot. Times past the last entry, and negative
        // entries, add no impact.
        int step = (int) (t / spacing);
        if (step >= ordered.length || ordered[step] < 0) {
            return;
        }
        float[] screenPos = FxRenderer.toScreenClamped(at);
        fx.addImpact(strength, ordered[step], screenPos[0], screenPos[1]);
    }
}
