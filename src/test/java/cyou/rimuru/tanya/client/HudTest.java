/*
 * Drives the simulated client from ClientTest to check which vanilla HUD elements are drawn in
 * each state. The first test starts from a plain tick where both hotbar and crosshair show. It
 * then hides the hotbar three ways: by playing a cutscene, by opening the rifle tuning screen, and
 * by letting the caster's own shot raise an effect overlay. The second test requires the crosshair
 * to stay stripped both while the free-look camera orbits and after it is enabled for the player,
 * while the hotbar returns. Each state change is followed by one tick before the assertions.
 */
package cyou.rimuru.tanya.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.client.cinematic.CameraPose;
import cyou.rimuru.rimulib.client.cinematic.Cutscene;
import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.cinematic.Shot;
import cyou.rimuru.tanya.client.fx.FreeLookCamera;
import cyou.rimuru.tanya.client.fx.FxManager;
import cyou.rimuru.tanya.client.menu.RifleTuningScreen;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.class_243;

import org.junit.jupiter.api.Test;

class HudTest extends ClientTest {
    /**
     * Kept as strings so the same hudText lookup that finds the cutscene title can test for the
     * vanilla elements.
     */
    private static final String HOTBAR = VanillaHudElements.HOTBAR.toString();
    private static final String CROSSHAIR = VanillaHudElements.CROSSHAIR.toString();

    @Test
    void vanillaHudHiddenDuringACutsceneOnTheTuningScreenAndUnderAnOverlay() {
        tick(1);
        assertTrue(hudText(HOTBAR) && hudText(CROSSHAIR));

        // The subject follows the mob and faces +Z. The only shot is a cut from 0 to 100 whose
        // camera sits at the subject's feet offset by (3, 2, 0) and targets the feet themselves.
        CutsceneDirector.play(new Cutscene(new cyou.rimuru.rimulib.client.cinematic.Subject() {
            @Override
            public class_243 feet(float partialTick) {
                return mob.method_73189();
            }

            @Override
            public class_243 forward() {
                return new class_243(0, 0, 1);
            }
        }, "Tier", "Title", 0x5CF2D6, 0, List.of(Shot.cut(0, 100, (s, pt, t) ->
                new CameraPose(s.feet(pt).method_1031(3, 2, 0), s.feet(pt), 50f, 0f)))).hardCut());
        tick(1);
        assertFalse(hudText(HOTBAR));
        // The "Title" handed to the Cutscene must still reach the HUD, so only vanilla elements
        // are hidden, not the cutscene's own text.
        assertTrue(hudText("Title"));
        // Cleared here so a lingering cutscene cannot be what hides the hotbar in the next two
        // checks.
        CutsceneDirector.clear();

        RifleTuningScreen.open(player.method_6047());
        tick(1);
        assertFalse(hudText(HOTBAR));
        client.field_1755.method_25419();

        // The caster's own shot while aiming covers the screen (no cutscene when they are off).
        CutsceneDirector.setEnabled(false);
        send(shotAtMob(player.method_5628()));
        tick(1);
        // The overlay is asserted before the hotbar, so the hidden hotbar is tied to the overlay
        // rather than to a cutscene.
        assertTrue(FxManager.isAnyOverlayActive());
        assertFalse(hudText(HOTBAR));
    }

    @Test
    void crosshairStrippedWhileFreeLookOrbitsOrIsOnForTheCaster() {
        // Aiming the rifle without a mark: the camera orbits and the overlay draws its ring.
        client.useItem();
        tick(1);
        assertTrue(FreeLookCamera.isOrbiting());
        assertFalse(hudText(CROSSHAIR));
        // At least one fill in the last GUI frame must have exactly this color value; an exact
        // match is what ties the check to the ring.
        assertTrue(client.lastGui.fills.stream().anyMatch(f -> f.color() == 0xFF050404));

        // A left click while orbiting must switch the camera from orbiting to enabled for the
        // player. The hotbar comes back, but the crosshair stays hidden.
        client.mouseClick(0, 0, 0);
        tick(1);
        assertTrue(FreeLookCamera.isEnabledForPlayer());
        assertTrue(hudText(HOTBAR));
        assertFalse(hudText(CROSSHAIR));
    }
}
