// Working replacement for rimulib's Power (mc1201 tree), written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.skill;

/** A power range on a linear or logarithmic track with 21 detents. */
public final class Power {
    private static final int DETENTS = 20;

    private final float min;
    private final float max;
    private final float initial;
    private final boolean logarithmic;
    private final float scale;

    public Power(float min, float max, float initial, boolean logarithmic, float scale) {
        this.min = min;
        this.max = max;
        this.initial = initial;
        this.logarithmic = logarithmic;
        this.scale = scale;
    }

    public float min() {
        return min;
    }

    public float max() {
        return max;
    }

    public float initial() {
        return initial;
    }

    public float scale() {
        return scale;
    }

    /** Track fraction 0..1 to a value. */
    public float at(float fraction) {
        float f = Math.max(0F, Math.min(1F, fraction));
        return logarithmic ? (float) (min * Math.pow(max / min, f)) : min + (max - min) * f;
    }

    /** Value to its track fraction 0..1. */
    public float position(float value) {
        float v = Math.max(min, Math.min(max, value));
        return logarithmic ? (float) (Math.log(v / min) / Math.log(max / min)) : (v - min) / (max - min);
    }

    /** The nearest detent. */
    public float snap(float value) {
        return at(Math.round(position(value) * DETENTS) / (float) DETENTS);
    }

    /** One detent up (+1) or down (-1), kept in range. */
    public float step(float value, int direction) {
        int detent = Math.round(position(value) * DETENTS) + Integer.signum(direction);
        return at(Math.max(0, Math.min(DETENTS, detent)) / (float) DETENTS);
    }
}
