/*
 * Exercises charging on the client against a running server through ClientTest: startCharge
 * right-clicks on both sides and the attack marks what is under the crosshair. The server's sync
 * comes back into CasterFx, and ticking drives sounds, HUD fills and texts, and the tanya_charge
 * post pass. The other tests cover marks chosen by view pitch and a cancel by key press. They also
 * cover RifleItem's fireAllowed and onCharge hooks around a fresh shot effect, and another
 * caster's charge disappearing once that player is removed.
 */
package cyou.rimuru.tanya.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import cyou.rimuru.tanya.client.fx.CasterFx;
import cyou.rimuru.tanya.client.fx.FxManager;
import cyou.rimuru.tanya.magic.MagicManager;
import cyou.rimuru.tanya.net.MarkSyncPayload;
import cyou.rimuru.tanya.registry.ModItems;
import cyou.rimuru.tanya.registry.ModSounds;
import cyou.rimuru.tanya.rifle.RifleItem;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_742;

import org.junit.jupiter.api.Test;

class ChargeTest extends ClientTest {

    @Test
    void attackMarksTheMobAndTheChargeSoundsDrawsAndAddsItsPass() {
        startCharge();
        // The mark crossed to the server and its sync came back: an entity mark on the mob.
        assertNotNull(MagicManager.getChannel(serverPlayer));
        CasterFx.CastEntry cast = CasterFx.getCast(player.method_5628());
        assertEquals(2, cast.type());
        assertEquals(mob.method_5628(), cast.targetId());
        assertTrue(played(ModSounds.TANYA_TIER_1));

        tick(45);
        assertTrue(played(ModSounds.TANYA_CHARGE));
        // At least two TANYA_TIER_1 plays by now, so the tier sound repeats while charging.
        assertTrue(client.method_1483().playedIds().stream().filter(id(ModSounds.TANYA_TIER_1)::equals).count() >= 2);
        // ChargeHud's ring and HudOverlay's bracket with its distance over the mob 60 blocks ahead.
        assertTrue(client.lastGui.fills.stream().anyMatch(f -> f.color() == 0x405CF2D6));
        assertTrue(client.lastGui.fills.stream().anyMatch(f -> f.color() == 0xFFF4C95D));
        assertTrue(hudText("60 m"));
        assertTrue(drawn(renderer().lastFrame(), "tanya_demo:tanya_charge"));

        // Held past full charge (205 ticks after marking): from the full tick on, only the full sounds.
        tick(160);
        var ids = client.method_1483().playedIds();
        // From the first TANYA_FULL on, the played ids must be exactly TANYA_FULL then
        // TANYA_FULL_LOOP; any tier or charge sound after full fails this.
        assertEquals(List.of(id(ModSounds.TANYA_FULL), id(ModSounds.TANYA_FULL_LOOP)),
                ids.subList(ids.indexOf(id(ModSounds.TANYA_FULL)), ids.size()));
    }

    @Test
    void blockAndPointMarksThenSneakCancels() {
        // This rotation gives a type 1 mark; the later rotation with pitch -60 gives type 3.
        player.setRotation(0, 60);
        startCharge();
        assertEquals(1, CasterFx.getCast(player.method_5628()).type());
        // Key 340 is GLFW's left shift; one tick later the cast, the server channel and the FIZZLE
        // sound all show the cancel.
        client.keyPress(340);
        tick(1);
        assertNull(CasterFx.getCast(player.method_5628()));
        assertNull(MagicManager.getChannel(serverPlayer));
        assertTrue(played(FIZZLE));

        player.setRotation(0, -60);
        client.mouseClick(0, 0, 0);
        tick(1);
        assertEquals(3, CasterFx.getCast(player.method_5628()).type());
    }

    @Test
    void fireRefusedDuringAFreshEffectAndAnEarlyReleaseFizzles() {
        // A shot under this player's own id starts a client effect; while it is young, fire is
        // refused and useItem returns field_5814.
        send(shotAtMob(player.method_5628()));
        assertFalse(RifleItem.fireAllowed.test(player));
        assertEquals(class_1269.field_5814, client.useItem());
        // Refused up to effect tick 18, allowed from 19.
        while (FxManager.findById(player.method_5628()).getTick() <= 18) {
            assertFalse(RifleItem.fireAllowed.test(player));
            tick(1);
        }
        assertTrue(RifleItem.fireAllowed.test(player));

        startCharge();
        int start = CasterFx.getCast(player.method_5628()).startTick();
        // A charge reaching start + 10 does not fizzle and start + 9 does, so a release fewer than
        // 10 ticks after the start plays FIZZLE.
        RifleItem.onCharge.accept(start + 10);
        assertFalse(played(FIZZLE));
        RifleItem.onCharge.accept(start + 9);
        assertTrue(played(FIZZLE));
    }

    @Test
    void aPlayerWhoLeavesWhileChargingIsNoLongerDrawn() {
        var other = new class_742(client.field_1687, "Other");
        other.setPos(3, 64, 5);
        client.field_1687.spawn(other);
        other.setStackInHand(class_1268.field_5808, new class_1799(ModItems.TYPE95_RIFLE, 1));
        other.method_6019(class_1268.field_5808);
        // The sync is applied directly, with no server round trip, so only the client knows this
        // charge.
        CasterFx.applySync(new MarkSyncPayload(other.method_5628(), 3, 3, 64, 40, -1, 0));
        tick(2);
        // The charge pass's CN uniform counts drawn charges: 1 while the other player exists, 0
        // one tick after method_31472.
        assertEquals(1f, charges());

        other.method_31472();
        tick(1);
        assertEquals(0f, charges());
    }

    /** How many charges the last frame's charge pass drew. */
    private static float charges() {
        // Throws through orElseThrow when the last frame has no tanya_charge pass; the count is
        // CN's first value.
        return renderer().lastFrame().passes().stream().filter(p -> p.shader().equals("tanya_demo:tanya_charge"))
                .findFirst().orElseThrow().uniforms().get("CN")[0];
    }
}
