/*
 * Draws the local player's charge reticle while a rifle is held and no screen is open. During the
 * skill cooldown it shows only a recharge countdown. Otherwise it shows a ring that fills toward
 * full charge, five level markers around it, and text when the charge is full or when the player
 * stands inside the blast radius of their own tracked shot. All sizes are in units of u, one 360th
 * of the GUI height.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import cyou.rimuru.rimulib.mc1201.client.magic.ClientSkills;
import cyou.rimuru.rimulib.mc1201.client.magic.SkillTuning;

import cyou.rimuru.tanya.mc1201.client.GuiDraw;
import cyou.rimuru.tanya.mc1201.rifle.ElsiniumRifle;
import cyou.rimuru.tanya.mc1201.rifle.RifleItem;
import cyou.rimuru.tanya.mc1201.shot.SpellCurves;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public final class ChargeHud {

    private static final int COLOR_HOT = 0xFFF4C95D;
    private static final int COLOR_COOL = 0xFF5CF2D6;
    private static final int COLOR_LABEL = 0xFFFF5A4A;

    private ChargeHud() {
    }

    public static void render(GuiGraphics g, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null || !RifleItem.isHoldingRifle(p) || mc.f_91080_ != null) {
            return;
        }
        ElsiniumRifle formula = ElsiniumRifle.EXPLOSION_FORMULA;
        int w = g.m_280182_();
        int h = g.m_280206_();
        float cx = w * 0.5f;
        float cy = h * 0.5f;
        float u = h / 360.0f;
        // Cooldown ticks are shown as whole seconds, rounded up: (cd + 19) / 20, so 21 ticks show
        // 2. Returning early hides the ring during the cooldown.
        int cd = ClientSkills.remaining(formula);
        if (cd > 0) {
            String label = Component.m_237110_("gui.tanya_demo.hud.recharging", (cd + 19) / 20).getString();
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(cx, cy + 22.0f * u, 0.0f);
            g.m_280168_().m_85841_(u, u, 1.0f);
            GuiDraw.drawText(g, GuiDraw.TextStyle.MONO, label, 0.0f, 0.0f, 0.5f, 0.8f, 0.0f, 0xB05CF2D6);
            g.m_280168_().m_85849_();
            return;
        }
        // A charge of 0 or less draws nothing.
        float c = ChargeTracker.getChargeTime(p, partialTick);
        if (c <= 0.0f) {
            return;
        }
        boolean full = c >= SpellCurves.FULL_CHARGE;
        int col = full ? COLOR_HOT : COLOR_COOL;
        float frac = Math.min(1.0f, c / SpellCurves.FULL_CHARGE);
        float r = 15.0f * u;
        ChargeHud.drawArc(g, cx, cy, r, 1.0f * u, 0.0f, 1.0f, 0x405CF2D6);
        ChargeHud.drawArc(g, cx, cy, r, 1.6f * u, 0.0f, frac, col);
        // Marker i sits at fraction (i + 1)/5 of the circle, going clockwise from the top. It
        // turns solid once the charge passes (i + 1) × TICKS_PER_LEVEL.
        for (int i = 0; i < 5; ++i) {
            double a = -Math.PI / 2 + (i + 1) / 5.0 * Math.PI * 2.0;
            float mx = cx + (float) Math.cos(a) * (r + 4.0f * u);
            float my = cy + (float) Math.sin(a) * (r + 4.0f * u);
            boolean hit = c >= (i + 1) * SpellCurves.TICKS_PER_LEVEL;
            GuiDraw.drawDiamondOutline(g, mx, my, 1.7f * u, hit ? 0.0f : 0.5f * u, hit ? col : 0x805CF2D6);
        }
        ChargeTracker.ChargeState shot = ChargeTracker.getCharge(p.m_19879_());
        boolean inside = false;
        if (shot != null) {
            // The blast radius uses the same curve chain as the shot's power, from the charge
            // fraction and the tuned skill power. Creative and spectator players never get the
            // warning.
            double blast = SpellCurves.blastRadius(SpellCurves.powerScale(SpellCurves.chargeFraction((int) c), SkillTuning.power(formula)));
            double dist = p.m_20182_().m_82554_(ChargeTracker.getShotPosition(shot, partialTick));
            inside = dist < blast && !p.m_7500_() && !p.m_5833_();
        }
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy + r + 9.0f * u, 0.0f);
        g.m_280168_().m_85841_(u, u, 1.0f);
        if (full) {
            // With r/u = 15, y is −60 units in the scaled frame whose origin is 24 units below the
            // centre, so the text sits 36 units above the centre.
            GuiDraw.drawText(g, GuiDraw.TextStyle.LABEL, "DEUS LO VULT", 0.0f, -2.0f * r / u - 30.0f, 0.5f, 1.0f, 0.3f, COLOR_HOT);
        }
        if (inside) {
            GuiDraw.drawText(g, GuiDraw.TextStyle.LABEL, Component.m_237115_("gui.tanya_demo.hud.inside").getString(), 0.0f, 12.0f, 0.5f, 0.85f, 0.1f, COLOR_LABEL);
        }
        g.m_280168_().m_85849_();
    }

    private static void drawArc(GuiGraphics g, float cx, float cy, float r, float half, float from, float to, int argb) {
        // Step count scales with the arc's length, 48 for a full ring and 24 for a half. At least
        // one quad is always drawn, even for an empty arc.
        int segs = Math.max(1, (int) Math.ceil((to - from) * 48.0f));
        for (int s = 0; s < segs; ++s) {
            // Each quad spans radii r − half to r + half between two successive angles. The angles
            // start at the top, where −π/2 points up on screen.
            double a0 = -Math.PI / 2 + (from + (to - from) * s / segs) * Math.PI * 2.0;
            double a1 = -Math.PI / 2 + (from + (to - from) * (s + 1) / segs) * Math.PI * 2.0;
            float ox = cx + (float) Math.cos(a0) * (r + half);
            float oy = cy + (float) Math.sin(a0) * (r + half);
            float px = cx + (float) Math.cos(a1) * (r + half);
            float py = cy + (float) Math.sin(a1) * (r + half);
            float px2 = cx + (float) Math.cos(a1) * (r - half);
            float py2 = cy + (float) Math.sin(a1) * (r - half);
            float ox2 = cx + (float) Math.cos(a0) * (r - half);
            float oy2 = cy + (float) Math.sin(a0) * (r - half);
            GuiDraw.fillQuad(g, ox, oy, px, py, px2, py2, ox2, oy2, argb);
        }
    }
}
