/*
 * Keeps the client's view of pending rifle shots, keyed by entity id. Server sync packets add and
 * remove entries, and tick adds the local player's own entry when a fire press is accepted. tick
 * also cancels a pending shot when the rifle is put away or the cancel key is pressed. Renderers
 * read the map through getCharges, getCharge and getShotPosition.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import cyou.rimuru.rimulib.mc1201.client.magic.ClientSkills;
import cyou.rimuru.rimulib.mc1201.client.net.RimuNetClient;
import cyou.rimuru.tanya.mc1201.net.MarkPacket;
import cyou.rimuru.tanya.mc1201.net.MarkSyncPacket;
import cyou.rimuru.tanya.mc1201.registry.SoundRegistry;
import cyou.rimuru.tanya.mc1201.rifle.RifleItem;
import cyou.rimuru.tanya.mc1201.rifle.ElsiniumRifle;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ChargeTracker {
    /**
     * startTick is compared with the player's item-use tick counter in getChargeTime. targetId is
     * -1 when no entity was marked.
     */
    public record ChargeState(int kind, Vec3 hitPoint, int targetId, int startTick) {
    }

    /**
     * Shared static state. clear empties it, and getCharges returns this same map rather than a
     * copy.
     */
    private static final Map<Integer, ChargeState> shots = new HashMap<>();
    private static final double MAX_TRACE_DISTANCE = 400.0;

    private ChargeTracker() {
    }

    public static void applySync(MarkSyncPacket packet) {
        // Kind 0 removes the source's entry; any other kind replaces it.
        if (packet.kind() == MarkPacket.KIND_NONE) {
            shots.remove(packet.entityId());
        } else {
            shots.put(packet.entityId(), new ChargeState(
                    packet.kind(), new Vec3(packet.markX(), packet.markY(), packet.markZ()),
                    packet.targetId(), packet.ticks()));
        }
    }

    public static void clear() {
        shots.clear();
    }

    public static Map<Integer, ChargeState> getCharges() {
        return shots;
    }

    public static ChargeState getCharge(int playerId) {
        return shots.get(playerId);
    }

    public static boolean hasShot(Player player) {
        return player != null && shots.containsKey(player.m_19879_());
    }

    /**
     * True only while the player is actively using an item and that item is a RifleItem.
     */
    public static boolean isHoldingRifle(Player player) {
        return player != null && player.m_6117_()
                && player.m_21211_().m_41720_() instanceof RifleItem;
    }

    public static boolean isPreparingShot(Player player) {
        return isHoldingRifle(player) && !hasShot(player);
    }

    public static boolean isHoldingShot(Player player) {
        return isHoldingRifle(player) && hasShot(player);
    }

    public static float getChargeTime(Player player, float partialTick) {
        if (!isHoldingShot(player)) {
            return 0.0f;
        }
        // If startTick is 10, 25 use ticks have passed and partialTick is 0.5, the result is 15.5.
        // A start later than now gives 0, not a negative value.
        float now = player.m_21252_() + partialTick;
        ChargeState shot = shots.get(player.m_19879_());
        return Math.max(0.0f, now - shot.startTick());
    }

    /**
     * A live, loaded target makes the mark follow it at half its height. Otherwise the stored hit
     * point is returned.
     */
    public static Vec3 getShotPosition(ChargeState shot, float partialTick) {
        ClientLevel world = Minecraft.m_91087_().f_91073_;
        if (shot.targetId() >= 0 && world != null) {
            Entity target = world.m_6815_(shot.targetId());
            if (target != null && target.m_6084_()) {
                return target.m_20318_(partialTick).m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
            }
        }
        return shot.hitPoint();
    }

    public static void tick(Minecraft client) {
        LocalPlayer player = client.f_91074_;
        if (player == null || client.f_91073_ == null) {
            return;
        }
        boolean casting = hasShot(player);
        // This check runs before any key is read, so dropping the rifle cancels even while a
        // screen is open.
        if (casting && !RifleItem.isHoldingRifle(player)) {
            cancelShot(player);
            return;
        }
        boolean sneakPressed = false;
        // Draining every queued click stops extra presses from carrying over into later ticks.
        while (client.f_91066_.f_92090_.m_90859_()) {
            sneakPressed = true;
        }
        if (casting && sneakPressed && client.f_91080_ == null) {
            cancelShot(player);
            return;
        }
        if (!isPreparingShot(player)) {
            return;
        }
        if (client.f_91080_ != null) {
            return;
        }
        boolean fired = false;
        // This key is drained only when a shot can be prepared and no screen is open. Otherwise
        // its clicks are left for other handlers.
        while (client.f_91066_.f_92096_.m_90859_()) {
            fired = true;
        }
        if (!fired) {
            return;
        }
        int cooldown = ClientSkills.remaining(ElsiniumRifle.EXPLOSION_FORMULA);
        if (cooldown > 0) {
            // The remaining ticks round up to whole seconds: 21 ticks gives (21 + 19) / 20 = 2,
            // and 20 gives 1.
            player.m_5661_(
                    Component.m_237113_(ElsiniumRifle.EXPLOSION_FORMULA.title()
                            + " is recharging · " + ((cooldown + 19) / 20) + "s")
                            .m_130940_(ChatFormatting.DARK_AQUA),
                    true);
            return;
        }
        MarkPacket packet = traceShot(client, player);
        RimuNetClient.sendToServer(packet);
        // The entry is recorded locally right away, with the current use tick as the start, so
        // effects show before the server echoes it.
        shots.put(player.m_19879_(), new ChargeState(
                packet.kind(), new Vec3(packet.markX(), packet.markY(), packet.markZ()),
                packet.targetId(), player.m_21252_()));
        client.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundRegistry.tier1, 1.2f));
    }

    /**
     * Clears the local entry and sends KIND_NONE, which applySync also treats as a removal.
     */
    private static void cancelShot(LocalPlayer player) {
        shots.remove(player.m_19879_());
        RimuNetClient.sendToServer(new MarkPacket(MarkPacket.KIND_NONE, 0.0, 0.0, 0.0, -1));
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundRegistry.fizzle, 1.0f));
    }

    // Kinds: 2 = entity hit, 1 = block hit, 3 = nothing hit within range
    private static MarkPacket traceShot(Minecraft client, LocalPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        // A render distance option of 12 gives 12 * 16 + 32 = 224 blocks. Any value of 62 or more
        // hits the 1024 cap.
        double reach = Math.min(1024.0, client.f_91066_.m_193772_() * 16.0 + 32.0);
        Vec3 end = eye.m_82549_(look.m_82490_(reach));
        BlockHitResult blockHit = player.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, player));
        Vec3 stop = blockHit.m_6662_() == HitResult.Type.MISS ? end : blockHit.m_82450_();
        // The entity search ends at the block hit or the full reach, so an entity behind a wall is
        // never marked. A found entity wins over the block.
        EntityHitResult entityHit = ProjectileUtil.m_37287_(player, eye, stop,
                player.m_20191_().m_82369_(stop.m_82546_(eye)).m_82400_(1.0),
                candidate -> candidate instanceof LivingEntity && candidate.m_6084_() && !candidate.m_5833_() && candidate.m_6087_(),
                eye.m_82557_(stop));
        if (entityHit != null) {
            Vec3 center = entityHit.m_82443_().m_20191_().m_82399_();
            return new MarkPacket(MarkPacket.KIND_ENTITY, center.f_82479_, center.f_82480_, center.f_82481_, entityHit.m_82443_().m_19879_());
        }
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            return new MarkPacket(MarkPacket.KIND_BLOCK, stop.f_82479_, stop.f_82480_, stop.f_82481_, -1);
        }
        // An air mark lies at most 400 blocks out: with a reach of 224 it sits at 224, and with
        // 1024 it sits at 400.
        Vec3 far = eye.m_82549_(look.m_82490_(Math.min(MAX_TRACE_DISTANCE, reach)));
        return new MarkPacket(MarkPacket.KIND_AIR, far.f_82479_, far.f_82480_, far.f_82481_, -1);
    }
}
