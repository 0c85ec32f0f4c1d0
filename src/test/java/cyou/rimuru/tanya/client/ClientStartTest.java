/*
 * Checks what the client entrypoint set up once both halves run. It covers receivers for the three
 * server payloads, exact tick and connection listener counts, and the mod's HUD element coming
 * last. It also covers the rifle's special model and its drawn hand, post-effect matrices and
 * shader warmup, neutral camera and mouse hooks, and RifleItem's client hooks. The second test
 * follows fabric.mod.json to the mixin config, loads each client mixin class by name, and requires
 * exactly the four listed, in order.
 */
package cyou.rimuru.tanya.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.client.ClientHooks;
import cyou.rimuru.rimulib.client.net.RimuNetClient;
import cyou.rimuru.rimulib.client.render.PostFx;
import cyou.rimuru.rimulib.client.render.ShaderWarmup;
import cyou.rimuru.tanya.client.fx.FxManager;
import cyou.rimuru.tanya.client.item.RifleItemRenderer;
import cyou.rimuru.tanya.net.CooldownSyncPayload;
import cyou.rimuru.tanya.net.MarkSyncPayload;
import cyou.rimuru.tanya.net.ShotPayload;
import cyou.rimuru.tanya.rifle.RifleItem;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.class_10517;
import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;

class ClientStartTest extends ClientTest {

    @Test
    void clientStartRegistersReceiversEventsHudModelEffectsHooksAndRifleHooks() {
        assertTrue(RimuNetClient.hasReceiver(ShotPayload.ID));
        assertTrue(RimuNetClient.hasReceiver(CooldownSyncPayload.ID));
        assertTrue(RimuNetClient.hasReceiver(MarkSyncPayload.ID));
        // The counts are exact: two start-tick listeners and one for each other event.
        assertEquals(2, ClientTickEvents.START_CLIENT_TICK.listeners().size());
        assertEquals(1, ClientTickEvents.END_CLIENT_TICK.listeners().size());
        assertEquals(1, ClientPlayConnectionEvents.JOIN.listeners().size());
        assertEquals(1, ClientPlayConnectionEvents.DISCONNECT.listeners().size());

        // The mod's HUD element comes after the vanilla ones, whose wrappers still draw them.
        List<class_2960> hud = HudElementRegistry.ids();
        // The registry's id list is ordered, and tanya_demo:rifle must be its last entry.
        assertEquals(class_2960.method_60655("tanya_demo", "rifle"), hud.get(hud.size() - 1));
        tick(1);
        // After one frame the HOTBAR id appears among the recorded GUI texts, so the wrapped
        // vanilla element still drew.
        assertTrue(hudText(VanillaHudElements.HOTBAR.toString()));

        // The special model type is registered and the item model resolves to the rifle's renderer.
        assertNotNull(class_10517.field_55453.get(RifleItemRenderer.rifleId));
        // Over 1000 vertices in the last hand draw shows the rifle's renderer drew the held item.
        assertTrue(client.lastHand.vertices.size() > 1000);

        // Post effects get this frame's matrices before they draw; warmup reaches the renderer.
        assertTrue(PostFx.isWardAware("tanya_demo"));
        // The matrix was handed over during the frame rendered above, before the post effects
        // drew.
        assertEquals(client.projectionMatrix, FxManager.getProjMatrix());
        assertTrue(ShaderWarmup.warm("tanya_demo", "tanya_bolt"));
        assertTrue(renderer().warmed.contains("tanya_bolt"));

        // Hooks: no free-look pose, hand shown, mouse untouched while nothing is cast.
        assertNull(ClientHooks.stagePose(0.5f));
        // turn returns its input of 10, 0 unchanged.
        assertArrayEquals(new double[]{10, 0}, ClientHooks.turn(10, 0));

        assertTrue(RifleItem.fireAllowed.test(player));
        assertEquals("H", RifleItem.hintKey.get());
    }

    @Test
    void theMixinConfigFabricModJsonNamesListsTheFourClientMixins() throws Exception {
        JsonObject mod = read("fabric.mod.json");
        JsonObject config = read(mod.getAsJsonArray("mixins").get(0).getAsString());
        List<String> names = new ArrayList<>();
        for (JsonElement name : config.getAsJsonArray("client")) {
            names.add(name.getAsString());
            // Class.forName throws if a listed name is not a class in the config's package, which
            // fails the test.
            Class.forName(config.get("package").getAsString() + "." + name.getAsString());
        }
        // List equality also fixes the order of the four names.
        assertEquals(List.of("AvatarPoseMixin", "MouseScrollMixin", "PlayerModelPoseMixin", "SpecialModelWrapperMixin"),
                names);
    }

    private static JsonObject read(String resource) throws java.io.IOException {
        // try-with-resources closes the stream once parsing is done.
        try (var in = ClientStartTest.class.getClassLoader().getResourceAsStream(resource)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
