package cyou.rimuru.tanya.mc1201.client;

import cyou.rimuru.rimulib.mc1201.client.net.RimuNetClient;
import cyou.rimuru.rimulib.mc1201.net.RimuNet;
import cyou.rimuru.tanya.mc1201.TanyaDemo;
import cyou.rimuru.tanya.mc1201.magic.MagicManager;
import cyou.rimuru.tanya.mc1201.registry.RifleRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;

/**
 * The host's part for the client tests: the mod constructed once per JVM as a client, a server with
 * a flat world, a player and a zombie 20 blocks ahead, and the client's mirror of them.
 */
final class ClientGame {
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

    static synchronized void start() {
        if (mod == null) {
            FMLEnvironment.dist = Dist.CLIENT;
            mod = new FMLModContainer(TanyaDemo.class);
            mod.getEventBus().post(new RegisterEvent(Registries.f_256840_));
            mod.getEventBus().post(new RegisterEvent(Registries.f_256913_));
            server = new MinecraftServer();
            serverLevel = new ServerLevel(server);
            level = new ClientLevel();
            for (Level world : new Level[] {serverLevel, level}) {
                for (int x = -40; x <= 40; x++) {
                    for (int z = -40; z <= 60; z++) {
                        world.m_7731_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_(), 3);
                    }
                }
            }
            serverPlayer = new ServerPlayer(serverLevel, "Tanya");
            serverLevel.m_7967_(serverPlayer);
            server.m_6846_().placeNewPlayer(serverPlayer);
            serverMob = new Zombie(serverLevel);
            serverLevel.m_7967_(serverMob);
            player = mirror(new LocalPlayer(level), serverPlayer);
            mob = mirror(new Zombie(level), serverMob);
            RimuNetClient.connect(serverPlayer);
        }
        reset();
    }

    private static <T extends Entity> T mirror(T copy, Entity original) {
        copy.m_20234_(original.m_19879_());
        level.m_7967_(copy);
        return copy;
    }

    /** A fresh client on the same world: both players hold the rifle, stand at the origin and log in. */
    static void reset() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        MagicManager.reset();
        Minecraft.reset();
        mc = Minecraft.m_91087_();
        mc.f_91074_ = player;
        mc.f_91073_ = level;
        ItemStack rifle = new ItemStack(RifleRegistry.rifle);
        for (LivingEntity p : new LivingEntity[] {player, serverPlayer}) {
            p.stopUsingItem();
            p.m_21008_(InteractionHand.MAIN_HAND, rifle);
            p.setPos(0.5, 64, 0.5);
            p.f_20916_ = 0;
            p.setOnGround(true);
        }
        serverMob.setPos(0.5, 64, 20.5);
        mob.setPos(0.5, 64, 20.5);
        lookAt(mob.m_20191_().m_82399_());
        RimuNet.clearSent();
        RimuNetClient.clearSent();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(serverPlayer));
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    /** Turns both players' eyes at the point. */
    static void lookAt(Vec3 point) {
        Vec3 d = point.m_82546_(player.m_146892_());
        float yaw = (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_));
        float pitch = (float) Math.toDegrees(-Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_)));
        for (Entity p : new Entity[] {player, serverPlayer}) {
            p.setRot(yaw, pitch);
            p.f_19859_ = yaw;
            p.f_19860_ = pitch;
        }
    }

    /** Right click with the rifle on both sides, as the client's use and its packet do. */
    static void use() {
        player.m_21205_().m_41682_(level, player, InteractionHand.MAIN_HAND);
        serverPlayer.m_21205_().m_41682_(serverLevel, serverPlayer, InteractionHand.MAIN_HAND);
    }

    static void release() {
        player.releaseUsingItem();
        serverPlayer.releaseUsingItem();
    }

    /** Game ticks: the client tick, the server tick, the client level, then a frame. */
    static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            mc.tick();
            server.m_5705_(() -> true);
            level.tick();
            serverPlayer.setRot(player.m_146908_(), player.m_146909_());
            mc.renderFrame(0.5f);
        }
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
}
