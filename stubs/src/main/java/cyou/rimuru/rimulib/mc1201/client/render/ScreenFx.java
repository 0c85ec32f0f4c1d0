// Working replacement for rimulib's ScreenFx, written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.client.render;

/** This frame's screen-space effects; strengths are 0 for off and combine by max. */
public final class ScreenFx {
    public float shake;
    public float desaturate;
    public float zoomBlur;
    public float grain;
    public float aberration;
    public float bloom;
    public float bloomRadius;
    public float synthetic;
    public float vignette;
    public float impact;
    public float contrast;
    public float flash;
    public int vignetteColor;
    public int flashColor;
    /** Impact frame: screen centre (0..1, y up) and depth. */
    public float impactX = 0.5f;
    public float impactY = 0.5f;
    public int impactDepth;

    public void reset() {
        shake = desaturate = zoomBlur = grain = aberration = bloom = bloomRadius = 0f;
        synthetic = vignette = impact = contrast = flash = 0f;
        vignetteColor = flashColor = impactDepth = 0;
        impactX = impactY = 0.5f;
    }

    public boolean idle() {
        return shake <= 0f && desaturate <= 0f && zoomBlur <= 0f && grain <= 0f && aberration <= 0f
                && bloom <= 0f && synthetic <= 0f && vignette <= 0f && impact <= 0f && contrast <= 0f
                && flash <= 0f;
    }

    /** The strongest vignette sets the colour. */
    public void addVignette(int rgb, float strength) {
        if (strength > vignette) {
            vignette = strength;
            vignetteColor = rgb;
        }
    }

    public void addFlash(int rgb, float strength) {
        if (strength > flash) {
            flash = strength;
            flashColor = rgb;
        }
    }

    public void addImpact(float strength, int depth, float x, float y) {
        if (strength > impact) {
            impact = strength;
            impactDepth = depth;
            impactX = Math.max(0f, Math.min(1f, x));
            impactY = Math.max(0f, Math.min(1f, y));
        }
    }
}
