/*
 * Sets up the client side: cutscene and UI loading, the rifle item renderer codec, and handlers
 * for the three server payloads, which feed FxManager, ClientSkills and CasterFx on the client
 * thread. It ticks caster, glide and effect state, and registers post-processing, shader warmup
 * and camera hooks with the library. It also adds its own HUD element and wraps fifteen vanilla
 * HUD elements so they hide during cutscenes, the tuning screen, FX overlays or, for the
 * crosshair, free-look. Finally it fills RifleItem's static callbacks, which gate charging, play a
 * fizzle sound and supply the hint key label.
 */
package cyou.rimuru.tanya.client;

import cyou.rimuru.rimulib.client.ClientHooks;
import cyou.rimuru.rimulib.client.CutsceneKeys;
import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.magic.ClientSkills;
import cyou.rimuru.rimulib.client.magic.SkillKeys;
import cyou.rimuru.rimulib.client.magic.WhiteSpaceSource;
import cyou.rimuru.rimulib.client.net.RimuNetClient;
import cyou.rimuru.rimulib.client.render.PostFx;
import cyou.rimuru.rimulib.client.render.ShaderWarmup;
import cyou.rimuru.rimulib.client.ui.SaoUi;
import cyou.rimuru.tanya.TanyaDemo;
import cyou.rimuru.tanya.client.fx.CasterFx;
import cyou.rimuru.tanya.client.fx.ChargeHud;
import cyou.rimuru.tanya.client.fx.EntityFxTracker;
import cyou.rimuru.tanya.client.fx.FreeLookCamera;
import cyou.rimuru.tanya.client.fx.FxManager;
import cyou.rimuru.tanya.client.fx.HudOverlay;
import cyou.rimuru.tanya.client.fx.SpellEffect;
import cyou.rimuru.tanya.client.item.RifleItemRenderer;
import cyou.rimuru.tanya.client.menu.RifleTuningScreen;
import cyou.rimuru.tanya.net.CooldownSyncPayload;
import cyou.rimuru.tanya.net.MarkSyncPayload;
import cyou.rimuru.tanya.net.ShotPayload;
import cyou.rimuru.tanya.registry.ModSounds;
import cyou.rimuru.tanya.registry.RifleSkills;
import cyou.rimuru.tanya.rifle.RifleItem;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.class_10517;
import net.minecraft.class_1109;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;

@Environment(EnvType.CLIENT)
public final class TanyaDemoClient implements ClientModInitializer {

    @Override

    public void onInitializeClient() {
        CutsceneKeys.register();
        CutsceneDirector.load();
        SaoUi.init();

        // This registers the rifle renderer's codec under RifleItemRenderer.rifleId.
        class_10517.field_55453.method_65325(RifleItemRenderer.rifleId, RifleItemRenderer.codec);

        // Each handler defers its work through execute, so effect, skill and caster state only
        // change on the client thread that ticks and renders them.
        RimuNetClient.receive(ShotPayload.ID, (payload, ctx) ->
                ctx.client().execute(() -> FxManager.addEffect(payload)));
        RimuNetClient.receive(CooldownSyncPayload.ID, (payload, ctx) ->
                ctx.client().execute(() -> ClientSkills.apply(TanyaDemo.MOD_ID, payload.ids(), payload.ticks())));
        RimuNetClient.receive(MarkSyncPayload.ID, (payload, ctx) ->
                ctx.client().execute(() -> CasterFx.applySync(payload)));

        // Effects and caster state are dropped on disconnect so nothing from one session shows in
        // the next.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            FxManager.clear();
            CasterFx.clear();
        });

        // Both run at the start of each client tick, before FxManager.tick at the end of the same
        // tick.
        ClientTickEvents.START_CLIENT_TICK.register(CasterFx::tick);
        ClientTickEvents.START_CLIENT_TICK.register(EntityFxTracker::tickGlide);
        // The tuning selection is sent on join, and startCharge sends it again on every allowed
        // charge.
        ClientPlayConnectionEvents.JOIN.register((h, s, c) -> RifleTuningScreen.sendSelection());
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // On ticks where method_1493 returns true, FxManager.tick is skipped, so effects do
            // not advance.
            if (!client.method_1493()) {
                FxManager.tick(client);
            }
        });
        PostFx.register(TanyaDemo.MOD_ID, FxManager::setMatrices, FxManager::render);
        PostFx.wardAware(TanyaDemo.MOD_ID);
        ShaderWarmup.register(TanyaDemo.MOD_ID, FxManager::warmShader);

        //Opt in to film grain and the credit stamp.
        WhiteSpaceSource.of(TanyaDemo.MOD_ID)
                .order(3)
                .films(true)
                .credit(TanyaDemo.CREDIT, TanyaDemo.CREDIT_HANDLE);
        WhiteSpaceSource.ownScreen(RifleSkills.RIFLE_SKILL, RifleTuningScreen::open);

        ClientHooks.shake(FxManager::applyShake);
        ClientHooks.stage(FreeLookCamera::computePose);
        // The hand is hidden while the free-look camera blends, orbits or turns fast, or during an
        // FX flash window.
        ClientHooks.hideHand(() -> FreeLookCamera.isBlending() || FreeLookCamera.isOrbiting()
                || FreeLookCamera.isTurningFast() || FxManager.isInFlashWindow());
        ClientHooks.limitTurn(FreeLookCamera::applyMouseDelta);

        HudElementRegistry.addLast(class_2960.method_60655(TanyaDemo.MOD_ID, "rifle"), (context, tickCounter) -> {
            float tickDelta = tickCounter.method_60637(true);
            // When a cutscene hides the HUD, only the cutscene HUD is drawn and the rifle and
            // charge HUDs are skipped.
            if (CutsceneDirector.hideHud()) {
                CutsceneDirector.renderHud(context, tickDelta);
                return;
            }
            // Any active FX overlay suppresses the rifle and charge HUDs, but the cutscene HUD is
            // still drawn on top.
            if (!FxManager.isAnyOverlayActive()) {
                HudOverlay.renderHud(context, tickDelta);
                ChargeHud.render(context, tickDelta);
            }
            CutsceneDirector.renderHud(context, tickDelta);
        });
        for (class_2960 id : new class_2960[]{
                VanillaHudElements.HOTBAR, VanillaHudElements.CROSSHAIR,
                VanillaHudElements.ARMOR_BAR, VanillaHudElements.HEALTH_BAR,
                VanillaHudElements.FOOD_BAR, VanillaHudElements.AIR_BAR,
                VanillaHudElements.MOUNT_HEALTH, VanillaHudElements.INFO_BAR,
                VanillaHudElements.EXPERIENCE_LEVEL, VanillaHudElements.HELD_ITEM_TOOLTIP,
                VanillaHudElements.STATUS_EFFECTS, VanillaHudElements.CHAT,
                VanillaHudElements.OVERLAY_MESSAGE, VanillaHudElements.SCOREBOARD,
                VanillaHudElements.BOSS_BAR}) {
            // The wrapper either calls the original renderer or draws nothing for that frame.
            HudElementRegistry.replaceElement(id, original -> (context, tickCounter) -> {
                // Only the crosshair looks at camera state: it is stripped while free-look is
                // blending, orbiting or enabled for the player.
                boolean stripped = id == VanillaHudElements.CROSSHAIR
                        && (FreeLookCamera.isBlending() || FreeLookCamera.isOrbiting()
                        || FreeLookCamera.isEnabledForPlayer());
                // All four checks must pass. For example, opening RifleTuningScreen (the screen in
                // class_310's field_1755) hides the hotbar, chat, boss bar and every other listed
                // element until it closes.
                if (!CutsceneDirector.hideHud()
                        && !(class_310.method_1551().field_1755 instanceof RifleTuningScreen)
                        && !stripped && !FxManager.isAnyOverlayActive()) {
                    original.render(context, tickCounter);
                }
            });
        }
        // RifleItem reports startCharge's boolean result as fireAllowed.
        RifleItem.fireAllowed = TanyaDemoClient::startCharge;

        // When the player's cast began less than 10 ticks before the charge tick, the fizzle sound
        // plays. With startTick 100, a charge at 105 gives 5 and plays it, while 112 gives 12 and
        // stays silent. A null player or a missing cast plays nothing.
        RifleItem.onCharge = charge -> {
            class_746 player = class_310.method_1551().field_1724;
            CasterFx.CastEntry cast = player == null
                    ? null : CasterFx.getCast(player.method_5628());
            if (cast != null && charge - cast.startTick() < 10) {
                class_310.method_1551().method_1483()
                        .method_4873(class_1109.method_4758(ModSounds.TANYA_FIZZLE, 1.0F));
            }
        };
        // When SkillKeys.menu is null, the hint falls back to "H"; otherwise it uses the bound
        // key's name.
        RifleItem.hintKey = () -> SkillKeys.menu == null
                ? "H" : SkillKeys.name(SkillKeys.menu).getString();

        TanyaDemo.LOGGER.info("The Type 95 is ready.");
    }

    /**
     * Looks up the player's current effect by method_5628. Charging is refused while that effect's
     * tick is 18 or less (18 refuses, 19 allows). With no effect, or once it is past 18, the
     * selection is sent and true is returned.
     */
    private static boolean startCharge(class_1657 player) {
        SpellEffect existing = FxManager.findById(player.method_5628());
        if (existing != null && existing.getTick() <= 18) {
            return false;
        }
        RifleTuningScreen.sendSelection();
        return true;
    }
}
