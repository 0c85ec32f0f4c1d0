import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cyou.rimuru.tanya.net.CooldownSyncPayload;
import cyou.rimuru.tanya.registry.ModItems;
import cyou.rimuru.tanya.shot.SpellManager;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_3218;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/**
 * The Fabric host's part: loads the entrypoints fabric.mod.json names as the loader does, builds a stand-in server
 * with a flat world, a mob and a player holding the rifle, and fires one shot. Argument: ticks the rifle is held.
 * The client half runs in the same process: the client entrypoints, a client world mirroring the server's and the
 * local player, whose attack key marks the mob (main, below). Without it, the mark is sent as the client would.
 */
public class FabricExample {
    private static boolean loaded;
    private static boolean clientLoaded;

    public record Scene(MinecraftServer server, class_3218 world, class_3222 player, class_1309 mob) {
    }

    public static void main(String[] args) {
        int hold = args.length > 0 ? Integer.parseInt(args[0]) : 40;
        loadMod();
        loadClient();
        Scene s = scene(150);
        class_310 client = clientJoin(s);
        join(s);
        // Right click: the client's use, then the server side of the use packet.
        client.useItem();
        s.player().method_6047().method_7909().method_7836(s.world(), s.player(), class_1268.field_5808);
        // The mob is under the crosshair: the attack key marks it and the client sends the MarkPayload.
        client.mouseClick(0, 0, 0);
        for (int i = 0; i < hold; i++) {
            tick(s, client);
        }
        client.releaseUse();
        s.player().releaseUsingItem();
        int ticks = 0;
        while (SpellManager.findLastSpell(cyou.rimuru.tanya.rifle.RifleSkill.EXPLOSION_FORMULA,
                s.player().method_5667()) != null || cyou.rimuru.tanya.client.fx.FxManager.isActive()) {
            tick(s, client);
            ticks++;
        }
        System.out.println("Payloads sent to " + s.player().method_5477().getString() + ":");
        for (class_8710 payload : s.player().networkHandler.sent()) {
            System.out.println("  " + (payload instanceof CooldownSyncPayload c
                    ? "CooldownSyncPayload[ids=" + Arrays.toString(c.ids()) + ", ticks=" + Arrays.toString(c.ticks()) + "]"
                    : payload));
        }
        System.out.println("Shot and its client effect ran " + ticks + " ticks after release");
        System.out.println("Client sounds: " + client.method_1483().playedIds() + " and in the world: "
                + client.field_1687.sounds.stream().map(w -> w.sound().comp_3319()).toList());
        System.out.println("Mob health: " + s.mob().getHealth() + ", shooter health: " + s.player().getHealth());
        System.out.println("Blocks the crater changed: " + s.world().blockChanges());
        s.server().stop();
    }

    /** Calls each main entrypoint fabric.mod.json names, once per process, as Fabric Loader does. */
    public static synchronized void loadMod() {
        if (loaded) {
            return;
        }
        loaded = true;
        try (var in = FabricExample.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
            }
        } catch (ReflectiveOperationException | java.io.IOException e) {
            throw new IllegalStateException("Cannot load the mod's entrypoints", e);
        }
    }

    /** Calls each client entrypoint fabric.mod.json names, once per process, as Fabric Loader does on a client. */
    public static synchronized void loadClient() {
        if (clientLoaded) {
            return;
        }
        clientLoaded = true;
        try (var in = FabricExample.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance())
                        .onInitializeClient();
            }
        } catch (ReflectiveOperationException | java.io.IOException e) {
            throw new IllegalStateException("Cannot load the mod's client entrypoints", e);
        }
    }

    /**
     * A fresh client joins as the scene's player: a client world mirroring the server's, the local player in the
     * same place holding the rifle, and the item models loaded.
     */
    public static class_310 clientJoin(Scene s) {
        class_310 client = class_310.reset();
        client.itemModels.load(ModItems.TYPE95_RIFLE_KEY.value(), ModItems.TYPE95_RIFLE);
        class_746 player = new class_746(new class_638(s.world()), "Tanya");
        player.setPos(0.5, 64, 0.5);
        player.setStackInHand(class_1268.field_5808, new class_1799(ModItems.TYPE95_RIFLE, 1));
        client.join((class_638) player.world(), player, s.player());
        return client;
    }

    /** One tick of both halves, then a client frame. */
    public static void tick(Scene s, class_310 client) {
        s.server().tick();
        client.tick();
        client.render(0.5f);
    }

    /** A flat world (grass top at y 63), the player at the origin looking +Z with the rifle, a mob ahead. */
    public static Scene scene(double mobDistance) {
        MinecraftServer server = new MinecraftServer();
        class_3218 world = server.createWorld();
        world.fillLayers(-64, -64, class_2246.BEDROCK.method_9564());
        world.fillLayers(-63, 59, class_2246.STONE.method_9564());
        world.fillLayers(60, 62, class_2246.DIRT.method_9564());
        world.fillLayers(63, 63, class_2246.GRASS_BLOCK.method_9564());
        for (int cx = -16; cx <= 16; cx++) {
            for (int cz = -16; cz <= 16; cz++) {
                world.method_14178().load(cx, cz);
            }
        }
        class_3222 player = new class_3222(world, "Tanya");
        player.setPos(0.5, 64, 0.5);
        player.setStackInHand(class_1268.field_5808, new class_1799(ModItems.TYPE95_RIFLE, 1));
        world.spawn(player);
        server.method_3760().add(player);
        class_1309 mob = new class_1309(world);
        mob.setSize(0.6f, 1.95f, 1.74f);
        mob.setPos(0.5, 64, 0.5 + mobDistance);
        world.spawn(mob);
        return new Scene(server, world, player, mob);
    }

    /** The player's connection becomes ready. */
    public static void join(Scene s) {
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(s.player().networkHandler, s.player().networkHandler, s.server());
    }
}
