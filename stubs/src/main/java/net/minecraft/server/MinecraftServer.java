// Stand-in for Minecraft's MinecraftServer (shared by both variants; Fabric members under 1.21.11 intermediary names): plain, only the members the mod calls.
package net.minecraft.server;

import cyou.rimuru.rimulib.terrain.Carving;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_8915;

public class MinecraftServer {

    // ── Fabric variant (intermediary names) ──

    private final class_3324 playerManager = new class_3324();
    private final class_8915 tickManager = new class_8915();
    private final List<class_3218> worlds = new ArrayList<>();

    public class_3324 method_3760() {
        return playerManager;
    }

    public int method_3788() {
        return playerManager.method_14571().size();
    }

    public class_8915 method_54833() {
        return tickManager;
    }

    public class_3218 createWorld() {
        class_3218 world = new class_3218(this);
        worlds.add(world);
        return world;
    }

    public List<class_3218> worlds() {
        return worlds;
    }

    /** One server tick as the real server runs it: start-tick listeners, the worlds, end-tick listeners, then rimulib's tick hook. */
    public void tick() {
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        for (class_3218 world : worlds) {
            world.tick();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        Carving.tickLingering();
    }

    /** Server shutdown: stopping listeners, then rimulib drops what it still holds. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        Carving.stopLingering();
    }
}
