package cyou.rimuru.tanya.mc1201.client;

import cyou.rimuru.rimulib.mc1201.client.net.RimuNetClient;
import cyou.rimuru.rimulib.mc1201.net.RimuNet;
import cyou.rimuru.tanya.mc1201.magic.MagicManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;

/**
 * The client tests' host, taken from the Forge example (default package, so by reflection): the mod
 * loaded once per JVM as a client, one server scene with the zombie 20 blocks along +x, and a fresh
 * client joined to it for every test.
 */
final class ClientGame {
    private static Class<?> example;
    private static Object scene;
    private static Object client;
    static FMLModContainer mod;
    static MinecraftServer server;
    static ServerLevel serverLevel;
    static ServerPlayer serverPlayer;
    static Zombie serverMob;
    static ClientLevel level;
    static LocalPlayer player;
    static Zombie mob;
    static Minecraft mc;

    private ClientGame() {
    }

    private static Object ex(String name, Object... args) {
        try {
            for (Method m : example.getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    return m.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object part(Object record, String name) {
        try {
            return record.getClass().getMethod(name).invoke(record);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized void start() {
        if (scene == null) {
            try {
                example = Class.forName("ForgeExample");
                ex("loadMod");
                mod = (FMLModContainer) example.getField("mod").get(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            scene = ex("scene", 20.0);
            server = (MinecraftServer) part(scene, "server");
            serverLevel = (ServerLevel) part(scene, "level");
            serverPlayer = (ServerPlayer) part(scene, "player");
            serverMob = (Zombie) part(scene, "mob");
        }
        reset();
    }

    /** A fresh client on the scene: the player stands at the origin with the rifle, aims at the zombie and logs in. */
    static void reset() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        MagicManager.reset();
        serverPlayer.stopUsingItem();
        serverPlayer.setPos(0.5, 64, 0.5);
        serverPlayer.setOnGround(true);
        serverPlayer.f_20916_ = 0;
        serverMob.setPos(20.5, 64, 0.5);
        client = ex("client", scene);
        mc = (Minecraft) part(client, "mc");
        level = (ClientLevel) part(client, "level");
        player = (LocalPlayer) part(client, "player");
        mob = (Zombie) part(client, "mob");
        lookAt(mob.m_20191_().m_82399_());
        RimuNet.clearSent();
        RimuNetClient.clearSent();
        ex("login", scene);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    static void lookAt(Vec3 point) {
        ex("lookAt", client, scene, point);
    }

    /** Right click with the rifle on both sides. */
    static void use() {
        ex("useBoth", client, scene);
    }

    static void release() {
        player.releaseUsingItem();
        serverPlayer.releaseUsingItem();
    }

    /** Game ticks: the client tick, the server tick, the client level, then a frame. */
    static void tick(int ticks) {
        ex("gameTicks", client, scene, ticks);
    }

    /** Client-only ticks and frames (no server), for effects fed by packets. */
    static void clientTick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            mc.tick();
            level.tick();
            mc.renderFrame(0.5f);
        }
    }

    /** Attack key: marks what the player looks at on the next tick. */
    static void mark() {
        mc.keyPress(-100);
        tick(1);
    }

    static void holdNothing() {
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }
}
