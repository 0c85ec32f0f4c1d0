/*
 * Checks the client side of marking with the rifle. It covers the MarkPacket sent for each kind of
 * aim, the server and client charge state that packet produces, and the sounds, HUD ring, radar
 * label and charge post pass while the rifle is held. It also covers the ways a mark ends early:
 * sneaking, an early release, or the charging player leaving. lastMark reads the newest packet the
 * client sent, so each check must come right after the mark that produced it.
 */
package cyou.rimuru.tanya.mc1201.client;

import static cyou.rimuru.tanya.mc1201.client.ClientGame.mc;
import static cyou.rimuru.tanya.mc1201.client.ClientGame.player;
import static cyou.rimuru.tanya.mc1201.client.ClientPacketTest.played;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import cyou.rimuru.rimulib.mc1201.client.net.RimuNetClient;
import cyou.rimuru.rimulib.mc1201.net.RimuNet;
import cyou.rimuru.rimulib.mc1201.client.render.PostFxRenderer;
import cyou.rimuru.tanya.mc1201.client.fx.ChargeTracker;
import cyou.rimuru.tanya.mc1201.client.fx.FxRenderer;
import cyou.rimuru.tanya.mc1201.client.fx.SpellEffect;
import cyou.rimuru.tanya.mc1201.magic.MagicManager;
import cyou.rimuru.tanya.mc1201.net.MarkPacket;
import cyou.rimuru.tanya.mc1201.net.MarkSyncPacket;
import cyou.rimuru.tanya.mc1201.registry.SoundRegistry;
import cyou.rimuru.tanya.mc1201.rifle.RifleItem;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ClientChargeTest {
    @BeforeEach
    void start() {
        ClientGame.start();
    }

    /**
     * Takes the last entry of RimuNetClient.sent(); an empty list makes get(-1) throw, and a
     * newest packet of another type fails the cast.
     */
    private static MarkPacket lastMark() {
        Object last = RimuNetClient.sent().get(RimuNetClient.sent().size() - 1);
        return (MarkPacket) last;
    }

    @Test
    void markingTheZombieChargesWithSoundsHudRadarAndPass() {
        ClientGame.use();
        ClientGame.tick(2);
        ClientGame.mark();
        MarkPacket mark = lastMark();
        // Kind 2 is the entity mark: it carries the zombie's id and is mirrored in MagicManager on
        // the server and in ChargeTracker on the client.
        assertEquals(2, mark.kind());
        assertEquals(ClientGame.mob.m_19879_(), mark.targetId());
        assertEquals(2, MagicManager.getCharge(ClientGame.serverPlayer).kind());
        assertEquals(ClientGame.mob.m_19879_(), ChargeTracker.getCharge(player.m_19879_()).targetId());
        assertTrue(played(SoundRegistry.tier1));

        // Ninety more ticks pass the 80-tick point where the tier2 cue follows the charge loop.
        ClientGame.tick(90);
        assertTrue(played(SoundRegistry.charge) && played(SoundRegistry.tier2), "the loop, then the cue at 80 ticks");
        assertFalse(mc.lastGui().m_280091_().buffers().get(RenderType.m_285907_()).vertices().isEmpty(), "charge ring");
        assertTrue(mc.lastGui().texts().stream().anyMatch(t -> t.text().equals("20 m")), "radar distance label");
        assertTrue(PostFxRenderer.of("tanya_demo").lastPasses().stream()
                .anyMatch(p -> p.shader().equals("tanya_demo:tanya_charge")));

        // Held past full charge (205 ticks after marking): from the full tick on, only the full sounds.
        ClientGame.tick(115);
        var ids = mc.m_91106_().played().stream().map(s -> ((SimpleSoundInstance) s).location).toList();
        // The tail starting at the first full sound must be exactly full then fullLoop, so nothing
        // else plays after it; if full never played, indexOf gives -1 and subList throws.
        assertEquals(List.of(SoundRegistry.full.m_11660_(), SoundRegistry.fullLoop.m_11660_()),
                ids.subList(ids.indexOf(SoundRegistry.full.m_11660_()), ids.size()));
    }

    @Test
    void marksABlockOrAPointWhenNoEntityIsAimedAt() {
        ClientGame.lookAt(new Vec3(0.5, 64, 8.5));
        ClientGame.use();
        ClientGame.mark();
        // Looking at the ground with no entity in the way gives kind 1, with the mark's Y at the
        // hit height of 64.
        assertEquals(1, lastMark().kind());
        assertEquals(64.0, lastMark().markY(), 1e-6);

        ClientGame.reset();
        ClientGame.lookAt(new Vec3(0.5, 90, -30));
        ClientGame.use();
        ClientGame.mark();
        // Aiming up into open air gives kind 3, a point mark, and the server still records a
        // charge.
        assertEquals(3, lastMark().kind());
        assertNotNull(MagicManager.getCharge(ClientGame.serverPlayer));
    }

    @Test
    void sneakCancelsTheMarkWithAFizzle() {
        ClientGame.use();
        ClientGame.mark();
        // The key press that the test treats as sneaking, followed by one tick, clears the client
        // charge, sends kind 0, drops the server charge and plays a fizzle.
        mc.keyPress(340);
        ClientGame.tick(1);
        assertNull(ChargeTracker.getCharge(player.m_19879_()));
        assertEquals(0, lastMark().kind());
        assertNull(MagicManager.getCharge(ClientGame.serverPlayer));
        assertTrue(played(SoundRegistry.fizzle));
    }

    @Test
    void freshEffectRefusesTheShotAndAnEarlyReleaseFizzles() {
        SpellEffect fx = ClientPacketTest.shoot(player.m_19879_());
        ClientGame.clientTick(1);
        assertFalse(RifleItem.canShoot.test(player));
        // Client-ticks until the effect's tick passes 18; until then canShoot refuses the shot.
        while (fx.getTick() <= 18) {
            ClientGame.clientTick(1);
        }
        assertTrue(RifleItem.canShoot.test(player));
        // reset posts LoggingOut first, which ends the effect.
        ClientGame.reset();
        assertFalse(FxRenderer.isActive());

        ClientGame.use();
        ClientGame.mark();
        ClientGame.tick(4);
        // Releasing four ticks after marking, far short of full charge, plays the fizzle but sends
        // no kind 0 cancel packet.
        ClientGame.release();
        assertTrue(played(SoundRegistry.fizzle));
        assertTrue(RimuNetClient.sent().stream().noneMatch(p -> p instanceof MarkPacket m && m.kind() == 0));
    }

    @Test
    void aPlayerWhoLeavesWhileChargingIsNoLongerDrawn() {
        var other = new AbstractClientPlayer(ClientGame.level);
        other.setPos(3, 64, 5);
        ClientGame.level.m_7967_(other);
        other.m_21008_(InteractionHand.MAIN_HAND, player.m_21205_());
        other.m_6672_(InteractionHand.MAIN_HAND);
        // MarkSyncPacket fields are caster id, kind, x, y, z, target id and start tick; here that
        // is a kind 3 point at (3, 64, 40) with no target.
        RimuNet.send(ClientGame.serverPlayer, new MarkSyncPacket(other.m_19879_(), 3, 3, 64, 40, -1, 0));
        ClientGame.clientTick(2);
        assertEquals(1f, charges());

        other.m_146870_();
        ClientGame.clientTick(1);
        // Once the other player is removed, the next frame's charge pass counts zero charges.
        assertEquals(0f, charges());
    }

    /** How many charges the last frame's charge pass drew. */
    private static Object charges() {
        // Reads the CN uniform of the first tanya_charge pass; orElseThrow throws if the last
        // frame drew no such pass, and the result is an Object so the assertions compare it with a
        // boxed Float.
        return PostFxRenderer.of("tanya_demo").lastPasses().stream()
                .filter(p -> p.shader().equals("tanya_demo:tanya_charge")).findFirst().orElseThrow().uniforms().get("CN");
    }
}
