// Working replacement for rimulib's Power, written from the mod's calls.
package cyou.rimuru.rimulib.skill;

/** A skill's power range: 21 detents from min to max, on a log scale when asked; scale is the display unit. */
public final class Power {
    private static final int DETENTS = 21;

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

    public float initial() {
        return initial;
    }

    public float min() {
        return min;
    }

    public float max() {
        return max;
    }

    public float scale() {
        return scale;
    }

    /** The value at a 0..1 fraction of the track. */
    public float at(float fraction) {
        float f = Math.max(0f, Math.min(1f, fraction));
        return logarithmic ? (float) (min * Math.pow(max / min, f)) : min + (max - min) * f;
    }

    /** The 0..1 fraction of the track at a value. */
    public float position(float value) {
        float v = Math.max(min, Math.min(max, value));
        return logarithmic ? (float) (Math.log(v / min) / Math.log(max / min)) : (v - min) / (max - min);
    }

    public float snap(float value) {
        return at(detent(value) / (float) (DETENTS - 1));
    }

    public float step(float value, int direction) {
        int d = Math.max(0, Math.min(DETENTS - 1, detent(value) + Integer.signum(direction)));
        return at(d / (float) (DETENTS - 1));
    }

    public float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }

    private int detent(float value) {
        return Math.round(position(value) * (DETENTS - 1));
    }
}
