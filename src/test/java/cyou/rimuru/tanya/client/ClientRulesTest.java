/*
 * Checks client rules around the charge: a synced cooldown blocks the attack mark and reports the
 * seconds left, on screen and in the HUD. Another caster's shot is heard in the world at its
 * origin, without a cutscene or overlay. When nine effects are started, FxManager drops the oldest
 * and keeps the rest.
 */
package cyou.rimuru.tanya.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.tanya.client.fx.CasterFx;
import cyou.rimuru.tanya.client.fx.FxManager;
import cyou.rimuru.tanya.net.CooldownSyncPayload;
import cyou.rimuru.tanya.net.ShotPayload;
import cyou.rimuru.tanya.registry.ModSounds;

import org.junit.jupiter.api.Test;

class ClientRulesTest extends ClientTest {

    @Test
    void whileRechargingTheAttackKeyOnlyReportsTheSecondsLeftAndTheHudShowsThem() {
        send(new CooldownSyncPayload(new int[]{21}, new int[]{600}));
        startCharge();
        assertNull(CasterFx.getCast(player.method_5628()));
        // 21 ticks round up to 2 s.
        assertTrue(player.messages().get(0).getString().endsWith("is recharging \u00b7 2s"));
        assertTrue(hudText("gui.tanya_demo.hud.recharging"));
    }

    @Test
    void anotherCastersShotIsHeardAtItsOriginWithoutACutsceneOrOverlay() {
        // The caster id is the mob's, not this player's, so the client treats it as someone else's
        // shot.
        send(shotAtMob(mob.method_5628()));
        tick(1);
        assertFalse(CutsceneDirector.active());
        assertFalse(FxManager.isAnyOverlayActive());
        // The sound is in the world's sound list but not among the sound manager's direct plays.
        assertTrue(playedInWorld(ModSounds.TANYA_SHOT));
        assertFalse(played(ModSounds.TANYA_SHOT));
    }

    @Test
    void atMostEightEffectsRunTheOldestGoesFirst() {
        // Ids 100 to 108; only 100, the oldest, is gone afterwards, and 108 is the latest.
        for (int i = 0; i < 9; i++) {
            send(shotAtMob(100 + i));
        }
        assertNull(FxManager.findById(100));
        ShotPayload newest = FxManager.peekLatest().source;
        assertEquals(108, newest.entityId());
        assertNotNull(FxManager.findById(101));
    }
}
