package cyou.rimuru.tanya.client.fx;

import cyou.rimuru.rimulib.client.magic.ClientSkills;
import cyou.rimuru.rimulib.client.magic.SkillTuning;
import cyou.rimuru.rimulib.client.text.HudType;

import cyou.rimuru.tanya.rifle.RifleItem;
import cyou.rimuru.tanya.rifle.RifleSkill;
import cyou.rimuru.tanya.shot.ShotFormulas;

import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;

/**
 * Charge ring drawn around the crosshair while the rifle is held.
 * <p>
 * While the skill is recharging, the seconds left are shown instead of the
 * ring.
 */
public final class ChargeHud {

    /**
     * ARGB colors.
     */
    private static final int COLOR_LOW = 0xFF5CF2D6;
    private static final int COLOR_HIGH = 0xFFF4C95D;
    private static final int COLOR_INSIDE = 0xFFFF5A4A;

    private ChargeHud() {
    }

    public static void render(class_332 ctx, float partialTick) {
        class_310 client = class_310.method_1551();
        class_746 p = client.field_1724;
        // Only while holding the rifle with no screen open.
        if (p == null || !RifleItem.isHolding(p) || client.field_1755 != null) return;
        RifleSkill skill = RifleSkill.EXPLOSION_FORMULA;
        int w = ctx.method_51421();
        int h = ctx.method_51443();
        float cx = w * 0.5f;
        float cy = h * 0.5f;
        // Scale relative to a 360 pixel tall screen.
        float s = h / 360f;
        int recharge = ClientSkills.remaining(skill);
        if (recharge > 0) {
            String sec = class_2561.method_43469("gui.tanya_demo.hud.recharging",
                    (recharge + 19) / 20).getString();
            ctx.method_51448().pushMatrix();
            ctx.method_51448().translate(cx, cy + 22 * s);
            ctx.method_51448().scale(s, s);
            HudType.draw(ctx, HudType.Face.MONO, sec, 0, 0, 0.5f, 0.8f, 0f, 0xB05CF2D6);
            ctx.method_51448().popMatrix();
            return;
        }
        float charge = CasterFx.getChargeTime(p, partialTick);
        if (charge <= 0) {
            return;
        }
        // Full compares the unrounded charge, separate from ShotFormulas.isFullyCharged.
        boolean full = charge >= ShotFormulas.FULL_CHARGE;
        int color = full ? COLOR_HIGH : COLOR_LOW;
        // The arc stops at one full turn once the charge passes 200.
        float scale = Math.min(1f, charge / ShotFormulas.FULL_CHARGE);
        float radius = 15 * s;
        // Base ring, then the charge arc over it.
        drawRing(ctx, cx, cy, radius, 1f * s, 0f, 1f, 0x405CF2D6);
        drawRing(ctx, cx, cy, radius, 1.6f * s, 0f, scale, color);
        // Five diamond ticks at 40-tick boundaries, lighting as charge passes them.
        for (int i = 0; i < 5; i++) {
            // Ticks sit at fifths of a turn. The last (i = 4) lands back at 12 o'clock.
            double ang = -Math.PI / 2 + (i + 1) / 5.0 * Math.PI * 2;
            float tx = cx + (float) Math.cos(ang) * (radius + 4 * s);
            float ty = cy + (float) Math.sin(ang) * (radius + 4 * s);
            // Ticks light at charge 40, 80, 120, 160 and 200.
            boolean lit = charge >= (i + 1) * ShotFormulas.CHARGE_PER_TIER;
            HudType.diamond(ctx, tx, ty, 1.7f * s, lit ? 0f : 0.5f * s,
                    lit ? color : 0x805CF2D6);
        }
        // Warn when the player's eye is inside the blast radius of their own cast.
        boolean inside = false;
        CasterFx.CastEntry cast = CasterFx.getCast(p.method_5628());
        if (cast != null) {
            double blast = ShotFormulas.getBlastRadius(ShotFormulas.getPower(
                    ShotFormulas.chargeFraction((int) charge), SkillTuning.power(skill)));
            class_243 eye = p.method_73189();
            // Both player checks must also be false before the warning shows.
            inside = eye.method_1022(CasterFx.getCasterPosition(cast, partialTick)) < blast
                    && !p.method_68878() && !p.method_7325();
        }
        // Status text around the ring.
        ctx.method_51448().pushMatrix();
        ctx.method_51448().translate(cx, cy + radius + 9 * s);
        ctx.method_51448().scale(s, s);
        if (full) HudType.draw(ctx, HudType.Face.LABEL, "DEUS LO VULT", 0f,
                -2f * radius / s - 30f, 0.5f, 1f, 0.3f, COLOR_HIGH);
        if (inside) HudType.draw(ctx, HudType.Face.LABEL,
                class_2561.method_43471("gui.tanya_demo.hud.inside").getString(),
                0f, 12f, 0.5f, 0.85f, 0.1f, COLOR_INSIDE);
        ctx.method_51448().popMatrix();
    }

    /**
     * Ring arc [from..to] (fractions of a turn, clockwise from 12 o'clock)
     * drawn as quads.
     */
    private static void drawRing(class_332 ctx, float cx, float cy, float radius,
                                 float half, float from, float to, int color) {
        // 48 segments per full turn, with at least 1. For example, an arc of half a turn uses 24.
        int segs = Math.max(1, (int) Math.ceil((to - from) * 48));
        for (int i = 0; i < segs; i++) {
            double a0 = -Math.PI / 2 + (from + (to - from) * i / segs) * Math.PI * 2;
            double a1 = -Math.PI / 2 + (from + (to - from) * (i + 1) / segs) * Math.PI * 2;
            float r0 = radius - half;
            float r1 = radius + half;
            HudType.quad(ctx,
                    cx + (float) Math.cos(a0) * r1, cy + (float) Math.sin(a0) * r1,
                    cx + (float) Math.cos(a1) * r1, cy + (float) Math.sin(a1) * r1,
                    cx + (float) Math.cos(a1) * r0, cy + (float) Math.sin(a1) * r0,
                    cx + (float) Math.cos(a0) * r0, cy + (float) Math.sin(a0) * r0,
                    color);
        }
    }
}
