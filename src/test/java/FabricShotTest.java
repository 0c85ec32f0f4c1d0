/*
 * Drives the rifle's shot through on the server and checks its effects. Covered are who receives
 * the ShotPayload, the cooldown and its sync, the cases where a cast is refused, and bullet time's
 * slowed tick rate. Also covered are what the detonation removes or spares, crater block changes
 * and chunk tickets, the shockwave beyond the blast, and the gravity modifiers used for footing in
 * the air. Most tests fire with fireAtMob(40), then step the shot with tickUntilStep or run it to
 * the end with runShot. SpellManager, MagicManager and BulletTime are read statically, so the last
 * test checks that stopping the server clears them.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.net.RimuNet;
import cyou.rimuru.tanya.magic.FootingController;
import cyou.rimuru.tanya.magic.MagicManager;
import cyou.rimuru.tanya.net.CooldownSyncPayload;
import cyou.rimuru.tanya.net.ShotPayload;
import cyou.rimuru.tanya.net.TunePayload;
import cyou.rimuru.tanya.registry.ExplosionDamageSources;
import cyou.rimuru.tanya.shot.BulletTime;
import cyou.rimuru.tanya.shot.SpellManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1531;
import net.minecraft.class_1542;
import net.minecraft.class_1676;
import net.minecraft.class_1928;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_8110;

import org.junit.jupiter.api.Test;

class FabricShotTest extends FabricModTest {

    private <T extends class_1297> T spawn(T entity, double x, double y, double z) {
        entity.setPos(x, y, z);
        s.world().spawn(entity);
        return entity;
    }

    @SuppressWarnings("unchecked")
    private static class_5321<class_8110> typeOf(class_1282 source) {
        // The damage source's type holder is cast to its reference form to read the registry key,
        // so tests compare keys rather than type objects.
        return ((class_6880.class_6883<class_8110>) source.type()).key();
    }

    /** Ticks until the shot has run the step. */
    private void tickUntilStep(int step) {
        // The loop ends once getTicks exceeds step; for example, tickUntilStep(17) returns at 18
        // or more, after step 17 has run.
        while (shot().getTicks() <= step) {
            tick(1);
        }
    }

    private float tickRate() {
        // 20 is the normal rate; bullet time lowers it to 5 in the tests below.
        return s.server().method_54833().method_54748();
    }

    @Test
    void releaseAfterMarkFiresQueuesBroadcastsAndSetsTheCooldown() {
        // Near at x 100 receives the broadcast and Far at 3000, 3000 does not, so the send is
        // limited by distance.
        class_3222 near = addPlayer("Near", 100, 0);
        class_3222 far = addPlayer("Far", 3000, 3000);
        fireAtMob(40);
        assertNotNull(shot());
        assertNull(MagicManager.getChannel(player));
        assertNotNull(last(player, ShotPayload.class));
        assertNotNull(last(near, ShotPayload.class));
        assertNull(last(far, ShotPayload.class));
        // A normal cast sets 600 ticks, and the sync payload's ids array carries that same 600.
        assertEquals(600, MagicManager.getCooldown(player));
        assertArrayEquals(new int[]{600}, last(player, CooldownSyncPayload.class).ids());
    }

    @Test
    void releaseTooEarlyWithoutMarkOrInCooldownDoesNotFire() {
        // A 9-tick hold is too short: nothing fires and the channel stays open.
        fireAtMob(9);
        assertNull(shot());
        assertNotNull(MagicManager.getChannel(player));
        // After this type 0 mark with duration -1, a full 40-tick hold still fires nothing.
        mark(0, s.mob().method_73189(), -1);
        use(player, net.minecraft.class_1268.field_5808);
        tick(40);
        player.releaseUsingItem();
        assertNull(shot());
        fireAtMob(40);
        // The first of these two fires; the second falls inside the 600-tick cooldown and adds no
        // spell.
        fireAtMob(40);
        assertEquals(1, SpellManager.getActiveSpells().size());
        int cooldown = MagicManager.getCooldown(player);
        // Seconds round up: a cooldown of 598 ticks gives (598 + 19) / 20 = 30.
        assertEquals("Explosion Formula is recharging · " + (cooldown + 19) / 20 + "s",
                player.messages().get(player.messages().size() - 1).getString());
    }

    @Test
    void aYoungShotBlocksTheNextCastAfterTheCreativeCooldown() {
        // In creative mode the cooldown is 20 ticks instead of 600.
        player.creative = true;
        addPlayer("Other", 5, 5);
        fireAtMob(40);
        assertEquals(20, MagicManager.getCooldown(player));
        // Bit 8 of the flags is clear with a second player online and set in the single-player
        // bullet-time test.
        assertEquals(0, last(player, ShotPayload.class).flags() & 8);
        // Two players: no bullet time, and the mid-charge steps run at a quarter rate.
        fireAtMob(21);
        // After 21 more ticks the 20-tick cooldown is over and the rate is untouched, yet the
        // first shot has run at most 18 steps and still blocks a second spell.
        assertEquals(20f, tickRate());
        assertEquals(0, MagicManager.getCooldown(player));
        assertTrue(shot().getTicks() <= 18);
        assertEquals(1, SpellManager.getActiveSpells().size());
    }

    @Test
    void bulletTimeSlowsTheServerForItsSteps() {
        fireAtMob(40);
        List<Float> rates = new ArrayList<>();
        // The rate is recorded after every tick until the shot ends: exactly 10 of those ticks ran
        // at 5, and the rate is back to 20 afterwards.
        while (shot() != null) {
            tick(1);
            rates.add(tickRate());
        }
        assertEquals(10, Collections.frequency(rates, 5f));
        assertEquals(20f, tickRate());
        assertEquals(8, last(player, ShotPayload.class).flags() & 8);
    }

    @Test
    void detonationErasesLivingInTheBlastAndDiscardsItemsAndProjectiles() {
        // The item at z 62 and the arrow at z 58 lie near the mob, and the item at z 120 lies far
        // outside; the stand and a creative player nearby keep all 20 health.
        class_1542 item = spawn(new class_1542(s.world()), 0.5, 64, 62);
        class_1676 arrow = spawn(new class_1676(s.world()), 3, 66, 58);
        class_1542 farItem = spawn(new class_1542(s.world()), 0.5, 64, 120);
        class_1531 stand = spawn(new class_1531(s.world()), 2, 64, 60);
        class_3222 builder = addPlayer("Builder", -2, 60);
        builder.creative = true;
        fireAtMob(40);
        // The mob is still alive after step 17 and dead after step 18, so the blast lands on step
        // 18.
        tickUntilStep(17);
        assertTrue(s.mob().method_5805());
        tickUntilStep(18);
        assertFalse(s.mob().method_5805());
        // A full blast uses EXPLOSION, while finite tuning and the shockwave use EXPLOSION_HIT.
        assertEquals(ExplosionDamageSources.EXPLOSION_KEY, typeOf(s.mob().lastDamageSource()));
        assertTrue(item.isRemoved() && arrow.isRemoved());
        assertFalse(farItem.isRemoved());
        assertEquals(20f, stand.getHealth());
        assertEquals(20f, builder.getHealth());
    }

    @Test
    void finiteTuningDamagesWithTheHitType() {
        // With this finite tuning the mob ends at 15 of 20 health instead of being erased.
        RimuNet.receiveFrom(player, new TunePayload(1f, 5f));
        fireAtMob(40);
        tickUntilStep(18);
        assertEquals(15f, s.mob().getHealth());
        assertEquals(ExplosionDamageSources.EXPLOSION_HIT_KEY, typeOf(s.mob().lastDamageSource()));
    }

    @Test
    void craterCarvesTheGroundWhenMobGriefingIsOn() {
        fireAtMob(40);
        tickUntilStep(20);
        // Chunk tickets are held while the crater is carved, and every one is released once the
        // shot is gone.
        assertTrue(s.world().method_14178().ticketCount() > 0);
        runShot();
        assertEquals(0, s.world().method_14178().ticketCount());
        // More than 1000 block changes, and the top at x 0, z 60 falls below 60, so the ground was
        // dug out.
        assertTrue(s.world().blockChanges() > 1000);
        assertTrue(s.world().topY(0, 60) < 60);
    }

    @Test
    void craterLeavesTheWorldWithoutMobGriefingOrGround() {
        player.creative = true;
        // With this game rule off, the first shot must change no blocks; it is switched back on
        // for the second shot.
        s.world().method_64395().set(class_1928.field_19388, false);
        fireAtMob(40);
        runShot();
        assertEquals(0, s.world().blockChanges());

        s.world().method_64395().set(class_1928.field_19388, true);
        s.mob().setHealth(20f);
        // The mob is healed and lifted to y 120, so this blast has no ground beneath it: flag 0x20
        // is set and still no block changes.
        s.mob().setPos(0.5, 120, 60.5);
        fireAtMob(40);
        runShot();
        assertEquals(0x20, last(player, ShotPayload.class).flags() & 0x20);
        assertEquals(0, s.world().blockChanges());
    }

    @Test
    void shockwavePushesAndHurtsEntitiesBeyondTheBlast() {
        // At x 80.5 the runner is outside the blast; the shockwave pushes it along +x and up, sets
        // field_6037, and hurts it with EXPLOSION_HIT.
        class_1309 runner = spawn(new class_1309(s.world()), 80.5, 64, 60.5);
        fireAtMob(40);
        runShot();
        assertTrue(runner.velocity().field_1352 > 0.4 && runner.velocity().field_1351 > 0.3);
        assertTrue(runner.field_6037);
        assertTrue(runner.getHealth() < 20f);
        assertEquals(ExplosionDamageSources.EXPLOSION_HIT_KEY, typeOf(runner.lastDamageSource()));
    }

    @Test
    void lockedTargetIsReadAgainAtRelease() {
        use(player, net.minecraft.class_1268.field_5808);
        markEntity(s.mob());
        tick(40);
        // The mob moves to z 90.5 after the mark and before the release; a targetZ above 89 shows
        // the position is read again at release.
        s.mob().setPos(0.5, 64, 90.5);
        player.releaseUsingItem();
        assertTrue(last(player, ShotPayload.class).targetZ() > 89);
    }

    @Test
    void airborneFootingStandsThenDriftsUntilLanding() {
        player.creative = true;
        class_1324 gravity = player.method_5996(class_5134.field_49078);
        use(player, net.minecraft.class_1268.field_5808);
        markEntity(s.mob());
        tick(1);
        // While the player is on the ground, no stand modifier is applied.
        assertFalse(gravity.method_6196(FootingController.STAND_ID));
        player.onGround = false;
        player.fallDistance = 3;
        // Once onGround is false, the next tick adds the stand modifier; the attribute reads 0 and
        // the fall distance is reset to 0.
        tick(1);
        assertTrue(gravity.method_6196(FootingController.STAND_ID));
        assertEquals(0.0, player.method_45325(class_5134.field_49078));
        assertEquals(0f, player.fallDistance);
        tick(10);
        player.releaseUsingItem();
        tick(1);
        assertTrue(gravity.method_6196(FootingController.STAND_ID));
        // The stand holds until the shot reaches SHOT_AGE_LIMIT, then gives way to drift, and
        // landing removes every modifier.
        while (shot().getTicks() < FootingController.SHOT_AGE_LIMIT) {
            tick(1);
        }
        assertFalse(gravity.method_6196(FootingController.STAND_ID));
        assertTrue(gravity.method_6196(FootingController.DRIFT_ID));
        player.onGround = true;
        tick(1);
        assertTrue(gravity.modifiers().isEmpty());
    }

    @Test
    void serverStoppingClearsShotsChannelsBulletTimeAndFooting() {
        player.creative = true;
        player.onGround = false;
        fireAtMob(40);
        tick(3);
        assertTrue(BulletTime.isActive());
        // A fresh mark just before the stop, so clearing the channel is tested while one is
        // active.
        markEntity(s.mob());
        s.server().stop();
        assertTrue(SpellManager.getActiveSpells().isEmpty());
        assertNull(MagicManager.getChannel(player));
        assertFalse(BulletTime.isActive());
        assertEquals(20f, tickRate());
        // Forgotten footing: the stand does not turn into drift on the next tick.
        tick(1);
        assertTrue(player.method_5996(class_5134.field_49078).modifiers().isEmpty());
    }
}
