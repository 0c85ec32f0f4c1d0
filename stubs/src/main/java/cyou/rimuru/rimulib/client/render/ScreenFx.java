// Working replacement for rimulib's ScreenFx, written from the mod's calls.
package cyou.rimuru.rimulib.client.render;

import java.util.ArrayList;
import java.util.List;

/** Screen-wide effect strengths (0 = off), combined by the callers with max. */
public final class ScreenFx {
    public record Impact(float strength, int depth, float x, float y) {
    }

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
    public final List<Impact> impacts = new ArrayList<>();

    public void reset() {
        shake = desaturate = zoomBlur = grain = aberration = bloom = bloomRadius = 0F;
        synthetic = vignette = impact = contrast = flash = 0F;
        vignetteColor = flashColor = 0;
        impacts.clear();
    }

    public boolean idle() {
        return shake <= 0F && desaturate <= 0F && zoomBlur <= 0F && grain <= 0F && aberration <= 0F
                && bloom <= 0F && synthetic <= 0F && vignette <= 0F && impact <= 0F && contrast <= 0F
                && flash <= 0F && impacts.isEmpty();
    }

    /** Raises the vignette; its colour is that of the strongest contribution. */
    public void addVignette(int rgb, float strength) {
        if (strength > vignette) {
            vignette = strength;
            vignetteColor = rgb;
        }
    }

    /** Adds to the flash; its colour is that of the strongest contribution. */
    public void addFlash(int rgb, float strength) {
        if (strength <= 0F) {
            return;
        }
        if (strength > flash - strength) {
            flashColor = rgb;
        }
        flash += strength;
    }

    /** Records an impact frame at screen point (x, y), 0..1 with y up. */
    public void addImpact(float strength, int depth, float x, float y) {
        impacts.add(new Impact(strength, depth, x, y));
        impact = Math.max(impact, strength);
    }

    ScreenFx copy() {
        ScreenFx c = new ScreenFx();
        c.shake = shake;
        c.desaturate = desaturate;
        c.zoomBlur = zoomBlur;
        c.grain = grain;
        c.aberration = aberration;
        c.bloom = bloom;
        c.bloomRadius = bloomRadius;
        c.synthetic = synthetic;
        c.vignette = vignette;
        c.impact = impact;
        c.contrast = contrast;
        c.flash = flash;
        c.vignetteColor = vignetteColor;
        c.flashColor = flashColor;
        c.impacts.addAll(impacts);
        return c;
    }
}
