/*
 * Feeds server packets straight to the client and checks what they produce. shoot sends a charged
 * ShotPacket and returns the newest SpellEffect; the other client tests reuse it, along with
 * played, is and playedInWorld, for their sound checks. The tests follow a local shot through its
 * sounds, cutscene camera, post passes and impact to its end. They also check that a remote shot
 * stays in the world without a cutscene, and that cooldown and mark-sync packets update
 * ClientSkills and ChargeTracker.
 */
package cyou.rimuru.tanya.mc1201.client;

import static cyou.rimuru.tanya.mc1201.client.ClientGame.mc;
import static cyou.rimuru.tanya.mc1201.client.ClientGame.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.mc1201.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.mc1201.client.magic.ClientSkills;
import cyou.rimuru.rimulib.mc1201.client.render.PostFxRenderer;
import cyou.rimuru.rimulib.mc1201.net.RimuNet;
import cyou.rimuru.tanya.mc1201.client.fx.ChargeTracker;
import cyou.rimuru.tanya.mc1201.client.fx.FxRenderer;
import cyou.rimuru.tanya.mc1201.client.fx.SpellEffect;
import cyou.rimuru.tanya.mc1201.net.CooldownPacket;
import cyou.rimuru.tanya.mc1201.net.MarkSyncPacket;
import cyou.rimuru.tanya.mc1201.net.ShotPacket;
import cyou.rimuru.tanya.mc1201.registry.SoundRegistry;
import cyou.rimuru.tanya.mc1201.rifle.ElsiniumRifle;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ClientPacketTest {
    @BeforeEach
    void start() {
        ClientGame.start();
    }

    /** A charged shot of power 1 from the player's eye at the zombie, sent by the server. */
    static SpellEffect shoot(int casterId) {
        // The shot runs from the player's m_146892_ point to the zombie's m_20191_().m_82399_()
        // point.
        Vec3 eye = player.m_146892_();
        Vec3 target = ClientGame.mob.m_20191_().m_82399_();
        RimuNet.send(ClientGame.serverPlayer, new ShotPacket(casterId, eye.f_82479_, eye.f_82480_, eye.f_82481_,
                target.f_82479_, target.f_82480_, target.f_82481_, 63.0, 0f, 1f, 1f, 0x8000L, ShotPacket.FLAG_CHARGED));
        // RimuNet.send delivers to the client within the call, so latest() already returns this
        // shot's effect.
        return FxRenderer.latest();
    }

    static boolean played(SoundEvent sound) {
        // Searches every sound the client sound manager has played so far, not just those from
        // this tick.
        return mc.m_91106_().played().stream().anyMatch(s -> is(s, sound));
    }

    static boolean is(SoundInstance played, SoundEvent sound) {
        // Matches by location; a played instance that is not a SimpleSoundInstance fails the cast.
        return ((SimpleSoundInstance) played).location.equals(sound.m_11660_());
    }

    static boolean playedInWorld(SoundEvent sound) {
        // World sounds are compared with the SoundEvent by identity.
        return ClientGame.level.sounds().stream().anyMatch(s -> s.sound() == sound);
    }

    @Test
    void shotPacketStartsAnEffectWithSoundsCutsceneImpactsAndPassesThatEnds() {
        SpellEffect fx = shoot(player.m_19879_());
        // Using the player's own id makes the effect local.
        assertTrue(fx.local);
        // World sounds are cleared first, so the stamp and boom checked below must come from this
        // shot.
        ClientGame.level.sounds().clear();
        ClientGame.clientTick(1);
        assertTrue(played(SoundRegistry.shot) && played(SoundRegistry.trigger));
        assertTrue(CutsceneDirector.active());
        assertTrue(mc.f_91063_.m_109153_().m_90594_(), "the cutscene camera is detached");
        assertTrue(mc.f_91063_.m_109153_().m_90583_().m_82554_(player.m_146892_()) > 2, "orbiting the caster");
        PostFxRenderer post = PostFxRenderer.of("tanya_demo");
        Set<String> shaders = new HashSet<>();
        float impact = 0f;
        // Runs up to 600 client ticks and stops as soon as the effect ends, gathering every shader
        // seen and the largest impact value across frames.
        for (int i = 0; i < 600 && FxRenderer.isActive(); i++) {
            ClientGame.clientTick(1);
            post.lastPasses().forEach(p -> shaders.add(p.shader()));
            impact = Math.max(impact, post.lastFx().impact);
        }
        assertFalse(FxRenderer.isActive(), "the effect ends");
        assertFalse(CutsceneDirector.active(), "the cutscene ended with it");
        // The charge pass draws the shot's trail (ChargeFx.attach at stage 0).
        assertEquals(Set.of("tanya_demo:tanya_bolt", "tanya_demo:tanya_strike", "tanya_demo:tanya_nova",
                "tanya_demo:tanya_charge"), shaders);
        assertTrue(playedInWorld(SoundRegistry.stamp) && playedInWorld(SoundRegistry.boom));
        assertTrue(played(SoundRegistry.boltCycle));
        assertTrue(impact > 0f, "the blast leaves an impact frame");
    }

    @Test
    void remoteShotPlaysInTheWorldWithoutCutscene() {
        // Using the zombie's id as caster makes the shot remote.
        SpellEffect fx = shoot(ClientGame.mob.m_19879_());
        ClientGame.clientTick(20);
        assertFalse(fx.local);
        assertFalse(CutsceneDirector.active());
        assertTrue(playedInWorld(SoundRegistry.shot));
    }

    @Test
    void cooldownAndMarkSyncReachTheClient() {
        RimuNet.send(ClientGame.serverPlayer, new CooldownPacket(new int[] {100}, new int[] {600}));
        assertEquals(100, ClientSkills.remaining(ElsiniumRifle.EXPLOSION_FORMULA));
        ClientGame.clientTick(10);
        // Ten client ticks take the remaining cooldown from 100 to 90, one per tick.
        assertEquals(90, ClientSkills.remaining(ElsiniumRifle.EXPLOSION_FORMULA));

        int id = player.m_19879_();
        // The fields are caster id, kind 2, point (1, 2, 3), target 7 and start tick 15.
        RimuNet.send(ClientGame.serverPlayer, new MarkSyncPacket(id, 2, 1, 2, 3, 7, 15));
        ChargeTracker.ChargeState state = ChargeTracker.getCharge(id);
        assertEquals(2, state.kind());
        assertEquals(2.0, state.hitPoint().f_82480_);
        assertEquals(7, state.targetId());
        assertEquals(15, state.startTick());
        // A kind 0 sync clears the caster's charge.
        RimuNet.send(ClientGame.serverPlayer, new MarkSyncPacket(id, 0, 0, 0, 0, -1, 0));
        assertNull(ChargeTracker.getCharge(id));
    }
}
