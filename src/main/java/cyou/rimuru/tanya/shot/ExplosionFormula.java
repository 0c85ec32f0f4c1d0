/*
 * Fires a charged long-range shot. fire traces from the player's eye to find the impact point and
 * the ground under it, builds the shot, queues it with SpellManager, sends its payload and pushes
 * the player back. The shot then advances in steps through onStep, which opens and closes a
 * BulletTime window keyed by castId and erases everything inside the blast radius at
 * RING_START_TICK. After that it grows a ring that strikes entities outside that radius and drives
 * up to two terrain carvings. hitIds is shared by detonate and the ring, so the ring never strikes
 * an entity already hit, and onCleanup ends the window and hands off any unfinished carving.
 */
package cyou.rimuru.tanya.shot;

import cyou.rimuru.rimulib.bulwark.Bulwark;
import cyou.rimuru.rimulib.bulwark.Threat;
import cyou.rimuru.rimulib.net.RimuNet;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.rimulib.terrain.Carving;
import cyou.rimuru.tanya.TanyaDemo;
import cyou.rimuru.tanya.net.ShotPayload;
import cyou.rimuru.tanya.rifle.RifleSkill;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.class_1297;
import net.minecraft.class_1303;
import net.minecraft.class_1309;
import net.minecraft.class_1540;
import net.minecraft.class_1542;
import net.minecraft.class_1675;
import net.minecraft.class_1676;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_4076;
import net.minecraft.class_5134;
import net.minecraft.class_8710;

public final class ExplosionFormula extends ActiveShot {
    /**
     * Caps the aiming trace in fire; half of it, 512, is the floor of getRange.
     */
    public static final double MAX_RANGE = 1024.0;

    private static final double ERASE_DAMAGE = 120.0;
    private static final double MAX_CARVE_RADIUS = 2048.0;
    private static final int THREAT_COLOR = 0xFFFFD27A;

    /**
     * Random per shot, so the BulletTime calls in the constructor, onStep and onCleanup all refer
     * to this one cast.
     */
    public final UUID castId = UUID.randomUUID();
    public final class_243 visualOrigin;
    public final class_243 impact;
    /**
     * Ground level under the impact as found by fire, or the impact's own floored height when no
     * ground was found; it goes to the crater carving and the payload.
     */
    public final int impactY;
    public final float charge;
    public final boolean charged;
    public final double strength;
    public final double craterDepth;
    /**
     * Records whether BulletTime.tryStart accepted this cast; it selects both the duration and the
     * step speed.
     */
    public final boolean ticketed;

    private final int flags;
    /**
     * Ids of entities already erased by detonate or struck by the ring.
     */
    private final Set<Integer> hitIds = new HashSet<>();
    /**
     * Both carvings stay null until detonate carves a crater, and stay null if it returns early.
     */
    private Carving primaryCarving;
    private Carving secondaryCarving;

    private ExplosionFormula(class_3222 player, class_243 visualOrigin, class_243 impact,
                             int impactY, double craterDepth, int chargeTicks,
                             Tuning tuning, int flagBits) {
        super(RifleSkill.EXPLOSION_FORMULA, player,
                player.method_73189(), impact,
                player.method_59922().method_43055(), tuning);
        this.visualOrigin = visualOrigin;
        this.impact = impact;
        this.impactY = impactY;
        // Charge and strength are recomputed from chargeTicks with the same formulas fire used to
        // size the crater, so both sides agree.
        this.charge = ShotFormulas.chargeFraction(chargeTicks);
        this.charged = ShotFormulas.isFullyCharged(chargeTicks);
        this.strength = ShotFormulas.getPower(charge, tuning.power());
        this.craterDepth = craterDepth;
        this.ticketed = BulletTime.tryStart(level.method_8503(), castId);
        // Payload flag bits: 1 erases, 2 charged, 8 ticketed; the caller supplies 16 and 32.
        this.flags = flagBits
                | (tuning.erases() ? ShotPayload.FLAG_ERASES : 0)
                | (charged ? ShotPayload.FLAG_CHARGED : 0)
                | (ticketed ? ShotPayload.FLAG_TICKETED : 0);
    }

    public static void fire(class_3222 player, int chargeTicks, Tuning tuning,
                            class_243 target, boolean inAir) {
        class_3218 level = player.method_51469();
        class_243 eye = player.method_33571();
        class_243 delta = target.method_1020(eye);
        double targetDistance = delta.method_1033();
        // If the target sits on the eye, less than 0.0001 away, the look direction is used instead
        // of normalizing a near-zero vector.
        class_243 forward = targetDistance < 0.0001 ? player.method_5720() : delta.method_1021(1.0 / targetDistance);
        class_243 right = forward.method_1036(new class_243(0.0, 1.0, 0.0));
        // When aiming straight up or down, the cross product with the up axis vanishes, so a fixed
        // sideways axis is used instead.
        if (right.method_1027() < 0.000001) {
            right = new class_243(1.0, 0.0, 0.0);
        } else {
            right = right.method_1029();
        }
        // Visual start point is 1.2 ahead of the eye, 0.22 to its right and 0.12 below it.
        class_243 visualOrigin = eye.method_1019(forward.method_1021(1.2)).method_1019(right.method_1021(0.22))
                .method_1031(0.0, -0.12, 0.0);

        // The trace ends at the last loaded 8-block sample or 0.5 past the target, whichever is
        // nearer. For example, a target 300 away whose first unloaded sample is at 208 gives 200.
        double traceDistance = Math.min(
                findFreeDistance(level, eye, forward, MAX_RANGE),
                targetDistance + 0.5);
        class_243 traceEnd = eye.method_1019(forward.method_1021(traceDistance));
        class_3965 blockHit = level.method_17742(new class_3959(
                eye, traceEnd, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1347, player));
        // A block-trace miss leaves the end of the trace as the clipped target.
        class_243 clippedTarget = blockHit.method_17783() == class_239.class_240.field_1333
                ? traceEnd : blockHit.method_17784();
        // Entities are searched only up to the clipped target, inside the player's box swept along
        // the ray and grown by 1, and only living entities that pass all the predicate's checks
        // count.
        class_3966 entityHit = class_1675.method_18075(player,
                eye, clippedTarget, player.method_5829()
                        .method_18804(clippedTarget.method_1020(eye)).method_1014(1.0),
                entity -> entity instanceof class_1309
                        && entity.method_5805() && !entity.method_7325()
                        && entity.method_5863(),
                eye.method_1025(clippedTarget));

        // 16 marks an entity hit
        int impactFlags = 0;
        class_243 impact;
        if (entityHit != null) {
            impactFlags |= ShotPayload.FLAG_ENTITY_HIT;
            impact = entityHit.method_17784();
        } else if (blockHit.method_17783() != class_239.class_240.field_1333) {
            // A block hit is pulled back 0.3 along the ray, so the impact sits in front of the
            // surface.
            impact = clippedTarget.method_1020(forward.method_1021(0.3));
        } else {
            impact = traceEnd;
        }

        float fraction = ShotFormulas.chargeFraction(chargeTicks);
        double strength = ShotFormulas.getPower(fraction, tuning.power());
        double spreadRadius = ShotFormulas.getSpreadRadius(strength);
        // Ground is searched down to 1.5 spread radii below the impact, which is 51 blocks at
        // strength 1.
        int topY = findGroundY(level, impact, spreadRadius * 1.5);
        double heightAboveGround = topY == Integer.MIN_VALUE
                ? Double.MAX_VALUE : impact.field_1351 - topY;
        // Crater depth shrinks linearly with height above ground. For strength 1, spread is 34.
        // Ground 17 blocks below gives 46 × (1 − 17/34) = 23. With no ground within 51 blocks,
        // heightAboveGround is Double.MAX_VALUE and the depth is 0.
        double craterDepth = heightAboveGround > spreadRadius ? 0.0
                : ShotFormulas.getCraterDepth(strength)
                * class_3532.method_15350(1.0 - heightAboveGround / spreadRadius, 0.0, 1.0);
        // 32 marks an impact too far above the ground for a crater
        if (heightAboveGround > spreadRadius) {
            impactFlags |= ShotPayload.FLAG_AIRBURST;
        }
        // With no ground found, impactY falls back to the impact's own floored height.
        if (topY == Integer.MIN_VALUE) {
            topY = class_3532.method_15357(impact.field_1351);
        }

        ExplosionFormula shot = new ExplosionFormula(player, visualOrigin, impact,
                topY, craterDepth, chargeTicks, tuning, impactFlags);
        // If called during SpellManager.tickAll, queueSpell defers the add until that loop ends.
        SpellManager.queueSpell(shot);
        shot.syncToClients();
        // The warning starts at visualOrigin along forward. It uses 2.5 when fully charged and 1.0
        // otherwise, and getDuration for its length.
        Bulwark.warn(level, new Threat("tanya_demo", Threat.Kind.BOLT, visualOrigin,
                forward, shot.charged ? 2.5 : 1.0, THREAT_COLOR, shot.getDuration(), 6));
        knockback(player, forward, shot.charge, tuning.power());
        TanyaDemo.LOGGER.info("Explosion Formula fired by {} charge {} power {} damage {} at {} crater {} world time {}",
                player.method_5477().getString(), shot.charge, tuning.power(),
                tuning.damage(), impact, craterDepth, shot.ticketed);
    }

    /**
     * Pushes the player opposite to forward. The magnitude is sqrt(power) clamped to 0.75..1.4,
     * times 0.35 + 0.35 × charge. Resistance cuts it by up to half, and being airborne cuts it to
     * 40%. E.g. power 1, charge 1, no resistance, on ground gives 0.7, and aiming 45° down adds
     * 0.5 × 0.495 to a 0.3 lift, for a vertical of about 0.55.
     */
    private static void knockback(class_3222 player, class_243 forward,
                                  float charge, float power) {
        if (player.method_7325() || player.method_5765()) {
            return;
        }
        double scale = class_3532.method_15350(
                Math.sqrt(Math.max(power, 0.0F)), 0.75, 1.4);
        double boost = 0.35 + 0.35 * charge;
        double magnitude = boost * scale;
        double resistance = player.method_45325(class_5134.field_23718);
        magnitude *= 1.0 - 0.5 * class_3532.method_15350(resistance, 0.0, 1.0);
        boolean airborne = !player.method_24828()
                || player.method_31549().field_7479
                || player.method_6128();
        if (airborne) {
            magnitude *= 0.4;
        }
        class_243 delta = forward.method_1021(-magnitude);
        // On the ground the lift is at least 0.2 + 0.1 × charge, and only an upward push adds to
        // it. Airborne players get half of the push's vertical part, which can point down.
        double vertical = airborne
                ? delta.field_1351 * 0.5
                : 0.2 + 0.1 * charge + Math.max(0.0, delta.field_1351) * 0.5;
        player.method_5762(delta.field_1352, vertical, delta.field_1350);
        player.field_6037 = true;
    }

    // Distance along the ray that stays within loaded chunks, sampled every 8 blocks.
    private static double findFreeDistance(class_3218 level, class_243 origin,
                                           class_243 direction, double maxDist) {
        double step = 8.0;
        for (double d = 0.0; d <= maxDist; d += step) {
            class_243 at = origin.method_1019(direction.method_1021(d));
            if (level.method_14178().method_21730(
                    class_4076.method_42615(at.field_1352),
                    class_4076.method_42615(at.field_1350)) == null) {
                // Steps back one sample, so the result is the last loaded point; an unloaded
                // starting chunk gives 0 through the max.
                return Math.max(0.0, d - step);
            }
        }
        return maxDist;
    }

    // Y just above the first solid or fluid block below the point, or Integer.MIN_VALUE if none.
    private static int findGroundY(class_3218 level, class_243 at, double maxBelow) {
        int bx = class_3532.method_15357(at.field_1352);
        int bz = class_3532.method_15357(at.field_1350);
        // An unloaded column reports no ground without reading any blocks.
        if (level.method_14178().method_21730(
                class_4076.method_18675(bx),
                class_4076.method_18675(bz)) == null) {
            return Integer.MIN_VALUE;
        }
        class_2338.class_2339 cursor = new class_2338.class_2339();
        int startY = class_3532.method_15357(at.field_1351);
        // The scan is inclusive and never goes below the world's minimum height.
        int endY = Math.max(level.method_31607(),
                class_3532.method_15357(at.field_1351 - maxBelow));
        for (int y = startY; y >= endY; y--) {
            class_2680 state = level.method_8320(cursor.method_10103(bx, y, bz));
            if (state.method_51366() || !state.method_26227().method_15769()) {
                return y + 1;
            }
        }
        return Integer.MIN_VALUE;
    }

    private void syncToClients() {
        class_8710 payload = createPayload();
        Set<class_3222> receivers = new HashSet<>();
        // Players near the impact within getRange and near the visual origin within
        // BROADCAST_RANGE are merged in a set, so a player in both areas gets the payload once.
        receivers.addAll(PlayerLookup.around(level, impact, getRange()));
        receivers.addAll(PlayerLookup.around(level, visualOrigin, ShotNetwork.BROADCAST_RANGE));
        for (class_3222 receiver : receivers) {
            RimuNet.send(receiver, payload);
        }
    }

    @Override
    public class_8710 createPayload() {
        // A shot without an owner sends -1 as the owner id.
        return new ShotPayload(owner == null ? -1 : owner.method_5628(),
                visualOrigin.field_1352, visualOrigin.field_1351, visualOrigin.field_1350,
                impact.field_1352, impact.field_1351, impact.field_1350, impactY, (float) craterDepth,
                charge, tuning.power(), startTick, flags);
    }

    @Override
    public double getRange() {
        // Never below 512. Above strength 512/432 ≈ 1.19 it is 1.2 × 360 × strength, e.g. 864 at
        // strength 2.
        return Math.max(MAX_RANGE / 2.0,
                ShotFormulas.getRange(strength) * 1.2);
    }

    private int getDuration() {
        // Ticketed shots report BLAST_TICK; all others report a fixed 42.
        if (ticketed) {
            return ShotFormulas.BLAST_TICK;
        }
        return 2 + (int) Math.ceil(40.0);
    }

    @Override
    protected double stepsPerTick() {
        // Unticketed shots advance a quarter step per tick while getAccumulator() is at least 2
        // and below 12; otherwise they advance one step per tick.
        return ticketed || !ShotFormulas.isMidCharge(getAccumulator()) ? 1.0 : 0.25;
    }

    @Override
    protected void onStep(int step) {
        // Step 2 opens the BulletTime window and BLAST_TICK closes it. onCleanup also calls end,
        // which covers shots that finish before step 12.
        if (step == 2) {
            BulletTime.begin(level.method_8503(), castId);
        }
        if (step == ShotFormulas.BLAST_TICK) {
            BulletTime.end(level.method_8503(), castId);
            Bulwark.warn(level, Threat.at("tanya_demo", Threat.Kind.BLAST, impact,
                    ShotFormulas.getBlastRadius(strength), THREAT_COLOR, 6, 160));
        }
        if (step == ShotFormulas.RING_START_TICK) {
            detonate();
        }
        // Steps 19 to 178 grow the ring over 8 seconds at 20 steps each. At strength 1 and step
        // 40, time 1.1 gives a ring of 360 × (1 − e^−0.5) ≈ 142.
        if (step > ShotFormulas.RING_START_TICK
                && step <= ShotFormulas.RING_END_TICK) {
            double time = (step - ShotFormulas.RING_START_TICK) / 20.0;
            double ringRadius = ShotFormulas.getRingRadius(strength, time);
            // The shockwave runs on every second step, starting at step 20.
            if ((step - ShotFormulas.RING_START_TICK) % 2 == 0) {
                applyShockwave(ringRadius);
            }
            if (primaryCarving != null && !primaryCarving.done()) {
                // Carving trails the ring by 4 × strength, the radius detonate primed the primary
                // carving with, and never goes below zero.
                primaryCarving.tick(Math.max(0.0, ringRadius - 4.0 * strength));
            }
            if (secondaryCarving != null && !secondaryCarving.done()) {
                secondaryCarving.tick(Math.max(0.0, ringRadius - 4.0 * strength));
            }
        } else if (step > ShotFormulas.RING_END_TICK) {
            if (primaryCarving != null && !primaryCarving.done()) {
                primaryCarving.tick();
            }
            if (secondaryCarving != null && !secondaryCarving.done()) {
                secondaryCarving.tick();
            }
        }
    }

    private void detonate() {
        double blastRadius = ShotFormulas.getBlastRadius(strength);
        // Every living entity within the blast radius is erased at full tuned damage and recorded,
        // so the ring skips it.
        for (class_1309 living : ShotUtil.findNearbyLiving(level, impact, blastRadius)) {
            hitIds.add(living.method_5628());
            ShotUtil.eraseAround(level, living, owner, tuning.damage());
        }
        // Entities of the four listed types are gathered from a box around the impact, and only
        // those inside the blast sphere are removed.
        class_238 blastBox = class_238.method_30048(impact, blastRadius * 2.0,
                blastRadius * 2.0, blastRadius * 2.0);
        for (class_1297 entity : level.method_8390(class_1297.class, blastBox, entity ->
                entity instanceof class_1542 || entity instanceof class_1676
                        || entity instanceof class_1540 || entity instanceof class_1303)) {
            if (entity.method_73189().method_1025(impact) <= blastRadius * blastRadius) {
                entity.method_31472();
            }
        }

        // No crater is carved below depth 2 or when the world rule read by isGriefingAllowed is
        // off.
        if (craterDepth < 2.0 || !ShotNetwork.isGriefingAllowed(level)) {
            return;
        }
        // The carving radius is the reach, or 1.3 × depth if that is larger, capped at 2048. At
        // strength 1 that is max(360, 59.8) = 360.
        double maxRadius = Math.min(
                Math.max(ShotFormulas.getRange(strength), craterDepth * 1.3),
                MAX_CARVE_RADIUS);
        Carving[] carvings = CraterCarving.create(level, impact, impactY,
                craterDepth, maxRadius, startTick);
        primaryCarving = carvings[0];
        secondaryCarving = carvings[1];
        // The primary carving starts at 4 × strength, matching the lag the ring-driven ticks in
        // onStep keep.
        primaryCarving.tick(4.0 * strength);
    }

    private void applyShockwave(double ringRadius) {
        double blastRadius = ShotFormulas.getBlastRadius(strength);
        double range = ShotFormulas.getRange(strength);
        // Nothing happens until the ring passes the blast radius (110 at strength 1), since
        // detonate already covered the inside.
        if (ringRadius <= blastRadius) {
            return;
        }
        // The search box follows the ring horizontally, but its vertical half-size is capped at
        // 256.
        class_238 box = class_238.method_30048(impact,
                ringRadius * 2.0,
                Math.min(ringRadius, 256.0) * 2.0,
                ringRadius * 2.0);
        List<class_1309> living = level.method_8390(class_1309.class,
                box, ShotUtil::isHittable);
        for (class_1309 entity : living) {
            double distance = entity.method_73189().method_1022(impact);
            if (distance > ringRadius || distance <= blastRadius) {
                continue;
            }
            // An entity is marked as hit even if its damage comes out below 0.5, so the ring
            // pushes and strikes each entity at most once.
            if (!hitIds.add(entity.method_5628())) {
                continue;
            }
            // Push falloff runs from the impact out to range. Damage falloff runs from the blast
            // edge out to range and is raised to the power 1.5. E.g. strength 1 at distance 235: a
            // push falloff of 0.347 gives horizontal 1.16 and lift 0.58, and a damage falloff of
            // 0.5 gives 120 × 0.354 ≈ 42 when erasing.
            double falloff = class_3532.method_15350(1.0 - distance / range, 0.0, 1.0);
            class_243 horizontal = entity.method_73189().method_1020(impact).method_18805(1.0, 0.0, 1.0);
            // An entity straight above or below the impact is pushed along +x.
            class_243 direction = horizontal.method_1027() < 0.0001
                    ? new class_243(1.0, 0.0, 0.0)
                    : horizontal.method_1029();
            entity.method_5762(direction.field_1352 * (0.4 + 2.2 * falloff),
                    0.3 + 0.8 * falloff, direction.field_1350 * (0.4 + 2.2 * falloff));
            entity.field_6037 = true;
            double ringFalloff = class_3532.method_15350(1.0 - (distance - blastRadius)
                    / Math.max(1.0, range - blastRadius), 0.0, 1.0);
            float amount = (float) ((tuning.erases() ? ERASE_DAMAGE : tuning.damage())
                    * ringFalloff * Math.sqrt(ringFalloff));
            if (amount >= 0.5F) {
                ShotUtil.eraseAround(level, entity, owner, amount);
            }
        }
    }

    @Override
    protected void onCleanup() {
        // An unfinished primary carving is handed to Carving.linger, while an unfinished secondary
        // one is stopped.
        BulletTime.end(level.method_8503(), castId);
        if (primaryCarving != null && !primaryCarving.done()) {
            Carving.linger(primaryCarving);
        }
        if (secondaryCarving != null && !secondaryCarving.done()) {
            secondaryCarving.stop();
        }
    }

    /**
     * Null before detonation or when no crater was carved.
     */
    public Carving getPrimaryCarving() {
        return primaryCarving;
    }

}
