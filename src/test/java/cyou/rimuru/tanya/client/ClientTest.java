package cyou.rimuru.tanya.client;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.magic.ClientSkills;
import cyou.rimuru.rimulib.client.magic.SkillKeys;
import cyou.rimuru.rimulib.client.magic.SkillTuning;
import cyou.rimuru.rimulib.client.render.PostFxRenderer;
import cyou.rimuru.rimulib.net.RimuNet;
import cyou.rimuru.tanya.client.fx.FreeLookCamera;
import cyou.rimuru.tanya.net.ShotPayload;
import cyou.rimuru.tanya.registry.ModSounds;

import java.lang.reflect.Method;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Both halves through the Fabric example's own setup: the entrypoints load once per JVM, then each test
 * gets a fresh scene (flat world, the player with the rifle, a mob 60 blocks ahead) and a fresh client
 * joined as that player. The example lives in the default package, so it is reached reflectively.
 */
public abstract class ClientTest {
    protected MinecraftServer server;
    protected class_3218 world;
    protected class_3222 serverPlayer;
    protected class_1309 mob;
    protected class_310 client;
    protected class_746 player;
    private Object scene;

    @BeforeEach
    protected void startBothHalves() throws ReflectiveOperationException {
        example("loadMod");
        example("loadClient");
        ClientSkills.reset();
        SkillTuning.reset();
        CutsceneDirector.setEnabled(true);
        while (SkillKeys.menu.method_1436()) {
            // drop presses a previous test left queued
        }
        // With no player in the (previous, disconnected) client, free-look drops its blend state.
        FreeLookCamera.computePose(0f);
        scene = example("scene", 60.0);
        server = part("server");
        world = part("world");
        serverPlayer = part("player");
        mob = part("mob");
        client = (class_310) example("clientJoin", scene);
        player = client.field_1724;
        example("join", scene);
    }

    @AfterEach
    protected void stopBothHalves() {
        client.disconnect();
        server.stop();
    }

    private static Object example(String name, Object... args) throws ReflectiveOperationException {
        for (Method m : Class.forName("FabricExample").getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @SuppressWarnings("unchecked")
    private <T> T part(String name) throws ReflectiveOperationException {
        return (T) scene.getClass().getMethod(name).invoke(scene);
    }

    /** Ticks of both halves, each followed by a client frame. */
    protected void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            client.tick();
            client.render(0.5f);
        }
    }

    /** Right click on both sides, then the attack key marks what is under the crosshair. */
    protected void startCharge() {
        client.useItem();
        serverPlayer.method_6047().method_7909().method_7836(world, serverPlayer, class_1268.field_5808);
        client.mouseClick(0, 0, 0);
        tick(1);
    }

    /** A shot of this player at the mob, as the server sends it. */
    protected ShotPayload shotAtMob(int casterId) {
        class_243 eye = serverPlayer.method_33571();
        class_243 target = mob.method_5829().method_1005();
        return new ShotPayload(casterId, eye.field_1352, eye.field_1351, eye.field_1350,
                target.field_1352, target.field_1351, target.field_1350, 64.0, 0f, 1f, 1f, 42L, 0);
    }

    protected void send(net.minecraft.class_8710 payload) {
        RimuNet.send(serverPlayer, payload);
    }

    protected boolean played(class_3414 sound) {
        return client.method_1483().playedIds().contains(sound.comp_3319());
    }

    protected boolean playedInWorld(class_3414 sound) {
        return client.field_1687.sounds.stream().anyMatch(s -> s.sound() == sound);
    }

    protected boolean hudText(String text) {
        return client.lastGui.texts.stream().anyMatch(t -> t.text().equals(text));
    }

    protected static PostFxRenderer renderer() {
        return PostFxRenderer.of("tanya_demo");
    }

    protected static boolean drawn(PostFxRenderer.Frame frame, String shader) {
        return frame != null && frame.passes().stream().anyMatch(p -> p.shader().equals(shader));
    }

    protected static class_2960 id(class_3414 sound) {
        return sound.comp_3319();
    }

    protected static final class_3414 FIZZLE = ModSounds.TANYA_FIZZLE;
}
