package cyou.rimuru.tanya.mc1201.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/** Own drawing helper for the HUD: scaled text and solid quads. */
public final class GuiDraw {

    private GuiDraw() {
    }

    /**
     * The two HUD fonts from rimulib, each with its base scale.
     */
    public enum TextStyle {
        /**
         * The scale is divided by 10 in drawText, so LABEL draws at the given size and MONO at
         * nine tenths of it.
         */
        LABEL("tess_label_10_mc1201", 10f),
        MONO("tess_mono_10_mc1201", 9f);

        private final Style style;
        private final float scale;

        TextStyle(String fontPath, float scale) {
            this.style = Style.f_131099_.m_131150_(new ResourceLocation("rimulib", fontPath));
            this.scale = scale;
        }
    }

    /**
     * Draws a styled HUD string at (cx, cy), shifted left by anchorX times its width. Returns the scaled width.
     *
     * <p>A colour with alpha below 4 draws nothing.</p>
     */
    public static float drawText(GuiGraphics gr, TextStyle ts, String s, float cx, float cy, float anchorX, float size, float reserved, int color) {
        // The unsigned shift reads alpha as 0..255 even when the packed int is negative. Skipped
        // text returns width 0.
        if (color >>> 24 < 4) return 0f;
        Font f = Minecraft.m_91087_().f_91062_;
        MutableComponent t = Component.m_237113_(s).m_130948_(ts.style);
        // Example: MONO at size 10 gives k = 0.9, so a 50-unit string measures 45.
        float k = size * ts.scale / 10f;
        float tw = f.m_92852_(t) * k;
        // Push and pop must stay paired; translate comes before scale so the offset is in unscaled
        // units.
        gr.m_280168_().m_85836_();
        // anchorX 0 starts the text at cx, 0.5 centres it on cx, 1 ends it at cx. The top is
        // lifted by 7 units times k.
        gr.m_280168_().m_252880_(cx - tw * anchorX, cy - 7f * k, 0f);
        gr.m_280168_().m_85841_(k, k, 1f);
        gr.m_280614_(f, t, 0, 0, color, false);
        gr.m_280168_().m_85849_();
        return tw;
    }

    /** Fills an axis-aligned rectangle. */
    public static void fillRect(GuiGraphics gr, float x, float y, float w, float h, int color) {
        // Fully transparent colours and empty or negative sizes draw nothing.
        if (color >>> 24 == 0 || w <= 0f || h <= 0f) return;
        GuiDraw.fillQuad(gr, x, y, x, y + h, x + w, y + h, x + w, y, color);
    }

    /** One solid quad, emitted in both windings so it shows either way round. */
    public static void fillQuad(GuiGraphics gr, float x1, float y1, float x2, float y2,
                                float x3, float y3, float x4, float y4, int color) {
        // Alpha 0 draws nothing; any other alpha emits all eight vertices.
        if (color >>> 24 == 0) return;
        Matrix4f m = gr.m_280168_().m_85850_().m_252922_();
        VertexConsumer c = gr.m_280091_().m_6299_(RenderType.m_285907_());
        int alpha = color >>> 24;
        int r = color >> 16 & 255;
        int g = color >> 8 & 255;
        int b = color & 255;
        c.m_252986_(m, x1, y1, 0f).m_6122_(r, g, b, alpha).m_5752_();
        c.m_252986_(m, x2, y2, 0f).m_6122_(r, g, b, alpha).m_5752_();
        c.m_252986_(m, x3, y3, 0f).m_6122_(r, g, b, alpha).m_5752_();
        c.m_252986_(m, x4, y4, 0f).m_6122_(r, g, b, alpha).m_5752_();
        c.m_252986_(m, x4, y4, 0f).m_6122_(r, g, b, alpha).m_5752_();
        c.m_252986_(m, x3, y3, 0f).m_6122_(r, g, b, alpha).m_5752_();
        c.m_252986_(m, x2, y2, 0f).m_6122_(r, g, b, alpha).m_5752_();
        c.m_252986_(m, x1, y1, 0f).m_6122_(r, g, b, alpha).m_5752_();
    }

    /** Diamond outline of thickness t; a filled diamond when t is not positive. */
    public static void drawDiamondOutline(GuiGraphics gr, float cx, float cy, float r, float t, int c) {
        if (t <= 0f) {
            GuiDraw.fillQuad(gr, cx, cy - r, cx - r, cy, cx, cy + r, cx + r, cy, c);
            return;
        }
        // The inner diamond shrinks by t times 1.41, and never below 0. Example: r 10, t 2 gives
        // inner 7.18. Each quad covers one edge between the outer and inner diamond.
        float inner = Math.max(r - t * 1.41f, 0f);
        GuiDraw.fillQuad(gr, cx, cy - r, cx - r, cy, cx - inner, cy, cx, cy - inner, c);
        GuiDraw.fillQuad(gr, cx - r, cy, cx, cy + r, cx, cy + inner, cx - inner, cy, c);
        GuiDraw.fillQuad(gr, cx, cy + r, cx + r, cy, cx + inner, cy, cx, cy + inner, c);
        GuiDraw.fillQuad(gr, cx + r, cy, cx, cy - r, cx, cy - inner, cx + inner, cy, c);
    }

    /** Filled triangle pointing right, down, left or up for dir 0 to 3. */
    public static void drawTriangle(GuiGraphics gr, float cx, float cy, float size, int dir, int color) {
        float r = size * 0.5f;
        // Only the low two bits count, so dir 4 draws right and dir -1 draws up. Each triangle is
        // a quad with its last vertex repeated.
        switch (dir & 3) {
            case 0 -> //Right
                    GuiDraw.fillQuad(gr, cx - r * 0.8f, cy - r, cx - r * 0.8f, cy + r, cx + r * 0.8f, cy, cx + r * 0.8f, cy, color);
            case 1 -> //Down
                    GuiDraw.fillQuad(gr, cx - r, cy - r * 0.8f, cx, cy + r * 0.8f, cx + r, cy - r * 0.8f, cx + r, cy - r * 0.8f, color);
            case 2 -> //Left
                    GuiDraw.fillQuad(gr, cx + r * 0.8f, cy - r, cx - r * 0.8f, cy, cx + r * 0.8f, cy + r, cx + r * 0.8f, cy + r, color);
            default -> //Up
                    GuiDraw.fillQuad(gr, cx - r, cy + r * 0.8f, cx + r, cy + r * 0.8f, cx, cy - r * 0.8f, cx, cy - r * 0.8f, color);
        }
    }
}
