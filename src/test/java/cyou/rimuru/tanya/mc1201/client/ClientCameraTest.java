/*
 * Drives the client through free-look aiming and the scope scroll hook. The first test marks the
 * zombie and checks three things: the camera sits on the player while posed, rendered frames swing
 * the player toward the mark, and look input feeds FreeLookCamera's offsets until reset restores
 * direct turning. The second builds MouseScrollMixin through MixinHarness and checks that a scroll
 * is consumed only when it comes from the game's own window and only once the scope is aligned.
 */
package cyou.rimuru.tanya.mc1201.client;

import static cyou.rimuru.tanya.mc1201.client.ClientGame.mc;
import static cyou.rimuru.tanya.mc1201.client.ClientGame.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.mc1201.client.ClientHooks;
import cyou.rimuru.tanya.mc1201.client.fx.FreeLookCamera;

import net.minecraft.client.Camera;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class ClientCameraTest {
    @BeforeEach
    void start() {
        ClientGame.start();
    }

    @Test
    void markedAimPosesTheCameraTurnsTowardTheMarkAndHoldsLookInput() throws Exception {
        ClientGame.use();
        ClientGame.mark();
        Camera camera = mc.f_91063_.m_109153_();
        assertTrue(camera.m_90594_(), "free-look poses the camera");
        // Distance zero means that while posed, the camera sits exactly on player.m_146892_(),
        // within 1e-6.
        assertEquals(0.0, camera.m_90583_().m_82554_(player.m_146892_()), 1e-6);

        float toward = player.m_146908_();
        // Looking at a point about 20 blocks off the mark opens a gap to close; its Mth.m_14177_
        // difference from the marked reading becomes the baseline.
        ClientGame.lookAt(new Vec3(20.5, 65, 20.5));
        float away = Math.abs(Mth.m_14177_(player.m_146908_() - toward));
        for (int i = 0; i < 5; i++) {
            // Sleeping 20 ms between frames spreads the five renders over at least 100 ms of
            // wall-clock time.
            Thread.sleep(20);
            mc.renderFrame(0.5f);
        }
        // Turning must close more than a fifth of the gap: with a baseline of 40, the difference
        // must end below 32.
        assertTrue(Math.abs(Mth.m_14177_(player.m_146908_() - toward)) < away * 0.8f, "turned toward the zombie");

        float yaw = player.m_146908_();
        // While free-look is on, mouse input leaves m_146908_ untouched and lands in the yaw
        // offset instead.
        mc.turnPlayer(100, 0);
        assertEquals(yaw, player.m_146908_(), "look input goes to the orbit offsets");
        assertTrue(FreeLookCamera.getYawOffset() != 0f);

        ClientGame.reset();
        float free = player.m_146908_();
        mc.turnPlayer(100, 0);
        // After reset, free-look is off and the same 100-unit input moves m_146908_ by exactly 15.
        assertEquals(free + 15f, player.m_146908_(), 1e-4);
    }

    @Test
    void scrollZoomsTheScopeOnlyOnTheGameWindowWhileAiming() throws Exception {
        Object mouse = MixinHarness.create("cyou.rimuru.tanya.mc1201.client.mixin.MouseScrollMixin",
                MouseHandler.class, new Class<?>[] {Minecraft.class}, mc);
        MixinHarness.set(mouse, "f_91503_", mc);
        long window = mc.m_91268_().m_85439_();
        CallbackInfo idle = new CallbackInfo("m_91526_", true);
        MixinHarness.call(mouse, "tanya$scopeZoom", window, 0.0, 1.0, idle);
        assertFalse(idle.isCancelled(), "not aiming");

        ClientGame.use();
        ClientGame.tick(1);
        assertTrue(FreeLookCamera.isAligned() && ClientHooks.handHidden(), "aiming down the scope hides the hand");
        float ratio = FreeLookCamera.getZoomFovRatio();
        CallbackInfo other = new CallbackInfo("m_91526_", true);
        // A scroll from any other window handle passes through uncancelled, even while aiming.
        MixinHarness.call(mouse, "tanya$scopeZoom", window + 1, 0.0, 1.0, other);
        assertFalse(other.isCancelled());
        CallbackInfo zoom = new CallbackInfo("m_91526_", true);
        MixinHarness.call(mouse, "tanya$scopeZoom", window, 0.0, 1.0, zoom);
        assertTrue(zoom.isCancelled());
        assertTrue(FreeLookCamera.getZoomFovRatio() > ratio, "scrolling up zooms in");
    }
}
