/*
 * Feeds server-to-client payloads into the simulated client and checks the client state they
 * produce. The shot test sends the caster's own shot and ticks until FxManager reports inactive.
 * On every frame it records whether the bolt and nova were drawn, whether an impact appeared, and
 * whether the active cutscene moved the camera. It then checks those flags, the effect's lifetime
 * and the sounds played. The cooldown and mark tests check that sync payloads land in ClientSkills
 * and CasterFx, and that a later empty mark removes the caster's entry.
 */
package cyou.rimuru.tanya.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.magic.ClientSkills;
import cyou.rimuru.rimulib.client.render.PostFxRenderer;
import cyou.rimuru.tanya.client.fx.CasterFx;
import cyou.rimuru.tanya.client.fx.FxManager;
import cyou.rimuru.tanya.net.CooldownSyncPayload;
import cyou.rimuru.tanya.net.MarkSyncPayload;
import cyou.rimuru.tanya.registry.ModSounds;
import cyou.rimuru.tanya.rifle.RifleSkill;

import java.util.List;

import org.junit.jupiter.api.Test;

class ServerPayloadTest extends ClientTest {

    @Test
    void shotPayloadRunsTheEffectItsSoundsCutscenePassesAndImpactsToItsEnd() {
        send(shotAtMob(serverPlayer.method_5628()));
        assertTrue(FxManager.isActive());
        // The caster's own shot is filmed: the director plays it and hands its pose to the camera.
        assertTrue(CutsceneDirector.active());

        // Flags are OR-ed across ticks because each effect shows up only on some frames; no single
        // frame is expected to hold them all.
        boolean bolt = false, nova = false, cutsceneCamera = false, impact = false;
        int ticks = 0;
        // The 1000-tick cap keeps an effect that never ends from hanging the test; reaching it
        // fails the range assertion below.
        while (FxManager.isActive() && ticks < 1000) {
            tick(1);
            ticks++;
            PostFxRenderer.Frame frame = renderer().lastFrame();
            bolt |= drawn(frame, "tanya_demo:tanya_bolt");
            nova |= drawn(frame, "tanya_demo:tanya_nova");
            // lastFrame() can return null, so the frame is checked before its impacts are read.
            impact |= frame != null && !frame.fx().impacts.isEmpty();
            // The camera counts as cutscene-driven only when the director is active and the camera
            // position differs from player.method_33571().
            cutsceneCamera |= CutsceneDirector.active()
                    && !client.field_1773.method_19418().method_71156().equals(player.method_33571());
        }
        // The effect must run longer than 430 ticks and still finish before the cap.
        assertTrue(ticks > 430 && ticks < 1000, "ended after " + ticks);
        assertTrue(bolt && nova && impact && cutsceneCamera);
        assertFalse(CutsceneDirector.active());
        // A List comparison, so exactly these three client sounds must play, in this order, with
        // nothing else. The stamp and boom are checked separately as world sounds.
        assertEquals(List.of(id(ModSounds.TANYA_SHOT), id(ModSounds.TANYA_TRIGGER), id(ModSounds.TANYA_BOLT_CYCLE)),
                client.method_1483().playedIds());
        assertTrue(playedInWorld(ModSounds.TANYA_STAMP) && playedInWorld(ModSounds.TANYA_BOOM));
    }

    @Test
    void cooldownSyncReachesClientSkillsAndCountsDown() {
        send(new CooldownSyncPayload(new int[]{2}, new int[]{600}));
        assertEquals(2, ClientSkills.remaining(RifleSkill.EXPLOSION_FORMULA));
        tick(3);
        // Three ticks from a remaining count of 2 must give 0, not -1, so the countdown stops at
        // zero.
        assertEquals(0, ClientSkills.remaining(RifleSkill.EXPLOSION_FORMULA));
    }

    @Test
    void markSyncSetsAndClearsTheCasterEntry() {
        int id = serverPlayer.method_5628();
        send(new MarkSyncPayload(id, 2, 1.0, 65.0, 9.0, mob.method_5628(), 7));
        CasterFx.CastEntry cast = CasterFx.getCast(id);
        assertNotNull(cast);
        assertEquals(2, cast.type());
        assertEquals(mob.method_5628(), cast.targetId());
        // The caster position computed at partial tick 0 must differ from the stored cast
        // position, so it is derived rather than copied from the payload.
        assertNotEquals(cast.position(), CasterFx.getCasterPosition(cast, 0f));
        // Kind 0 with target -1 must remove the entry outright rather than store an empty cast.
        send(new MarkSyncPayload(id, 0, 0, 0, 0, -1, 0));
        assertNull(CasterFx.getCast(id));
    }
}
