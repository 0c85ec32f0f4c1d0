// Stand-in for Minecraft's MinecraftServer (shared by both variants; Fabric members under 1.21.11 intermediary names, Forge members under 1.20.1 SRG names): plain, only the members the mod calls.
package net.minecraft.server;

import cyou.rimuru.rimulib.terrain.Carving;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_8915;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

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

    // ── Forge 1.20.1 variant (Mojang names, SRG members) ──

    private final PlayerList playerList = new PlayerList();
    private final List<ServerLevel> levels = new ArrayList<>();

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getAllLevels */
    public List<ServerLevel> m_129785_() {
        return levels;
    }

    /** tickServer: as Forge, posts ServerTickEvent START, ticks the levels, then posts END. */
    public void m_5705_(BooleanSupplier hasTime) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, hasTime, this));
        for (ServerLevel level : levels) {
            level.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, hasTime, this));
    }

    /** stopServer: as Forge, posts ServerStoppingEvent. */
    public void m_7041_() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
    }
}
