/*
 * Wires the client side, called once from the mod constructor on the physical client with the mod
 * event bus. It binds handlers for the three server-to-client packets, hooks FxRenderer,
 * ChargeTracker, FreeLookCamera and the HUD classes into Forge tick, render and network events,
 * and registers them with rimulib's shared hooks. It also installs the static callbacks RifleItem
 * uses when a shot starts, when a charge is released and when a key hint is shown. All state lives
 * in those other classes. Tuning is pushed to the server on login and again before each accepted
 * shot.
 */
package cyou.rimuru.tanya.mc1201.client;

import cyou.rimuru.rimulib.mc1201.client.ClientHooks;
import cyou.rimuru.rimulib.mc1201.client.CutsceneKeys;
import cyou.rimuru.rimulib.mc1201.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.mc1201.client.magic.ClientSkills;
import cyou.rimuru.rimulib.mc1201.client.magic.SkillKeys;
import cyou.rimuru.rimulib.mc1201.client.magic.WhiteSpaceSource;
import cyou.rimuru.rimulib.mc1201.client.net.RimuNetClient;
import cyou.rimuru.rimulib.mc1201.client.render.PostFx;
import cyou.rimuru.rimulib.mc1201.client.render.ShaderWarmup;
import cyou.rimuru.rimulib.mc1201.client.ui.SaoUi;
import cyou.rimuru.tanya.mc1201.TanyaDemo;
import cyou.rimuru.tanya.mc1201.client.fx.ChargeHud;
import cyou.rimuru.tanya.mc1201.client.fx.ChargeTracker;
import cyou.rimuru.tanya.mc1201.client.fx.FreeLookCamera;
import cyou.rimuru.tanya.mc1201.client.fx.FxRenderer;
import cyou.rimuru.tanya.mc1201.client.fx.FxTracker;
import cyou.rimuru.tanya.mc1201.client.fx.RadarOverlay;
import cyou.rimuru.tanya.mc1201.client.fx.SpellEffect;
import cyou.rimuru.tanya.mc1201.client.item.RifleItemRenderer;
import cyou.rimuru.tanya.mc1201.client.menu.RifleTuningScreen;
import cyou.rimuru.tanya.mc1201.net.CooldownPacket;
import cyou.rimuru.tanya.mc1201.net.MarkSyncPacket;
import cyou.rimuru.tanya.mc1201.net.ShotPacket;
import cyou.rimuru.tanya.mc1201.registry.RifleSkills;
import cyou.rimuru.tanya.mc1201.registry.SoundRegistry;
import cyou.rimuru.tanya.mc1201.rifle.RifleItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public final class TanyaDemoClient {

    private TanyaDemoClient() {
    }

    //Registering the client-side receivers and event listeners
    public static void init(IEventBus bus) {
        CutsceneKeys.register();
        CutsceneDirector.load();
        SaoUi.init();

        RifleItemRenderer.registerListeners(bus);

        // Each packet handler defers its work through ctx.client().execute, so FxRenderer,
        // ClientSkills and ChargeTracker are updated on the client thread rather than the thread
        // that delivered the packet.
        RimuNetClient.receive(ShotPacket.shotPacket, (msg, ctx) ->
                ctx.client().execute(() -> FxRenderer.spawn(msg)));

        // The cooldown packet carries parallel ids and times arrays, applied under this mod's id.
        RimuNetClient.receive(CooldownPacket.cooldowns, (msg, ctx) ->
                ctx.client().execute(() -> ClientSkills.apply(TanyaDemo.MOD_ID, msg.ids(), msg.times())));

        RimuNetClient.receive(MarkSyncPacket.markSyncPacket, (msg, ctx) ->
                ctx.client().execute(() -> ChargeTracker.applySync(msg)));

        IEventBus forgeBus = MinecraftForge.EVENT_BUS;

        //Reset every local effect on disconnect
        forgeBus.addListener((ClientPlayerNetworkEvent.LoggingOut ev) -> {
            // Clearing on logout keeps effects and charge state from one server out of the next
            // session.
            FxRenderer.clear();
            ChargeTracker.clear();
        });

        // Sends the locally saved tuning on login so the server holds current values before the
        // first shot.
        forgeBus.addListener((ClientPlayerNetworkEvent.LoggingIn ev) -> RifleTuningScreen.sendTuningToServer());

        //Trackers update at tick start, effects at tick end while the game is not paused
        forgeBus.addListener((TickEvent.ClientTickEvent tick) -> {
            Minecraft mc = Minecraft.m_91087_();
            if (tick.phase == TickEvent.Phase.START) {
                ChargeTracker.tick(mc);
                FxTracker.tick(mc);
            } else if (!mc.m_91104_()) {
                // Because this is skipped while paused, effects freeze in place instead of
                // advancing behind a pause menu.
                FxRenderer.tick(mc);
            }
        });
        //Delegate the effect draw pass to the shared post-FX dispatcher
        PostFx.register(TanyaDemo.MOD_ID, FxRenderer::setMatrices, FxRenderer::render);
        PostFx.wardAware(TanyaDemo.MOD_ID);
        ShaderWarmup.register(TanyaDemo.MOD_ID, FxRenderer::warmEffect);

        WhiteSpaceSource.of(TanyaDemo.MOD_ID)
                .order(3)
                .films(true)
                .credit(TanyaDemo.CREDIT, TanyaDemo.CREDIT_HANDLE);
        // The rifle skill opens RifleTuningScreen in place of the default screen for that skill.
        WhiteSpaceSource.ownScreen(RifleSkills.rifleSkill, RifleTuningScreen::open);
        ClientHooks.shake(FxRenderer::applyShake);
        ClientHooks.stage(FreeLookCamera::getCameraPose);
        // The hand is hidden while any one of these four conditions holds.
        ClientHooks.hideHand(() -> FreeLookCamera.isFadeVisible() || FreeLookCamera.isAligned()
                || FreeLookCamera.isTurningFast() || FxRenderer.hasImpactWindow());
        ClientHooks.limitTurn(FreeLookCamera::applyLookInput);

        //Cancel overlays during cutscenes, on the tuning screen and under a screen cover; the crosshair also while aiming
        forgeBus.addListener(EventPriority.HIGHEST, (RenderGuiOverlayEvent.Pre ev) -> {
            // HIGHEST priority cancels the overlay before normal-priority listeners run, so they
            // do not receive it. The camera conditions apply only to the crosshair overlay; every
            // other overlay is cancelled only by the checks on the next line.
            boolean crosshairWard = ev.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id())
                    && (FreeLookCamera.isFadeVisible() || FreeLookCamera.isAligned() || FreeLookCamera.isPlayerEligible());
            // f_91080_ holds the open screen; any overlay is dropped while it is a
            // RifleTuningScreen.
            if (CutsceneDirector.hideHud() || Minecraft.m_91087_().f_91080_ instanceof RifleTuningScreen || crosshairWard || FxRenderer.hasScreenCover()) ev.setCanceled(true);
        });

        //The mod HUD is skipped while a cutscene hides the HUD; the cutscene HUD is always drawn last
        forgeBus.addListener((RenderGuiEvent.Post rd) -> {
            var pt = rd.getPartialTick();
            if (CutsceneDirector.hideHud()) {
                CutsceneDirector.renderHud(rd.getGuiGraphics(), pt);
            } else {
                // Under a screen cover the radar and charge HUD are skipped, but the cutscene HUD
                // below still draws.
                if (!FxRenderer.hasScreenCover()) {
                    RadarOverlay.renderOverlay(rd.getGuiGraphics(), pt);
                    ChargeHud.render(rd.getGuiGraphics(), pt); //On top of the radar
                }
                CutsceneDirector.renderHud(rd.getGuiGraphics(), pt);
            }
        });

        //Wiring the rifle into its client hooks
        RifleItem.canShoot = TanyaDemoClient::startCharge;
        // held is compared against the charge's startTick. For example, a start of 100 and a held
        // of 108 gives 8, so the fizzle plays; a held of 110 gives 10, so it does not.
        RifleItem.onClientCharge = held -> {
            LocalPlayer mine = Minecraft.m_91087_().f_91074_;
            // With no local player, or no charge recorded for its m_19879_ value, own stays null
            // and no sound plays.
            ChargeTracker.ChargeState own = mine == null ? null : ChargeTracker.getCharge(mine.m_19879_());
            //Fizzle when released within 10 ticks of the charge start
            if (own != null && held - own.startTick() < 10) {
                Minecraft.m_91087_().m_91106_().m_120367_(
                        SimpleSoundInstance.m_119752_(SoundRegistry.fizzle, 1.0F));
            }
        };
        //Resolve the menu key name when the hint is shown, falling back to "H"
        RifleItem.hintKeyName = () -> SkillKeys.menu == null
                ? "H"
                : SkillKeys.name(SkillKeys.menu).getString();

        //Start the auto test only when the devtest class is present
        try {
            // Looks for an optional class next to the mod's package and invokes its static
            // no-argument register method with a null receiver. ClassNotFoundException must be
            // caught before its superclass ReflectiveOperationException. A missing class is
            // ignored, while a missing method, denied access or an exception thrown inside
            // register is logged.
            Class.forName(TanyaDemo.class.getPackageName() + ".devtest.DevAutoTest")
                    .getMethod("register").invoke(null);
        } catch (ClassNotFoundException ignored) {
            // no devtest class present
        } catch (ReflectiveOperationException e) {
            TanyaDemo.LOGGER.error("The auto test failed to start", e);
        }

        TanyaDemo.LOGGER.info("The Type 95 is ready.");
    }

    //Refuses the shot while the player's own effect is at most 18 ticks along
    private static boolean startCharge(Player player) {
        // Looks up the player's running effect by m_19879_. With no effect the shot is allowed; at
        // tick 18 it is refused and at tick 19 it is allowed.
        SpellEffect active = FxRenderer.findById(player.m_19879_());
        if (active != null && active.getTick() <= 18) return false;

        // Tuning is sent before the shot is allowed, so the server receives the current values
        // ahead of it.
        RifleTuningScreen.sendTuningToServer();
        return true;
    }
}
