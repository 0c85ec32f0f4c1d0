// Working replacement for rimulib's HudType, written from the mod's calls.
package cyou.rimuru.rimulib.client.text;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;

/** HUD text and filled primitives, all drawn through the context's current GUI pose. */
public final class HudType {
    public enum Face {
        LABEL(10F),
        MONO(9F);

        final float scale;

        Face(float scale) {
            this.scale = scale;
        }
    }

    private HudType() {
    }

    /**
     * Text scaled by size (face scale / 10), anchored at anchorX of its width (0 start, 0.5 centre,
     * 1 end), its top lifted by 7 scaled units; nothing when nearly transparent. Returns its width.
     */
    public static float draw(class_332 g, Face face, String text, float x, float y, float anchorX, float size,
                             float extra, int argb) {
        if ((argb >>> 24) < 4) {
            return 0F;
        }
        class_327 font = class_310.method_1551().field_1772;
        float k = size * face.scale / 10F;
        float width = font.method_1727(text) * k;
        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(x - width * anchorX, y - 7F * k);
        pose.scale(k, k);
        g.method_51433(font, text, 0, 0, argb, false);
        pose.popMatrix();
        return width;
    }

    /** A diamond of half-diagonal r: filled when t <= 0, else an outline of thickness t. */
    public static void diamond(class_332 g, float cx, float cy, float r, float t, int argb) {
        if (t <= 0F) {
            quad(g, cx, cy - r, cx + r, cy, cx, cy + r, cx - r, cy, argb);
            return;
        }
        float ri = Math.max(0F, r - 1.41F * t);
        float[][] outer = {{cx, cy - r}, {cx + r, cy}, {cx, cy + r}, {cx - r, cy}};
        float[][] inner = {{cx, cy - ri}, {cx + ri, cy}, {cx, cy + ri}, {cx - ri, cy}};
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            quad(g, outer[i][0], outer[i][1], outer[j][0], outer[j][1], inner[j][0], inner[j][1],
                    inner[i][0], inner[i][1], argb);
        }
    }

    /** A filled triangle pointing right, down, left or up for dir & 3 = 0, 1, 2, 3. */
    public static void tri(class_332 g, float cx, float cy, float size, int dir, int argb) {
        float h = size * 0.5F;
        float[] tip;
        float[] a;
        float[] b;
        switch (dir & 3) {
            case 0 -> { tip = new float[]{cx + h, cy}; a = new float[]{cx - h, cy - h}; b = new float[]{cx - h, cy + h}; }
            case 1 -> { tip = new float[]{cx, cy + h}; a = new float[]{cx + h, cy - h}; b = new float[]{cx - h, cy - h}; }
            case 2 -> { tip = new float[]{cx - h, cy}; a = new float[]{cx + h, cy + h}; b = new float[]{cx + h, cy - h}; }
            default -> { tip = new float[]{cx, cy - h}; a = new float[]{cx - h, cy + h}; b = new float[]{cx + h, cy + h}; }
        }
        quad(g, tip[0], tip[1], a[0], a[1], b[0], b[1], b[0], b[1], argb);
    }

    /** An axis-aligned rectangle; nothing for a clear colour or a non-positive size. */
    public static void box(class_332 g, float x, float y, float w, float h, int argb) {
        if ((argb >>> 24) == 0 || w <= 0F || h <= 0F) {
            return;
        }
        quad(g, x, y, x + w, y, x + w, y + h, x, y + h, argb);
    }

    /** One filled quad, either winding. */
    public static void quad(class_332 g, float x1, float y1, float x2, float y2, float x3, float y3,
                            float x4, float y4, int argb) {
        g.fillQuad(x1, y1, x2, y2, x3, y3, x4, y4, argb);
    }
}
