/*
 * Draws up to two screen-space layers each frame from renderHud, using the client singleton. It
 * does nothing when there is no local player or field_1755 is set. It draws the ring while
 * FreeLookCamera.isOrbiting() holds. It then looks up the local player's CasterFx entry by entity
 * id and, only if one exists, draws the bracket at that caster's position for the partial tick.
 * Every shape goes through HudType boxes and quads on the given context.
 */
package cyou.rimuru.tanya.client.fx;

import cyou.rimuru.rimulib.client.text.HudType;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;
import net.minecraft.class_9848;

/**
 * Screen-space overlay over the world: the radar ring while free-look is aligned with the
 * player, and a lock bracket with its distance over the local player's mark.
 */
public final class HudOverlay {

    private HudOverlay() {
    }

    public static void renderHud(class_332 ctx, float partialTick) {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        if (player == null || client.field_1755 != null) return;
        if (FreeLookCamera.isOrbiting()) {
            drawRing(ctx);
        }
        CasterFx.CastEntry cast = CasterFx.getCast(player.method_5628());
        if (cast == null) return;
        drawTargetMarker(ctx, CasterFx.getCasterPosition(cast, partialTick), player.method_5836(partialTick));
    }

    private static void drawRing(class_332 g) {
        int sw = g.method_51421();
        int sh = g.method_51443();
        float cx = sw * 0.5f;
        float cy = sh * 0.5f;
        // The radius is 46% of the screen height, so the ring fits vertically at any width; at 480
        // high it is about 220.8.
        float r = sh * 0.46f;
        int segments = 72;
        // Dark vignette outside the ring, one oversized quad per segment.
        float big = Math.max(sw, sh) * 1.5f;
        // There are 72 segments of 5 degrees each. The outer edge, big, is 1.5 times the larger
        // screen side, well past the half-diagonal (at most about 0.71 of it), so the dark quads
        // reach every corner.
        for (int i = 0; i < segments; i++) {
            double a0 = i * Math.PI * 2.0 / segments;
            double a1 = (i + 1) * Math.PI * 2.0 / segments;
            HudType.quad(g,
                    cx + (float) Math.cos(a0) * r, cy + (float) Math.sin(a0) * r,
                    cx + (float) Math.cos(a1) * r, cy + (float) Math.sin(a1) * r,
                    cx + (float) Math.cos(a1) * big, cy + (float) Math.sin(a1) * big,
                    cx + (float) Math.cos(a0) * big, cy + (float) Math.sin(a0) * big,
                    0xFF050404);
        }
        // Six thin bands along the inner edge, fading inwards.
        for (int ring = 0; ring < 6; ring++) {
            // The bands tile inwards without gaps: each is 1.2% of r wide and starts where the
            // previous one ends (r, 0.988r, 0.976r and so on).
            float rr = r * (1f - ring * 0.012f);
            float ri = rr - r * 0.012f;
            // Alpha falls 110, 92, 74, 56, 38, 20 from the outer band inwards, on the same dark
            // colour as the vignette.
            int a = class_9848.method_61330(110 - ring * 18, 0x050404);
            for (int i = 0; i < segments; i++) {
                double a0 = i * Math.PI * 2.0 / segments;
                double a1 = (i + 1) * Math.PI * 2.0 / segments;
                HudType.quad(g,
                        cx + (float) Math.cos(a0) * rr, cy + (float) Math.sin(a0) * rr,
                        cx + (float) Math.cos(a1) * rr, cy + (float) Math.sin(a1) * rr,
                        cx + (float) Math.cos(a1) * ri, cy + (float) Math.sin(a1) * ri,
                        cx + (float) Math.cos(a0) * ri, cy + (float) Math.sin(a0) * ri,
                        a);
            }
        }
        // Dark crosshair: left, right and lower arms, a wedge into the centre and a centre bar.
        int crossCol = 0xF0060504;
        // Arm thickness is 3.5% of r and the centre gap 12% of r; at r 220.8 that is about 7.7 and
        // 26.5. Each arm runs from the gap to the ring edge, and there is no upper arm.
        float arm = r * 0.035f;
        float midX = r * 0.12f;
        HudType.box(g, cx - r, cy - arm * 0.5f, r - midX, arm, crossCol);
        HudType.box(g, cx + midX, cy - arm * 0.5f, r - midX, arm, crossCol);
        HudType.box(g, cx - arm * 0.5f, cy + midX, arm, r - midX, crossCol);
        // The wedge narrows from 0.7 arm widths at the lower arm's inner end to 0.8 wide at the
        // centre.
        HudType.quad(g, cx - arm * 0.35f, cy + midX, cx + arm * 0.35f, cy + midX,
                cx + 0.4f, cy, cx - 0.4f, cy, crossCol);
        HudType.box(g, cx - midX, cy - 0.35f, midX * 2f, 0.7f, 0xB0060504);
    }

    /** A [  ] lock bracket over the projected mark with its distance below; skipped when behind. */
    private static void drawTargetMarker(class_332 g, class_243 target, class_243 eye) {
        // When worldToScreen gives null the point has no screen position, and neither the bracket
        // nor the label is drawn.
        float[] pt = FxManager.worldToScreen(target, g);
        if (pt == null) return;
        int col = 0xFFF4C95D;
        float size = 7f;
        float thick = 0.8f;
        float armLen = 3f;
        // The two low bits of i pick the corner: 0 top-left, 1 top-right, 2 bottom-left, 3
        // bottom-right, each 7 from the centre. Both arms of a corner run 3 inwards from it, so
        // the four corners form the bracket.
        for (int i = 0; i < 4; i++) {
            float sx = (i & 1) == 0 ? -1f : 1f;
            float sy = (i & 2) == 0 ? -1f : 1f;
            float x0 = pt[0] + sx * size;
            float y0 = pt[1] + sy * size;
            HudType.box(g, sx < 0 ? x0 : x0 - armLen, y0 - thick * 0.5f, armLen, thick, col);
            HudType.box(g, x0 - thick * 0.5f, sy < 0 ? y0 : y0 - armLen, thick, armLen, col);
        }
        // The distance from the eye is rounded to whole blocks, so 149.6 reads "150 m". The label
        // is centred by its text width and drawn 10 below the mark, 3 below the bracket.
        String label = Math.round(eye.method_1022(target)) + " m";
        class_310 client = class_310.method_1551();
        int labelX = (int) (pt[0] - client.field_1772.method_1727(label) * 0.5f);
        g.method_51433(client.field_1772, label, labelX, (int) (pt[1] + size + 3f), col, true);
    }
}
