/*
 * Checks the mod's client rendering without a mixin runtime. MixinHarness builds a copy of each
 * mixin class that extends its target, and the tests call its handlers by name with hand-made
 * CallbackInfo objects. drawHeld and renderer are static so other tests can draw the held rifle
 * the same way. Each test starts from ClientGame.start() and uses ClientGame's shared player, mob,
 * level, server player and mod event bus.
 */
package cyou.rimuru.tanya.mc1201.client;

import static cyou.rimuru.tanya.mc1201.client.ClientGame.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import cyou.rimuru.tanya.mc1201.client.item.RifleItemRenderer;
import cyou.rimuru.tanya.mc1201.client.item.RifleRenderer;
import cyou.rimuru.tanya.mc1201.magic.FootingManager;
import cyou.rimuru.tanya.mc1201.rifle.RifleItem;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.event.ModelEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class ClientRenderTest {
    private static final String MIXINS = "cyou.rimuru.tanya.mc1201.client.mixin.";

    @BeforeEach
    void start() {
        ClientGame.start();
    }

    /** Draws the held rifle as the hand renderer does, with the owner mixin around the draw. */
    static MultiBufferSource.BufferSource drawHeld(ItemDisplayContext context) throws Exception {
        // renderer() casts this stack's item to RifleItem, so the player must be holding the rifle
        // when this runs.
        ItemStack stack = player.m_21205_();
        RifleItemRenderer renderer = renderer();
        // No constructor types are given, so the copy calls the target's no-argument constructor.
        Object hand = MixinHarness.create(MIXINS + "HeldItemOwnerMixin", ItemInHandRenderer.class, new Class<?>[0]);
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        PoseStack pose = new PoseStack();
        // As vanilla: the arm's place in view space, then the item renderer's half-block shift.
        if (context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND) {
            // Only this context gets the arm offset. Every other context starts from the bare
            // half-block shift below, so the two draws in the first test begin from different
            // poses.
            pose.m_252880_(0.56f, -0.52f, -0.72f);
        }
        pose.m_252880_(-0.5f, -0.5f, -0.5f);
        // One non-cancellable callback is shared by both handlers, as a single injected call would
        // share it.
        CallbackInfo ci = new CallbackInfo("m_269530_", false);
        // Light 0xF000F0 is full brightness. The first test checks that
        // RifleItemRenderer.renderingEntity is null again once tanya$done has run.
        MixinHarness.call(hand, "tanya$owner", player, stack, context, false, pose, buffers, 0xF000F0, ci);
        renderer.m_108829_(stack, context, pose, buffers, 0xF000F0, 0);
        MixinHarness.call(hand, "tanya$done", player, stack, context, false, pose, buffers, 0xF000F0, ci);
        return buffers;
    }

    static RifleItemRenderer renderer() {
        RifleItemRenderer[] out = new RifleItemRenderer[1];
        ((RifleItem) player.m_21205_().m_41720_()).initializeClient(e -> out[0] = (RifleItemRenderer) e.getCustomRenderer());
        return out[0];
    }

    private static List<BufferBuilder.Vertex> cutout(MultiBufferSource.BufferSource buffers) {
        // This is the layer keyed by the rifle texture, on which the held and GUI draws are
        // compared.
        return buffers.buffers().get(RenderType.m_110458_(RifleRenderer.TEXTURE)).vertices();
    }

    @Test
    void rifleRendererEmitsTheRiflePosedPerContextAndTheGuiUsesTheIcon() throws Exception {
        MultiBufferSource.BufferSource held = drawHeld(ItemDisplayContext.FIRST_PERSON_RIGHT_HAND);
        assertNull(RifleItemRenderer.renderingEntity);
        // The first-person draw must request exactly three render types, and each must receive
        // vertices.
        assertEquals(3, held.buffers().size());
        held.buffers().values().forEach(b -> assertTrue(b.vertices().size() > 0));
        MultiBufferSource.BufferSource gui = new MultiBufferSource.BufferSource();
        PoseStack guiPose = new PoseStack();
        guiPose.m_252880_(-0.5f, -0.5f, -0.5f);
        renderer().m_108829_(player.m_21205_(), ItemDisplayContext.GUI, guiPose, gui, 0xF000F0, 0);
        // Equal vertex counts mean the same geometry is drawn in both contexts; only the first
        // vertex's position must differ.
        assertEquals(cutout(held).size(), cutout(gui).size());
        assertNotEquals(cutout(held).get(0).position(), cutout(gui).get(0).position(), "posed per context");

        // Only identity matters for these two models, since the wrapper is checked with
        // assertSame.
        BakedModel rifle = new Model();
        BakedModel icon = new Model();
        Map<ResourceLocation, BakedModel> models = new HashMap<>();
        ModelResourceLocation rifleId = new ModelResourceLocation(new ResourceLocation("tanya_demo", "type95_rifle"), "inventory");
        models.put(rifleId, rifle);
        models.put(RifleItemRenderer.iconLocation, icon);
        // The mod's handler for this event must swap the entry under rifleId for a wrapper,
        // because the fake model alone cannot return the icon.
        ClientGame.mod.getEventBus().post(new ModelEvent.ModifyBakingResult(models));
        BakedModel wrapped = models.get(rifleId);
        assertSame(icon, wrapped.applyTransform(ItemDisplayContext.GUI, new PoseStack(), false));
        assertSame(rifle, wrapped.applyTransform(ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, new PoseStack(), false));
        // Both fake models return false here, so true has to come from the wrapper.
        assertTrue(wrapped.m_7521_());
    }

    @Test
    void armPoseMixinPosesBothArmsForTheRifleOnly() throws Exception {
        PlayerModel<?> model = (PlayerModel<?>) MixinHarness.create(MIXINS + "PlayerModelPoseMixin", PlayerModel.class, new Class<?>[0]);
        CallbackInfo ci = new CallbackInfo("m_6973_", false);
        // With ClientGame.mob the handler must leave f_102811_ unposed.
        MixinHarness.call(model, "tanya$rifle", ClientGame.mob, 0f, 0f, 0f, 0f, 0f, ci);
        assertEquals(0f, model.f_102811_.f_104203_);
        MixinHarness.call(model, "tanya$rifle", player, 0f, 0f, 0f, 10f, 5f, ci);
        assertNotEquals(0f, model.f_102811_.f_104203_);
        assertNotEquals(0f, model.f_102812_.f_104203_);
        // After posing, f_103375_ must follow f_102811_ on f_104204_, and f_103374_ must follow
        // f_102812_ on f_104205_.
        assertEquals(model.f_102811_.f_104204_, model.f_103375_.f_104204_);
        assertEquals(model.f_102812_.f_104205_, model.f_103374_.f_104205_);
    }

    @Test
    void walkMixinSpeedsUpOnlyWhileUsingTheRifle() throws Exception {
        LocalPlayer walker = (LocalPlayer) MixinHarness.create(MIXINS + "LocalPlayerWalkMixin", LocalPlayer.class,
                new Class<?>[] {ClientLevel.class}, ClientGame.level);
        // With nothing in use the input comes back unchanged. The result is a boxed Float, so the
        // comparison is exact.
        assertEquals(0.2f, MixinHarness.call(walker, "tanya$step", 0.2f));
        walker.m_21008_(InteractionHand.MAIN_HAND, player.m_21205_());
        walker.m_6672_(InteractionHand.MAIN_HAND);
        // Once the copy is using the player's held stack, the same 0.2 input must give exactly
        // 0.35f.
        assertEquals(0.35f, MixinHarness.call(walker, "tanya$step", 0.2f));
    }

    @Test
    void serverFloatingMixinClearsTheFlagOnlyForFootingPlayers() throws Exception {
        Object listener = MixinHarness.create(MIXINS + "ServerFloatingMixin", ServerGamePacketListenerImpl.class,
                new Class<?>[] {ServerPlayer.class}, ClientGame.serverPlayer);
        // The constructor fills only the target's fields, so the copy's own f_9743_ and f_9736_,
        // which the handler reads, are set here by reflection.
        MixinHarness.set(listener, "f_9743_", ClientGame.serverPlayer);
        MixinHarness.set(listener, "f_9736_", true);
        MixinHarness.call(listener, "tanya$footing", new CallbackInfo("m_9933_", false));
        // The server player is not footing yet, so the flag stays true.
        assertEquals(true, MixinHarness.get(listener, "f_9736_"));

        // use(), mark(), leaving the ground and one tick put the server player into the footing
        // state checked next.
        ClientGame.use();
        ClientGame.mark();
        ClientGame.serverPlayer.setOnGround(false);
        ClientGame.tick(1);
        assertTrue(FootingManager.isFooting(ClientGame.serverPlayer));
        MixinHarness.call(listener, "tanya$footing", new CallbackInfo("m_9933_", false));
        assertEquals(false, MixinHarness.get(listener, "f_9736_"));
    }

    @Test
    void mixinConfigNamedInManifestListsEveryMixinOnItsSide() throws Exception {
        // The manifest beside mods.toml: the mod's own, not the first one on the classpath.
        var manifest = new java.net.URL(getClass().getResource("/META-INF/mods.toml"), "MANIFEST.MF");
        // MixinConfigs names the mixin JSON, which is then read from the classpath root.
        String name = new java.util.jar.Manifest(manifest.openStream()).getMainAttributes().getValue("MixinConfigs");
        JsonObject config;
        try (var in = new InputStreamReader(getClass().getResourceAsStream("/" + name))) {
            config = new JsonParser().parse(in).getAsJsonObject();
        }
        Map<String, List<String>> sides = new HashMap<>();
        for (String side : new String[] {"mixins", "client"}) {
            List<String> names = new java.util.ArrayList<>();
            // Gson gives null for a missing mixins, client or package key, so such a config fails
            // with an exception rather than an assertion.
            config.getAsJsonArray(side).forEach(e -> names.add(e.getAsString()));
            sides.put(side, names);
            for (String mixin : names) {
                assertTrue(MixinHarness.isMixin(config.get("package").getAsString() + "." + mixin), mixin);
            }
        }
        // The mixins array applies on both sides; every other mixin here is client-only.
        assertEquals(List.of("ServerFloatingMixin"), sides.get("mixins"));
        assertEquals(4, sides.get("client").size());
    }

    /**
     * A minimal BakedModel with no quads, a null sprite and null transforms, and the shared
     * ItemOverrides constant instead of null.
     */
    private static final class Model implements BakedModel {
        @Override public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) { return List.of(); }
        @Override public boolean m_7541_() { return true; }
        @Override public boolean m_7539_() { return false; }
        @Override public boolean m_7547_() { return true; }
        @Override public boolean m_7521_() { return false; }
        @Override public TextureAtlasSprite m_6160_() { return null; }
        @Override public ItemTransforms m_7442_() { return null; }
        @Override public ItemOverrides m_7343_() { return ItemOverrides.f_111734_; }
    }
}
