/*
 * CraterCarving derives a crater shape from a centre, radius and seed and returns two Carving jobs
 * built from it. The inner job covers columns within 1.3×radius, and a lazy shock job covers the
 * columns outside that, up to outerRadius. Each job's height function returns Integer.MIN_VALUE
 * for columns it does not own, otherwise heightAt's value, and stateAt picks the block. Only the
 * inner job's ticket hooks use CRATER_TICKET. The seed fixes the rim wobble, arm positions and
 * per-column hash, so equal inputs give the same crater.
 */
package cyou.rimuru.tanya.shot;

import cyou.rimuru.rimulib.terrain.Carving;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3230;
import net.minecraft.class_3481;
import net.minecraft.class_7923;

public final class CraterCarving {
    /**
     * Registered in class_7923.field_55881 under tanya_demo:crater with arguments 0L and 2.
     */
    private static final class_3230 CRATER_TICKET = class_2378.method_10230(
            class_7923.field_55881, class_2960.method_60655("tanya_demo", "crater"), new class_3230(0L, 2));

    private static final int ARM_COUNT = 7;

    private final double centerX;
    private final double centerZ;
    private final int baseY;
    private final double radius;
    private final double craterDepth;
    private final long seed;

    /**
     * Arm points sit 0.72×radius from the centre, spaced 2π/7 apart from baseAngle, and
     * surfaceState draws discs and star lines from them.
     */
    private final double[] armX = new double[ARM_COUNT];
    private final double[] armZ = new double[ARM_COUNT];

    private final double baseAngle;
    private final int minY;
    private final class_3218 level;
    private final double outerRadius;
    private final double edgeDepth;

    /**
     * Empty on purpose in effect: calling any static method forces class initialisation, which
     * registers CRATER_TICKET.
     */
    public static void init() {
    }

    private CraterCarving(class_3218 level, class_243 center, int baseY, double radius, double outerRadius, long seed, int minY) {
        this.level = level;
        // Raised to at least 1.3×radius, matching the inner job's reach, so the shock zone never
        // starts inside it.
        this.outerRadius = Math.max(outerRadius, radius * 1.3);
        // Both depths have a floor of 2; e.g. radius 20 gives edgeDepth 3.6 and craterDepth 8.
        this.edgeDepth = Math.max(2.0, radius * 0.18);
        this.minY = minY;
        this.centerX = center.field_1352;
        this.centerZ = center.field_1350;
        this.baseY = baseY;
        this.radius = radius;
        this.craterDepth = Math.max(2.0, radius * 0.4);
        this.seed = seed;
        // The low 16 bits of the seed map onto an angle from 0 to 2π.
        this.baseAngle = (seed & 0xFFFFL) / 65535.0 * Math.PI * 2.0;

        for (int i = 0; i < ARM_COUNT; i++) {
            double angle = baseAngle + i * Math.PI * 2.0 / ARM_COUNT;
            armX[i] = centerX + Math.cos(angle) * radius * 0.72;
            armZ[i] = centerZ + Math.sin(angle) * radius * 0.72;
        }
    }

    public static Carving[] create(class_3218 level, class_243 center, int baseY, double radius, double outerRadius, long seed) {
        // minY is two above level.method_31607(), and heightAt never returns a bowl height below
        // it.
        CraterCarving crater = new CraterCarving(level, center, baseY, radius, outerRadius, seed, level.method_31607() + 2);
        double reach = radius * 1.3;
        class_243 origin = new class_243(center.field_1352, baseY, center.field_1350);
        // The shock job below uses the opposite inCrater test, so no column belongs to both jobs.
        Carving carving = Carving.flatten(level, origin, reach,
                        (x, z) -> crater.inCrater(x, z) ? crater.heightAt(x, z) : Integer.MIN_VALUE,
                        crater::stateAt, null)
                .perTick(40)
                .named("Explosion Formula")
                .streaming(new Carving.Tickets() {
                    @Override
                    public void hold(class_1923 pos) {
                        level.method_14178().method_66009(CRATER_TICKET, pos, 0);
                    }

                    @Override
                    public void release(class_1923 pos) {
                        level.method_14178().method_66010(CRATER_TICKET, pos, 0);
                    }
                });
        Carving shockCarving = Carving.flatten(level, origin, crater.outerRadius,
                        (x, z) -> crater.inCrater(x, z) ? Integer.MIN_VALUE : crater.heightAt(x, z),
                        crater::stateAt, null)
                .perTick(40)
                .named("Explosion Formula shock")
                .lazy()
                .streaming(new Carving.Tickets() {
                    @Override
                    public void hold(class_1923 pos) {
                    }

                    @Override
                    public void release(class_1923 pos) {
                    }
                });
        return new Carving[]{carving, shockCarving};
    }

    private boolean inCrater(int worldX, int worldZ) {
        double dx = worldX + 0.5 - centerX;
        double dz = worldZ + 0.5 - centerZ;
        // 1.69 is 1.3², so this tests dist < 1.3×radius without a square root, measured from the
        // block centre via +0.5.
        return dx * dx + dz * dz < radius * radius * 1.69;
    }

    private double radiusAt(double angle) {
        // Phase comes from the low 16 bits of the seed; sine terms with 5, 11 and 23 lobes bend
        // the rim by at most ±13% of radius.
        double h = (seed & 0xFFFFL) * 0.001;
        return radius * (1.0
                + 0.06 * Math.sin(angle * 5 + h)
                + 0.04 * Math.sin(angle * 11 + h * 3)
                + 0.03 * Math.sin(angle * 23 + h * 7));
    }

    private int heightAt(int worldX, int worldZ) {
        double dx = worldX + 0.5 - centerX;
        double dz = worldZ + 0.5 - centerZ;
        double dist = Math.sqrt(dx * dx + dz * dz);
        double rim = radiusAt(Math.atan2(dz, dx));

        // Inside the rim the depth is a paraboloid, full craterDepth at the centre and zero at the
        // rim; e.g. craterDepth 8 at ratio 0.5 gives baseY − 6.
        if (dist < rim) {
            double ratio = dist / rim;
            return Math.max(minY, baseY - (int) Math.round(craterDepth * (1.0 - ratio * ratio)));
        }

        // Outside the rim the column is lowered from its own surface, not from baseY, and a column
        // whose surface can't be found is skipped.
        if (dist < outerRadius) {
            int surface = surfaceY(worldX, worldZ);
            if (surface == Integer.MIN_VALUE) {
                return Integer.MIN_VALUE;
            }
            // t goes from 0 at the rim to 1 at outerRadius; the max(1, …) keeps the divisor at
            // least 1.
            double t = Math.min(1.0, (dist - rim) / Math.max(1.0, outerRadius - rim));
            // Ten hash bits scale the drop by a factor between 0.75 and 1.25.
            double jitter = 0.75 + 0.5 * (((hash(worldX, worldZ) & 0x3FFL) / 1023.0));
            double drop = edgeDepth * Math.pow(1.0 - t, 1.1) * jitter;
            int result = surface - (int) Math.round(drop);
            // climb rises in RIDGES steps, and the column never ends below baseY+climb unless the
            // surface itself is lower. E.g. outerRadius 26 gives a step of max(1, 0.27) = 1, so t
            // 0.5 yields climb 12.
            double climb = (Math.floor(t * RIDGES) * Math.max(1.0, outerRadius * 0.25 / RIDGES));
            return Math.max(result, Math.min(baseY + (int) Math.round(climb), surface));
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Number of terrace steps heightAt spreads across the shock zone.
     */
    private static final int RIDGES = 24;

    private class_2680 stateAt(int worldX, int worldY, int worldZ, class_2680 original) {
        // Originals failing either check yield null instead of a new state.
        if (original.method_26215() || !original.method_26227().method_15769()) {
            return null;
        }

        double dx = worldX + 0.5 - centerX;
        double dz = worldZ + 0.5 - centerZ;
        double dist = Math.sqrt(dx * dx + dz * dz);
        double rim = radiusAt(Math.atan2(dz, dx));
        long h = hash(worldX, worldZ);

        // Three zones: inside 85% of the rim gets surfaceState's pattern, the band up to the rim
        // mixes two states one-in-four by hash, and past the rim gets scattered debris.
        if (dist < rim * 0.85) {
            return surfaceState(worldX + 0.5, worldZ + 0.5, dist, h);
        }
        if (dist < rim) {
            return (h & 3) == 0 ? class_2246.field_29032.method_9564()
                    : class_2246.field_23869.method_9564();
        }

        double t = Math.min(1.0, (dist - rim) / Math.max(1.0, outerRadius - rim));
        // Debris thins with distance, kept with probability (1−t)^0.8; e.g. t 0.5 keeps about 57%
        // of columns.
        if ((h % 1000) / 1000.0 > Math.pow(1.0 - t, 0.8)) {
            return null;
        }
        // h%5 gives five cases, and the default takes both 3 and 4, so it appears twice as often
        // as each of the others.
        return switch ((int) (h % 5)) {
            case 0 -> class_2246.field_27165.method_9564();
            case 1 -> class_2246.field_22091.method_9564();
            case 2 -> class_2246.field_10255.method_9564();
            default -> class_2246.field_10253.method_9564();
        };
    }

    private int surfaceY(int worldX, int worldZ) {
        // A null chunk from method_21730 makes heightAt skip the column via Integer.MIN_VALUE.
        class_2818 chunk = level.method_14178().method_21730(worldX >> 4, worldZ >> 4);
        if (chunk == null) {
            return Integer.MIN_VALUE;
        }
        class_2338.class_2339 pos = new class_2338.class_2339();
        int y = chunk.method_12005(class_2902.class_2903.field_13197, worldX & 15, worldZ & 15);
        // Walks down at most 40 blocks from the heightmap value. Any non-empty fluid state aborts
        // the column, and the first block passing every check returns the Y above it. If none
        // qualifies, the result is the last Y examined.
        for (int steps = 0; steps < 40 && y > level.method_31607(); y--, steps++) {
            class_2680 state = chunk.method_8320(pos.method_10103(worldX, y, worldZ));
            if (!state.method_26227().method_15769()) {
                return Integer.MIN_VALUE;
            }
            if (!state.method_26215()
                    && !state.method_26164(class_3481.field_15475)
                    && !state.method_26164(class_3481.field_15503)
                    && !state.method_45474()
                    && state.method_51366()) {
                return y + 1;
            }
        }
        return y + 1;
    }

    private class_2680 surfaceState(double fx, double fz, double dist, long h) {
        for (int i = 0; i < ARM_COUNT; i++) {
            // A disc of radius max(1.2, 0.035×radius) around each arm point takes priority over
            // rings and lines.
            if (square(fx - armX[i]) + square(fz - armZ[i]) < square(Math.max(1.2, radius * 0.035))) {
                return class_2246.field_10174.method_9564();
            }
        }

        // Line half-width grows with radius; e.g. radius 50 gives 0.9.
        double band = 0.6 + radius * 0.006;
        double[] rings = {radius * 0.2, radius * 0.46, radius * 0.72, radius * 0.8};
        for (double ring : rings) {
            if (Math.abs(dist - ring) < band) {
                return class_2246.field_10006.method_9564();
            }
        }
        for (int i = 0; i < ARM_COUNT; i++) {
            // Joining each arm to the one three ahead traces a seven-pointed star.
            int j = (i + 3) % ARM_COUNT;
            if (distanceToSegment(fx, fz, armX[i], armZ[i], armX[j], armZ[j]) < band) {
                return class_2246.field_10006.method_9564();
            }
        }

        // Remaining floor uses one state for about one column in eight and another for the rest.
        return (h & 7) == 0 ? class_2246.field_10157.method_9564()
                : class_2246.field_10357.method_9564();
    }

    private static double distanceToSegment(double x, double z, double ax, double az, double bx, double bz) {
        double segX = bx - ax;
        double segZ = bz - az;
        // Projects the point onto the segment, and clamping t to [0, 1] makes the nearest point an
        // endpoint when the projection falls outside.
        double t = ((x - ax) * segX + (z - az) * segZ) / (segX * segX + segZ * segZ);
        t = Math.max(0.0, Math.min(1.0, t));
        return Math.sqrt(square(x - ax - segX * t) + square(z - az - segZ * t));
    }

    private static double square(double v) {
        return v * v;
    }

    // Mixes the column coordinates with the seed into a non-negative pseudo-random value.
    private long hash(int x, int z) {
        // The final mask clears the sign bit, so the % 1000 and % 5 results in stateAt are never
        // negative.
        long h = x * 0x9E3779B97F4A7C15L ^ z * 0xC2B2AE3D27D4EB4FL ^ seed;
        h = (h ^ (h >>> 29)) * 0xBF58476D1CE4E5B9L;
        return (h ^ (h >>> 32)) & 0x7FFFFFFFFFFFFFFFL;
    }
}
