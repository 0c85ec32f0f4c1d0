// Stand-in for Minecraft's MinecraftClient (1.21.11 intermediary class_310): plain, only the members the mod calls, plus the host's tick, frame and input entry points, which call the rimulib replacement where rimulib hooks in.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import cyou.rimuru.rimulib.client.ClientHooks;
import cyou.rimuru.rimulib.client.CutsceneKeys;
import cyou.rimuru.rimulib.client.cinematic.CameraPose;
import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.magic.ClientSkills;
import cyou.rimuru.rimulib.client.magic.WhiteSpaceSource;
import cyou.rimuru.rimulib.client.render.PostFx;

import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;

import org.joml.Matrix4f;

public class class_310 implements Executor {
    private static class_310 instance;

    public class_638 field_1687;
    public class_746 field_1724;
    public final class_315 field_1690 = new class_315();
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757();
    public final class_10442 itemModels = new class_10442();
    private final class_1144 soundManager = new class_1144();
    private final class_1041 window = new class_1041(1L, 1920, 1080, 2);
    private final class_9779 tickCounter = new class_9779();
    private final class_634 networkHandler = new class_634();
    private boolean paused;

    /** What the last frame drew: the HUD and screen, and the first-person hand. */
    public class_332 lastGui;
    public class_11659.Recording lastHand;
    public final Matrix4f viewMatrix = new Matrix4f();
    public final Matrix4f projectionMatrix = new Matrix4f();
    /** Where the cursor was last clicked; scrolls reach the screen there. */
    public double cursorX, cursorY;

    public static class_310 method_1551() {
        if (instance == null) {
            instance = new class_310();
        }
        return instance;
    }

    /** A fresh client (tests). */
    public static class_310 reset() {
        instance = new class_310();
        return instance;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public boolean method_1493() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_9779 method_61966() {
        return tickCounter;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    /** Runs the task now: everything here happens on the one client thread. */
    @Override
    public void execute(Runnable task) {
        task.run();
    }

    /**
     * Joining a world as the server's player: the local player takes its id and joins the client
     * world, the connection is bound to the server player, then the join event fires.
     */
    public void join(class_638 world, class_746 player, class_3222 serverPlayer) {
        player.method_5838(serverPlayer.method_5628());
        world.spawn(player);
        field_1687 = world;
        field_1724 = player;
        networkHandler.serverPlayer = serverPlayer;
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(networkHandler, null, this);
    }

    public void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(networkHandler, this);
        method_1507(null);
        field_1687 = null;
        field_1724 = null;
        networkHandler.serverPlayer = null;
    }

    /** One client tick: tick events, screen, key bindings (skip and menu keys), cooldowns, cutscene, world. */
    public void tick() {
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        if (field_1755 != null) {
            field_1755.method_25393();
        }
        CutsceneKeys.tick();
        WhiteSpaceSource.tick(this);
        ClientSkills.tick();
        CutsceneDirector.tick();
        if (field_1687 != null && !paused) {
            field_1687.tickEntities();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Right click with no screen open: the main-hand item's use, as the client runs it. */
    public class_1269 useItem() {
        class_1799 stack = field_1724.method_6047();
        return stack.isEmpty() ? class_1269.field_5811
                : stack.method_7909().method_7836(field_1687, field_1724, class_1268.field_5808);
    }

    /** Letting go of right click: the item in use is released. */
    public void releaseUse() {
        field_1724.releaseUsingItem();
    }

    /** A key press: to the open screen, else queued on the bindings of that key. */
    public void keyPress(int key) {
        if (field_1755 != null) {
            field_1755.method_25404(new class_11908(key, 0, 0));
        } else {
            class_304.onKeyPressed(key);
        }
    }

    /** A mouse click: to the open screen, else the left button queues an attack press. */
    public void mouseClick(double x, double y, int button) {
        cursorX = x;
        cursorY = y;
        if (field_1755 != null) {
            field_1755.method_25402(new class_11909(x, y, button), false);
        } else if (button == 0) {
            class_304.onKeyPressed(-100);
        }
    }

    /** Mouse movement turning the player: the turn limiter may replace the deltas (0.15 degrees per unit). */
    public void mouseTurn(double dx, double dy) {
        if (field_1724 == null || field_1755 != null) {
            return;
        }
        double[] turn = ClientHooks.turn(dx, dy);
        field_1724.method_36456(field_1724.method_36454() + (float) turn[0] * 0.15F);
        field_1724.method_36457(Math.max(-90F, Math.min(90F, field_1724.method_36455() + (float) turn[1] * 0.15F)));
    }

    /**
     * One frame: camera setup (stage hooks, then the cutscene pose by its weight), view shake on the
     * view stack, post effects after the world, the first-person hand unless hidden, then HUD and screen.
     */
    public void render(float partialTick) {
        tickCounter.set(partialTick);
        if (field_1724 == null) {
            return;
        }
        class_4184 camera = field_1773.method_19418();
        class_243 eye = field_1724.method_5836(partialTick);
        float fov = field_1690.method_41808().method_41753();
        CameraPose pose = ClientHooks.stagePose(partialTick);
        CameraPose cut = CutsceneDirector.pose(partialTick);
        if (cut != null) {
            pose = blend(pose != null ? pose : new CameraPose(eye, eye.method_1019(field_1724.method_5828(partialTick)), fov, 0F),
                    cut, Math.min(1F, CutsceneDirector.weight()));
        }
        boolean thirdPerson = !field_1690.method_31044().method_31034();
        if (pose != null) {
            class_243 d = pose.target().method_1020(pose.position());
            float yaw = (float) (Math.toDegrees(Math.atan2(d.field_1350, d.field_1352)) - 90.0);
            float pitch = (float) -Math.toDegrees(Math.atan2(d.field_1351, Math.sqrt(d.field_1352 * d.field_1352 + d.field_1350 * d.field_1350)));
            camera.set(pose.position(), yaw, pitch, pose.roll(), pose.fov(), thirdPerson || pose.position().method_1022(eye) > 0.05);
        } else {
            camera.set(thirdPerson ? eye.method_1019(field_1724.method_5828(partialTick).method_1021(-4.0)) : eye,
                    field_1724.method_5705(partialTick), field_1724.method_5695(partialTick), 0F, fov, thirdPerson);
        }
        class_4587 bob = new class_4587();
        ClientHooks.applyShake(bob, partialTick);
        Matrix4f bobMatrix = new Matrix4f(bob.method_23760().method_23761());
        viewMatrix.set(bobMatrix).rotate(new org.joml.Quaternionf(camera.method_23767()).conjugate());
        projectionMatrix.setPerspective((float) Math.toRadians(camera.fov()),
                (float) window.method_4489() / window.method_4506(), 0.05F, 1024F);
        PostFx.afterWorld(camera, viewMatrix, projectionMatrix, partialTick);

        lastHand = null;
        if (!camera.method_19333() && !ClientHooks.handHidden()) {
            lastHand = new class_11659.Recording();
            RenderSystem.setModelViewMatrix(bobMatrix);
            class_10444 state = new class_10444();
            class_746 player = field_1724;
            itemModels.update(state, player.method_6047(), class_811.field_4322, field_1687, () -> player, 0);
            // The right hand's equip offset, as the held item renderer places it.
            class_4587 hand = new class_4587();
            hand.method_46416(0.56F, -0.52F, -0.72F);
            state.render(hand, lastHand, 0xF000F0, 0);
        }

        lastGui = new class_332(window.method_4486(), window.method_4502());
        HudElementRegistry.render(lastGui, tickCounter);
        if (field_1755 != null) {
            field_1755.method_25394(lastGui, 0, 0, partialTick);
        }
    }

    private static CameraPose blend(CameraPose from, CameraPose to, float weight) {
        return new CameraPose(from.position().method_35590(to.position(), weight), from.target().method_35590(to.target(), weight),
                from.fov() + (to.fov() - from.fov()) * weight, from.roll() + (to.roll() - from.roll()) * weight);
    }
}
