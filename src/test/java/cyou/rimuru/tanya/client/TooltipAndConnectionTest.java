/*
 * Covers the rifle's tooltip and the client's connection lifecycle. Tooltip lines are collected
 * through a consumer, and the hint line's single argument must follow whatever key the menu
 * binding currently has. The connection test requires that rejoining pushes the locally set tuning
 * to the server. It also requires that a disconnect stops the effect, empties the caster table and
 * ends the cutscene.
 */
package cyou.rimuru.tanya.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.magic.SkillKeys;
import cyou.rimuru.rimulib.client.magic.SkillTuning;
import cyou.rimuru.tanya.client.fx.CasterFx;
import cyou.rimuru.tanya.client.fx.FxManager;
import cyou.rimuru.tanya.magic.MagicManager;
import cyou.rimuru.tanya.rifle.RifleSkill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class TooltipAndConnectionTest extends ClientTest {

    @Test
    void tooltipShowsLoreAndTheMenuKeyHint() {
        List<class_2561> lines = new ArrayList<>();
        // Lines reach the consumer in emit order, so index 0 must be the lore key and index 1 the
        // hint.
        player.method_6047().method_7909().method_67187(player.method_6047(), null, null, lines::add, null);
        assertEquals("item.tanya_demo.type95_rifle.lore", ((class_5250) lines.get(0)).key());
        assertEquals("item.tanya_demo.type95_rifle.hint", ((class_5250) lines.get(1)).key());
        assertArrayEquals(new Object[]{"H"}, ((class_5250) lines.get(1)).args());

        SkillKeys.menu.method_1422(GLFW.GLFW_KEY_J);
        lines.clear();
        player.method_6047().method_7909().method_67187(player.method_6047(), null, null, lines::add, null);
        // The binding is restored before the assertion, so a failing check cannot leave J bound
        // for later tests.
        SkillKeys.menu.method_1422(GLFW.GLFW_KEY_H);
        assertArrayEquals(new Object[]{"J"}, ((class_5250) lines.get(1)).args());
    }

    @Test
    void joiningSendsTheTuningSelectionAndDisconnectingClearsTheEffects() {
        // Set before the rejoin, so the join has a non-initial power to send and the server value
        // can be compared with it.
        SkillTuning.setPower(RifleSkill.EXPLOSION_FORMULA, 4f);
        client.disconnect();
        client.join(new net.minecraft.class_638(world), player, serverPlayer);
        assertEquals(SkillTuning.power(RifleSkill.EXPLOSION_FORMULA), MagicManager.getTuning(serverPlayer).power());

        startCharge();
        send(shotAtMob(player.method_5628()));
        // Both the effect and the cutscene must be running before the disconnect, so that each
        // clearing below is observable.
        assertTrue(FxManager.isActive() && CutsceneDirector.active());
        client.disconnect();
        assertFalse(FxManager.isActive());
        assertTrue(CasterFx.getCasters().isEmpty());
        assertFalse(CutsceneDirector.active());
    }
}
