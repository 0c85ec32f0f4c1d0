package cyou.rimuru.tanya.mc1201.client;

/** Colour helpers. */
public final class ColorUtil {

    private ColorUtil() {
    }

    /** Keeps the RGB of a packed 0xRRGGBB colour but replaces its alpha (clamped to 0..255). */
    public static int withAlpha(int alpha, int rgb) {
        // Example: alpha 300 and rgb 0x12345678 give 0xFF345678.
        return (Math.max(0, Math.min(255, alpha)) << 24) | (rgb & 0xFFFFFF);
    }
}
