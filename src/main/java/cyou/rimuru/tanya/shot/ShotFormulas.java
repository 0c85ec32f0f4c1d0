/*
 * Holds the step numbers a shot's timeline is keyed on, and pure formulas that turn charge ticks
 * into a fraction, tier and strength, and strength into radii and depth. All radii scale linearly
 * with strength. Crater depth is capped at 256, and the ring radius approaches the range over
 * time.
 */
package cyou.rimuru.tanya.shot;

public final class ShotFormulas {
    public static final int MIN_CHARGE = 0;
    public static final int TIER_ONE_CHARGE = 2;
    public static final int TIER_TWO_CHARGE = 12;
    public static final int BLAST_TICK = 12;
    public static final int CRATER_TICK = 13;
    public static final int RING_TICK = 14;
    public static final int PUSH_TICK = 14;
    public static final int RING_START_TICK = 18;
    public static final int RING_END_TICK = 178;
    public static final int LINGER_TICKS = 420;
    public static final int FULL_CHARGE = 200;
    public static final int CRATER_SPAN = FULL_CHARGE / 20;
    public static final int CHARGE_PER_TIER = FULL_CHARGE / 5;
    public static final float ERASE_SCALE = 1.0F / 4.0F;
    public static final float KNOCKBACK_SCALE = 5.0F;

    private ShotFormulas() {
    }

    /**
     * True from 2 up to but not including 12.
     */
    public static boolean isMidCharge(double chargeTicks) {
        return chargeTicks >= TIER_ONE_CHARGE
                && chargeTicks < TIER_TWO_CHARGE;
    }

    /**
     * Piecewise linear and continuous. It rises 0.05 per tick below 2 (0.1 at 2), then 0.2 per
     * tick up to 12 (2.1 at 12), then 0.05 per tick again.
     */
    public static double chargeCurve(double chargeTicks) {
        if (chargeTicks < TIER_ONE_CHARGE) {
            return chargeTicks / 20.0;
        }
        if (chargeTicks < TIER_TWO_CHARGE) {
            return 0.1 + (chargeTicks - TIER_ONE_CHARGE) / 5.0;
        }
        return 2.1 + (chargeTicks - TIER_TWO_CHARGE) / 20.0;
    }

    public static float chargeFraction(int chargeTicks) {
        // Clamped to 1 at 200 ticks, e.g. 50 gives 0.25; negative input is not clamped.
        return Math.min(chargeTicks, FULL_CHARGE) / (float) FULL_CHARGE;
    }

    public static int tierOf(int chargeTicks) {
        // Forty ticks per tier: 0–39 is tier 1, and 160 or more is tier 5.
        return Math.min(5, 1 + Math.min(chargeTicks, FULL_CHARGE - 1) / CHARGE_PER_TIER);
    }

    public static boolean isFullyCharged(int chargeTicks) {
        return chargeTicks >= FULL_CHARGE;
    }

    public static double getPower(float charge, float power) {
        // Zero charge still yields 20% of power; full charge yields all of it.
        return power * (0.2 + 0.8 * charge);
    }

    public static double getSpreadRadius(double strength) {
        return 34.0 * strength;
    }

    public static double getBlastRadius(double strength) {
        return 110.0 * strength;
    }

    public static double getRange(double strength) {
        return 360.0 * strength;
    }

    public static double getCraterDepth(double strength) {
        // The cap of 256 is reached from strength of about 5.57.
        return Math.min(256.0, 46.0 * strength);
    }

    public static double getVisualRadius(double strength) {
        return 30.0 + 230.0 * strength;
    }

    public static double getRingRadius(double strength, double growthTime) {
        // Negative time counts as zero. The radius reaches about 63% of range at 2.2 seconds and
        // never exceeds range.
        return getRange(strength) * (1.0 - Math.exp(-Math.max(0.0, growthTime) / 2.2));
    }

}
