/*
 * Drives the rifle tuning screen as a player would, through the menu key, the screen's key and
 * mouse handlers, and game ticks. It then checks the open screen, the sounds played, the
 * SkillTuning values and the packet sent on close. Tests that change SkillTuning power or the
 * cutscene setting set them back by hand at the end.
 */
package cyou.rimuru.tanya.mc1201.client;

import static cyou.rimuru.tanya.mc1201.client.ClientGame.mc;
import static cyou.rimuru.tanya.mc1201.client.ClientGame.player;
import static cyou.rimuru.tanya.mc1201.client.ClientPacketTest.played;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.mc1201.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.mc1201.client.magic.SkillTuning;
import cyou.rimuru.rimulib.mc1201.client.net.RimuNetClient;
import cyou.rimuru.tanya.mc1201.client.menu.RifleTuningScreen;
import cyou.rimuru.tanya.mc1201.magic.MagicManager;
import cyou.rimuru.tanya.mc1201.net.TunePacket;
import cyou.rimuru.tanya.mc1201.registry.SoundRegistry;
import cyou.rimuru.tanya.mc1201.rifle.ElsiniumRifle;

import net.minecraft.world.item.ItemDisplayContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ClientTuningScreenTest {
    private static final ElsiniumRifle FORMULA = ElsiniumRifle.EXPLOSION_FORMULA;
    /**
     * This key code is sent to the game to open the screen and to the screen's key handler to
     * close it.
     */
    private static final int MENU_KEY = 72;

    @BeforeEach
    void start() {
        ClientGame.start();
    }

    private static RifleTuningScreen openByKey() {
        mc.keyPress(MENU_KEY);
        ClientGame.tick(1);
        // One tick lets the key take effect; null means the key did not open the screen.
        return mc.f_91080_ instanceof RifleTuningScreen screen ? screen : null;
    }

    @Test
    void menuKeyOpensUnlessChargingAndDeniesDuringAFreshEffect() {
        ClientGame.use();
        ClientGame.mark();
        // After use() then mark(), the key must be refused and no screen opens.
        assertNull(openByKey(), "refused while charging");

        ClientGame.reset();
        // With a fresh shot effect on the player, the key is refused and the deny sound plays.
        ClientPacketTest.shoot(player.m_19879_());
        assertNull(openByKey());
        assertTrue(played(SoundRegistry.menuDeny));

        ClientGame.reset();
        assertInstanceOf(RifleTuningScreen.class, openByKey());
        assertTrue(played(SoundRegistry.menuOpen));
    }

    @Test
    void keysMovePowerDamageAndCutsceneAndTheMenuKeyClosesSendingTheTuning() {
        float power = SkillTuning.power(FORMULA);
        float damage = SkillTuning.damage(FORMULA);
        boolean cutscenes = CutsceneDirector.enabled();
        RifleTuningScreen screen = openByKey();
        // Per the asserts, 262 raises the power row selected on open, and 264 moves down a row so
        // that 263 changes damage. A second 264 reaches the cutscene row, where 257 toggles the
        // setting.
        screen.m_7933_(262, 0, 0);
        assertTrue(SkillTuning.power(FORMULA) > power);
        screen.m_7933_(264, 0, 0);
        screen.m_7933_(263, 0, 0);
        assertNotEquals(damage, SkillTuning.damage(FORMULA));
        screen.m_7933_(264, 0, 0);
        screen.m_7933_(257, 0, 0);
        assertEquals(!cutscenes, CutsceneDirector.enabled());

        // The sent list is cleared so that sent().get(0) is the packet from closing.
        RimuNetClient.clearSent();
        screen.m_7933_(MENU_KEY, 0, 0);
        assertNull(mc.f_91080_);
        assertTrue(played(SoundRegistry.menuClose));
        assertTrue(RimuNetClient.sent().get(0) instanceof TunePacket t && t.power() == SkillTuning.power(FORMULA));
        // The server player's tuning already matches, so the packet was handled within the close.
        assertEquals(SkillTuning.damage(FORMULA), MagicManager.getTuning(ClientGame.serverPlayer).damage());
        SkillTuning.setPower(FORMULA, power);
        CutsceneDirector.setEnabled(cutscenes);
    }

    @Test
    void slidersFollowTheMouseAndScrollOnceTheRifleIsDrawn() throws Exception {
        float power = SkillTuning.power(FORMULA);
        RifleTuningScreen screen = openByKey();
        double[] row = screen.rowToScreen(0, 50f, RifleTuningScreen.ROW_CENTER_Y);
        // Four frames run 40 ms apart, each drawing the held rifle before the screen renders.
        // Afterwards, the right end of row 0 must map to a different screen x than x 50 did before
        // any draw.
        for (int frame = 0; frame < 4; frame++) {
            Thread.sleep(40);
            ClientRenderTest.drawHeld(ItemDisplayContext.FIRST_PERSON_RIGHT_HAND);
            mc.renderFrame(0.5f);
        }
        double[] high = screen.rowToScreen(0, RifleTuningScreen.SLIDER_RIGHT_X, RifleTuningScreen.ROW_CENTER_Y);
        assertNotEquals(row[0], high[0], "the sliders are laid on the drawn rifle");
        assertTrue(screen.m_6375_(high[0], high[1], 0));
        screen.m_6348_(high[0], high[1], 0);
        // Pressing and releasing at the slider's right end sets power to the range's value at 1,
        // snapped as the formula snaps it.
        assertEquals(FORMULA.power().snap(FORMULA.power().at(1f)), SkillTuning.power(FORMULA));

        double[] damageRow = screen.rowToScreen(1, 60f, RifleTuningScreen.ROW_CENTER_Y);
        float damage = SkillTuning.damage(FORMULA);
        // A scroll of -1 over the damage row must be consumed and must change damage.
        assertTrue(screen.m_6050_(damageRow[0], damageRow[1], -1));
        assertNotEquals(damage, SkillTuning.damage(FORMULA));
        SkillTuning.setPower(FORMULA, power);
    }

    @Test
    void losingTheRifleOrBeingHurtCloses() {
        openByKey();
        ClientGame.holdNothing();
        ClientGame.tick(1);
        assertNull(mc.f_91080_);

        ClientGame.reset();
        openByKey();
        int closes = (int) mc.m_91106_().played().stream().filter(s -> ClientPacketTest.is(s, SoundRegistry.menuClose)).count();
        // Setting f_20916_ to 8 closes the screen with the break sound. Comparing the count before
        // and after shows that no extra close sound plays.
        player.f_20916_ = 8;
        ClientGame.tick(1);
        assertNull(mc.f_91080_);
        assertTrue(played(SoundRegistry.menuBreak));
        assertEquals(closes, mc.m_91106_().played().stream().filter(s -> ClientPacketTest.is(s, SoundRegistry.menuClose)).count());
        assertFalse(mc.f_91080_ != null);
    }
}
