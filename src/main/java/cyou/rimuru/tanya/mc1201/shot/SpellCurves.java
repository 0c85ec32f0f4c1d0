package cyou.rimuru.tanya.mc1201.shot;

/**
 * Curves and tick timings for the formula shot.
 */
public final class SpellCurves {

	private SpellCurves() {
	}

	public static final int STAGE_START = 0;
	public static final int STAGE_WARN = 2;
	public static final int STAGE_BLAST = 12;
	/**
	 * Same tick as STAGE_BLAST.
	 */
	public static final int BLAST_TICK = 12;
	public static final int STAGE_AFTER = 13;
	public static final int LINGER_START = 14;
	public static final int LINGER_TICK = 14;
	/**
	 * The ramp spans 160 ticks, that is 8 seconds at 20 ticks per second.
	 */
	public static final int RAMP_START = 18;
	public static final int RAMP_END = 178;
	public static final int TOTAL_TICKS = 420;

	public static final int FULL_CHARGE = 200;

	/** Charge levels come in 40-tick steps. */
	public static final int LEVEL_CAP = 10;
	public static final int TICKS_PER_LEVEL = 40;

	public static final float MIN_SCALE = 0.25F;
	public static final float MAX_SCALE = 5.0F;

	/** Whether the value lies in the window [2, 12). */
	public static boolean isMidCharge(double ticks) {
		return ticks >= 2.0 && ticks < 12.0;
	}

	/** Piecewise curve: slow below 2, steep from 2 to 12, slow again beyond. */
	public static double chargeTime(double ticks) {
		if (ticks < 2.0) return ticks / 20.0;
		// The pieces meet: 0.1 at 2 ticks and 2.1 at 12 ticks.
		if (ticks < 12.0) return 0.1 + (ticks - 2.0) / 5.0;
		return 2.1 + (ticks - 12.0) / 20.0;
	}

	/** Charge ticks as a fraction of a full charge. */
	public static float chargeFraction(int charge) {
		// Clamped at 200 ticks; 100 ticks gives 0.5.
		return Math.min(charge, FULL_CHARGE) / (float) FULL_CHARGE;
	}

	public static int levelFor(int charge) {
		// 0..39 ticks is level 1, 40..79 is level 2, and 160 and up stays at level 5.
		return Math.min(5, 1 + Math.min(charge, FULL_CHARGE - 1) / TICKS_PER_LEVEL);
	}

	public static boolean isFullCharge(int charge) {
		return charge >= FULL_CHARGE;
	}

	/** Shot strength from charge fraction and power. */
	public static double powerScale(float charge, float power) {
		// Zero charge still gives 0.2 of the power; a full charge gives all of it.
		return power * (0.2 + 0.8 * charge);
	}

	public static double pushRange(double strength) {
		return 34.0 * strength;
	}

	public static double blastRadius(double strength) {
		return 110.0 * strength;
	}

	public static double maxRange(double strength) {
		return 360.0 * strength;
	}

	/** Crater depth, capped at 256 blocks. */
	public static double craterDepth(double strength) {
		return Math.min(256.0, 46.0 * strength);
	}

	public static double visualRadius(double strength) {
		return 30.0 + 230.0 * strength;
	}

	/** Shockwave front after the given seconds, easing toward the maximum range. */
	public static double ringRadius(double strength, double seconds) {
		// The front reaches about 63% of the max range after 2.2 s. Negative seconds count as 0.
		return maxRange(strength) * (1.0 - Math.exp(-Math.max(0.0, seconds) / 2.2));
	}

}
