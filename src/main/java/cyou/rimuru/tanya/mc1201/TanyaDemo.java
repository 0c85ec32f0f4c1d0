/*
 * Sets up the mod on both sides when the mod loader constructs the entry class. The static fields
 * register the mod with rimulib and derive its logger, then the constructor adds registry
 * listeners to the mod event bus and declares each packet with its direction. It attaches server
 * handlers for the two client-to-server packets, which forward to MagicManager. Through the Forge
 * bus it syncs cooldowns on login, advances the server systems once per tick and clears their
 * state on shutdown. Client-only wiring is handed to TanyaDemoClient only on the physical client.
 */
package cyou.rimuru.tanya.mc1201;

import cyou.rimuru.rimulib.mc1201.ModLog;
import cyou.rimuru.rimulib.mc1201.RimuMod;
import cyou.rimuru.rimulib.mc1201.Rimulib;
import cyou.rimuru.rimulib.mc1201.net.RimuNet;
import cyou.rimuru.rimulib.mc1201.skill.Tuning;
import cyou.rimuru.tanya.mc1201.client.TanyaDemoClient;
import cyou.rimuru.tanya.mc1201.magic.FootingManager;
import cyou.rimuru.tanya.mc1201.magic.MagicManager;
import cyou.rimuru.tanya.mc1201.net.CooldownPacket;
import cyou.rimuru.tanya.mc1201.net.MarkPacket;
import cyou.rimuru.tanya.mc1201.net.MarkSyncPacket;
import cyou.rimuru.tanya.mc1201.net.ShotPacket;
import cyou.rimuru.tanya.mc1201.net.TunePacket;
import cyou.rimuru.tanya.mc1201.registry.RifleRegistry;
import cyou.rimuru.tanya.mc1201.registry.RifleSkills;
import cyou.rimuru.tanya.mc1201.registry.SoundRegistry;
import cyou.rimuru.tanya.mc1201.shot.BulletTime;
import cyou.rimuru.tanya.mc1201.shot.CraterCarver;
import cyou.rimuru.tanya.mc1201.shot.SpellRegistry;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Mod entry point.
 */
@Mod(TanyaDemo.MOD_ID)
public final class TanyaDemo {
    public static final String MOD_ID = "tanya_demo";
    /**
     * Static fields initialise in textual order, so MOD exists before LOGGER calls MOD.log.
     */
    public static final RimuMod MOD = Rimulib.register(MOD_ID, TanyaDemo.class);
    public static final ModLog LOGGER = MOD.log("tanya.log");
    //The creator credit is baked in
    public static final String CREDIT = decoded("TWFkZSBieSB0aWt0b2suY29tL0ByaW11cnUuZGV2IC0gQWxsIHJpZ2h0cyByZXNlcnZlZCAtIGRpc2NvcmQuZ2cvcmltdXJ1ZGV2");
    /**
     * Both credit strings are decoded once, during class initialisation.
     */
    public static final String CREDIT_HANDLE = decoded("dGlrdG9rLmNvbS9AcmltdXJ1LmRldg==");

    public TanyaDemo() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        Tuning.forceKill(MOD_ID, Flags.ENABLED);

        modEventBus.addListener(SoundRegistry::registerSounds);
        modEventBus.addListener(RifleRegistry::registerItems);
        modEventBus.addListener(RifleRegistry::addToCreativeTab);
        RifleSkills.init();

        CraterCarver.warmUp();
        // The receivers below attach to these same packet objects, so each packet is declared with
        // its direction before a handler is bound to it.
        RimuNet.c2s(TunePacket.tunePacket);
        RimuNet.s2c(ShotPacket.shotPacket);
        RimuNet.s2c(CooldownPacket.cooldowns);
        RimuNet.c2s(MarkPacket.markPacket);
        RimuNet.s2c(MarkSyncPacket.markSyncPacket);

        RimuNet.receive(MarkPacket.markPacket, (packet, ctx) ->
                MagicManager.updateCharge(ctx.player(), packet));
        // Only the power and damage values of the packet reach MagicManager.
        RimuNet.receive(TunePacket.tunePacket, (packet, ctx) ->
                MagicManager.setTuning(ctx.player(), packet.power(), packet.damage()));

        //Sync cooldowns on login, tick the server systems, clear them on shutdown
        IEventBus bus = MinecraftForge.EVENT_BUS;
        bus.addListener((PlayerEvent.PlayerLoggedInEvent ev) -> {
            // The pattern match limits the cooldown sync to ServerPlayer entities and binds the
            // cast value for the call.
            if (ev.getEntity() instanceof ServerPlayer sp)
                MagicManager.syncCooldown(sp);
        });
        bus.addListener((TickEvent.ServerTickEvent ev) -> {
            // ServerTickEvent fires at START and END of every server tick. Filtering on END runs
            // the three updates once per tick after the tick's other work, with spells ticked
            // before the bullet-time limit and footing updates.
            if (ev.phase == TickEvent.Phase.END) {
                SpellRegistry.tickAll(ev.getServer());
                BulletTime.enforceTimeLimit(ev.getServer());
                FootingManager.update(ev.getServer());
            }
        });
        // Resets the static state of these managers when the server stops, so nothing carries into
        // a later server started in the same game process.
        bus.addListener((ServerStoppingEvent ev) -> {
            SpellRegistry.clearAll();
            MagicManager.reset();
            BulletTime.reset();
            FootingManager.clear();
        });

        // The nested supplier keeps TanyaDemoClient from being loaded unless the physical side is
        // the client, so a dedicated server never touches client classes.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> TanyaDemoClient.init(modEventBus));
        LOGGER.info("The Type 95 is loaded. {}", CREDIT);
    }

    /**
     * Decodes standard Base64 and reads the bytes as UTF-8. Malformed input throws
     * IllegalArgumentException, which would fail class initialisation of TanyaDemo.
     */
    private static String decoded(String value) {
        return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
    }
}
