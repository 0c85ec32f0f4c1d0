package cyou.rimuru.tanya.mc1201.client.fx;

import cyou.rimuru.tanya.mc1201.client.ColorUtil;
import cyou.rimuru.tanya.mc1201.client.GuiDraw;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * 2D screen-space overlay drawn over the 3D world. It provides two cues:
 *
 * <ol>
 *   <li>A radar ring centred on the screen with a dark vignette outside it,
 *       drawn only while {@link FreeLookCamera#isAligned()} holds.</li>
 *   <li>A projected {@code [  ]} lock bracket over the local player's shot
 *       position, plus a distance label.</li>
 * </ol>
 *
 * Nothing is drawn when there is no local player or a screen is open.
 */
public final class RadarOverlay {

    private RadarOverlay() {}

    /**
     * Render the overlay into the supplied GuiGraphics. {@code partialTick}
     * interpolates the eye and shot positions.
     */
    public static void renderOverlay(GuiGraphics graphics, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer localPlayer = mc.f_91074_;
        if (localPlayer == null || mc.f_91080_ != null) return;

        final boolean aligned = FreeLookCamera.isAligned();

        // Radar ring only while the camera is aligned.
        if (aligned) {
            drawRing(graphics);
        }

        // Lock marker — visible whenever ChargeTracker has a shot
        // for the local player.
        ChargeTracker.ChargeState charge = ChargeTracker.getCharge(localPlayer.m_19879_());
        // The ring is already drawn, so it still shows when there is no shot.
        if (charge == null) return;

        Vec3 eye   = localPlayer.m_20299_(partialTick);
        Vec3 shot  = ChargeTracker.getShotPosition(charge, partialTick);
        drawTargetMarker(graphics, shot, eye);
    }

    private static void drawRing(GuiGraphics g) {
        final int sw = g.m_280182_();
        final int sh = g.m_280206_();
        final float cx = sw * 0.5f;
        final float cy = sh * 0.5f;
        // At a height of 1080, r is about 497, leaving a margin of about 43 above and below the
        // ring.
        final float r  = sh * 0.46f;
        final int   segments = 72;

        // Dark vignette outside the ring, one oversized quad per segment.
        final int vignetteA = 0xFF050404;
        // 1.5 × the larger screen side always reaches past the corners, which lie at most about
        // 0.71 × that side from the centre. At 1920×1080, big is 2880 against a corner distance of
        // about 1101, so the vignette leaves no uncovered gaps.
        final float big = Math.max(sw, sh) * 1.5f;
        for (int i = 0; i < segments; i++) {
            double a0 = i * Math.PI * 2.0 / segments;
            double a1 = (i + 1) * Math.PI * 2.0 / segments;
            GuiDraw.fillQuad(g,
                    cx + (float) Math.cos(a0) * r,    cy + (float) Math.sin(a0) * r,
                    cx + (float) Math.cos(a1) * r,    cy + (float) Math.sin(a1) * r,
                    cx + (float) Math.cos(a1) * big,  cy + (float) Math.sin(a1) * big,
                    cx + (float) Math.cos(a0) * big,  cy + (float) Math.sin(a0) * big,
                    vignetteA);
        }
        // Thin bands along the ring's inner edge, fading inwards.
        for (int ring = 0; ring < 6; ring++) {
            // Each band is 1.2% of r wide and starts where the previous one ended, so the six
            // bands tile the outer 7.2% of the radius.
            float rr = r * (1f - ring * 0.012f);
            // The first argument steps 110, 92, 74, 56, 38, 20; with more than seven bands it
            // would go negative.
            int a = ColorUtil.withAlpha(110 - ring * 18, 0x00050404);
            for (int i = 0; i < segments; i++) {
                double a0 = i * Math.PI * 2.0 / segments;
                double a1 = (i + 1) * Math.PI * 2.0 / segments;
                GuiDraw.fillQuad(g,
                        cx + (float) Math.cos(a0) * rr,                cy + (float) Math.sin(a0) * rr,
                        cx + (float) Math.cos(a1) * rr,                cy + (float) Math.sin(a1) * rr,
                        cx + (float) Math.cos(a1) * (rr - r * 0.012f), cy + (float) Math.sin(a1) * (rr - r * 0.012f),
                        cx + (float) Math.cos(a0) * (rr - r * 0.012f), cy + (float) Math.sin(a0) * (rr - r * 0.012f),
                        a);
            }
        }

        // Dark crosshair.
        int crossCol = 0xF0060504;
        float arm = r * 0.035f;
        // Horizontal arms (left and right of the dot)
        float midX = r * 0.12f;
        // Each arm runs from the ring edge to midX from the centre, leaving a 2 × midX gap. There
        // is no upper arm.
        GuiDraw.fillRect(g, cx - r,           cy - arm * 0.5f, r - midX, arm, crossCol);
        GuiDraw.fillRect(g, cx + midX,        cy - arm * 0.5f, r - midX, arm, crossCol);
        // Vertical arm (below the dot)
        GuiDraw.fillRect(g, cx - arm * 0.5f,  cy + midX,       arm, r - midX, crossCol);

        // Narrow wedge from the lower arm tapering into the centre.
        GuiDraw.fillQuad(g,
                cx - arm * 0.35f, cy + midX,
                cx + arm * 0.35f, cy + midX,
                cx + 0.4f,        cy,
                cx - 0.4f,        cy,
                crossCol);

        // Thin horizontal centre bar.
        int dotCol = 0xB0060504;
        // This spans exactly the gap between the two horizontal arms.
        GuiDraw.fillRect(g, cx - midX, cy - 0.35f, midX * 2f, 0.7f, dotCol);
    }

    /**
     * Project {@code target} into screen space and draw a small {@code [  ]}
     * lock bracket plus a distance label. Targets that can't be projected
     * are skipped.
     */
    private static void drawTargetMarker(GuiGraphics g, Vec3 target, Vec3 eye) {
        float[] pt = FxRenderer.toScreen(target, g);
        if (pt == null) return;
        final int col = 0xFFF4C95D;
        final float size = 7f;
        final float thick = 0.8f;
        final float armLen = 3f;
        for (int i = 0; i < 4; i++) {
            // Bit 0 of i picks the left or right side and bit 1 picks top or bottom, so i = 0..3
            // visits all four corners. Arms grow inward from each corner.
            float sx = (i & 1) == 0 ? -1f : 1f;
            float sy = (i & 2) == 0 ? -1f : 1f;
            float x0 = pt[0] + sx * size;
            float y0 = pt[1] + sy * size;
            // Horizontal arm
            GuiDraw.fillRect(g, sx < 0 ? x0 : x0 - armLen, y0 - thick * 0.5f, armLen, thick, col);
            // Vertical arm
            GuiDraw.fillRect(g, x0 - thick * 0.5f, sy < 0 ? y0 : y0 - armLen, thick, armLen, col);
        }
        // Distance label, centred just under the bracket.
        double dist = eye.m_82554_(target);
        String label = Math.round(dist) + " m";
        Minecraft mc = Minecraft.m_91087_();
        int labelX = (int) (pt[0] - mc.f_91062_.m_92895_(label) * 0.5f);
        // 3 px below the bracket's bottom edge.
        int labelY = (int) (pt[1] + size + 3f);
        g.m_280056_(mc.f_91062_, label, labelX, labelY, col, true);
    }
}
