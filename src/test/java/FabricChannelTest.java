/*
 * Drives the server side of the rifle's networking through the FabricModTest harness: joining,
 * item use, mark, tune and cast handling, and cooldown decoding. Each test acts through harness
 * helpers such as use, mark and tick, then checks MagicManager's channel or tuning for the player
 * and the last payloads recorded as sent to a player.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.net.RimuNet;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.tanya.magic.MagicManager;
import cyou.rimuru.tanya.net.CooldownSyncPayload;
import cyou.rimuru.tanya.net.MarkSyncPayload;
import cyou.rimuru.tanya.net.TunePayload;
import cyou.rimuru.tanya.registry.RifleSkills;
import cyou.rimuru.tanya.rifle.RifleSkill;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_9129;

import org.junit.jupiter.api.Test;

class FabricChannelTest extends FabricModTest {

    @Test
    void joinSendsTheCooldowns() {
        // Joining alone must produce the sync, with one entry: skill id 0 at 600 ticks.
        FabricExample.join(s);
        CooldownSyncPayload sync = last(player, CooldownSyncPayload.class);
        assertArrayEquals(new int[]{0}, sync.ids());
        assertArrayEquals(new int[]{600}, sync.ticks());
    }

    @Test
    void mainHandUseStartsUseAndPausesTheChannel() {
        assertEquals(class_1269.field_21466, use(player, class_1268.field_5808));
        assertTrue(player.method_6115());
        tick(5);
        // A mark after 5 held ticks keeps the count at 5 instead of resetting it, which is the
        // pause the test name refers to.
        mark(1, new class_243(0.5, 64, 10), -1);
        assertEquals(5, MagicManager.getChannel(player).ticks());
        player.releaseUsingItem();
        // A fresh use after release restarts the count at 0, and the next MarkSyncPayload carries
        // that 0.
        use(player, class_1268.field_5808);
        assertEquals(0, MagicManager.getChannel(player).ticks());
        assertEquals(0, last(player, MarkSyncPayload.class).ticks());
    }

    @Test
    void offHandOrSpectatorUseDoesNothing() {
        class_1799 rifle = player.method_6047();
        // The rifle moves to the off hand, where use must return field_5811 and start no use.
        player.setStackInHand(class_1268.field_5808, class_1799.EMPTY);
        player.setStackInHand(class_1268.field_5810, rifle);
        assertEquals(class_1269.field_5811, use(player, class_1268.field_5810));
        assertFalse(player.method_6115());
        player.setStackInHand(class_1268.field_5808, rifle);
        // With the rifle back in the main hand, spectator mode alone must still refuse the use.
        player.spectator = true;
        assertEquals(class_1269.field_5811, use(player, class_1268.field_5808));
        assertFalse(player.method_6115());
    }

    @Test
    void markSetsTheChannelForEntityBlockOrPointAndSyncsIt() {
        // The watcher must receive the same payload as the marking player, and entityId names the
        // marker, not the mob.
        class_3222 watcher = addPlayer("Watcher", 5, 5);
        markEntity(s.mob());
        MagicManager.ChannelState channel = MagicManager.getChannel(player);
        assertEquals(2, channel.mode());
        assertEquals(s.mob().method_5628(), channel.targetId());
        assertEquals(s.mob().method_5829().method_1005(), channel.origin());
        MarkSyncPayload sync = last(player, MarkSyncPayload.class);
        assertEquals(player.method_5628(), sync.entityId());
        assertEquals(2, sync.markType());
        assertEquals(sync, last(watcher, MarkSyncPayload.class));
        // Types 1 and 3 store the given point as the origin and reset targetId to -1.
        for (int type : new int[]{1, 3}) {
            mark(type, new class_243(3, 70, 40), -1);
            assertEquals(type, MagicManager.getChannel(player).mode());
            assertEquals(new class_243(3, 70, 40), MagicManager.getChannel(player).origin());
            assertEquals(-1, MagicManager.getChannel(player).targetId());
        }
        // Type 0 removes the channel, and watchers see markType 0.
        mark(0, class_243.field_1353, -1);
        assertNull(MagicManager.getChannel(player));
        assertEquals(0, last(watcher, MarkSyncPayload.class).markType());
    }

    @Test
    void markRulesRefuseWhatTheyShould() {
        // Range is a plain distance compared with 1088.
        mark(1, new class_243(0.5, 64, 1000), -1);
        assertEquals(1, MagicManager.getChannel(player).mode());
        mark(3, new class_243(0.5, 64, 1100), -1);
        assertEquals(1, MagicManager.getChannel(player).mode());
        mark(3, new class_243(Double.NaN, 64, 0), -1);
        assertEquals(1, MagicManager.getChannel(player).mode());
        // A missing or dead entity leaves the channel as it is.
        mark(2, class_243.field_1353, 999_999);
        s.mob().setHealth(0);
        markEntity(s.mob());
        assertEquals(1, MagicManager.getChannel(player).mode());
        // Without the rifle any mark stops the channel, with one stop sync; a second stop sends nothing.
        player.setStackInHand(class_1268.field_5808, class_1799.EMPTY);
        mark(1, new class_243(0.5, 64, 10), -1);
        assertNull(MagicManager.getChannel(player));
        int syncs = sent(player, MarkSyncPayload.class).size();
        mark(0, class_243.field_1353, -1);
        assertEquals(syncs, sent(player, MarkSyncPayload.class).size());
    }

    @Test
    void tunePayloadSetsTheTuning() {
        assertTrue(MagicManager.getTuning(player).erases());
        // The payload sets only the first two values; the third stays 1.
        RimuNet.receiveFrom(player, new TunePayload(2f, 30f));
        assertEquals(new Tuning(2f, 30f, 1f), MagicManager.getTuning(player));
        // Clamped to the skill's limits; a non-finite power or NaN damage is ignored.
        RimuNet.receiveFrom(player, new TunePayload(50f, 0f));
        assertEquals(new Tuning(10f, 1f, 1f), MagicManager.getTuning(player));
        // Both payloads must be dropped, leaving the clamped tuning as it was.
        RimuNet.receiveFrom(player, new TunePayload(Float.POSITIVE_INFINITY, 5f));
        RimuNet.receiveFrom(player, new TunePayload(1f, Float.NaN));
        assertEquals(new Tuning(10f, 1f, 1f), MagicManager.getTuning(player));
    }

    @Test
    void castHandlerTellsThePlayerToHoldRightClick() {
        // Casting through the skill handler fires nothing and returns false; it only posts the
        // hint message, checked by its text and formatting.
        assertFalse(RifleSkills.RIFLE_SKILL.cast(player, RifleSkill.EXPLOSION_FORMULA));
        class_5250 message = (class_5250) player.messages().get(player.messages().size() - 1);
        assertEquals("Hold right click to charge", message.getString());
        assertEquals(class_124.field_1062, message.formatting());
    }

    @Test
    void cooldownDecodeCapsTheEntryCount() {
        // The first value written is read as the entry count; 5000 entries are supplied, yet
        // decoding must stop at 4096.
        class_9129 buf = new class_9129();
        buf.method_10804(5000);
        for (int i = 0; i < 2 * 5000; i++) {
            buf.method_10804(i);
        }
        assertEquals(4096, CooldownSyncPayload.CODEC.decode(buf).ids().length);
    }
}
