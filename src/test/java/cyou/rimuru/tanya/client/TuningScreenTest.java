/*
 * Exercises the rifle tuning screen through keyboard, mouse and the rules that refuse or close it.
 * openWithMenuKey presses H, ticks once and casts the current screen. The keyboard test walks rows
 * with DOWN, moves values with LEFT and RIGHT, and toggles with ENTER. It then requires that
 * closing with H sends the final power and damage to the server. The mouse test sets
 * RifleItemRenderer.heldEntitySource so the panel has a held pose to project through. The last
 * test covers charging, a freshly received shot, being hurt and losing the rifle.
 */
package cyou.rimuru.tanya.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.magic.SkillTuning;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.tanya.client.item.RifleItemRenderer;
import cyou.rimuru.tanya.client.menu.RifleTuningScreen;
import cyou.rimuru.tanya.magic.MagicManager;
import cyou.rimuru.tanya.registry.ModSounds;
import cyou.rimuru.tanya.rifle.RifleSkill;

import net.minecraft.class_1268;
import net.minecraft.class_1799;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class TuningScreenTest extends ClientTest {
    private static final RifleSkill SKILL = RifleSkill.EXPLOSION_FORMULA;

    private RifleTuningScreen openWithMenuKey() {
        client.keyPress(GLFW.GLFW_KEY_H);
        tick(1);
        // Casting null succeeds, so a refused open yields null instead of throwing; any other
        // screen type would throw.
        return (RifleTuningScreen) client.field_1755;
    }

    @Test
    void menuKeyOpensKeysMoveValuesAndClosingSendsTheTuning() {
        RifleTuningScreen screen = openWithMenuKey();
        assertInstanceOf(RifleTuningScreen.class, screen);
        assertTrue(played(ModSounds.MENU_OPEN));

        float power = SkillTuning.power(SKILL);
        // Row order as the presses show it: power on the first row, damage one DOWN below it, and
        // one more DOWN reaches the row whose ENTER disables cutscenes.
        client.keyPress(GLFW.GLFW_KEY_RIGHT);
        assertTrue(SkillTuning.power(SKILL) > power);
        float damage = SkillTuning.damage(SKILL);
        client.keyPress(GLFW.GLFW_KEY_DOWN);
        client.keyPress(GLFW.GLFW_KEY_LEFT);
        assertTrue(SkillTuning.damage(SKILL) < damage);
        client.keyPress(GLFW.GLFW_KEY_DOWN);
        client.keyPress(GLFW.GLFW_KEY_ENTER);
        assertFalse(CutsceneDirector.enabled());

        client.keyPress(GLFW.GLFW_KEY_H);
        assertNull(client.field_1755);
        assertTrue(played(ModSounds.MENU_CLOSE));
        Tuning sent = MagicManager.getTuning(serverPlayer);
        // Server values must equal the client values after the key edits, so closing is what sends
        // the tuning.
        assertEquals(SkillTuning.power(SKILL), sent.power());
        assertEquals(SkillTuning.damage(SKILL), sent.damage());
    }

    @Test
    void mouseDragsRightClickResetsAndScrollSteps() {
        // As SpecialModelWrapperMixin does during the item model update: the held rifle knows its
        // owner, so its first-person pose is captured for the panel's projection.
        RifleItemRenderer.heldEntitySource = () -> player;
        RifleTuningScreen screen = openWithMenuKey();
        tick(2);
        // Row 0 at (sliderEnd, sliderCenterY) is converted to screen coordinates. A left click
        // there must set power to its value at 1, and a right click (button 1) must restore the
        // initial value.
        double[] end = screen.toScreen(0, RifleTuningScreen.sliderEnd, RifleTuningScreen.sliderCenterY);
        client.mouseClick(end[0], end[1], 0);
        assertEquals(SKILL.power().at(1f), SkillTuning.power(SKILL), 1e-4f);
        client.mouseClick(end[0], end[1], 1);
        assertEquals(SKILL.power().initial(), SkillTuning.power(SKILL), 1e-4f);

        float damage = SkillTuning.damage(SKILL);
        double[] row = screen.toScreen(1, 60, RifleTuningScreen.sliderCenterY);
        // A scroll of -1 over row 1 at x 60 must change damage; only that it changed is asserted,
        // not the direction.
        screen.method_25401(row[0], row[1], 0, -1);
        assertNotEquals(damage, SkillTuning.damage(SKILL));
        // Reset so the static source does not carry into later tests; it is not reached if an
        // assertion above fails.
        RifleItemRenderer.heldEntitySource = null;
    }

    @Test
    void refusedWhileChargingDeniedDuringAFreshEffectClosedOnHurtOrLosingTheRifle() {
        startCharge();
        // An active charge blocks the screen; no deny sound is asserted at this point.
        assertNull(openWithMenuKey());
        client.releaseUse();
        send(shotAtMob(player.method_5628()));
        // After release, a freshly received shot also blocks the screen, this time with the deny
        // sound.
        assertNull(openWithMenuKey());
        assertTrue(played(ModSounds.MENU_DENY));
        client.disconnect();
        // Reuses client.field_1687 if it is still set after the disconnect, otherwise builds a new
        // one from world.
        client.join(client.field_1687 == null ? new net.minecraft.class_638(world) : client.field_1687, player, serverPlayer);

        openWithMenuKey();
        // A non-zero field_6235 for one tick must close the open screen with the break sound. It
        // is zeroed before the next open so that open is not closed for the same reason.
        player.field_6235 = 10;
        tick(1);
        assertNull(client.field_1755);
        assertTrue(played(ModSounds.MENU_BREAK));

        player.field_6235 = 0;
        openWithMenuKey();
        // Emptying the main hand must also close the screen on the next tick.
        player.setStackInHand(class_1268.field_5808, class_1799.EMPTY);
        tick(1);
        assertNull(client.field_1755);
    }
}
