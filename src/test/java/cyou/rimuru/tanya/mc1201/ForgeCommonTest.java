/*
 * Tests the Forge variant's server-side logic by loading the mod through ForgeExample, which also
 * builds each scene and drives use, mark and ticks. Every test gets a new scene with RimuNet's
 * sent log cleared, and the teardown stops that scene's server. Outgoing packets are read back
 * from the log, and client packets are injected with RimuNet.fromClient. A shot is fired by using
 * the rifle, marking the mob, holding for some ticks and releasing; it is then looked up in
 * SpellRegistry by rifle and player. SpellRegistry, MagicManager and FootingManager are static,
 * which is why the stopping test checks that they reset.
 */
package cyou.rimuru.tanya.mc1201;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.mc1201.bulwark.Bulwark;
import cyou.rimuru.rimulib.mc1201.bulwark.Threat;
import cyou.rimuru.rimulib.mc1201.net.RimuNet;
import cyou.rimuru.rimulib.mc1201.skill.SkillSet;
import cyou.rimuru.rimulib.mc1201.skill.Tuning;
import cyou.rimuru.rimulib.mc1201.terrain.Carving;
import cyou.rimuru.tanya.mc1201.magic.FootingManager;
import cyou.rimuru.tanya.mc1201.magic.MagicManager;
import cyou.rimuru.tanya.mc1201.net.CooldownPacket;
import cyou.rimuru.tanya.mc1201.net.MarkPacket;
import cyou.rimuru.tanya.mc1201.net.MarkSyncPacket;
import cyou.rimuru.tanya.mc1201.net.ShotPacket;
import cyou.rimuru.tanya.mc1201.net.TunePacket;
import cyou.rimuru.tanya.mc1201.registry.DamageTypes;
import cyou.rimuru.tanya.mc1201.registry.RifleRegistry;
import cyou.rimuru.tanya.mc1201.registry.RifleSkills;
import cyou.rimuru.tanya.mc1201.rifle.ElsiniumRifle;
import cyou.rimuru.tanya.mc1201.rifle.RifleItem;
import cyou.rimuru.tanya.mc1201.shot.BulletTime;
import cyou.rimuru.tanya.mc1201.shot.ActiveShot;
import cyou.rimuru.tanya.mc1201.shot.SpellRegistry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;
import net.minecraftforge.registries.RegisterEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Forge variant's common side, driven through the @Mod constructor and a stand-in server. */
class ForgeCommonTest {
    /**
     * The only rifle fired here; fire and every SpellRegistry lookup key on it.
     */
    private static final ElsiniumRifle FORMULA = ElsiniumRifle.EXPLOSION_FORMULA;
    /** The example (default package) supplies the host's setup; reached by reflection from this package. */
    private static Class<?> example;
    /**
     * Replaced for each test by scene(), and once more inside
     * craterChangesBlocksOnlyWithMobGriefing after the first server is stopped.
     */
    private Scene s;

    /** The example's scene, typed. */
    private record Scene(Object raw, MinecraftServer server, ServerLevel level, ServerPlayer player, Zombie mob) {
    }

    /**
     * Invokes the first public method of the example with this name, statically with a null
     * receiver. Overloads are not told apart, so names there must be unique.
     */
    private static Object ex(String name, Object... args) {
        try {
            for (Method m : example.getMethods()) {
                if (m.getName().equals(name)) {
                    return m.invoke(null, args);
                }
            }
            // Thrown inside the try so a missing method is reported through the same
            // RuntimeException wrapping as other reflective failures.
            throw new NoSuchMethodException(name);
        } catch (InvocationTargetException e) {
            // An unchecked exception from the example is rethrown as its own type, so assertions
            // on exception classes still see it; checked ones are wrapped.
            throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Scene newScene() {
        try {
            Object raw = ex("scene", 20.0);
            Class<?> type = raw.getClass();
            // Accessors are found by name on the scene's runtime class, so this class needs no
            // compile-time reference to the example's scene type.
            return new Scene(raw, (MinecraftServer) type.getMethod("server").invoke(raw), (ServerLevel) type.getMethod("level").invoke(raw),
                    (ServerPlayer) type.getMethod("player").invoke(raw), (Zombie) type.getMethod("mob").invoke(raw));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private void use() {
        ex("use", s.raw());
    }

    private void mark() {
        ex("mark", s.raw(), s.mob());
    }

    private void ticks(int n) {
        ex("ticks", s.raw(), n);
    }

    @SuppressWarnings("unchecked")
    private static <T> T loaded(String field) {
        try {
            return (T) example.getField(field).get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @BeforeAll
    static void load() throws ClassNotFoundException {
        example = Class.forName("ForgeExample");
        // Runs once for the whole class, so the construction test reads the events recorded during
        // this single load.
        ex("loadMod");
    }

    @BeforeEach
    void scene() {
        s = newScene();
        // Cleared after the scene is built, so packets sent during setup are dropped and index 0
        // is the first packet the test itself caused.
        RimuNet.clearSent();
    }

    @AfterEach
    void stop() {
        // Calling m_7041_ after each test clears shots, charges, footing and cooldowns, as
        // stoppingClearsShotsChargesAndFooting checks.
        s.server().m_7041_();
        RimuNet.clearSent();
    }

    private <T> List<T> sent(Class<T> type) {
        // Keeps only packets of the given class, in send order.
        return RimuNet.sent().stream().map(RimuNet.Sent::packet).filter(type::isInstance).map(type::cast).toList();
    }

    /**
     * The hold counts ticks after the mark, with the charge having started at use. The tests show
     * that 9 ticks is too early and 20 fires.
     */
    private ActiveShot fire(int hold) {
        use();
        mark();
        ticks(hold);
        s.player().releaseUsingItem();
        // Returns null when no shot started. During cooldown it returns the shot already running,
        // which is what lets releaseDoesNotFireTooEarlyWithoutAMarkOrInCooldown compare with
        // assertSame.
        return SpellRegistry.find(FORMULA, s.player().m_20148_());
    }

    private void runShot() {
        // Ticks until no shot remains, capped at 1000 ticks so a shot that never ends stops the
        // loop instead of hanging.
        for (int i = 0; i < 1000 && !SpellRegistry.snapshot().isEmpty(); i++) {
            ticks(1);
        }
    }

    @Test
    void constructionRegistersEverything() {
        RegisterEvent sounds = (RegisterEvent) ForgeCommonTest.<List<?>>loaded("loadEvents").get(0);
        RegisterEvent items = (RegisterEvent) ForgeCommonTest.<List<?>>loaded("loadEvents").get(1);
        // Exactly 25 sounds, all in the tanya_demo namespace, and exactly one item, the rifle.
        assertEquals(25, sounds.registered().size());
        assertTrue(sounds.registered().keySet().stream().allMatch(id -> id.m_135827_().equals("tanya_demo")));
        assertEquals(List.of(new ResourceLocation("tanya_demo", "type95_rifle")), List.copyOf(items.registered().keySet()));
        assertTrue(RifleRegistry.rifle instanceof RifleItem);
        assertSame(RifleRegistry.rifle, items.registered().values().iterator().next());
        BuildCreativeModeTabContentsEvent combat = (BuildCreativeModeTabContentsEvent) ForgeCommonTest.<List<?>>loaded("loadEvents").get(2);
        assertSame(RifleRegistry.rifle, combat.getEntries().get(0).m_41720_());
        assertEquals("item.tanya_demo.type95_rifle", RifleRegistry.rifle.m_5524_());

        assertTrue(SkillSet.all().contains(RifleSkills.rifleSkill));
        assertEquals(1, SkillSet.skillCount("tanya_demo"));
        // The three server-to-client packets can be sent, the two client-to-server ones have receivers.
        RimuNet.send(s.player(), new ShotPacket(1, 0, 0, 0, 1, 2, 3, 64, 1F, 0.5F, 1F, 7L, 3));
        RimuNet.send(s.player(), new CooldownPacket(new int[] {0}, new int[] {5}));
        RimuNet.send(s.player(), new MarkSyncPacket(1, 2, 3, 4, 5, 6, 7));
        assertEquals(3, RimuNet.sent().size());
        // The logged packet is compared with a newly built one, so ShotPacket must compare by
        // field values.
        assertEquals(new ShotPacket(1, 0, 0, 0, 1, 2, 3, 64, 1F, 0.5F, 1F, 7L, 3), RimuNet.sent().get(0).packet());
        RimuNet.fromClient(s.player(), new TunePacket(2F, 10F));
        RimuNet.fromClient(s.player(), new MarkPacket(0, 0, 0, 0, 0));
        // Sending a client-to-server packet from the server side must throw
        // IllegalArgumentException, even though receiving it via fromClient works.
        assertThrows(IllegalArgumentException.class, () -> RimuNet.send(s.player(), new TunePacket(1F, 1F)));

        List<Class<?>> game = MinecraftForge.EVENT_BUS.listenerTypes();
        assertTrue(game.containsAll(List.of(PlayerEvent.PlayerLoggedInEvent.class, TickEvent.ServerTickEvent.class,
                ServerStoppingEvent.class)));
        // The example runs as a client, so the mod bus also carries the client's model listeners.
        assertEquals(List.of(RegisterEvent.class, RegisterEvent.class, BuildCreativeModeTabContentsEvent.class,
                ModelEvent.RegisterAdditional.class, ModelEvent.ModifyBakingResult.class),
                ForgeCommonTest.<FMLModContainer>loaded("mod").getEventBus().listenerTypes());
    }

    @Test
    void loginSendsCooldowns() {
        ex("login", s.raw());
        CooldownPacket cooldowns = sent(CooldownPacket.class).get(0);
        // The first cooldown packet on login carries id 0 with a time of 600.
        assertEquals(0, cooldowns.ids()[0]);
        assertEquals(600, cooldowns.times()[0]);
    }

    @Test
    void useStartsInMainHandAndResetsTheCharge() {
        use();
        assertTrue(s.player().m_6117_());
        ticks(5);
        mark();
        // The mark comes after five held ticks and the charge reads 5, so the count runs from use,
        // not from the mark.
        assertEquals(5, MagicManager.getCharge(s.player()).ticks());
        s.player().releaseUsingItem();
        RimuNet.clearSent();
        use();
        // A fresh use resets the count to 0 and syncs that zero in a MarkSyncPacket.
        assertEquals(0, MagicManager.getCharge(s.player()).ticks());
        assertEquals(0, sent(MarkSyncPacket.class).get(0).ticks());

        s.player().stopUsingItem();
        ItemStack stack = new ItemStack(RifleRegistry.rifle);
        s.player().m_21008_(InteractionHand.OFF_HAND, stack);
        // Use from the off hand passes, and so does use by a spectator, after which the player is
        // not using an item.
        assertEquals(InteractionResult.PASS, stack.m_41682_(s.level(), s.player(), InteractionHand.OFF_HAND).m_19089_());
        s.player().setSpectator(true);
        assertEquals(InteractionResult.PASS, s.player().m_21205_().m_41682_(s.level(), s.player(), InteractionHand.MAIN_HAND).m_19089_());
        assertFalse(s.player().m_6117_());
    }

    @Test
    void marksSetTheChargeWhenTheRulesHold() {
        mark();
        MagicManager.Charge entity = MagicManager.getCharge(s.player());
        assertEquals(s.mob().m_19879_(), entity.entityId());
        assertEquals(s.mob().m_20191_().m_82399_(), entity.pos());
        MarkSyncPacket sync = sent(MarkSyncPacket.class).get(0);
        assertEquals(s.mob().m_19879_(), sync.targetId());
        // An entity mark stores the mob's id and syncs kind 2 with the mob as target.
        assertEquals(2, sync.kind());

        RimuNet.fromClient(s.player(), new MarkPacket(1, 10, 63, 4, 0));
        // A point mark is stored with its position, an entity id of -1 and a trailing 0, whatever
        // the packet's last field was.
        assertEquals(new MagicManager.Charge(1, new Vec3(10, 63, 4), -1, 0), MagicManager.getCharge(s.player()));
        RimuNet.fromClient(s.player(), new MarkPacket(3, 30, 80, 0, 0));
        assertEquals(3, MagicManager.getCharge(s.player()).kind());
        // Out of range, or a dead or missing entity, leaves the charge as it was.
        RimuNet.fromClient(s.player(), new MarkPacket(1, 2000, 64, 0, 0));
        RimuNet.fromClient(s.player(), new MarkPacket(2, 0, 0, 0, 99999));
        s.mob().m_21153_(0F);
        mark();
        // Only the kind is checked: still 3 after all three rejected marks, so none replaced the
        // kind-3 charge.
        assertEquals(3, MagicManager.getCharge(s.player()).kind());

        RimuNet.clearSent();
        RimuNet.fromClient(s.player(), new MarkPacket(0, 0, 0, 0, 0));
        assertNull(MagicManager.getCharge(s.player()));
        // Kind 0 clears the charge and syncs a target of -1.
        assertEquals(-1, sent(MarkSyncPacket.class).get(0).targetId());
        // Without the rifle in hand a mark only clears.
        s.player().m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        RimuNet.fromClient(s.player(), new MarkPacket(1, 10, 63, 4, 0));
        assertNull(MagicManager.getCharge(s.player()));
    }

    @Test
    void tunePacketSetsTheTuning() {
        RimuNet.fromClient(s.player(), new TunePacket(2.5F, 30F));
        assertEquals(2.5F, MagicManager.getTuning(s.player()).power());
        assertEquals(30F, MagicManager.getTuning(s.player()).damage());
        // Clamped to the skill's limits; a non-finite power is ignored.
        RimuNet.fromClient(s.player(), new TunePacket(50F, 0.01F));
        // Worked clamp: power 50 becomes 10 and damage 0.01 becomes 1.
        assertEquals(10F, MagicManager.getTuning(s.player()).power());
        assertEquals(1F, MagicManager.getTuning(s.player()).damage());
        RimuNet.fromClient(s.player(), new TunePacket(Float.NaN, 5F));
        // Damage stays 1 rather than becoming 5, so a NaN power drops the whole packet, not just
        // the power.
        assertEquals(1F, MagicManager.getTuning(s.player()).damage());
        RimuNet.fromClient(s.player(), new TunePacket(1F, Float.POSITIVE_INFINITY));
        // An infinite damage value switches the tuning to erasing.
        assertTrue(MagicManager.getTuning(s.player()).erases());
    }

    @Test
    void releaseAfterAMarkFires() {
        ActiveShot shot = fire(20);
        assertNotNull(shot);
        assertEquals(1, sent(ShotPacket.class).size());
        assertEquals(s.player().m_19879_(), sent(ShotPacket.class).get(0).entityId());
        assertNull(MagicManager.getCharge(s.player()));
        // After firing, the charge is cleared and the player's cooldown is 600.
        assertEquals(600, MagicManager.getCooldown(s.player()));
        assertEquals(600, sent(CooldownPacket.class).get(0).ids()[0]);
        // The fired shot registers a threat of kind BOLT with Bulwark for the level.
        assertEquals(Threat.Kind.BOLT, Bulwark.active(s.level()).get(0).kind());
    }

    @Test
    void releaseDoesNotFireTooEarlyWithoutAMarkOrInCooldown() {
        // Marked but released after only 9 ticks, so no shot starts.
        assertNull(fire(9));
        RimuNet.fromClient(s.player(), new MarkPacket(0, 0, 0, 0, 0));
        use();
        ticks(20);
        s.player().releaseUsingItem();
        // With the mark cleared, holding 20 ticks still fires nothing.
        assertNull(SpellRegistry.find(FORMULA, s.player().m_20148_()));

        ActiveShot first = fire(20);
        assertNotNull(first);
        assertSame(first, fire(20));
        // The second fire hits the cooldown: the same shot comes back, the last chat message
        // mentions recharging, and only one ShotPacket exists.
        assertTrue(s.player().messages().get(s.player().messages().size() - 1).text().getString().contains("is recharging"));
        assertEquals(1, sent(ShotPacket.class).size());
    }

    @Test
    void strikeErasesInTheBlastAndShockwavePushesOnEndTicksOnly() {
        s.player().setCreative(true);
        Zombie far = new Zombie(s.level());
        far.setPos(70.5, 64, 0.5);
        s.level().m_7967_(far);
        ItemEntity item = new ItemEntity(s.level());
        item.setPos(22, 64, 3);
        s.level().m_7967_(item);
        Projectile arrow = new Projectile(s.level());
        arrow.setPos(18, 66, -2);
        s.level().m_7967_(arrow);
        ActiveShot shot = fire(20);
        int before = shot.ticksElapsed();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, s.server()));
        // A START-phase server tick must leave ticksElapsed unchanged, so shots advance only on
        // the other phase.
        assertEquals(before, shot.ticksElapsed());
        runShot();
        // In the blast, the mob dies with the explosionFormula damage type, the item and the
        // projectile are removed, and the creative caster survives.
        assertFalse(s.mob().m_6084_());
        assertSame(DamageTypes.explosionFormula, ((Holder.Reference<?>) s.mob().deathSource().typeHolder()).m_205785_());
        assertFalse(item.m_6084_());
        assertFalse(arrow.m_6084_());
        // The zombie at x 70.5 is outside the erasure but must be pushed along +X faster than 0.4
        // and lose some health.
        assertTrue(far.getDeltaMovement().f_82479_ > 0.4);
        assertTrue(far.m_21223_() < 20F);
        assertTrue(s.player().m_6084_());
    }

    @Test
    void aFiniteTuningHurtsWithTheHitType() {
        s.player().setCreative(true);
        RimuNet.fromClient(s.player(), new TunePacket(1F, 5F));
        ActiveShot shot = fire(20);
        while (shot.ticksElapsed() <= 18) {
            ticks(1);
        }
        // With damage tuned to 5, the mob must stand at 15 once ticksElapsed passes 18, hit with
        // explosionFormulaHit and credited to the player.
        assertEquals(15F, s.mob().m_21223_());
        assertSame(DamageTypes.explosionFormulaHit, ((Holder.Reference<?>) s.mob().lastDamageSource().typeHolder()).m_205785_());
        assertSame(s.player(), s.mob().lastDamageSource().m_7639_());
    }

    @Test
    void craterChangesBlocksOnlyWithMobGriefing() {
        s.player().setCreative(true);
        fire(20);
        runShot();
        assertTrue(s.level().blockChanges() > 1000);
        // The shot changes more than 1000 blocks, and the block at (20, 63, 0) must satisfy
        // m_60795_ afterwards.
        assertTrue(s.level().m_8055_(new BlockPos(20, 63, 0)).m_60795_());
        s.server().m_7041_();

        s = newScene();
        s.player().setCreative(true);
        // The first server is stopped and a new scene built. With GameRules.f_46132_ set false
        // there, the same shot must change no blocks.
        s.level().m_46469_().m_46170_(GameRules.f_46132_).m_46246_(false, s.server());
        fire(20);
        runShot();
        assertEquals(0, s.level().blockChanges());
    }

    @Test
    void footingHoldsAnAirbornePlayerAimingOrJustAfterAShot() {
        s.player().setCreative(true);
        AttributeInstance gravity = s.player().m_21051_(ForgeMod.ENTITY_GRAVITY.get());
        s.player().setOnGround(false);
        use();
        ticks(1);
        // Using alone leaves gravity at 0.08 while airborne; only the mark adds the STAND modifier
        // that brings it to 0.
        assertEquals(0.08, gravity.m_22135_(), 1e-9);
        mark();
        ticks(1);
        assertNotNull(gravity.m_22111_(FootingManager.STAND_ID));
        assertEquals(0.0, gravity.m_22135_(), 1e-9);
        ticks(10);
        s.player().releaseUsingItem();
        ActiveShot shot = SpellRegistry.find(FORMULA, s.player().m_20148_());
        ticks(1);
        assertNotNull(gravity.m_22111_(FootingManager.STAND_ID));
        // STAND must outlast the release until STANCE_TICKS + 1 ticks of the shot, then give way
        // to DRIFT; touching ground removes every modifier.
        while (shot.ticksElapsed() < FootingManager.STANCE_TICKS + 1) {
            ticks(1);
        }
        assertNull(gravity.m_22111_(FootingManager.STAND_ID));
        assertNotNull(gravity.m_22111_(FootingManager.DRIFT_ID));
        s.player().setOnGround(true);
        ticks(1);
        assertTrue(gravity.m_22122_().isEmpty());
        assertFalse(FootingManager.isFooting(s.player()));
    }

    @Test
    void castHandlerShowsTheHint() {
        // Casting through the skill set does not fire. It returns false and shows this hint on the
        // action bar.
        assertFalse(RifleSkills.rifleSkill.cast(s.player(), FORMULA, Tuning.initial(FORMULA)));
        Player.Message hint = s.player().messages().get(0);
        assertTrue(hint.actionBar());
        assertEquals("Hold right click to charge", hint.text().getString());
    }

    @Test
    void stoppingClearsShotsChargesAndFooting() {
        s.player().setCreative(true);
        s.player().setOnGround(false);
        fire(20);
        ticks(60);
        use();
        mark();
        // Footing and held chunks are established first, so the stop has state to clear.
        assertTrue(FootingManager.isFooting(s.player()));
        assertTrue(s.level().m_7726_().heldChunks() > 0);
        s.server().m_7041_();
        assertEquals(0, s.level().m_7726_().heldChunks());
        assertTrue(SpellRegistry.snapshot().isEmpty());
        assertNull(MagicManager.getCharge(s.player()));
        assertEquals(0, MagicManager.getCooldown(s.player()));
        assertFalse(FootingManager.isFooting(s.player()));
        assertFalse(BulletTime.isActive());
        assertTrue(Carving.lingering().isEmpty());
        // Block changes made by the shot remain after the stop; only the runtime state is reset.
        assertNotEquals(0, s.level().blockChanges());
    }
}
