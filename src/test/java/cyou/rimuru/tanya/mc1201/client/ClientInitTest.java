/*
 * Checks that client setup has wired up what the other client tests depend on. That means the
 * packet receivers, the Forge bus listeners, the tanya_demo post effect and its shader warmup, the
 * rifle's custom item renderer and extra model, and the rifle's client hooks. It reads the state
 * left after ClientGame.start and calls the hooks directly.
 */
package cyou.rimuru.tanya.mc1201.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.mc1201.client.magic.WhiteSpaceSource;
import cyou.rimuru.rimulib.mc1201.client.net.RimuNetClient;
import cyou.rimuru.rimulib.mc1201.client.render.PostFx;
import cyou.rimuru.rimulib.mc1201.client.render.ShaderWarmup;
import cyou.rimuru.tanya.mc1201.client.item.RifleItemRenderer;
import cyou.rimuru.tanya.mc1201.net.CooldownPacket;
import cyou.rimuru.tanya.mc1201.net.MarkSyncPacket;
import cyou.rimuru.tanya.mc1201.net.ShotPacket;
import cyou.rimuru.tanya.mc1201.net.TunePacket;
import cyou.rimuru.tanya.mc1201.rifle.RifleItem;

import java.util.HashSet;
import java.util.Set;

import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ClientInitTest {
    @BeforeEach
    void start() {
        ClientGame.start();
    }

    @Test
    void clientInitRegistersReceiversListenersHooksAndRifleHooks() {
        assertNotNull(ShotPacket.shotPacket.clientReceiver());
        assertNotNull(CooldownPacket.cooldowns.clientReceiver());
        assertNotNull(MarkSyncPacket.markSyncPacket.clientReceiver());
        // Each of these five event types must have a listener on the Forge bus; the failure
        // message names the type.
        for (Class<?> type : new Class<?>[] {ClientPlayerNetworkEvent.LoggingIn.class, ClientPlayerNetworkEvent.LoggingOut.class,
                TickEvent.ClientTickEvent.class, RenderGuiOverlayEvent.Pre.class, RenderGuiEvent.Post.class}) {
            assertTrue(MinecraftForge.EVENT_BUS.listenerTypes().contains(type), type.getName());
        }
        assertTrue(PostFx.isRegistered("tanya_demo") && PostFx.isWardAware("tanya_demo"));
        assertTrue(ShaderWarmup.warm("tanya_demo", "tanya_bolt"));
        // Exactly one WhiteSpaceSource is filming.
        assertEquals(1, WhiteSpaceSource.filming().size());

        // A one-slot array captures the extensions, because a lambda cannot assign a local
        // variable.
        IClientItemExtensions[] ext = new IClientItemExtensions[1];
        ((RifleItem) ClientGame.player.m_21205_().m_41720_()).initializeClient(e -> ext[0] = e);
        assertInstanceOf(RifleItemRenderer.class, ext[0].getCustomRenderer());
        // Two calls return the same renderer, so a single instance is shared.
        assertSame(ext[0].getCustomRenderer(), ext[0].getCustomRenderer());
        Set<ResourceLocation> extra = new HashSet<>();
        // The additional-model event goes on the mod's own event bus rather than the Forge bus,
        // and it must add only the icon location.
        ClientGame.mod.getEventBus().post(new ModelEvent.RegisterAdditional(extra));
        assertEquals(Set.of(RifleItemRenderer.iconLocation), extra);

        // The rifle's client hooks: charging is allowed and resends the tuning; the hint names H.
        RimuNetClient.clearSent();
        assertTrue(RifleItem.canShoot.test(ClientGame.player));
        // Clearing the sent list first makes the TunePacket the first packet that canShoot sends.
        assertInstanceOf(TunePacket.class, RimuNetClient.sent().get(0));
        assertEquals("H", RifleItem.hintKeyName.get());
        int before = ClientGame.mc.m_91106_().played().size();
        // Calling onClientCharge with 30 must play no sound: the played count stays the same.
        RifleItem.onClientCharge.accept(30);
        assertEquals(before, ClientGame.mc.m_91106_().played().size());
    }
}
