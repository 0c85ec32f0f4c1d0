/*
 * Checks the free-look camera while aiming at a point mark synced 10 blocks along +X. The computed
 * pose must sit at player.method_33571() and face the mark, and the player's yaw must have turned
 * toward it. Mouse turns must then change only the free-look yaw offset and leave the player's yaw
 * alone. The scroll mixin's handler is called directly by reflection: it must ignore a scroll from
 * an unrelated window handle and must cancel and zoom for the game window's handle.
 */
package cyou.rimuru.tanya.client.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.client.cinematic.CameraPose;
import cyou.rimuru.tanya.client.ClientTest;
import cyou.rimuru.tanya.client.fx.CasterFx;
import cyou.rimuru.tanya.client.fx.FreeLookCamera;
import cyou.rimuru.tanya.net.MarkSyncPayload;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.class_243;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class FreeLookTest extends ClientTest {

    @Test
    void poseTurnsTowardTheMarkSwallowsTheMouseAndScrollZooms() throws ReflectiveOperationException {
        client.useItem();
        // A point mark 10 blocks to the player's side (+X), as the server syncs it.
        CasterFx.applySync(new MarkSyncPayload(player.method_5628(), 3, 10.5, 65.62, 0.5, -1, 0));

        CameraPose pose = FreeLookCamera.computePose(0.5f);
        assertNotNull(pose);
        assertEquals(player.method_33571(), pose.position());
        class_243 look = pose.target().method_1020(pose.position());
        // The look vector's field_1352 must exceed nine tenths of its method_1033(), so the pose
        // faces the mark rather than merely leaning toward it.
        assertTrue(look.field_1352 > 0.9 * look.method_1033(), "looks toward the mark");
        assertTrue(player.method_36454() < 0f, "the player turns toward the mark");

        // The mouse moves the free-look offset, not the player.
        float yaw = player.method_36454();
        client.mouseTurn(100, 0);
        assertEquals(yaw, player.method_36454());
        assertTrue(FreeLookCamera.getYawOffset() != 0f);

        // The scroll mixin hands scrolls on the game window to the zoom and cancels them.
        MouseScrollMixin mixin = new MouseScrollMixin() {
        };
        Field shadow = MouseScrollMixin.class.getDeclaredField("field_1779");
        shadow.setAccessible(true);
        shadow.set(mixin, client);
        Method handler = MouseScrollMixin.class.getDeclaredMethod("tanya$scopeZoom", long.class, double.class,
                double.class, CallbackInfo.class);
        handler.setAccessible(true);
        float scale = FreeLookCamera.getMoveScale();
        // Handle 99 is not the game window's handle, so this callback must stay uncancelled.
        CallbackInfo other = new CallbackInfo("method_1598", true);
        handler.invoke(mixin, 99L, 0.0, 1.0, other);
        assertFalse(other.isCancelled());
        CallbackInfo game = new CallbackInfo("method_1598", true);
        handler.invoke(mixin, client.method_22683().method_4490(), 0.0, 1.0, game);
        assertTrue(game.isCancelled());
        // The scale must grow, unless it already started at 12.
        assertTrue(FreeLookCamera.getMoveScale() > scale || scale == 12f);
        // Runs after the assertions with a scroll of -1; its result is not checked.
        handler.invoke(mixin, client.method_22683().method_4490(), 0.0, -1.0, new CallbackInfo("method_1598", true));
    }
}
