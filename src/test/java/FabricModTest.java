/*
 * Base for the server-side tests: each test gets a new scene from FabricExample.scene(60) and its
 * server is stopped afterwards. Helpers drive the rifle as a player would. They use the held item,
 * feed a MarkPayload to the server as if the client sent it, and tick the server. Other helpers
 * read results back: the player's latest EXPLOSION_FORMULA shot from SpellManager, and the
 * payloads recorded on a player's network handler.
 */
import cyou.rimuru.rimulib.net.RimuNet;
import cyou.rimuru.tanya.net.MarkPayload;
import cyou.rimuru.tanya.rifle.RifleSkill;
import cyou.rimuru.tanya.shot.ActiveShot;
import cyou.rimuru.tanya.shot.SpellManager;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/** Loads the mod once per JVM through its entrypoint; each test gets a fresh scene, stopped afterwards. */
abstract class FabricModTest {
    protected FabricExample.Scene s;
    protected class_3222 player;

    @BeforeAll
    static void loadMod() {
        FabricExample.loadMod();
    }

    @BeforeEach
    void newScene() {
        // The shot tests place things around z 60 and check the ground at x 0, z 60, so they
        // assume the mob this scene puts about 60 blocks ahead.
        s = FabricExample.scene(60);
        player = s.player();
    }

    @AfterEach
    void stopServer() {
        s.server().stop();
    }

    class_1269 use(class_3222 p, class_1268 hand) {
        // Chooses the stack that matches the hand, then calls its item's use method directly on
        // the server world, with no packet in between.
        class_1799 stack = hand == class_1268.field_5808 ? p.method_6047() : p.method_6079();
        return stack.method_7909().method_7836(s.world(), p, hand);
    }

    void mark(int type, class_243 pos, int duration) {
        RimuNet.receiveFrom(player, new MarkPayload(type, pos.field_1352, pos.field_1351, pos.field_1350, duration));
    }

    void markEntity(class_1297 target) {
        // Type 2 is the entity mark; the position is the centre of the entity's box, and the last
        // slot carries the entity's method_5628 value, which ChargeTest compares with the cast's
        // targetId.
        mark(2, target.method_5829().method_1005(), target.method_5628());
    }

    void tick(int n) {
        for (int i = 0; i < n; i++) {
            s.server().tick();
        }
    }

    /** Uses the rifle, marks the mob, holds for the ticks and lets go. */
    void fireAtMob(int hold) {
        use(player, class_1268.field_5808);
        markEntity(s.mob());
        // The shot tests hold for 40 ticks to fire and for 9 to release too early.
        tick(hold);
        player.releaseUsingItem();
    }

    ActiveShot shot() {
        return SpellManager.findLastSpell(RifleSkill.EXPLOSION_FORMULA, player.method_5667());
    }

    void runShot() {
        // Polls until SpellManager no longer finds the shot, so a shot that never ends hangs the
        // test.
        while (shot() != null) {
            tick(1);
        }
    }

    static <T extends class_8710> List<T> sent(class_3222 p, Class<T> type) {
        // Keeps the send order, so last returns the most recent payload of the type, or null when
        // none was sent.
        return p.networkHandler.sent().stream().filter(type::isInstance).map(type::cast).toList();
    }

    static <T extends class_8710> T last(class_3222 p, Class<T> type) {
        List<T> all = sent(p, type);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    class_3222 addPlayer(String name, double x, double z) {
        class_3222 p = new class_3222(s.world(), name);
        p.setPos(x, 64, z);
        s.world().spawn(p);
        // The player is spawned in the world and also added through the server's method_3760,
        // always at y 64.
        s.server().method_3760().add(p);
        return p;
    }
}
