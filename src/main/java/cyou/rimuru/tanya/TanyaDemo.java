/*
 * Sets up the common side of the mod. It registers the mod with the library, then sounds, rifle
 * skills, items and crater carving, and declares the five payload types with their direction. The
 * server handles the two client-to-server payloads (mark and tune) by handing them to
 * MagicManager, and pushes cooldowns to each player on join. SpellManager, BulletTime and
 * FootingController are ticked at the end of every server tick and are cleared, together with
 * MagicManager, when the server stops.
 */
package cyou.rimuru.tanya;

import cyou.rimuru.rimulib.ModLog;
import cyou.rimuru.rimulib.RimuMod;
import cyou.rimuru.rimulib.Rimulib;
import cyou.rimuru.rimulib.net.RimuNet;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.tanya.magic.FootingController;
import cyou.rimuru.tanya.magic.MagicManager;
import cyou.rimuru.tanya.net.CooldownSyncPayload;
import cyou.rimuru.tanya.net.MarkPayload;
import cyou.rimuru.tanya.net.MarkSyncPayload;
import cyou.rimuru.tanya.net.ShotPayload;
import cyou.rimuru.tanya.net.TunePayload;
import cyou.rimuru.tanya.registry.ModItems;
import cyou.rimuru.tanya.registry.ModSounds;
import cyou.rimuru.tanya.registry.RifleSkills;
import cyou.rimuru.tanya.shot.BulletTime;
import cyou.rimuru.tanya.shot.CraterCarving;
import cyou.rimuru.tanya.shot.SpellManager;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

public final class TanyaDemo implements ModInitializer {

    public static final String MOD_ID = "tanya_demo";

    //Mod env metadata
    public static final RimuMod MOD = Rimulib.register(MOD_ID, TanyaDemo.class);
    public static final ModLog LOGGER = MOD.log("tanya.log");

    /**
     * Both strings are decoded once, at class initialisation, as UTF-8 from Base64. CREDIT is
     * logged at startup, and both are handed to the client's credit stamp.
     */
    public static final String CREDIT = decoded("TWFkZSBieSB0aWt0b2suY29tL0ByaW11cnUuZGV2IC0gQWxsIHJpZ2h0cyByZXNlcnZlZCAtIGRpc2NvcmQuZ2cvcmltdXJ1ZGV2");
    public static final String CREDIT_HANDLE = decoded("dGlrdG9rLmNvbS9AcmltdXJ1LmRldg==");

    @Override


    public void onInitialize() {
        // This runs before any registration, so the library gets this mod's flag first.
        Tuning.forceKill(MOD_ID, ModFlags.enabled);

        ModSounds.init();
        RifleSkills.init();
        ModItems.addToItemGroup();

        CraterCarving.init();

        // Each payload type is registered with its direction before any receive handler is
        // attached. The server only attaches handlers to the c2s types, and the client handles the
        // s2c types.
        RimuNet.c2s(TunePayload.ID, TunePayload.CODEC);

        RimuNet.s2c(ShotPayload.ID, ShotPayload.CODEC);
        RimuNet.s2c(CooldownSyncPayload.ID, CooldownSyncPayload.CODEC);

        RimuNet.c2s(MarkPayload.ID, MarkPayload.CODEC);
        RimuNet.s2c(MarkSyncPayload.ID, MarkSyncPayload.CODEC);
        // Both server handlers act on ctx.player(), the sending player. The tune payload's power
        // and damage go straight to MagicManager.setTuning.
        RimuNet.receive(MarkPayload.ID, (payload, ctx) -> MagicManager.applyChannel(ctx.player(), payload));

        RimuNet.receive(TunePayload.ID, (payload, ctx) ->
                MagicManager.setTuning(ctx.player(), payload.getPower(), payload.getDamage()));

        // The cooldowns sent here reach the client's CooldownSyncPayload handler, which applies
        // them through ClientSkills.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                MagicManager.sendCooldowns(handler.method_32311()));

        // Per-tick order is spells first, then the bullet-time timeout, then footing.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            SpellManager.tickAll(server);
            BulletTime.enforceTimeout(server);
            FootingController.tick(server);
        });
        // Static manager state is wiped so it does not carry over into another server started in
        // the same process.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            SpellManager.clearAll();
            MagicManager.clearAll();
            BulletTime.reset();
            FootingController.clearAll();
        });

        LOGGER.info("The Type 95 is loaded. {}", CREDIT);
    }

    /**
     * Invalid Base64 makes the decoder throw IllegalArgumentException, which would fail class
     * initialisation.
     */
    private static String decoded(String s) {
        return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
    }
}
