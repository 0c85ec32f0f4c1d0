/*
 * Drives the client-side look and sound of one shot received as a ShotPayload. The constructor
 * fixes the start point, unit direction, distance, strength and a ground or air anchor. Each
 * update advances a fractional clock and runs onTick once per whole tick, which plays timed sounds
 * and queues impacts through FxManager. addPasses and applyScreenFx read the same clock through
 * getTime and getProgress to build the bolt, nova and strike post passes and to layer flash,
 * shake, blur and vignette onto a shared ScreenFx. The aim points are refreshed by the getters
 * until progress reaches 0.26, then stay frozen. The static partialOverride and fixedProgress,
 * when not NaN, replace the time and progress of every instance.
 */
package cyou.rimuru.tanya.client.fx;

import cyou.rimuru.tanya.net.ShotPayload;
import cyou.rimuru.tanya.registry.ModSounds;
import cyou.rimuru.tanya.shot.ShotFormulas;

import net.minecraft.class_3532;

public final class SpellEffect {
    public final ShotPayload source;
    public final boolean isLocal;
    /**
     * origin is the start point, which goes through ScreenProjection.clampToTracked for the local
     * caster. anchor is the target moved down to groundY for ground hits, or lowered by 0.3
     * spreadRadius otherwise.
     */
    public final net.minecraft.class_243 origin, target, anchor;
    public final net.minecraft.class_243 direction;
    /**
     * distance is never below 0.01, so dividing by it is always defined. strength comes from
     * ShotFormulas.getPower(charge, power).
     */
    public final double distance, strength;
    public final boolean charged;
    public final boolean ticketed;
    /**
     * A value in [0, 1] taken from the low 16 bits of source.time(), so equal shot times give
     * equal seeds.
     */
    private final float seed;
    /**
     * lastAim serves first person and starts at the shot start. lockedAim serves third person,
     * stays null until a screen projection is found, and keeps its last value when a later
     * projection returns null.
     */
    private net.minecraft.class_243 lastAim, lockedAim;
    /**
     * tick is the next whole tick that onTick will run. elapsed is the fractional clock, and step
     * is the size of the last advance, which getTime uses to interpolate.
     */
    private int tick;
    private double elapsed;
    private double step = 1.0;
    private cyou.rimuru.rimulib.client.cinematic.Subject subject;
    /**
     * One-shot flags, so each of these sounds plays at most once per effect.
     */
    private boolean impactPlayed, pulsePlayed, flybyPlayed;
    /**
     * The reach at the previous fly-by check. Together with the current reach it bounds the
     * stretch the tip covered in one tick.
     */
    private double lastReach;
    /**
     * Set only by startCinematic. It removes the distance delay of the boom and lets overlayWeight
     * take the cutscene weight into account.
     */
    private boolean cinematicStarted;

    /**
     * The shot counts as local only when a client player exists and its id equals
     * source.entityId(); with no player, every shot is remote.
     */
    SpellEffect(ShotPayload source) {
        this.source = source;
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        this.isLocal = client.field_1724 != null && client.field_1724.method_5628() == source.entityId();
        this.target = source.getTarget();
        this.strength = ShotFormulas.getPower(source.charge(), source.power());
        this.charged = source.hasFlag(ShotPayload.FLAG_CHARGED);
        this.ticketed = source.hasFlag(ShotPayload.FLAG_TICKETED);
        net.minecraft.class_243 rawOrigin = source.getOrigin();
        net.minecraft.class_243 start = isLocal ? cyou.rimuru.tanya.client.fx.ScreenProjection.clampToTracked(rawOrigin) : rawOrigin;
        this.origin = start;
        net.minecraft.class_243 delta = target.method_1020(start);
        // When the target equals the start, distance becomes 0.01 and direction becomes a zero
        // vector instead of a division by zero.
        this.distance = Math.max(0.01, delta.method_1033());
        this.direction = delta.method_1021(1.0 / distance);
        double spreadRadius = ShotFormulas.getSpreadRadius(strength);
        // For example, with spreadRadius 10, groundY 64 and target y 70, the height 6 is below 10,
        // so the anchor sits at (x, 64, z). At target y 80 it would sit at y 77 instead.
        boolean onGround = source.craterDepth() > 0.0F || target.field_1351 - source.groundY() < spreadRadius;
        this.anchor = onGround
                ? new net.minecraft.class_243(target.field_1352, source.groundY(), target.field_1350)
                : target.method_1023(0, spreadRadius * 0.3, 0);
        this.seed = (float) ((source.time() & 0xFFFFL) / 65535.0);
        this.lastAim = start;
    }

    /**
     * Remote effects always count as third person. For the local caster the camera's own check
     * decides.
     */
    private boolean isThirdPersonView(cyou.rimuru.tanya.client.fx.FrameContext frame) {
        return !isLocal || frame.client().field_1773.method_19418().method_19333();
    }

    private void updateAim(cyou.rimuru.tanya.client.fx.FrameContext frame) {
        // Once progress reaches 0.26 the aim is no longer updated, so both aim points stay frozen
        // for the rest of the shot.
        if (getProgress(frame.partialTick()) >= 0.26f) return;
        if (isThirdPersonView(frame)) {
            net.minecraft.class_243 crosshair = cyou.rimuru.tanya.client.fx.ScreenProjection.getWorldPos(source.entityId());
            // A null projection leaves the previous locked aim in place.
            lockedAim = crosshair != null ? crosshair : lockedAim;
        } else {
            net.minecraft.class_638 world = frame.client().field_1687;
            // Only a living entity with the caster's id updates lastAim; otherwise it keeps its
            // last value, which at first is the shot start.
            if (world != null && world.method_8469(source.entityId()) instanceof net.minecraft.class_1309 entity) {
                lastAim = cyou.rimuru.tanya.client.fx.ScreenProjection.getAnchorPos(entity, frame.partialTick());
            }
        }
    }

    /**
     * Returns null in first person. In third person it can also be null until
     * ScreenProjection.getWorldPos has found a point.
     */
    public net.minecraft.class_243 getLockedAim(cyou.rimuru.tanya.client.fx.FrameContext frame) {
        if (!isThirdPersonView(frame)) return null;
        updateAim(frame);
        return lockedAim;
    }

    /**
     * First person uses the tracked hand point. Third person uses the locked crosshair point, or
     * the shot start when none has been found.
     */
    public net.minecraft.class_243 getAimOrigin(cyou.rimuru.tanya.client.fx.FrameContext frame) {
        updateAim(frame);
        if (!isThirdPersonView(frame)) return lastAim;
        return lockedAim != null ? lockedAim : origin;
    }

    /**
     * LOCK_TIME is 2 ticks plus five times the progress still missing at time 2 to reach the 0.26
     * lock.
     */
    public float getShotTime(float tickDelta) {
        float raw = Math.max(0f, getTime(tickDelta));
        // Remote shots use the plain time. The local caster's shot time stays at 0 while aiming,
        // then runs LOCK_TIME behind and never goes below 0.
        return !isLocal ? raw : getProgress(tickDelta) < 0.26f ? 0f : Math.max(0f, raw - LOCK_TIME);
    }

    /**
     * When the point lies within 1e-4 of the target (squared length below 1e-8), the fixed shot
     * direction is returned, because normalising a near-zero vector has no usable result.
     */
    net.minecraft.class_243 directionFrom(net.minecraft.class_243 point) {
        net.minecraft.class_243 toTarget = target.method_1020(point);
        return toTarget.method_1027() < 1.0E-8 ? direction : toTarget.method_1029();
    }

    /**
     * Runs onTick for every whole tick up to floor(elapsed), then advances the clock. The 1e-6
     * guards against a drifted sum such as 2.9999999 skipping tick 3. With quarter steps, four
     * updates pass between calls. The first update runs tick 0 at elapsed 0.
     */
    final void update(net.minecraft.class_310 client, net.minecraft.class_638 world) {
        int last = (int) Math.floor(elapsed + 1.0E-6);
        while (tick <= last && !isFinished()) {
            onTick(client, world, tick);
            tick++;
        }
        // The step is chosen after the ticks have run, so it sets the size of the coming interval,
        // which getTime then spreads over partialTick.
        step = nextStep();
        elapsed += step;
    }

    private double nextStep() {
        // Non-ticketed shots advance only a quarter tick per update while ShotFormulas.isMidCharge
        // holds, so each effect tick spans four updates. Ticketed shots always step a whole tick.
        return !ticketed && ShotFormulas.isMidCharge(elapsed) ? 0.25 : 1.0;
    }

    // When set, replaces the computed time of every effect.
    public static volatile float partialOverride = Float.NaN;

    /**
     * Interpolates between the previous and the current elapsed. For example, elapsed 3.25 with
     * step 0.25 and partialTick 0.5 gives 3.0 + 0.125 = 3.125.
     */
    public float getTime(float partialTick) {
        float over = partialOverride;
        return !Float.isNaN(over) ? over : (float) (elapsed - step + partialTick * step);
    }

    public int getTick() {
        return tick;
    }

    /**
     * Progress is ShotFormulas.chargeCurve of the interpolated time, unless fixedProgress is set.
     */
    public float getProgress(float tickDelta) {
        float override = fixedProgress;
        return Float.isNaN(override) ? (float) ShotFormulas.chargeCurve(getTime(tickDelta)) : override;
    }

    public float getProgressTicks(float tickDelta) {
        return getProgress(tickDelta) * 20.0F;
    }

    // When set, replaces the computed progress of every effect.
    public static volatile float fixedProgress = Float.NaN;

    public float getFraction(float tickDelta) {
        return getProgress(tickDelta);
    }

    /**
     * True only for the local caster while progress lies in [0, 0.26). It turns false at the same
     * point where updateAim freezes.
     */
    public boolean isAiming(float tickDelta) {
        float fraction = getFraction(tickDelta);
        return isLocal && fraction >= 0 && fraction < 0.26F;
    }

    /**
     * After tick 430, update stops calling onTick.
     */
    public boolean isFinished() {
        return tick > 430;
    }

    void onRemoved() {
    }

    /**
     * Zero at time 12, the point where the bolt reaches the target in getReach; it measures the
     * charge curve beyond that moment.
     */
    private float chargeSinceRelease(float time) {
        return (float) (ShotFormulas.chargeCurve(time) - ShotFormulas.chargeCurve(12.0));
    }

    /**
     * Converts ticks after RING_START_TICK into seconds at 20 ticks per second; negative before
     * the ring starts.
     */
    private float secondsSinceImpact(float time) {
        return (time - ShotFormulas.RING_START_TICK) / 20.0f;
    }

    /**
     * The reach grows in two linear phases. Over the first 2 ticks it goes from 0 to cap, which is
     * the smaller of 8 and a fifth of the distance. Over the next 10 ticks it goes from cap to the
     * full distance. For distance 100, the reach is 4 at time 1, 8 + 92 * 0.5 = 54 at time 7, and
     * 100 from time 12 on.
     */
    public double getReach(float time) {
        double cap = Math.min(8.0, distance * 0.2);
        if (time <= 2.0F)
            return cap * class_3532.method_15350(time / 2.0F, 0.0, 1.0);
        double t = class_3532.method_15350((time - 2.0F) / 10.0, 0.0, 1.0);
        return cap + (distance - cap) * t;
    }

    public net.minecraft.class_243 getTipPos(float time) {
        return origin.method_1019(direction.method_1021(getReach(time)));
    }

    public double getRingRadius(float time) {
        return ShotFormulas.getRingRadius(strength, secondsSinceImpact(time));
    }

    /**
     * Every event here is keyed to an exact tick number, and update calls each tick exactly once
     * in order, so every event fires at most once.
     */
    private void onTick(net.minecraft.class_310 client, net.minecraft.class_638 world, int tick) {
        net.minecraft.class_243 cameraPos = FxManager.getCameraPos();
        if (tick == 0) {
            if (isLocal) {
                playLocal(ModSounds.TANYA_SHOT, 1.0f);
                playLocal(ModSounds.TANYA_TRIGGER, 0.9f);
            } else playAt(world, ModSounds.TANYA_SHOT, origin, 3.0f);
            // Registers this effect with ChargeFx under the caster's id on the first tick.
            cyou.rimuru.tanya.client.fx.ChargeFx.setSource(source.entityId(), this);
        }
        // Fly-by sound where the growing bolt passes closest to the camera.
        if (tick >= 1 && tick <= ShotFormulas.BLAST_TICK && !flybyPlayed && !isLocal) {
            double currentReach = getReach(tick);
            // travel is how far along the shot line the camera's nearest point lies. Clamping it
            // to this tick's stretch of reach gives the tip position closest to the camera.
            double travel = cameraPos.method_1020(origin).method_1026(direction);
            double tipDistance = class_3532.method_15350(travel, lastReach, currentReach);
            // The sound plays when the tip grew this tick, that point is within 32 blocks of the
            // camera, and the camera's projection falls before the end of the stretch. For
            // example, reach 40 to 54 with the camera projecting at 50, 20 blocks off the line,
            // plays at 50.
            if (currentReach > lastReach && cameraPos.method_1022(origin.method_1019(direction.method_1021(tipDistance))) < 32 && tipDistance < currentReach) {
                playAt(world, ModSounds.TANYA_FLYBY, origin.method_1019(direction.method_1021(tipDistance)), 1.5f);
                flybyPlayed = true;
            }
            lastReach = currentReach;
        }
        if (tick == ShotFormulas.BLAST_TICK) {
            playAt(world, ModSounds.TANYA_STAMP, target, 6.0f);
            // Impact strength scales with the shot strength and never drops below its value at strength 1.
            FxManager.addImpact(target, 0.35f, 200.0 * Math.max(1.0, strength));
        }
        if (tick == ShotFormulas.RING_START_TICK) {
            FxManager.addImpact(target, 1.0f, 1600.0 * Math.max(1.0, strength));
        }
        // The boom is delayed by the distance to the camera unless a cutscene is shown.
        if (tick >= ShotFormulas.RING_START_TICK && !impactPlayed
                && tick >= ShotFormulas.RING_START_TICK + (!isCinematicActive() && !cinematicStarted
                ? Math.min(60.0, cameraPos.method_1022(target) / 17.15)
                : 0.0)) {
            // The delay is the camera distance divided by 17.15 per tick, which is 343 per second,
            // capped at 60 ticks. A camera 343 blocks away hears the boom 20 ticks after
            // RING_START_TICK.
            impactPlayed = true;
            playAt(world, ModSounds.TANYA_BOOM, target, 64.0f);
        }
        if (tick > ShotFormulas.RING_START_TICK && tick < ShotFormulas.RING_END_TICK && !pulsePlayed) {
            // Uses only the horizontal distance to the anchor, so the camera height does not
            // matter.
            double toAnchor = Math.hypot(cameraPos.field_1352 - anchor.field_1352, cameraPos.field_1350 - anchor.field_1350);
            // The shock plays once when the expanding ring has passed the camera. Cameras within
            // 30% of the blast radius of the centre never get it.
            if (toAnchor < getRingRadius(tick) && toAnchor > ShotFormulas.getBlastRadius(strength) * 0.30) {
                pulsePlayed = true;
                playAt(world, ModSounds.TANYA_SHOCK, cameraPos, 2.0f);
                FxManager.addImpact(cameraPos, 0.8f, 50.0);
            }
        }
        // The glass sound plays at tick 78, and only for shots that left a crater. The bolt-cycle
        // sound plays only for the local caster, at tick 28.
        if (tick == 78 && source.craterDepth() > 0) playAt(world, ModSounds.TANYA_GLASS, anchor, 8.0f);
        if (tick == 28 && isLocal) playLocal(ModSounds.TANYA_BOLT_CYCLE, 0.8f);
    }

    /**
     * Plays through the client's sound manager at pitch 1.0 instead of at a world position as
     * playAt does.
     */
    private void playLocal(net.minecraft.class_3414 sound, float volume) {
        net.minecraft.class_310.method_1551().method_1483().method_4873(new net.minecraft.class_1109(sound.comp_3319(),
                net.minecraft.class_3419.field_15248, volume, 1.0f, net.minecraft.class_1113.method_43221(), false, 0,
                net.minecraft.class_1113.class_1114.field_5478, 0.0, 0.0, 0.0, true));
    }

    private static void playAt(net.minecraft.class_638 world, net.minecraft.class_3414 sound, net.minecraft.class_243 pos, float volume) {
        world.method_8486(pos.field_1352, pos.field_1351, pos.field_1350, sound,
                net.minecraft.class_3419.field_15248, volume, 1.0f, false);
    }

    /**
     * Does nothing unless CutsceneDirector.films(isLocal, false) allows it. Otherwise it marks the
     * cutscene as started and plays the caster cutscene built around getSubject().
     */
    void startCinematic() {
        if (cyou.rimuru.rimulib.client.cinematic.CutsceneDirector.films(isLocal, false)) {
            cinematicStarted = true;
            cyou.rimuru.rimulib.client.cinematic.CutsceneDirector.play(cyou.rimuru.tanya.client.cinematic.CasterCutscene.buildCutscene(getSubject(), this));
        }
    }

    /**
     * Counts as active only while the director's weight for this subject is above 0.5.
     */
    public boolean isCinematicActive() {
        return cyou.rimuru.rimulib.client.cinematic.CutsceneDirector.weight(getSubject()) > 0.5f;
    }

    /**
     * Built once and then reused. The subject's forward is fixed at creation, while its feet
     * follow the caster on every call.
     */
    public cyou.rimuru.rimulib.client.cinematic.Subject getSubject() {
        if (subject == null) {
            net.minecraft.class_243 flat = new net.minecraft.class_243(direction.field_1352, 0, direction.field_1350);
            // A nearly vertical shot has no usable horizontal direction (squared length below
            // 1e-6), so +Z is used instead.
            net.minecraft.class_243 forward = flat.method_1027() < 1.0E-6
                    ? new net.minecraft.class_243(0, 0, 1)
                    : flat.method_1029();
            subject = new cyou.rimuru.rimulib.client.cinematic.Subject() {
                @Override
                public net.minecraft.class_243 feet(float tickDelta) {
                    net.minecraft.class_638 world = net.minecraft.class_310.method_1551().field_1687;
                    net.minecraft.class_1297 caster = world == null ? null : world.method_8469(source.entityId());
                    // Falls back to 1.5 below the shot start when the world or the caster is not
                    // loaded.
                    return caster != null ? caster.method_30950(tickDelta) : origin.method_1023(0, 1.5, 0);
                }
                public net.minecraft.class_243 target() { return target; }
                @Override
                public net.minecraft.class_243 forward() { return forward; }
            };
        }
        return subject;
    }

    public net.minecraft.class_243 getTarget() {
        return target;
    }

    /**
     * For example, with a range of 500 this gives max(1200, 1500) + distance = 1500 + distance.
     */
    public double getCullDistance() {
        return Math.max(1200.0, ShotFormulas.getRange(strength) * 3.0) + distance;
    }

    /**
     * Adds the bolt pass before time 13 and the nova pass from time 12, so both are drawn for one
     * tick. The strike pass is added only for the local caster while progress is below
     * STRIKE_THRESHOLD.
     */
    void addPasses(cyou.rimuru.tanya.client.fx.FrameContext frame, java.util.List<cyou.rimuru.rimulib.client.render.PostPass> out) {
        float time = getTime(frame.partialTick());
        float charge = (float) ShotFormulas.chargeCurve(time);
        if (time < 13.0F) {
            double reach = getReach(time);
            double progress = reach / distance;
            // viscosity stays 1 until time 12 and then decays as exp(-0.6 (t - 12)), which is
            // about 0.55 at time 13.
            float viscosity = time < 12.0F ? 1.0f : (float) Math.exp(-(time - 12.0F) * 0.6);
            // split is clamped at zero, so before time 12 it is 0.
            float split = Math.max(0f, chargeSinceRelease(time));
            net.minecraft.class_243 from = getAimOrigin(frame);
            net.minecraft.class_243 fromEye = frame.toCameraRelative(from);
            net.minecraft.class_243 toEye = frame.toCameraRelative(target);
            // The facing is measured from the aim point, which can differ from the shot start, so
            // the bolt still points at the target.
            net.minecraft.class_243 forward = directionFrom(from);
            out.add(new cyou.rimuru.rimulib.client.render.PostPass("tanya_bolt",
                    uniforms -> {
                        uniforms.v3("Origin", fromEye);
                        uniforms.v3("Target", toEye);
                        uniforms.v3("Facing", forward);
                        // All uniform values are captured when the pass is built, so they stay
                        // fixed for this frame.
                        uniforms.f4("P0", (float) progress, 0f, charge, seed * 100);
                        uniforms.f4("P1", source.charge(), charged ? 1f : 0f, split, viscosity);
                    }));
        }
        if (time >= 12.0F) out.add(novaPass(frame, time));
        float fraction = getFraction(frame.partialTick());
        if (isLocal && fraction >= 0 && fraction < STRIKE_THRESHOLD) out.add(strikePass(frame, fraction));
    }

    private cyou.rimuru.rimulib.client.render.PostPass strikePass(cyou.rimuru.tanya.client.fx.FrameContext frame, float fraction) {
        net.minecraft.class_310 client = frame.client();
        float partialTick = frame.partialTick();
        // While aiming, tier = floor(fraction / 0.065): 0.13 gives 2, and 0.25 gives 3. From the
        // lock at 0.26 on it is MAX_TIER.
        int tier = fraction < 0.26F ? (int) (fraction / TIER_STEP) : MAX_TIER;
        // Goes from 0 to 1 as the fraction runs from the lock at 0.26 to 0.6. For example, 0.43
        // gives 0.5.
        float locked = class_3532.method_15363((fraction - 0.26F) / (STRIKE_THRESHOLD - 0.26F), 0f, 1f);
        boolean thirdPerson = client.field_1773.method_19418().method_19333();

        net.minecraft.class_638 world = client.field_1687;
        net.minecraft.class_1297 caster = world == null ? null : world.method_8469(source.entityId());
        net.minecraft.class_243 aim = getAimOrigin(frame);
        net.minecraft.class_243 forward = directionFrom(aim);
        // Without a loaded caster, the feet are placed 1.5 below the aim point, and the palm is
        // the aim point itself.
        net.minecraft.class_243 feet = caster != null ? caster.method_30950(partialTick) : aim.method_1023(0, 1.5, 0);
        net.minecraft.class_243 palm = caster instanceof net.minecraft.class_1309 living
                ? cyou.rimuru.tanya.client.fx.ScreenProjection.getAnchorPos(living, partialTick)
                : aim;
        // For example, a full, charged shot in third person gives (1.1 + 0.9) * 1.15 = 2.3; first
        // person scales that by 0.7.
        float intensity = (float) ((1.1 + 0.9 * source.charge()) * (charged ? 1.15 : 1.0) * (thirdPerson ? 1.0 : 0.7));
        // First person gets a stronger near-field weight (1.4) than third person (0.5).
        float nearInfluence = thirdPerson ? 0.5f : 1.4f;
        // delay moves with progress and is offset by up to 6 through the seed.
        float delay = fraction * 2f + seed * 6f;

        net.minecraft.class_243 aimEye = frame.toCameraRelative(aim);
        net.minecraft.class_243 feetEye = frame.toCameraRelative(feet);
        net.minecraft.class_243 palmEye = frame.toCameraRelative(palm);
        float seedScaled = seed * 100f;

        return new cyou.rimuru.rimulib.client.render.PostPass("tanya_strike",
                uniforms -> {
                    uniforms.v3("Origin", aimEye);
                    uniforms.v3("Facing", forward);
                    uniforms.v3("Caster", feetEye);
                    uniforms.f4("P0", tier, fraction, seedScaled, locked);
                    uniforms.f4("P1", source.charge(), charged ? 1f : 0f, thirdPerson ? 1f : 0f, 0f);
                    uniforms.f4("P2", (float) palmEye.field_1352, (float) palmEye.field_1351, (float) palmEye.field_1350, delay);
                    uniforms.f4("P3", intensity, nearInfluence, 0f, 0f);
                });
    }

    /**
     * Every cloud size is a multiple of spreadRadius that eases toward a limit through 1 - exp
     * terms. Before the ring starts, sinceImpact is clamped to 0, so the shapes sit at their
     * starting sizes, and the expanding flag zeroes the terms that depend on the ring.
     */
    private cyou.rimuru.rimulib.client.render.PostPass novaPass(cyou.rimuru.tanya.client.fx.FrameContext frame, float time) {
        float split = chargeSinceRelease(time);
        double sinceImpact = Math.max(0, secondsSinceImpact(time));
        boolean expanding = time >= ShotFormulas.RING_START_TICK;
        double spreadRadius = ShotFormulas.getSpreadRadius(this.strength);
        boolean airburst = source.hasFlag(ShotPayload.FLAG_AIRBURST);

        // Cloud radii, growing with the time since impact; airburst casts use their own profile.
        double stemBase  = spreadRadius * (0.18 + 0.82 * (1 - Math.exp(-sinceImpact * 2.6))) * (airburst ? 1.25 : 1.0);
        double stemVis   = airburst
                ? spreadRadius * 0.30 + spreadRadius * 0.50 * (1 - Math.exp(-sinceImpact / 6.0))
                : spreadRadius * 0.60 + (ShotFormulas.getVisualRadius(this.strength) - spreadRadius * 0.60) * (1 - Math.exp(-sinceImpact / 7.0));
        // At impact the stem base is 0.18 spreadRadius, rising toward the full radius (1.25 times
        // that for airbursts). The shock radius adds up to 2.8 spreadRadius on top of half the
        // stem base.
        double shockR    = stemBase * 0.50 + 2.80 * spreadRadius * (1 - Math.exp(-sinceImpact / 6.0));
        double neckR     = stemBase * 0.70 + 0.65 * spreadRadius * (1 - Math.exp(-sinceImpact / 5.0));
        double skirtR    = spreadRadius * (0.38 + 0.30 * (1 - Math.exp(-sinceImpact / 6.0)));
        // The dome eases in between 1.2 s and 4.7 s after impact; airbursts have none.
        double domeR     = airburst ? 0.0 : smoothstep((sinceImpact - 1.2) / 3.5);
        double stemHeight = 1.5 * Math.exp(-sinceImpact / 2.2) + 0.28 * Math.exp(-sinceImpact / 16.0);
        // The god rays reach full strength 0.05 s after impact and fade out between 12 s and 19 s.
        double godray    = expanding ? Math.min(1.0, sinceImpact * 20) * (1.0 - smoothstep((sinceImpact - 12.0) / 7.0)) : 0.0;
        // Only ground bursts get the rising column.
        boolean groundBurst = anchor.field_1351 >= target.field_1351 - spreadRadius;
        // The column starts after 0.5 s and rises toward 0.35 times the range.
        double groundUp = (!airburst && groundBurst && sinceImpact > 0.5)
                ? (ShotFormulas.getRange(this.strength) * 0.35) * (1.0 - Math.exp(-sinceImpact / 3.0)) : 0.0;
        double ringR     = expanding ? ShotFormulas.getRingRadius(this.strength, sinceImpact) : 0.0;

        // Before impact, fwDuration ramps in as split goes from 0.1 to 0.3. After impact, fwHeight
        // holds at 1.6 for 0.15 s and then decays from 1.2.
        float fwDuration = expanding ? 0 : class_3532.method_15363((split - 0.1f) / 0.2f, 0f, 1f);
        float fwHeight = !expanding ? 0 : (float) (sinceImpact < 0.15 ? 1.6 : 1.2 * Math.exp(-(sinceImpact - 0.15) * 2.2));
        float ring = (float) (0.35 * smoothstep((sinceImpact - 1.0) / 4.0) * (1.0 - smoothstep((sinceImpact - 15.0) / 5.0)));
        // For example, a ring at half the range gives 1.2 * 0.5 + 0.15 = 0.75 before the fade,
        // which runs from 6 s to 9 s after impact.
        float lightIntensity = expanding && sinceImpact < 9
                ? (float) ((1.2 * (1.0 - ringR / ShotFormulas.getRange(this.strength)) + 0.15) * (1.0 - smoothstep((sinceImpact - 6.0) / 3.0)))
                : 0;
        float shakeDuration = source.craterDepth() > 0 && expanding ? smoothWindow((float) sinceImpact, 0.5f, 2f, 12f, 20f) : 0;
        float vortexScaled = charged && expanding ? smoothWindow((float) sinceImpact, 0f, 0.05f, 0.8f, 1.3f) : 0;
        float filCIntensity = expanding ? smoothWindow((float) sinceImpact, 3f, 5f, 13f, 18f) : 0;
        float filADuration = expanding && !airburst ? smoothWindow((float) sinceImpact, 1.5f, 3f, 13f, 18f) : 0;
        // Uses the same 16 bits as the seed, so it equals seed * 2π.
        float windAngle = (float) ((source.time() & 0xFFFFL) / 65535.0 * Math.PI * 2.0);

        // targetEye holds the target and anchorEye the anchor, both relative to the camera.
        net.minecraft.class_243 targetEye = frame.toCameraRelative(target);
        net.minecraft.class_243 anchorEye = frame.toCameraRelative(anchor);
        double strengthValue = this.strength;
        float seedScaled = seed * 100f;

        return new cyou.rimuru.rimulib.client.render.PostPass("tanya_nova",
                uniforms -> {
                    uniforms.v3("Target", targetEye);
                    // The nova's Origin uniform is the anchor, not the shot start.
                    uniforms.v3("Origin", anchorEye);
                    uniforms.f4("P0", (float) strengthValue, split, seedScaled, charged ? 1f : 0f);
                    uniforms.f4("P1", (float) spreadRadius, (float) ShotFormulas.getBlastRadius(strengthValue), (float) ShotFormulas.getRange(strengthValue), source.craterDepth());
                    uniforms.f4("P2", windAngle, fwHeight, fwDuration, ring);
                    uniforms.f4("P3", vortexScaled, (float) ringR, lightIntensity, shakeDuration);
                    uniforms.f4("Cloud0", (float) anchorEye.field_1352, (float) anchorEye.field_1351, (float) anchorEye.field_1350,
                            (float) (expanding ? stemVis : 0));
                    uniforms.f4("Cloud1", (float) stemBase, (float) shockR, (float) neckR, (float) skirtR);
                    uniforms.f4("Cloud2", (float) stemHeight, (float) godray, (float) groundUp, (float) (spreadRadius * 0.25));
                    uniforms.f4("Cloud3", (float) sinceImpact, (float) domeR, airburst ? 0 : (float) smoothstep((sinceImpact - 0.8) / 6.0), 0f);
                    uniforms.f4("WilsonA", (float) targetEye.field_1352, (float) targetEye.field_1351, (float) targetEye.field_1350,
                            (float) (ringR * 1.05));
                    uniforms.f4("WilsonB", expanding ? smoothWindow((float) sinceImpact, 0.2f, 0.4f, 1.2f, 2.2f) : 0,
                            (float) (6.0 * Math.max(strengthValue, 0.3)), airburst ? 1f : 0f, 0f);
                    uniforms.f4("Halo", filCIntensity, (float) (airburst ? stemBase * 1.40 : shockR * 1.35),
                            (float) (sinceImpact * 0.3), filADuration);
                });
    }

    /**
     * Effects from several sources combine: scalar fields keep the strongest value through max,
     * while flashes and vignettes are added. attenuation falls with the camera's distance to the
     * target and is clamped to [0.15, 1]. For example, a range of 200 gives a scale of 900, and a
     * camera 450 away gets 0.5.
     */
    void applyScreenFx(cyou.rimuru.tanya.client.fx.FrameContext frame, cyou.rimuru.rimulib.client.render.ScreenFx fx) {
        float time = getTime(frame.partialTick());
        float attenuation = (float) class_3532.method_15350(1 - frame.cameraPos().method_1022(target) / (ShotFormulas.getRange(strength) * 2.5 + 400.0), 0.15, 1.0);
        // The tinted overlay is shown between time 1.5 and 12. It applies only to the local caster
        // or while a cutscene is active, and overlayWeight removes it while aiming.
        float packOverlay = smoothWindow(time, 1.5F, 2.3F, 11.6F, 12.0F) * overlayWeight(frame.partialTick());
        if (packOverlay > 0 && (isLocal || isCinematicActive())) {
            fx.desaturate = Math.max(fx.desaturate, 0.45f * packOverlay);
            fx.zoomBlur = Math.max(fx.zoomBlur, 0.22f * packOverlay);
            fx.addVignette(0x0E3A36, 0.45f * packOverlay);
            fx.grain = Math.max(fx.grain, 0.20f * packOverlay);
        }

        float holdProgress = getFraction(frame.partialTick());
        // While the local caster holds the shot, the shake peaks between progress 0.02 and 0.15.
        // After the 0.26 lock, the flash and aberration decay quickly.
        if (isLocal && holdProgress >= 0 && holdProgress < 1) {
            fx.shake = Math.max(fx.shake, 0.70f * smoothWindow(holdProgress, 0f, 0.02f, 0.15f, 0.50f));
            float afterLock = holdProgress - 0.26F;
            if (afterLock >= 0) {
                fx.addFlash(0xFFE7A0, 0.85f * (float) Math.exp(-afterLock * 9f));
                fx.aberration = Math.max(fx.aberration, 0.80f * (float) Math.exp(-afterLock * 7f));
                fx.zoomBlur = Math.max(fx.zoomBlur, 0.50f * smoothWindow(afterLock, 0f, 0.02f, 0.08f, 0.30f));
            }
        }

        // splitWindow covers the first 0.25 of the charge curve after time 12, when the bolt
        // reaches the target.
        float splitWindow = chargeSinceRelease(time);
        if (splitWindow >= 0 && splitWindow < 0.25f) {
            fx.aberration = Math.max(fx.aberration, 1.20f * (float) Math.exp(-splitWindow * 18f) * attenuation);
            fx.addFlash(0xF4C95D, 0.35f * (float) Math.exp(-splitWindow * 30f) * attenuation);
        }

        if (time >= ShotFormulas.RING_START_TICK) {
            // Seconds since impact. A white flash at 3.2 times attenuation lasts the first 0.07 s,
            // then a warm flash decays until 8 s.
            float impact = (time - ShotFormulas.RING_START_TICK) / 20.0f;
            if (impact < 0.07f) fx.addFlash(0xFFFFFF, 3.20f * attenuation);
            else if (impact < 8f)
                fx.addFlash(0xFFE7A0, 0.90f * (float) Math.exp(-(impact - 0.07f) * 3.2f) * attenuation);

            // Starting 0.22 s after impact with steps of 0.05 s: depth 9 from 0.22 to 0.27 s,
            // depth 3 until 0.32 s, and nothing after that.
            addImpacts(fx, (impact - 0.22f), target, attenuation, 0.05f, 9, 3);

            fx.shake = Math.max(fx.shake, smoothWindow(impact, 0f, 0.04f, 0.6f, 2.8f) * attenuation);
            fx.aberration = Math.max(fx.aberration, smoothWindow(impact, 0f, 0.04f, 0.3f, 1.8f) * attenuation);
            fx.zoomBlur = Math.max(fx.zoomBlur, smoothWindow(impact, 0f, 0.03f, 0.2f, 0.9f) * 0.8f * attenuation);
            // Unlike the other impact effects, the bloom values are not scaled by attenuation.
            fx.bloom = Math.max(fx.bloom, 1.1f * (float) Math.exp(-impact * 0.12f));
            fx.bloomRadius = Math.max(fx.bloomRadius, 1.0f + 0.8f * (float) Math.exp(-impact * 0.6f));

            if (impact > 1f && impact < 20) {
                fx.addVignette(0x062A26, 0.30f * smoothWindow(impact, 1.0f, 3.0f, 12.0f, 20.0f));
            }
        }
    }

    /**
     * Remote shots always get full weight. The local caster gets 1 minus the larger of the
     * cutscene weight (only after startCinematic) and 1 while aiming, so the weight is 0 during
     * aiming.
     */
    private float overlayWeight(float tickDelta) {
        if (!isLocal) return 1.0f;
        return 1.0f - Math.max(cinematicStarted ? cyou.rimuru.rimulib.client.cinematic.CutsceneDirector.weight(getSubject()) : 0f,
                isAiming(tickDelta) ? 1f : 0f);
    }

    /**
     * Ramps linearly from 0 to 1 between inStart and inEnd, holds, then ramps down between
     * outStart and outEnd. Ramp widths are floored at 0.001. For example, x 1.7 with (0, 0.04,
     * 0.6, 2.8) gives 1 - 1.1 / 2.2 = 0.5.
     */
    static float smoothWindow(float x, float inStart, float inEnd, float outStart, float outEnd) {
        return (float) (class_3532.method_15350((x - inStart) / Math.max(inEnd - inStart, 0.001), 0, 1)
                * (1.0 - class_3532.method_15350((x - outStart) / Math.max(outEnd - outStart, 0.001), 0, 1)));
    }

    /**
     * A cubic ease on x clamped to [0, 1]: 0.5 gives 0.5, and 0.25 gives 0.15625.
     */
    static double smoothstep(double x) {
        double t = class_3532.method_15350(x, 0, 1);
        return t * t * (3.0 - 2.0 * t);
    }

    /**
     * Picks the depth for the current time slot, each stepDuration seconds long. Nothing is added
     * before the first slot, at zero attenuation, past the last entry, or for a negative entry.
     * The point is projected to screen coordinates through FxManager.worldToNdc.
     */
    static void addImpacts(cyou.rimuru.rimulib.client.render.ScreenFx fx, float impact, net.minecraft.class_243 point,
                           float attenuation, float stepDuration, int... depths) {
        if (impact < 0 || attenuation <= 0) return;
        int index = (int) (impact / stepDuration);
        if (index >= depths.length || depths[index] < 0) return;
        float[] ndc = FxManager.worldToNdc(point);
        fx.addImpact(attenuation, depths[index], ndc[0], ndc[1]);
    }
    /**
     * MAX_TIER is the tier after the lock. Since 0.26 / 0.065 = 4, tiers 0 to 3 are used while
     * aiming.
     */
    public static final int MAX_TIER = 4;
    public static final float TIER_STEP = 0.065F;
    /**
     * Progress at which the strike pass stops being added.
     */
    private static final float STRIKE_THRESHOLD = 0.6F;
    // Time subtracted from the local caster's shot time once aiming has ended.
    private static final float LOCK_TIME = (float) (2.0
            + (0.26F - ShotFormulas.chargeCurve(2.0))
            * 5.0);
}
