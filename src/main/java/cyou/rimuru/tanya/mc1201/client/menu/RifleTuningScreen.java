/*
 * Lets the player tune one rifle formula through three rows: a power slider, a damage-step slider
 * and a cutscene switch. Keyboard, click, drag, scroll and hover input are mapped to a row through
 * the inverse of sliderTransform. Edits go through setPower, setDamageStep and toggleCutscene,
 * which write the shared tuning and play a pitched cue. Each rendered frame rebuilds
 * sliderTransform before drawing, so input is hit-tested against the last drawn frame. The static
 * fade state outlives any one instance. Every close path flushes the tuning and sends one packet.
 */
package cyou.rimuru.tanya.mc1201.client.menu;

import cyou.rimuru.rimulib.mc1201.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.mc1201.client.magic.SkillKeys;
import cyou.rimuru.rimulib.mc1201.client.magic.SkillTuning;
import cyou.rimuru.rimulib.mc1201.client.net.RimuNetClient;
import cyou.rimuru.rimulib.mc1201.skill.Power;
import cyou.rimuru.rimulib.mc1201.skill.Tuning;
import cyou.rimuru.tanya.mc1201.TanyaDemo;
import cyou.rimuru.tanya.mc1201.client.ColorUtil;
import cyou.rimuru.tanya.mc1201.client.GuiDraw;
import cyou.rimuru.tanya.mc1201.client.fx.ChargeFx;
import cyou.rimuru.tanya.mc1201.client.fx.FxRenderer;
import cyou.rimuru.tanya.mc1201.client.fx.PointTracker;
import cyou.rimuru.tanya.mc1201.client.fx.SpellEffect;
import cyou.rimuru.tanya.mc1201.net.TunePacket;
import cyou.rimuru.tanya.mc1201.registry.SoundRegistry;
import cyou.rimuru.tanya.mc1201.rifle.ElsiniumRifle;
import cyou.rimuru.tanya.mc1201.rifle.RifleItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2f;
import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;

/**
 * The rifle's tuning menu with three rows: power slider, damage slider and
 * cutscene toggle. Changes go to the shared tuning registry and are sent to the
 * server when the menu closes.
 *
 * <p>Rendering goes through a single {@code m_280168_} matrix: three anchors on a
 * model plane are projected to the screen once per frame with {@link PointTracker},
 * yielding an affine matrix that maps plain {@link GuiGraphics} drawing (pixel
 * units) onto that plane.
 */
public final class RifleTuningScreen extends Screen {

    /**
     * Every tuning read, write and sound pitch in this screen is keyed on this one formula, and
     * sendTuningToServer packs its power and damage.
     */
    private static final ElsiniumRifle FORMULA = ElsiniumRifle.EXPLOSION_FORMULA;
    /**
     * Indexed by row number, so the order must match POWER_ROW, DAMAGE_ROW and CUTSCENE_ROW.
     */
    private static final String[] MENU_LABELS = { "Power", "Damage", "Cutscene" };
    private static final int DARK_TEXT_COLOR = 0x2A1206;
    private static final int LIGHT_TEXT_COLOR = 0xD9A46A;
    private static final int TRACK_COLOR = 0x241005;
    private static final int KNOB_IDLE_COLOR = 0xC8935A;
    private static final int KNOB_ACTIVE_COLOR = 0xEBC28C;
    private static final int KNOB_BORDER_COLOR = 0x6B3818;
    private static final int ARROW_COLOR = 0xB3261A;
    private static final int ARROW_HIGHLIGHT_COLOR = 0xF6E6C8;
    /**
     * Converts SLIDER_LAYOUT plane units into model units. Width 3.3 * 30 = 99 and height 1.74 *
     * 30 = 52.2, which rounds to 52.
     */
    private static final float UNIT_SCALE = 30f;
    /**
     * Row indices double as offsets: row r is drawn and hit-tested starting at y = r * ROW_HEIGHT.
     */
    private static final int POWER_ROW = 0;
    private static final int DAMAGE_ROW = 1;
    private static final int CUTSCENE_ROW = 2;
    /**
     * Used as the first component of every anchor vector, so all three anchors share this value
     * while SLIDER_LAYOUT fills the other two components.
     */
    private static final float PLANE_Z = -0.545f; // tracker plane
    /** Slider block anchors on the model plane. */
    private static final float[] SLIDER_LAYOUT = { 0.84f, 2.75f, 3.3f, 1.74f }; // originU, originV, width, height
    /**
     * Three rows span 51 units, which fits inside the 52-unit block height that rowAt checks
     * against.
     */
    public static final float ROW_HEIGHT = 17f;    // model units between rows
    /**
     * toUnit and toSliderX map between this 43-unit span and 0..1. For example, x 63.5 maps to
     * 0.5.
     */
    public static final float SLIDER_LEFT_X = 42f;
    public static final float SLIDER_RIGHT_X = 85f;
    /**
     * Half of ROW_HEIGHT. The track, knob and markers are all centred on it.
     */
    public static final float ROW_CENTER_Y = 8.5f;
    public static final float PANEL_BOTTOM_Y = 49f;
    public static final float TOGGLE_ROW_Y = 8.5f; // centre of the toggle row
    /**
     * Half of the padding (3 units) goes on each end, matching the knob's half-width of 3, so a
     * knob at either end still sits over the track.
     */
    private static final float TRACK_PADDING = 6f; // extra track length, split over both ends
    /**
     * 8 units past SLIDER_RIGHT_X (85).
     */
    private static final float WARN_MARKER_X = 93f; // past the right end of the track
    /**
     * Static, so it survives closing. m_7856_ plays the open cue only while it is false, and
     * advanceProgress picks the fade direction from it.
     */
    private static boolean opening;
    /**
     * Moves toward 1 in 0.5 s while opening and toward 0 in 0.35 s while closing.
     */
    private static float fadeProgress; // 0 closed -> 1 open, eased in advanceProgress()
    /**
     * 0 means no frame has been timed yet, so the first advanceProgress call uses dt = 0.
     */
    private static long lastFrameNanos;

    /**
     * -1 means no drag. m_7979_ ignores input while it is -1, and any button release resets it.
     */
    private int pressedRow = -1;           // row whose slider is being dragged
    /**
     * Row under the pointer, or -1. Entering a different valid row plays the hover cue.
     */
    private int hoveredRow = -1;
    private int selectedRow = POWER_ROW;   // keyboard focus; Enter toggles/confirms
    /**
     * Rewritten every tick, so only a rise since the previous tick closes the menu.
     */
    private int lastHurtTime;              // hurt-time baseline (f_20916_); the menu closes when it rises
    private boolean usedShot;              // break cue has played; suppress close cue
    /**
     * Rebuilt at the start of each rendered frame. Input handlers use whatever the last frame
     * produced.
     */
    private Matrix3x2f sliderTransform; // null when the anchors are off-screen

    /**
     * Private, so open is the only way to create an instance.
     */
    private RifleTuningScreen() {
        super(Component.m_237115_("item.tanya_demo.type95_rifle"));
    }

    /** Opens the menu unless the player is charging; plays a deny cue while a recent effect is running. */
    public static void open(ItemStack stack) {
        Minecraft mc = Minecraft.m_91087_();
        // A missing player or an active charge returns with no cue.
        if (mc.f_91074_ == null || ChargeFx.isCharging(mc.f_91074_)) {
            return;
        }
        SpellEffect spell = FxRenderer.findById(mc.f_91074_.m_19879_());
        // An effect tied to this player's id that is younger than 200 ticks blocks the menu and
        // plays the deny cue instead.
        if (spell != null && spell.getTick() < 200) {
            playSound(SoundRegistry.menuDeny, 1f);
            return;
        }
        mc.m_91152_(new RifleTuningScreen());
    }

    /**
     * Advances the shared fade by real elapsed time and returns an eased value. The opening curve
     * gives 0 at progress 0 and 1 at progress 1, but overshoots in between: at 0.5 it gives 1 -
     * 0.275 + 0.3 = 1.025. Closing uses smoothstep, which stays within 0..1.
     */
    public static float advanceProgress() {
        long now = System.nanoTime();
        // dt is capped at 0.1 s, so one stalled frame moves progress by at most 0.2 when opening
        // or about 0.286 when closing.
        float dt = lastFrameNanos == 0L ? 0f : Math.min(0.1f, (now - lastFrameNanos) / 1_000_000_000f);
        lastFrameNanos = now;
        fadeProgress = Mth.m_14036_(fadeProgress + (opening ? dt / 0.5f : -dt / 0.35f), 0f, 1f);
        return opening // fast bounce out, flat settle
                ? 1f + 2.2f * (fadeProgress - 1f) * (fadeProgress - 1f) * (fadeProgress - 1f)
                        + 1.2f * (fadeProgress - 1f) * (fadeProgress - 1f)
                : fadeProgress * fadeProgress * (3f - 2f * fadeProgress);
    }

    @Override
    protected void m_7856_() {
        // The open cue is skipped when opening is already true, so running this again while open
        // stays silent.
        if (!opening) {
            playSound(SoundRegistry.menuOpen, 1f);
        }
        opening = true;
        // Takes the baseline now so a hurt value already present at open does not close the menu
        // on the first tick.
        this.lastHurtTime = this.f_96541_.f_91074_ == null ? 0 : this.f_96541_.f_91074_.f_20916_;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_86600_() {
        // Closes as soon as there is no player or the rifle is no longer held.
        LocalPlayer player = this.f_96541_.f_91074_;
        if (player == null || !RifleItem.isHoldingRifle(player)) {
            m_7379_();
            return;
        }
        // A rise in the hurt counter closes the menu with the break cue. usedShot makes m_7379_
        // skip its close cue so the two cues do not overlap.
        if (player.f_20916_ > this.lastHurtTime) {
            this.usedShot = true;
            playSound(SoundRegistry.menuBreak, 1f);
            m_7379_();
            return;
        }
        this.lastHurtTime = player.f_20916_;
    }

    @Override
    public void m_7379_() {
        // Clearing opening makes advanceProgress start fading back toward 0.
        opening = false;
        if (!this.usedShot) {
            playSound(SoundRegistry.menuClose, 1f);
        }
        // Every close path, including those triggered from the tick, ends here, so the server gets
        // the final values once per close. The packet is built after the flush.
        SkillTuning.flush();
        sendTuningToServer();
        super.m_7379_();
    }

    /** Sends the client's current tuning to the server. */
    public static void sendTuningToServer() {
        // Static, so callers can send the tuning without an open screen.
        Tuning t = SkillTuning.of(FORMULA);
        RimuNetClient.sendToServer(new TunePacket(t.power(), t.damage()));
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Checked first, so the menu key closes the screen even if its code matches another
        // binding below.
        if (SkillKeys.menu != null && SkillKeys.menu.m_90832_(keyCode, scanCode)) {
            m_7379_(); // pressing the menu key again closes
            return true;
        }
        if (keyCode == 258 || keyCode == 264) { // TAB / DOWN cycle the focus
            this.selectedRow = (this.selectedRow + 1) % 3;
            playSound(SoundRegistry.menuHover, 1f);
            return true;
        }
        if (keyCode == 265) { // UP
            // Adding 2 mod 3 equals subtracting 1 without going negative: row 0 becomes row 2.
            this.selectedRow = (this.selectedRow + 2) % 3;
            playSound(SoundRegistry.menuHover, 1f);
            return true;
        }
        if (keyCode == 263 || keyCode == 262) { // LEFT / RIGHT step the focused slider
            // On the cutscene row, stepRow toggles, so LEFT and RIGHT both flip the switch.
            stepRow(this.selectedRow, keyCode == 262 ? 1 : -1);
            return true;
        }
        // ENTER on a slider row falls through to the superclass.
        if (keyCode == 257 && this.selectedRow == CUTSCENE_ROW) { // ENTER confirms a toggle
            toggleCutscene();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int row = rowAt(mouseX, mouseY);
        // Clicks outside all rows are not consumed.
        if (row < 0) {
            return false;
        }
        // Keyboard focus follows the clicked row.
        this.selectedRow = row;
        Vector2f local = localOffsetAt(row, mouseX, mouseY);
        if (row == CUTSCENE_ROW) {
            // Only button 0 flips the switch, but the click is consumed for any button.
            if (button == 0) {
                toggleCutscene();
            }
            return true;
        }
        // Button 1 resets the row without starting a drag.
        if (button == 1) {
            resetRow(row); // right-click restores the row's starting point
            return true;
        }
        // Any other button starts a drag and jumps the knob straight to the pointer.
        this.pressedRow = row;
        applyFraction(row, local.x);
        return true;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.pressedRow < 0 || this.sliderTransform == null) {
            return false;
        }
        // Only x is used, so the drag keeps working after the pointer leaves the row's band or the
        // block. toUnit clamps the value.
        applyFraction(this.pressedRow, localOffsetAt(this.pressedRow, mouseX, mouseY).x);
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Clears the drag and reports the event handled even when nothing was pressed.
        this.pressedRow = -1;
        return true;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        int row = rowAt(mouseX, mouseY);
        // Scrolling over the cutscene row or outside the rows is ignored.
        if (row != POWER_ROW && row != DAMAGE_ROW) {
            return false;
        }
        stepRow(row, scrollY > 0 ? 1 : -1);
        return true;
    }

    @Override
    public void m_94757_(double mouseX, double mouseY) {
        int row = rowAt(mouseX, mouseY);
        // The cue plays only on entering a different valid row. Leaving to -1 is silent but
        // recorded, so re-entering the same row cues again.
        if (row != this.hoveredRow && row >= 0) {
            playSound(SoundRegistry.menuHover, 1f);
        }
        this.hoveredRow = row;
    }

    /** Model-space x -> normalized track fraction. */
    private static float toUnit(float modelX) {
        // Clamped: x 30 gives 0, x 63.5 gives 0.5, and x 100 gives 1.
        return Mth.m_14036_((modelX - SLIDER_LEFT_X) / (SLIDER_RIGHT_X - SLIDER_LEFT_X), 0f, 1f);
    }

    /** Normalized track fraction -> model-space x. */
    public static float toSliderX(float fraction) {
        // Not clamped, so fractions outside 0..1 land past the track ends.
        return SLIDER_LEFT_X + (SLIDER_RIGHT_X - SLIDER_LEFT_X) * fraction;
    }

    private void applyFraction(int row, float modelX) {
        // Power maps the fraction through at() and then snap(). Damage rounds the fraction over
        // the step indices; with 21 steps, 0.5 gives step 10.
        float fraction = toUnit(modelX);
        if (row == POWER_ROW) {
            Power power = FORMULA.power();
            setPower(power.snap(power.at(fraction)));
        } else if (row == DAMAGE_ROW) {
            setDamageStep(Math.round(fraction * (Tuning.steps(FORMULA).length - 1)));
        }
    }

    private void stepRow(int row, int direction) {
        if (row == POWER_ROW) {
            // Steps from the current stored value, not from the knob's drawn position.
            setPower(FORMULA.power().step(SkillTuning.power(FORMULA), direction));
        } else if (row == DAMAGE_ROW) {
            // Stepping past either end is a no-op, because setDamageStep clamps and then returns
            // on an unchanged step.
            setDamageStep(Tuning.damageStep(FORMULA, SkillTuning.damage(FORMULA)) + direction);
        } else if (row == CUTSCENE_ROW) {
            toggleCutscene();
        }
    }

    /** Right-click: the row's starting point — power initial, damage last step. */
    private void resetRow(int row) {
        // Power goes back to its initial value. Damage goes to the last step, not step 0.
        if (row == POWER_ROW) {
            setPower(FORMULA.power().initial());
        } else if (row == DAMAGE_ROW) {
            setDamageStep(Tuning.steps(FORMULA).length - 1);
        }
    }

    private void setPower(float value) {
        // The cue plays only when setPower reports success and the stored value really changed.
        // Pitch runs from 0.7 at position 0 to 1.4 at position 1.
        float before = SkillTuning.power(FORMULA);
        if (SkillTuning.setPower(FORMULA, value) && SkillTuning.power(FORMULA) != before) {
            playSound(SoundRegistry.tier1, 0.7f + 0.7f * FORMULA.power().position(SkillTuning.power(FORMULA)));
        }
    }

    private void setDamageStep(int step) {
        float[] steps = Tuning.steps(FORMULA);
        // Clamps to a valid index, then returns with no write or cue if the step is unchanged.
        step = Mth.m_14045_(step, 0, steps.length - 1);
        if (step == Tuning.damageStep(FORMULA, SkillTuning.damage(FORMULA))) {
            return;
        }
        SkillTuning.setDamageStep(FORMULA, step);
        // Checked after the write, so the infinite cue replaces the pitched cue on the step whose
        // damage reads as infinity.
        if (SkillTuning.damage(FORMULA) == Float.POSITIVE_INFINITY) {
            playSound(SoundRegistry.menuInfinite, 1f); // cue for reaching infinite damage
        } else {
            playSound(SoundRegistry.tier1, 0.7f + 0.7f * step / (steps.length - 1));
        }
    }

    private void toggleCutscene() {
        // Flips the global director state, not a field, so the render pass and any other reader
        // see the new value at once.
        boolean on = !CutsceneDirector.enabled();
        CutsceneDirector.setEnabled(on);
        playSound(on ? SoundRegistry.menuSwitchOn : SoundRegistry.menuSwitchOff, 1f);
    }

    private static void playSound(SoundEvent event, float pitch) {
        // Plays a UI sound at the given pitch through the sound manager.
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(event, pitch));
    }

    private static float sliderWidth() {
        // Rounded to whole units: 99 wide and 52 high.
        return Math.round(SLIDER_LAYOUT[2] * UNIT_SCALE);
    }

    private static float sliderHeight() {
        return Math.round(SLIDER_LAYOUT[3] * UNIT_SCALE);
    }

    private void updateTransform(int screenWidth, int screenHeight) {
        // o is the block origin, u lies one slider width along the third component, and v lies one
        // slider height back along the second component.
        float[] o = PointTracker.projectToScreen(new Vector3f(PLANE_Z, SLIDER_LAYOUT[0], SLIDER_LAYOUT[1]));
        float[] u = PointTracker.projectToScreen(new Vector3f(PLANE_Z, SLIDER_LAYOUT[0], SLIDER_LAYOUT[1] + SLIDER_LAYOUT[2]));
        float[] v = PointTracker.projectToScreen(new Vector3f(PLANE_Z, SLIDER_LAYOUT[0] - SLIDER_LAYOUT[3], SLIDER_LAYOUT[1]));
        // If any anchor fails to project, the transform becomes null. Rows are then neither drawn
        // nor hit, because rowAt returns -1.
        if (o == null || u == null || v == null) {
            this.sliderTransform = null;
            return;
        }
        // Results are scaled by screen size, so projected values are treated as screen fractions.
        // If o.x = 0.4 and u.x = 0.499 on a 1000-pixel width, the x column is 0.099 * 1000 / 99 =
        // 1 pixel per model unit.
        float su = sliderWidth();
        float sv = sliderHeight();
        this.sliderTransform = new Matrix3x2f(
                (u[0] - o[0]) * screenWidth / su, (u[1] - o[1]) * screenHeight / su,
                (v[0] - o[0]) * screenWidth / sv, (v[1] - o[1]) * screenHeight / sv,
                o[0] * screenWidth, o[1] * screenHeight);
    }

    private int rowAt(double mouseX, double mouseY) {
        if (this.sliderTransform == null) {
            return -1;
        }
        Vector2f local = toLocal(mouseX, mouseY);
        // Accepts x in 0..99 and y in 0 up to but not including 51. Anything else is no row.
        if (local.x < 0 || local.x > sliderWidth() || local.y < 0 || local.y >= 3 * ROW_HEIGHT) {
            return -1;
        }
        // The row is the whole part of y / 17, so y 20 gives row 1. The clamp keeps the result
        // inside 0..2.
        return Mth.m_14045_((int) (local.y / ROW_HEIGHT), 0, 2);
    }

    private Vector2f toLocal(double mouseX, double mouseY) {
        if (this.sliderTransform == null) {
            // (-1, -1) fails rowAt's bounds check, so a missing transform reads as no row.
            return new Vector2f(-1f, -1f);
        }
        // Inverts a copy, so sliderTransform itself is never modified.
        return new Matrix3x2f(this.sliderTransform).invert().transformPosition(new Vector2f((float) mouseX, (float) mouseY));
    }

    /** Pointer position in the row's own model units (row top at y = 0). */
    private Vector2f localOffsetAt(int row, double mouseX, double mouseY) {
        // x is unchanged; y becomes relative to the row top, matching the translation used while
        // drawing.
        return toLocal(mouseX, mouseY).sub(0, row * ROW_HEIGHT);
    }

    /** Row-local model point -> screen coordinates. */
    public double[] rowToScreen(int row, float modelX, float modelY) {
        // Returns (0, 0) when the transform is null.
        Vector2f out = this.sliderTransform == null ? new Vector2f()
                : this.sliderTransform.transformPosition(new Vector2f(modelX, modelY + row * ROW_HEIGHT));
        return new double[] { out.x, out.y };
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Maps the eased value through 1.5 * p - 0.4. At 0.27 the result is below 0.01 and nothing
        // is drawn; the fade reaches 1 once p is about 0.933 or more.
        float fade = Mth.m_14036_(advanceProgress() * 1.5f - 0.4f, 0f, 1f);
        if (fade <= 0.01f) {
            return;
        }
        int screenWidth = graphics.m_280182_();
        int screenHeight = graphics.m_280206_();
        // Rebuilt before drawing, so hit-testing until the next frame uses this frame's mapping.
        updateTransform(screenWidth, screenHeight);

        if (this.sliderTransform != null) {
            graphics.m_280168_().m_85836_();
            // Embeds the 2D affine map into a 4x4 matrix, keeping z and leaving the translation in
            // the last column.
            graphics.m_280168_().m_252931_(new Matrix4f(
                    this.sliderTransform.m00(), this.sliderTransform.m01(), 0, 0,
                    this.sliderTransform.m10(), this.sliderTransform.m11(), 0, 0,
                    0, 0, 1, 0,
                    this.sliderTransform.m20(), this.sliderTransform.m21(), 0, 1));
            for (int row = 0; row < 3; row++) {
                graphics.m_280168_().m_85836_();
                // Shifts each row down by row * 17, so renderRow draws in the same row-local units
                // that localOffsetAt returns.
                graphics.m_280168_().m_252880_(0, row * ROW_HEIGHT, 0);
                // Staggers the rows: at fade 0.5 the row alphas are 0.75, 0.55 and 0.35.
                renderRow(graphics, row, Mth.m_14036_(fade * 1.5f - row * 0.2f, 0f, 1f));
                graphics.m_280168_().m_85849_();
            }
            graphics.m_280168_().m_85849_();
        }

        // The credit is drawn outside the transform in screen pixels, centred 12 pixels above the
        // bottom, even when the transform is null.
        Font font = this.f_96541_.f_91062_;
        String credit = TanyaDemo.CREDIT;
        graphics.m_280056_(font, credit, (screenWidth - font.m_92895_(credit)) / 2, screenHeight - 12, ColorUtil.withAlpha((int) (150 * fade), 0x9C8C6A), true);
    }

    /** One menu row in its local model space (row top at y = 0). */
    private void renderRow(GuiGraphics graphics, int row, float alpha) {
        if (alpha <= 0.01f) {
            return;
        }
        // A row is highlighted when it is hovered, focused or being dragged.
        boolean active = this.hoveredRow == row || this.selectedRow == row || this.pressedRow == row;
        renderLabel(graphics, MENU_LABELS[row], 3f, 5.7f, 0.7f, active, alpha);
        if (row == POWER_ROW) {
            float power = SkillTuning.power(FORMULA);
            Power model = FORMULA.power();
            // 21 detents place the ticks at fractions 0, 0.5, 0.75 and 1, which is x 42, 63.5,
            // 74.25 and 85.
            renderSlider(graphics, SLIDER_LEFT_X, SLIDER_RIGHT_X, 21, new int[] { 0, 10, 15, 20 }, alpha);
            renderKnob(graphics, toSliderX(model.position(power)), ROW_CENTER_Y, active, alpha);
            // The warning arrow appears once power exceeds the formula's warnAbove threshold.
            if (power > FORMULA.warnAbove()) {
                renderArrow(graphics, WARN_MARKER_X, ROW_CENTER_Y, alpha);
            }
        } else if (row == DAMAGE_ROW) {
            float[] steps = Tuning.steps(FORMULA);
            float damage = SkillTuning.damage(FORMULA);
            int step = Tuning.damageStep(FORMULA, damage);
            renderSlider(graphics, SLIDER_LEFT_X, SLIDER_RIGHT_X, steps.length, new int[] { 0, 9, 18, steps.length - 1 }, alpha);
            // The knob sits at step / (n - 1) along the track, the inverse of applyFraction's
            // rounding.
            renderKnob(graphics, toSliderX((float) step / (steps.length - 1)), ROW_CENTER_Y, active, alpha);
            if (damage == Float.POSITIVE_INFINITY) {
                renderDiamond(graphics, WARN_MARKER_X, ROW_CENTER_Y, alpha);
            }
        } else {
            boolean on = CutsceneDirector.enabled();
            // A short 12-unit track with no ticks. The knob rests at either end depending on the
            // switch state.
            renderSlider(graphics, 43f, 55f, 0, new int[0], alpha);
            renderKnob(graphics, on ? 55f : 43f, ROW_CENTER_Y, active, alpha);
            int color = ColorUtil.withAlpha((int) (255 * alpha), on ? 0xFF6A2E : 0x3A1A0C);
            // The indicator diamond at x 61 changes colour with the switch state.
            GuiDraw.drawDiamondOutline(graphics, 61f, ROW_CENTER_Y, 2f, 0f, color);
        }
    }

    private void renderLabel(GuiGraphics graphics, String label, float x, float y, float scale, boolean active, float alpha) {
        // Push and pop keep the label's translate and scale from leaking into the rest of the row.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0);
        graphics.m_280168_().m_85841_(scale, scale, 1f);
        // High-contrast reading treatment: a light shadow under a dark core.
        graphics.m_280056_(this.f_96541_.f_91062_, label, 1, 1, ColorUtil.withAlpha((int) ((active ? 210 : 120) * alpha), LIGHT_TEXT_COLOR), false);
        graphics.m_280056_(this.f_96541_.f_91062_, label, 0, 0, ColorUtil.withAlpha((int) (240 * alpha), DARK_TEXT_COLOR), false);
        graphics.m_280168_().m_85849_();
    }

    /** A recessed channel: back wall, shadowed top lip, bright bottom lip, detents. */
    private static void renderSlider(GuiGraphics graphics, float left, float right, int detentCount, int[] majorTicks, float alpha) {
        float width = right - left + TRACK_PADDING;
        GuiDraw.fillRect(graphics, left - TRACK_PADDING / 2, ROW_CENTER_Y - 2f, width, 4f, ColorUtil.withAlpha((int) (235 * alpha), TRACK_COLOR));
        GuiDraw.fillRect(graphics, left - TRACK_PADDING / 2, ROW_CENTER_Y - 2f, width, 0.8f, ColorUtil.withAlpha((int) (255 * alpha), 0x120702)); // inner-face lip
        GuiDraw.fillRect(graphics, left - TRACK_PADDING / 2, ROW_CENTER_Y + 2f, width, 0.6f, ColorUtil.withAlpha((int) (150 * alpha), LIGHT_TEXT_COLOR)); // bottom bright lip
        for (int detentStep : majorTicks) {
            // Each tick is centred on left + span * step / (count - 1). Math.max guards against a
            // zero divisor when the count is 0 or 1.
            GuiDraw.fillRect(graphics, left + (right - left) * detentStep / Math.max(1, detentCount - 1) - 0.4f, ROW_CENTER_Y + 3.2f, 0.8f, 2.2f, ColorUtil.withAlpha((int) (210 * alpha), DARK_TEXT_COLOR));
        }
    }

    /** The sliding part: a framed cap with a bright top lip and a centre line. */
    private static void renderKnob(GuiGraphics graphics, float x, float y, boolean active, float alpha) {
        int a = (int) (255 * alpha);
        // Drawn back to front: a 6x10 rear, then a cap inset by 0.5 on each side, which leaves a
        // half-unit frame.
        GuiDraw.fillRect(graphics, x - 3f, y - 5f, 6f, 10f, ColorUtil.withAlpha(a, KNOB_BORDER_COLOR)); // dark rear
        GuiDraw.fillRect(graphics, x - 2.5f, y - 4.5f, 5f, 9f, ColorUtil.withAlpha(a, active ? KNOB_ACTIVE_COLOR : KNOB_IDLE_COLOR)); // the cap
        GuiDraw.fillRect(graphics, x - 2.5f, y - 4.5f, 5f, 1f, ColorUtil.withAlpha(a, 0xF5D7A8)); // bright top lip
        GuiDraw.fillRect(graphics, x - 0.35f, y - 3f, 0.7f, 6f, ColorUtil.withAlpha(a, KNOB_BORDER_COLOR)); // centre line
    }

    /** A warn mark: a backing shape with a "!" drawn on it. */
    private static void renderArrow(GuiGraphics graphics, float x, float y, float alpha) {
        int a = (int) (255 * alpha);
        GuiDraw.drawTriangle(graphics, x, y, 10f, 3, ColorUtil.withAlpha(a, ARROW_COLOR));
        // A stem from y - 1.8 to y + 1.4 and a dot from y + 2 to y + 3, leaving a 0.6-unit gap
        // between them.
        GuiDraw.fillRect(graphics, x - 0.5f, y - 1.8f, 1f, 3.2f, ColorUtil.withAlpha(a, ARROW_HIGHLIGHT_COLOR));
        GuiDraw.fillRect(graphics, x - 0.5f, y + 2f, 1f, 1f, ColorUtil.withAlpha(a, ARROW_HIGHLIGHT_COLOR));
    }

    /** The infinite-damage marker: a large diamond outline with two small ones inside. */
    private static void renderDiamond(GuiGraphics graphics, float x, float y, float alpha) {
        int a = (int) (255 * alpha);
        GuiDraw.drawDiamondOutline(graphics, x, y, 5.5f, 0f, ColorUtil.withAlpha(a, ARROW_COLOR));
        // The two inner diamonds sit 1.5 units either side of the marker's centre.
        GuiDraw.drawDiamondOutline(graphics, x - 1.5f, y, 1.7f, 0.6f, ColorUtil.withAlpha(a, ARROW_HIGHLIGHT_COLOR));
        GuiDraw.drawDiamondOutline(graphics, x + 1.5f, y, 1.7f, 0.6f, ColorUtil.withAlpha(a, ARROW_HIGHLIGHT_COLOR));
    }
}
