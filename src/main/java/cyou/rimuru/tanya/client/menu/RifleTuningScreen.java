/*
 * A floating three-row menu for the Explosion Formula rifle skill: a power slider, a damage step
 * slider and a cutscene switch. Each frame the render path projects three corners of a fixed 3D
 * anchor to the screen and builds a matrix from panel-local space to screen space. Mouse input
 * goes back through the inverse of that matrix, so drawing and hit testing share one layout. Edits
 * go straight into SkillTuning and sound cues. On close the current power and damage go to the
 * server in a TunePayload. The fade state is static, so it carries over from one screen instance
 * to the next.
 */
package cyou.rimuru.tanya.client.menu;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.magic.SkillKeys;
import cyou.rimuru.rimulib.client.magic.SkillTuning;
import cyou.rimuru.rimulib.client.net.RimuNetClient;
import cyou.rimuru.rimulib.client.text.HudType;
import cyou.rimuru.rimulib.skill.Power;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.tanya.TanyaDemo;
import cyou.rimuru.tanya.client.fx.ChargeFx;
import cyou.rimuru.tanya.client.fx.FxManager;
import cyou.rimuru.tanya.client.fx.ScreenProjection;
import cyou.rimuru.tanya.client.fx.SpellEffect;
import cyou.rimuru.tanya.net.TunePayload;
import cyou.rimuru.tanya.registry.ModSounds;
import cyou.rimuru.tanya.rifle.RifleItem;
import cyou.rimuru.tanya.rifle.RifleSkill;

import net.minecraft.class_1109;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_746;
import net.minecraft.class_9848;

import org.joml.Matrix3x2f;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

// rifle tuning menu: rows are drawn through a matrix that maps panel-local
// space to screen space. Esc or the menu key closes it.
public final class RifleTuningScreen extends class_437 {

    /**
     * All reads and writes of tuning go through this one skill, so the menu edits nothing else.
     */
    private static final RifleSkill skill = RifleSkill.EXPLOSION_FORMULA;

    private static final String[] tabNames = {"Power", "Damage", "Cutscene"};
    private static final int darkColor = 0x2a1206, lightColor = 0xd9a46a;
    private static final int trackColor = 0x241005, knobColor = 0xc8935a, knobSelectedColor = 0xebc28c;
    private static final int borderColor = 0x6b3818, arrowColor = 0xb3261a, arrowHighlightColor = 0xf6e6c8;

    private static final float scale = 30;

    private static final int TAB_POWER = 0, TAB_DAMAGE = 1, TAB_CUTSCENE = 2;

    private static final float depth = -0.545f;
    /**
     * These are in world units; multiplied by scale (30) they give the panel size in local units:
     * round(3.3 * 30) = 99 wide and round(1.74 * 30) = 52 tall.
     */
    private static final float[] layout = {0.84f, 2.75f, 3.3f, 1.74f}; // {anchor y, anchor z, extent along z, extent down y}

    public static final float rowHeight = 17;
    /**
     * Slider values map linearly onto local x 42..85, a span of 43 units.
     */
    public static final float sliderLeft = 42, sliderEnd = 85;
    public static final float sliderCenterY = 8.5f;
    public static final float panelWidth = 49;
    public static final float labelY = sliderCenterY;
    private static final float spacing = 6;
    /**
     * Local x at which the power warning arrow and the infinite damage diamond are drawn, to the
     * right of the slider end at 85.
     */
    private static final float diamondX = 93;

    /**
     * Static, so the open or close animation keeps running across instances; progress is only
     * written by advanceProgress.
     */
    private static boolean opened;
    private static float progress;
    private static long lastFrameTime;

    /**
     * -1 means no row; selectedIndex always holds a row index 0..2 and starts on the power row.
     */
    private int draggingIndex = -1, hoveredIndex = -1, selectedIndex = TAB_POWER;
    private int lastHurtTime;
    private boolean usedShot;
    private org.joml.Matrix3x2f layoutMatrix;

    /**
     * Refuses to open while the player is charging; if the player's spell effect exists with a
     * tick below 200, it also refuses and plays the deny sound instead.
     */
    public static void open(class_1799 stack) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || ChargeFx.isCharging(client.field_1724)) return;
        SpellEffect spell = FxManager.findById(client.field_1724.method_5628());
        if (spell != null && spell.getTick() < 200) {
            playSound(ModSounds.MENU_DENY, 1);
            return;
        }
        client.method_1507(new RifleTuningScreen());
    }

    // returns the menu fade (0 = closed, 1 = open). Call exactly once per frame.
    public static float advanceProgress() {
        // lastFrameTime starts at 0, so the first call uses dt 0; later gaps are capped at 0.1 s
        // so a stall cannot jump the fade.
        long now = System.nanoTime();
        float dt = lastFrameTime == 0 ? 0 : Math.min(0.1f, (now - lastFrameTime) / 1_000_000_000f);
        lastFrameTime = now;
        // Opening covers 0→1 in 0.5 s and closing covers 1→0 in 0.35 s, both held to the range
        // 0..1.
        progress = class_3532.method_15363(progress + (opened ? dt / 0.5f : -dt / 0.35f), 0, 1);
        if (opened) {
            // eases in with a slight overshoot while opening
            float t = progress - 1;
            // For example, progress 0 gives 1 - 2.2 + 1.2 = 0, progress 0.8 (t = -0.2) gives 1 -
            // 0.0176 + 0.048 ≈ 1.03, and progress 1 gives 1.
            return 1 + 2.2f * t * t * t + 1.2f * t * t;
        }
        // Smoothstep while closing: progress 0.5 stays 0.5 and the ends stay 0 and 1.
        return progress * progress * (3 - 2 * progress);
    }

    private RifleTuningScreen() { super(class_2561.method_43471("item.tanya_demo.type95_rifle")); }

    @Override protected void method_25426() {
        // The open sound plays only when the flag was clear, so setting it up again while already
        // open stays silent.
        if (!opened) playSound(ModSounds.MENU_OPEN, 1);
        opened = true;
        // Records the starting value so the per-tick check below only reacts to increases that
        // happen after opening.
        lastHurtTime = field_22787.field_1724 == null ? 0 : field_22787.field_1724.field_6235;
    }

    @Override public boolean method_25421() { return false; }
    // draws no background.
    @Override public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {}

    /**
     * Closes when there is no player or the rifle is no longer held.
     */
    @Override public void method_25393() {
        class_746 player = field_22787.field_1724;
        if (player == null || !RifleItem.isHolding(player)) { method_25419(); return; }
        // When player.field_6235 rises above the last value seen, the menu closes with the break
        // sound, and usedShot stops method_25419 from also playing the close sound.
        if (player.field_6235 > lastHurtTime) {
            usedShot = true;
            playSound(ModSounds.MENU_BREAK, 1);
            method_25419();
            return;
        }
        lastHurtTime = player.field_6235;
    }

    @Override public void method_25419() {
        // Clearing the flag starts the fade-out in advanceProgress.
        opened = false;
        if (!usedShot) playSound(ModSounds.MENU_CLOSE, 1); // a shot has its own sound
        // Flush runs before sendSelection, so the payload is built from tuning values that have
        // been flushed.
        SkillTuning.flush();
        sendSelection();
        super.method_25419();
    }

    public static void sendSelection() {
        // Sends only power and damage; the cutscene switch is handled on the client through
        // CutsceneDirector and is not part of the payload.
        Tuning tuning = SkillTuning.of(skill);
        RimuNetClient.sendToServer(new TunePayload(tuning.power(), tuning.damage()));
    }

    @Override public boolean method_25404(class_11908 input) {
        // The menu key closes the menu as well, as does Esc through the super call at the end.
        if (SkillKeys.menu != null && SkillKeys.menu.method_1417(input)) {
            method_25419();
            return true;
        }
        int key = input.comp_4795();
        if (key == GLFW.GLFW_KEY_TAB || key == GLFW.GLFW_KEY_DOWN) {
            selectedIndex = (selectedIndex + 1) % 3;
            playSound(ModSounds.MENU_HOVER, 1);
            return true;
        }
        if (key == GLFW.GLFW_KEY_UP) {
            // Adding 2 mod 3 moves back one row with wraparound: 0 → 2, 2 → 1.
            selectedIndex = (selectedIndex + 2) % 3;
            playSound(ModSounds.MENU_HOVER, 1);
            return true;
        }
        if (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_RIGHT) {
            // On the cutscene row stepValue toggles the switch, so left and right flip it too.
            stepValue(selectedIndex, key == GLFW.GLFW_KEY_RIGHT ? 1 : -1);
            return true;
        }
        if (key == GLFW.GLFW_KEY_ENTER && selectedIndex == TAB_CUTSCENE) {
            toggleCutscene();
            return true;
        }
        return super.method_25404(input);
    }

    @Override public boolean method_25402(class_11909 click, boolean doubled) {
        // Row selection happens on press, and any press that hits a row is consumed.
        int row = hitRow(click.comp_4798(), click.comp_4799());
        if (row < 0) return false;
        selectedIndex = row;
        Vector2f local = toLocalRow(row, click.comp_4798(), click.comp_4799());

        if (row == TAB_CUTSCENE) {
            // The cutscene row toggles only on button 0; other buttons select it without changing
            // it.
            if (click.method_74245() == 0) toggleCutscene();
            return true;
        }

        // Button 1 on a slider row resets that row; any other button starts a drag and jumps the
        // knob to the click.
        if (click.method_74245() == 1) {
            resetValue(row);
            return true;
        }

        draggingIndex = row;
        setByFraction(row, local.x);
        return true;
    }

    @Override public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        // Drags are only tracked between a press on a slider row and the release that clears
        // draggingIndex.
        if (draggingIndex < 0 || layoutMatrix == null) return false;
        setByFraction(draggingIndex, toLocalRow(draggingIndex, click.comp_4798(), click.comp_4799()).x);
        return true;
    }

    @Override public boolean method_25406(class_11909 click) {
        draggingIndex = -1;
        return true;
    }

    @Override public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The wheel only works over the two slider rows; a positive scrollY steps up by one and a
        // negative one steps down by one, whatever the size of the scroll.
        int row = hitRow(mouseX, mouseY);
        if (row != TAB_POWER && row != TAB_DAMAGE) return false;
        stepValue(row, scrollY > 0 ? 1 : -1);
        return true;
    }

    // hover only moves the highlight; selection waits for a click.
    @Override public void method_16014(double mouseX, double mouseY) {
        int index = hitRow(mouseX, mouseY);
        if (index != hoveredIndex && index >= 0) playSound(ModSounds.MENU_HOVER, 1);
        hoveredIndex = index;
    }

    /**
     * Turns a local x into a fraction of the slider; x 63.5 gives (63.5 - 42) / 43 = 0.5, and
     * points outside 42..85 are held to 0 or 1.
     */
    private static float toUnit(float column) {
        return class_3532.method_15363((column - sliderLeft) / (sliderEnd - sliderLeft), 0, 1);
    }

    public static float toSliderX(float fraction) { return sliderLeft + (sliderEnd - sliderLeft) * fraction; }

    private void setByFraction(int index, float mouseColumn) {
        float fraction = toUnit(mouseColumn);
        if (index == TAB_POWER) {
            Power power = skill.power();
            // The fraction goes to a power value through the formula and is then snapped, so
            // dragging lands only on values the formula allows.
            setPower(power.snap(power.at(fraction)));
        } else if (index == TAB_DAMAGE) {
            int max = Tuning.steps(skill).length - 1;
            // Rounds to the nearest table index; with a five-entry table, fraction 0.5 gives
            // round(0.5 * 4) = 2.
            setDamageStep(Math.round(fraction * max));
        }
    }

    private void stepValue(int index, int direction) {
        // Power steps come from the formula's own step rule; damage steps move one index at a time
        // and are held in range by setDamageStep.
        if (index == TAB_POWER) setPower(skill.power().step(SkillTuning.power(skill), direction));
        else if (index == TAB_DAMAGE) setDamageStep(Tuning.damageStep(skill, SkillTuning.damage(skill)) + direction);
        else if (index == TAB_CUTSCENE) toggleCutscene();
    }

    private void resetValue(int index) {
        if (index == TAB_POWER) setPower(skill.power().initial());
        else if (index == TAB_DAMAGE) setDamageStep(Tuning.steps(skill).length - 1);
    }

    private void setPower(float power) {
        float before = SkillTuning.power(skill);
        // Nothing plays when SkillTuning rejects the value, and the tick only plays when the
        // stored power really changed.
        if (!SkillTuning.setPower(skill, power)) return;
        // Pitch rises with the knob position, from 0.7 at the left end to 1.4 at the right.
        if (SkillTuning.power(skill) != before) playSound(ModSounds.MENU_TICK, 0.7f + 0.7f * skill.power().position(SkillTuning.power(skill)));
    }

    private void setDamageStep(int step) {
        float[] steps = Tuning.steps(skill);
        // The step is held to 0..length-1 first, so keyboard or scroll steps past either end cause
        // no change and no sound.
        step = class_3532.method_15340(step, 0, steps.length - 1);
        if (step == Tuning.damageStep(skill, SkillTuning.damage(skill))) return;
        SkillTuning.setDamageStep(skill, step);
        // A step whose stored damage is positive infinity gets its own sound; every other step
        // ticks at a pitch from 0.7 to 1.4 that follows the index.
        if (SkillTuning.damage(skill) == Float.POSITIVE_INFINITY) playSound(ModSounds.MENU_INFINITE, 1);
        else playSound(ModSounds.MENU_TICK, 0.7f + 0.7f * step / (steps.length - 1));
    }

    private void toggleCutscene() {
        boolean on = !CutsceneDirector.enabled();
        CutsceneDirector.setEnabled(on);
        playSound(on ? ModSounds.MENU_SWITCH_ON : ModSounds.MENU_SWITCH_OFF, 1);
    }

    private static void playSound(class_3414 sound, float pitch) {
        class_310.method_1551().method_1483().method_4873(class_1109.method_4758(sound, pitch));
    }

    // floating panel: the matrix maps panel-local space -> screen; the row index
    // is only a translate.
    private static float layoutWidth() { return Math.round(layout[2] * scale); }
    private static float layoutHeight() { return Math.round(layout[3] * scale); }

    /**
     * Three points on one plane: the anchor, the anchor moved along z by the panel width, and the
     * anchor moved down y by the panel height.
     */
    private void updateLayout(int screenW, int screenH) {
        float[] origin = ScreenProjection.projectToScreen(new Vector3f(depth, layout[0], layout[1]));
        float[] x = ScreenProjection.projectToScreen(new Vector3f(depth, layout[0], layout[1] + layout[2]));
        float[] y = ScreenProjection.projectToScreen(new Vector3f(depth, layout[0] - layout[3], layout[1]));
        // If any corner fails to project, the matrix is cleared; hit tests then return -1 and the
        // panel is not drawn that frame.
        if (origin == null || x == null || y == null) {
            layoutMatrix = null;
            return;
        }
        float layoutW = layoutWidth(), layoutH = layoutHeight();
        // Local x is scaled so layoutWidth units (3.3 * 30 = 99) span the projected z edge,
        // and local y so layoutHeight units (round(1.74 * 30) = 52) span the edge going down.
        // Three 17-unit rows (51) fit in that height.
        layoutMatrix = new Matrix3x2f(
                (x[0] - origin[0]) * screenW / layoutW, (x[1] - origin[1]) * screenH / layoutW,
                (y[0] - origin[0]) * screenW / layoutH, (y[1] - origin[1]) * screenH / layoutH,
                origin[0] * screenW, origin[1] * screenH);
    }

    private int hitRow(double mouseX, double mouseY) {
        if (layoutMatrix == null) return -1;
        Vector2f local = toLocal(mouseX, mouseY);
        // Only the 99-unit layout width and three row heights hit. The clamp guards float rounding
        // at the last row's bottom edge.
        if (local.x < 0 || local.x > layoutWidth() || local.y < 0
                || local.y >= rowHeight * 3) return -1;
        // For example, local y 20 gives (int) (20 / 17) = 1, the damage row; y 51 and below is
        // refused above.
        return class_3532.method_15340((int) (local.y / rowHeight), 0, 2);
    }

    private Vector2f toLocal(double mouseX, double mouseY) {
        if (layoutMatrix == null) return new Vector2f(-1, -1);
        // JOML's invert works in place, so it runs on a copy to keep layoutMatrix for drawing.
        return new Matrix3x2f(layoutMatrix).invert().transformPosition(new Vector2f((float) mouseX, (float) mouseY));
    }

    private Vector2f toLocalRow(int row, double mouseX, double mouseY) {
        // Moves the point into the row's own space, where the slider x range 42..85 applies
        // whatever the row.
        return toLocal(mouseX, mouseY).sub(0, row * rowHeight);
    }

    // maps a panel-local point of a row to screen coordinates.
    public double[] toScreen(int row, float localX, float localY) {
        // Without a layout this returns (0, 0) instead of failing.
        Vector2f point = layoutMatrix == null ? new Vector2f() :
                layoutMatrix.transformPosition(new Vector2f(localX, localY + row * rowHeight));
        return new double[]{point.x, point.y};
    }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Calling this on each draw of the screen satisfies the once-per-frame rule, since the
        // same static clock drives the animation.
        float menu = advanceProgress();
        // For example, menu 0.6 gives 0.9 - 0.4 = 0.5; nothing is drawn until the menu passes
        // about 0.27.
        float fade = class_3532.method_15363(menu * 1.5f - 0.4f, 0, 1); // content trails the menu fade
        if (fade <= 0.01f) return;

        int screenW = context.method_51421(), screenH = context.method_51443();
        // The layout is rebuilt each frame, so the panel follows the projection as the view moves.
        updateLayout(screenW, screenH);
        if (layoutMatrix != null) {
            context.method_51448().pushMatrix();
            context.method_51448().mul(layoutMatrix);
            for (int index = 0; index < 3; index++) {
                context.method_51448().pushMatrix();
                context.method_51448().translate(0, index * rowHeight);
                // Rows appear one after another: at fade 0.5 the alphas are 0.75, 0.55 and 0.35.
                drawRow(context, index, class_3532.method_15363(fade * 1.5f - index * 0.2f, 0, 1));
                context.method_51448().popMatrix();
            }
            context.method_51448().popMatrix();
        }
        class_327 font = field_22787.field_1772;
        // The credit line fades up to alpha 0x96 (150) and sits centred 12 pixels above the
        // bottom.
        int creditAlpha = (int) (0x96 * fade);
        context.method_51433(font, TanyaDemo.CREDIT, (screenW - font.method_1727(TanyaDemo.CREDIT)) / 2,
                screenH - 12, class_9848.method_61330(creditAlpha, 0x9c8c6a), true);
    }

    private void drawRow(class_332 context, int index, float alpha) {
        if (alpha <= 0.01f) return;
        // A row is drawn as selected when it is hovered, selected by keyboard or click, or being
        // dragged.
        boolean selected = hoveredIndex == index || selectedIndex == index || draggingIndex == index;
        drawLabel(context, tabNames[index], 3, 5.7f, 0.7f, selected, alpha);

        if (index == TAB_POWER) {
            float power = SkillTuning.power(skill);
            Power formula = skill.power();
            // 21 positions with ticks at 0, 10, 15 and 20; tick 10 falls at 42 + 43 * 10 / 20 =
            // 63.5, the middle.
            drawTrack(context, sliderLeft, sliderEnd, 21, new int[]{0, 10, 15, 20}, alpha);
            drawKnob(context, toSliderX(formula.position(power)), sliderCenterY, selected, alpha);
            // A warning arrow shows once power is above the skill's warnAbove value.
            if (power > skill.warnAbove()) drawArrow(context, diamondX, sliderCenterY, alpha);
        } else if (index == TAB_DAMAGE) {
            float[] steps = Tuning.steps(skill);
            float value = SkillTuning.damage(skill);
            int step = Tuning.damageStep(skill, value);
            drawTrack(context, sliderLeft, sliderEnd, steps.length, new int[]{0, 9, 18, steps.length - 1}, alpha);
            // The knob sits at the step index as a share of the table, matching the rounding in
            // setByFraction.
            drawKnob(context, toSliderX((float) step / (steps.length - 1)), sliderCenterY, selected, alpha);
            if (value == Float.POSITIVE_INFINITY) drawDiamond(context, diamondX, sliderCenterY, alpha);
        } else {
            boolean on = CutsceneDirector.enabled();
            float railLeft = 43, railRight = 55;
            // A short rail with no ticks; positions 0 is harmless because drawTrack divides by at
            // least 1.
            drawTrack(context, railLeft, railRight, 0, new int[0], alpha);
            drawKnob(context, on ? railRight : railLeft, sliderCenterY, selected, alpha);
            // A status diamond beside the switch, bright when the cutscene is on and dark when it
            // is off.
            HudType.diamond(context, 61, sliderCenterY, 2, 0,
                    class_9848.method_61330((int) (255 * alpha), on ? 0xff6a2e : 0x3a1a0c));
        }
    }

    private void drawLabel(class_332 context, String text, float x, float y, float textScale, boolean selected, float alpha) {
        context.method_51448().pushMatrix();
        context.method_51448().translate(x, y);
        context.method_51448().scale(textScale, textScale);
        class_327 font = field_22787.field_1772;
        // A lighter copy drawn one unit down and right under the dark text gives an embossed edge
        // that grows brighter on selected rows.
        context.method_51433(font, text, 1, 1, class_9848.method_61330((int) ((selected ? 210 : 120) * alpha), lightColor), false);
        context.method_51433(font, text, 0, 0, class_9848.method_61330((int) (240 * alpha), darkColor), false);
        context.method_51448().popMatrix();
    }

    private static void drawTrack(class_332 context, float left, float right, int positions, int[] marks, float alpha) {
        // The track reaches 3 units past each end so the knob, 6 wide, stays on it at both ends.
        float width = right - left + 6, trackY = sliderCenterY - 2;
        HudType.box(context, left - 3, trackY, width, 4, class_9848.method_61330((int) (235 * alpha), trackColor));
        HudType.box(context, left - 3, trackY, width, 0.8f, class_9848.method_61330((int) (255 * alpha), 0x120702));
        HudType.box(context, left - 3, trackY + 4, width, 0.6f, class_9848.method_61330((int) (150 * alpha), lightColor));
        // Tick x is left + width * mark / (positions - 1), which places each mark at the position
        // of that index.
        for (int mark : marks)
            HudType.box(context, left + (right - left) * mark / Math.max(1, positions - 1) - 0.4f,
                    trackY + 5.2f, 0.8f, 2.2f, class_9848.method_61330((int) (210 * alpha), darkColor));
    }

    /**
     * Layers, drawn in order: a 6x10 border, a 5x9 face, a one-unit highlight strip along the top
     * and a thin centre line.
     */
    private static void drawKnob(class_332 context, float x, float y, boolean selected, float alpha) {
        int a = (int) (255 * alpha);
        HudType.box(context, x - 3, y - 5, 6, 10, class_9848.method_61330(a, borderColor));
        HudType.box(context, x - 2.5f, y - 4.5f, 5, 9, class_9848.method_61330(a, selected ? knobSelectedColor : knobColor));
        HudType.box(context, x - 2.5f, y - 4.5f, 5, 1, class_9848.method_61330(a, 0xf5d7a8));
        HudType.box(context, x - 0.35f, y - 3, 0.7f, 6, class_9848.method_61330(a, borderColor));
    }

    private static void drawArrow(class_332 context, float x, float y, float alpha) {
        int a = (int) (255 * alpha);
        HudType.tri(context, x, y, 10, 3, class_9848.method_61330(a, arrowColor));
        // A tall bar and a one-unit dot in the highlight colour, drawn over the triangle.
        HudType.box(context, x - 0.5f, y - 1.8f, 1, 3.2f, class_9848.method_61330(a, arrowHighlightColor));
        HudType.box(context, x - 0.5f, y + 2.0f, 1, 1, class_9848.method_61330(a, arrowHighlightColor));
    }

    // a large diamond with two small highlight diamonds to its left and right.
    private static void drawDiamond(class_332 context, float x, float y, float alpha) {
        int a = (int) (255 * alpha);
        HudType.diamond(context, x, y, 5.5f, 0, class_9848.method_61330(a, arrowColor));
        HudType.diamond(context, x - 1.5f, y, 1.7f, 0.6f, class_9848.method_61330(a, arrowHighlightColor));
        HudType.diamond(context, x + 1.5f, y, 1.7f, 0.6f, class_9848.method_61330(a, arrowHighlightColor));
    }
}
