/*
 * Covers when the HUD overlays are hidden, the rifle's tooltip lines, and what logging in and out
 * does to tuning and effects. overlaysDrawn renders one frame and counts the overlays drawn in it,
 * so each count reflects the state at that moment. The overlay test walks four hiding causes in
 * turn and calls ClientGame.reset between them so each starts clean.
 */
package cyou.rimuru.tanya.mc1201.client;

import static cyou.rimuru.tanya.mc1201.client.ClientGame.mc;
import static cyou.rimuru.tanya.mc1201.client.ClientGame.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.mc1201.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.mc1201.client.magic.SkillTuning;
import cyou.rimuru.rimulib.mc1201.client.net.RimuNetClient;
import cyou.rimuru.tanya.mc1201.client.fx.ChargeTracker;
import cyou.rimuru.tanya.mc1201.client.fx.FxRenderer;
import cyou.rimuru.tanya.mc1201.client.fx.SpellEffect;
import cyou.rimuru.tanya.mc1201.client.menu.RifleTuningScreen;
import cyou.rimuru.tanya.mc1201.magic.MagicManager;
import cyou.rimuru.tanya.mc1201.net.TunePacket;
import cyou.rimuru.tanya.mc1201.rifle.ElsiniumRifle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ClientHudTest {
    @BeforeEach
    void start() {
        ClientGame.start();
    }

    private static int overlaysDrawn() {
        mc.renderFrame(0.5f);
        return mc.lastOverlays().size();
    }

    @Test
    void overlaysGoDuringCutsceneTuningScreenAndCoverAndTheCrosshairDuringFreeLook() {
        // With nothing active, every vanilla overlay is drawn.
        int all = VanillaGuiOverlay.values().length;
        assertEquals(all, overlaysDrawn());

        // With cutscenes switched off, a shot falls back to a screen cover, and the cover alone
        // hides every overlay.
        CutsceneDirector.setEnabled(false);
        ClientPacketTest.shoot(player.m_19879_());
        ClientGame.clientTick(1);
        assertTrue(FxRenderer.hasScreenCover() && !CutsceneDirector.active());
        assertEquals(0, overlaysDrawn(), "screen cover");
        CutsceneDirector.setEnabled(true);

        ClientGame.reset();
        SpellEffect fx = ClientPacketTest.shoot(player.m_19879_());
        // Ticks past the effect's first tick and its strike, so the cover is gone by the time the
        // cutscene's HUD hiding is checked.
        while (fx.isStriking(0.5f) || fx.getTick() == 0) {
            ClientGame.clientTick(1);
        }
        assertTrue(CutsceneDirector.hideHud() && !FxRenderer.hasScreenCover());
        assertEquals(0, overlaysDrawn(), "cutscene");

        ClientGame.reset();
        RifleTuningScreen.open(player.m_21205_());
        assertInstanceOf(RifleTuningScreen.class, mc.f_91080_);
        assertEquals(0, overlaysDrawn(), "tuning screen");

        ClientGame.reset();
        ClientGame.use();
        ClientGame.mark();
        // Free-look after a mark hides only the crosshair, so the count is one fewer than all.
        assertEquals(all - 1, overlaysDrawn());
        assertFalse(mc.lastOverlays().contains(VanillaGuiOverlay.CROSSHAIR.id()));
    }

    @Test
    void tooltipShowsLoreAndTheMenuKeyHint() {
        List<Component> lines = new ArrayList<>();
        // The anonymous TooltipFlag overrides nothing; the lines come back as their keys, and the
        // hint line has the key name H appended.
        player.m_21205_().m_41720_().m_7373_(player.m_21205_(), ClientGame.level, lines, new net.minecraft.world.item.TooltipFlag() { });
        assertEquals("item.tanya_demo.type95_rifle.lore", lines.get(0).getString());
        assertEquals("item.tanya_demo.type95_rifle.hint H", lines.get(1).getString());
    }

    @Test
    void loggingInSendsTheTuningAndLoggingOutClearsTheEffects() {
        ElsiniumRifle formula = ElsiniumRifle.EXPLOSION_FORMULA;
        float initial = SkillTuning.power(formula);
        // The custom power is restored right after LoggingIn is posted and before any assertion,
        // so a failure cannot leak 2.5 into later tests.
        SkillTuning.setPower(formula, 2.5f);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        SkillTuning.setPower(formula, initial);
        assertTrue(RimuNetClient.sent().stream().anyMatch(p -> p instanceof TunePacket t && t.power() == 2.5f));
        // The TunePacket reaches the server within the same call, so the server's tuning already
        // reads 2.5.
        assertEquals(2.5f, MagicManager.getTuning(ClientGame.serverPlayer).power());

        ClientGame.use();
        ClientGame.mark();
        ClientPacketTest.shoot(player.m_19879_());
        ClientGame.clientTick(1);
        assertTrue(FxRenderer.isActive() && CutsceneDirector.active());
        // A single LoggingOut post ends the shot effect and the cutscene and empties
        // ChargeTracker.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertFalse(FxRenderer.isActive() || CutsceneDirector.active());
        assertTrue(ChargeTracker.getCharges().isEmpty());
    }
}
