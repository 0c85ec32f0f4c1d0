import cyou.rimuru.rimulib.mc1201.net.RimuNet;
import cyou.rimuru.tanya.mc1201.TanyaDemo;
import cyou.rimuru.tanya.mc1201.net.CooldownPacket;
import cyou.rimuru.tanya.mc1201.net.MarkPacket;
import cyou.rimuru.tanya.mc1201.registry.RifleRegistry;
import cyou.rimuru.tanya.mc1201.shot.SpellRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;

/**
 * The Forge 1.20.1 host's part, as a dedicated server: constructs the @Mod class as Forge does, posts the mod-bus
 * registration and creative-tab events, builds a server with a flat world, a mob and a player holding the rifle,
 * and fires one shot. Argument: ticks the rifle is held after marking.
 */
public class ForgeExample {
    /** The mod's container and the mod-bus events posted while loading it. */
    public static FMLModContainer mod;
    public static final List<Event> loadEvents = new ArrayList<>();

    public record Scene(MinecraftServer server, ServerLevel level, ServerPlayer player, Zombie mob) {
    }

    public static void main(String[] args) {
        int hold = args.length > 0 ? Integer.parseInt(args[0]) : 40;
        loadMod();
        Scene s = scene(48);
        s.player().setCreative(true);
        login(s);
        use(s);
        mark(s, s.mob());
        ticks(s, hold);
        s.player().releaseUsingItem();
        int ticks = 0;
        while (!SpellRegistry.snapshot().isEmpty()) {
            ticks(s, 1);
            ticks++;
        }
        System.out.println("Packets sent:");
        for (RimuNet.Sent sent : RimuNet.sent()) {
            Object p = sent.packet();
            System.out.println("  to " + sent.player().m_7755_().getString() + ": "
                    + (p instanceof CooldownPacket c ? "CooldownPacket" + Arrays.toString(c.ids()) + Arrays.toString(c.times()) : p));
        }
        System.out.println("Shot ran " + ticks + " server ticks after release");
        System.out.println("Mob health: " + s.mob().m_21223_() + (s.mob().m_6084_() ? "" : " (dead)"));
        System.out.println("Blocks the crater changed: " + s.level().blockChanges());
        s.server().m_7041_();
    }

    /** Loads the mod once per process, as Forge does on a dedicated server. */
    public static synchronized void loadMod() {
        if (mod != null) {
            return;
        }
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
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
        for (int x = -64; x < 80; x++) {
            for (int z = -64; z < 80; z++) {
                for (int y = 60; y < 64; y++) {
                    level.m_7731_(new BlockPos(x, y, z), Blocks.f_50069_.m_49966_(), 3);
                }
            }
        }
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
