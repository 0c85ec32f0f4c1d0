import cyou.rimuru.rimulib.mc1201.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.mc1201.client.net.RimuNetClient;
import cyou.rimuru.rimulib.mc1201.client.render.PostFxRenderer;
import cyou.rimuru.rimulib.mc1201.net.RimuNet;
import cyou.rimuru.tanya.mc1201.TanyaDemo;
import cyou.rimuru.tanya.mc1201.client.fx.FxRenderer;
import cyou.rimuru.tanya.mc1201.net.CooldownPacket;
import cyou.rimuru.tanya.mc1201.net.MarkPacket;
import cyou.rimuru.tanya.mc1201.registry.RifleRegistry;
import cyou.rimuru.tanya.mc1201.shot.SpellRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;

/**
 * The Forge 1.20.1 host's part, as a client with its integrated server: constructs the @Mod class as Forge does,
 * posts the mod-bus registration and creative-tab events, builds a server with a flat world, a mob and a player
 * holding the rifle, and the client's mirror of them; the player marks the mob with the attack key, holds and
 * fires one shot. Argument: ticks the rifle is held after marking.
 */
public class ForgeExample {
    /** The mod's container and the mod-bus events posted while loading it. */
    public static FMLModContainer mod;
    public static final List<Event> loadEvents = new ArrayList<>();

    public record Scene(MinecraftServer server, ServerLevel level, ServerPlayer player, Zombie mob) {
    }

    /** The client joined to a scene's server: its level mirrors the server's blocks and entities (same ids). */
    public record Client(Minecraft mc, ClientLevel level, LocalPlayer player, Zombie mob) {
    }

    public static void main(String[] args) {
        int hold = args.length > 0 ? Integer.parseInt(args[0]) : 40;
        loadMod();
        Scene s = scene(48);
        s.player().setCreative(true);
        Client c = client(s);
        login(s);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        lookAt(c, s, c.mob().m_20191_().m_82399_());
        useBoth(c, s);
        c.mc().keyPress(-100);
        gameTicks(c, s, 1 + hold);
        c.player().releaseUsingItem();
        s.player().releaseUsingItem();
        int ticks = 0;
        int clientFx = 0;
        boolean cutscene = false;
        while (!SpellRegistry.snapshot().isEmpty() || FxRenderer.isActive()) {
            clientFx += FxRenderer.isActive() ? 1 : 0;
            cutscene |= CutsceneDirector.active();
            gameTicks(c, s, 1);
            ticks++;
        }
        System.out.println("Packets sent:");
        for (RimuNet.Sent sent : RimuNet.sent()) {
            Object p = sent.packet();
            System.out.println("  to " + sent.player().m_7755_().getString() + ": "
                    + (p instanceof CooldownPacket cd ? "CooldownPacket" + Arrays.toString(cd.ids()) + Arrays.toString(cd.times()) : p));
        }
        System.out.println("Shot ran " + ticks + " server ticks after release");
        System.out.println("Mob health: " + s.mob().m_21223_() + (s.mob().m_6084_() ? "" : " (dead)"));
        System.out.println("Blocks the crater changed: " + s.level().blockChanges());
        System.out.println("Client: packets sent " + RimuNetClient.sent().size() + ", effect ran " + clientFx
                + " ticks, cutscene " + (cutscene ? "played" : "not played") + ", sounds played "
                + c.mc().m_91106_().played().size() + ", post frames drawn " + PostFxRenderer.of("tanya_demo").frames());
        s.server().m_7041_();
    }

    /** Loads the mod once per process, as Forge does on a dedicated server. */
    public static synchronized void loadMod() {
        if (mod != null) {
            return;
        }
        FMLEnvironment.dist = Dist.CLIENT;
        mod = new FMLModContainer(TanyaDemo.class);
        loadEvents.add(new RegisterEvent(Registries.f_256840_));
        loadEvents.add(new RegisterEvent(Registries.f_256913_));
        loadEvents.add(new BuildCreativeModeTabContentsEvent(CreativeModeTabs.f_256797_));
        loadEvents.forEach(mod.getEventBus()::post);
    }

    /** A server with a flat stone world (y 60 to 63 over 9 x 9 chunks), a player at the origin holding the rifle, a zombie along +x. */
    public static Scene scene(double mobDistance) {
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = new ServerLevel(server);
        floor(level);
        level.resetBlockChanges();
        ServerPlayer player = new ServerPlayer(level, "Tanya");
        player.setPos(0.5, 64, 0.5);
        player.setRandom(RandomSource.m_216335_(95));
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(RifleRegistry.rifle));
        level.m_7967_(player);
        server.m_6846_().placeNewPlayer(player);
        Zombie mob = new Zombie(level);
        mob.setPos(mobDistance + 0.5, 64, 0.5);
        level.m_7967_(mob);
        return new Scene(server, level, player, mob);
    }

    private static void floor(Level level) {
        for (int x = -64; x < 80; x++) {
            for (int z = -64; z < 80; z++) {
                for (int y = 60; y < 64; y++) {
                    level.m_7731_(new BlockPos(x, y, z), Blocks.f_50069_.m_49966_(), 3);
                }
            }
        }
    }

    /** A fresh client on the scene: the same floor, the player and the mob mirrored, connected as the player. */
    public static Client client(Scene s) {
        Minecraft.reset();
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = new ClientLevel();
        floor(level);
        LocalPlayer player = mirror(new LocalPlayer(level), s.player(), level);
        player.m_21008_(InteractionHand.MAIN_HAND, s.player().m_21205_());
        Zombie mob = mirror(new Zombie(level), s.mob(), level);
        mc.f_91074_ = player;
        mc.f_91073_ = level;
        RimuNetClient.connect(s.player());
        return new Client(mc, level, player, mob);
    }

    private static <T extends Entity> T mirror(T copy, Entity original, ClientLevel level) {
        copy.m_20234_(original.m_19879_());
        Vec3 at = original.m_20182_();
        copy.setPos(at.f_82479_, at.f_82480_, at.f_82481_);
        level.m_7967_(copy);
        return copy;
    }

    /** Turns both players' eyes at the point, as mouse look and the movement packet do. */
    public static void lookAt(Client c, Scene s, Vec3 point) {
        Vec3 d = point.m_82546_(c.player().m_146892_());
        float yaw = (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_));
        float pitch = (float) Math.toDegrees(-Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_)));
        for (Entity p : new Entity[] {c.player(), s.player()}) {
            p.setRot(yaw, pitch);
            p.f_19859_ = yaw;
            p.f_19860_ = pitch;
        }
    }

    /** Right click: the client's use, then the server's on the use-item packet. */
    public static void useBoth(Client c, Scene s) {
        c.player().m_21205_().m_41682_(c.level(), c.player(), InteractionHand.MAIN_HAND);
        use(s);
    }

    /** Game ticks: the client tick, the server tick, the client level, the player's rotation to the server, a frame. */
    public static void gameTicks(Client c, Scene s, int n) {
        for (int i = 0; i < n; i++) {
            c.mc().tick();
            s.server().m_5705_(() -> true);
            c.level().tick();
            s.player().setRot(c.player().m_146908_(), c.player().m_146909_());
            c.mc().renderFrame(0.5f);
        }
    }

    public static void login(Scene s) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(s.player()));
    }

    /** The server side of the use-item packet: the main hand's stack is used. */
    public static void use(Scene s) {
        s.player().m_21205_().m_41682_(s.level(), s.player(), InteractionHand.MAIN_HAND);
    }

    /** What the client sends with an entity under the crosshair: kind 2, its box centre and its id. */
    public static void mark(Scene s, LivingEntity target) {
        Vec3 c = target.m_20191_().m_82399_();
        RimuNet.fromClient(s.player(), new MarkPacket(2, c.f_82479_, c.f_82480_, c.f_82481_, target.m_19879_()));
    }

    public static void ticks(Scene s, int n) {
        for (int i = 0; i < n; i++) {
            s.server().m_5705_(() -> true);
        }
    }
}
