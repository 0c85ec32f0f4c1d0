package cyou.rimuru.tanya.mc1201.magic;

import cyou.rimuru.rimulib.mc1201.net.RimuNet;
import cyou.rimuru.rimulib.mc1201.skill.SkillSet;
import cyou.rimuru.rimulib.mc1201.skill.Tuning;
import cyou.rimuru.tanya.mc1201.net.CooldownPacket;
import cyou.rimuru.tanya.mc1201.net.MarkPacket;
import cyou.rimuru.tanya.mc1201.net.MarkSyncPacket;
import cyou.rimuru.tanya.mc1201.rifle.ElsiniumRifle;
import cyou.rimuru.tanya.mc1201.rifle.RifleItem;
import cyou.rimuru.tanya.mc1201.shot.ExplosionFormula;
import cyou.rimuru.tanya.mc1201.shot.ActiveShot;
import cyou.rimuru.tanya.mc1201.shot.SpellNetwork;
import cyou.rimuru.tanya.mc1201.shot.SpellRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side state of the explosion formula: per-player tuning, pending charges (a marked
 * position or entity), the fire gate and the cooldown.
 */
public final class MagicManager {

	/** Game time at which each player's cooldown ends. */
	private static final Map<UUID, Long> cooldowns = new HashMap<>();
	private static final Map<UUID, Tuning> tunings = new HashMap<>();
	private static final int TICKS_PER_SECOND = 20;

	private static final ElsiniumRifle FORMULA = ElsiniumRifle.EXPLOSION_FORMULA;

	private MagicManager() {
	}

	/**
	 * Stores the player's tuning, clamped for the formula. A non-finite power or a NaN damage
	 * is ignored.
	 */
	public static void setTuning(ServerPlayer player, float power, float damage) {
		// An infinite damage still passes here. Only NaN is rejected for it.
		if (!Float.isFinite(power) || Float.isNaN(damage)) {
			return;
		}
		tunings.put(player.m_20148_(), new Tuning(power, damage, 1F).clampFor(FORMULA));
	}

	public static Tuning getTuning(ServerPlayer player) {
		// A player with no stored tuning gets a fresh initial tuning on each call. It is not
		// stored.
		return tunings.getOrDefault(player.m_20148_(), Tuning.initial(FORMULA));
	}

	public static boolean canShoot(ServerPlayer player) {
		if (getCooldown(player) > 0) {
			// Seconds are rounded up: (ticks + 19) / 20, so 21 ticks shows 2s and 20 ticks shows
			// 1s.
			sendActionBar(player, FORMULA.title() + " is recharging \u00b7 " + (getCooldown(player) + TICKS_PER_SECOND - 1) / TICKS_PER_SECOND + "s");
			return false;
		}
		final ActiveShot active = SpellRegistry.find(FORMULA, player.m_20148_());
		// A formula shot of this player's that is still active blocks a new one until more than 18
		// ticks have passed.
		return active == null || active.ticksElapsed() > 18;
	}

	/** A pending charge: the mark kind, the aimed position, the marked entity id (-1 if none)
	 *  and the item-use ticks at the time of marking. */
	public record Charge(int kind, Vec3 pos, int entityId, int ticks) {
	}

	private static final Map<UUID, Charge> charges = new HashMap<>();
	private static final double MAX_RANGE = 1088.0;

	public static Charge getCharge(ServerPlayer player) {
		return charges.get(player.m_20148_());
	}

	/** Updates the player's pending charge from a mark packet. Kind {@code 0} or not holding the
	 *  rifle clears it. Entity marks aim at the entity's box centre; a dead entity or a mark
	 *  out of range is ignored. */
	public static void updateCharge(ServerPlayer player, MarkPacket packet) {
		if (packet.kind() == MarkPacket.KIND_NONE || !RifleItem.isHoldingRifle(player)) {
			clearCharge(player);
			return;
		}
		Vec3 aim = new Vec3(packet.markX(), packet.markY(), packet.markZ());
		int entityId = -1;
		if (packet.kind() == MarkPacket.KIND_ENTITY) {
			// For kind 2 the packet's target id field carries the entity id. A missing or dead
			// entity leaves any earlier charge in place.
			final Entity hit = player.m_9236_().m_6815_(packet.targetId());
			if (hit == null || !hit.m_6084_()) {
				return;
			}
			entityId = hit.m_19879_();
			aim = hit.m_20191_().m_82399_();
		}
		// The negated comparison also rejects a NaN distance, which a plain > test would let
		// through.
		if (!(aim.m_82554_(player.m_146892_()) <= MAX_RANGE)) {
			return;
		}
		// Records the item-use ticks at marking. tryFire measures the hold from this value.
		final int ticks = player.m_6117_() ? player.m_21252_() : 0;
		charges.put(player.m_20148_(), new Charge(packet.kind(), aim, entityId, ticks));
		syncCharge(player);
	}

	public static void clearCharge(ServerPlayer player) {
		// Syncs only when something was removed, so clearing an empty slot sends nothing.
		if (charges.remove(player.m_20148_()) != null) {
			syncCharge(player);
		}
	}

	/** Zeroes the mark's hold time and resyncs it; the mark itself stays aimed. */
	public static void resetChargeTime(ServerPlayer player) {
		final Charge charge = charges.get(player.m_20148_());
		// With no charge, nothing is sent.
		if (charge != null) {
			charges.put(player.m_20148_(), new Charge(charge.kind(), charge.pos(), charge.entityId(), 0));
			syncCharge(player);
		}
	}

	private static void syncCharge(ServerPlayer player) {
		final Charge charge = charges.get(player.m_20148_());
		// No charge is sent as kind 0 with entity id -1, which clears the mark on clients.
		final MarkSyncPacket sync = charge == null
				? new MarkSyncPacket(player.m_19879_(), 0, 0, 0, 0, -1, 0)
				: new MarkSyncPacket(player.m_19879_(), charge.kind(), charge.pos().f_82479_, charge.pos().f_82480_, charge.pos().f_82481_, charge.entityId(), charge.ticks());
		RimuNet.send(player, sync);
		// Also send to every other player tracking the caster.
		for (final ServerPlayer tracker : SpellNetwork.playersTracking(player)) {
			// The caster already got the packet above, so skipping it here avoids a duplicate.
			if (tracker != player) {
				RimuNet.send(tracker, sync);
			}
		}
	}

	/** The fire gate: requires a pending charge held for at least 10 ticks, a living
	 *  non-spectator holding the rifle, and {@link #canShoot}. Fires, clears the charge and
	 *  starts the cooldown. */
	public static boolean tryFire(ServerPlayer player, int chargeTicks) {
		final Charge charge = charges.get(player.m_20148_());
		// canShoot is checked last because it shows the recharge message. That way the message
		// only appears when every other condition passes.
		if (charge == null || chargeTicks - charge.ticks() < 10 || !player.m_6084_()
				|| player.m_5833_() || !RifleItem.isHoldingRifle(player) || !canShoot(player)) {
			return false;
		}
		// Aim at the marked entity's current position while it is still alive.
		Vec3 target = charge.pos();
		// If the marked entity is gone or dead, the shot goes to the position stored at marking.
		if (charge.entityId() >= 0) {
			final Entity marked = player.m_9236_().m_6815_(charge.entityId());
			if (marked != null && marked.m_6084_()) {
				target = marked.m_20191_().m_82399_();
			}
		}
		// Kind 3 sets fire's inAir flag. The hold length is measured from the marking ticks.
		ExplosionFormula.fire(player, chargeTicks - charge.ticks(), getTuning(player), target, charge.kind() == MarkPacket.KIND_AIR);
		clearCharge(player);
		// The cooldown is stored as an absolute game time. m_7500_ players get 20 ticks instead of
		// the formula's cooldown.
		cooldowns.put(player.m_20148_(), player.m_9236_().m_46467_() + (player.m_7500_() ? 20 : FORMULA.cooldown()));
		syncCooldown(player);
		return true;
	}

	public static int getCooldown(ServerPlayer player) {
		// Clamped at 0, so an expired or missing entry reads as no cooldown.
		return (int) Math.max(0, cooldowns.getOrDefault(player.m_20148_(), 0L) - player.m_9236_().m_46467_());
	}

	public static void sendActionBar(ServerPlayer player, String text) {
		player.m_5661_(Component.m_237113_(text).m_130940_(ChatFormatting.DARK_AQUA), true);
	}

	public static void syncCooldown(ServerPlayer player) {
		// Only slot 0 is filled and the others stay 0. This needs skillCount to be at least 1.
		int count = SkillSet.skillCount("tanya_demo");
		int[] current = new int[count];
		int[] max = new int[count];
		current[0] = getCooldown(player);
		max[0] = player.m_7500_() ? 20 : FORMULA.cooldown();
		RimuNet.send(player, new CooldownPacket(current, max));
	}

	/**
	 * Drops charges, cooldowns and tunings for every player at once.
	 */
	public static void reset() {
		charges.clear();
		cooldowns.clear();
		tunings.clear();
	}
}
