package cyou.rimuru.tanya.magic;

import cyou.rimuru.rimulib.net.RimuNet;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.tanya.net.CooldownSyncPayload;
import cyou.rimuru.tanya.net.MarkPayload;
import cyou.rimuru.tanya.net.MarkSyncPayload;
import cyou.rimuru.tanya.rifle.RifleItem;
import cyou.rimuru.tanya.rifle.RifleSkill;
import cyou.rimuru.tanya.shot.ActiveShot;
import cyou.rimuru.tanya.shot.ExplosionFormula;
import cyou.rimuru.tanya.shot.SpellManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** Charge-shot casting plus the sync of channel and cooldowns. */
public final class MagicManager {

	/** Cooldown in creative mode. */
	private static final int CREATIVE_COOLDOWN = 20;

	private static final RifleSkill SKILL = RifleSkill.EXPLOSION_FORMULA;

	private MagicManager() {
	}

	public static void setTuning(class_3222 player, float power,
			float damage) {
		// A non-finite power or a NaN damage leaves the previous tuning unchanged. Other values are
		// clamped to the skill's limits.
		if (!Float.isFinite(power) || Float.isNaN(damage)) return;
		tunings.put(player.method_5667(),
				new Tuning(power, damage, 1.0F).clampFor(SKILL));
	}

	public static Tuning getTuning(class_3222 player) {
		// Players without stored tuning get the initial tuning, which is not stored.
		return tunings.getOrDefault(player.method_5667(),
				Tuning.initial(SKILL));
	}

	public static boolean canCast(class_3222 player) {
		if (getCooldown(player) > 0) {
			// Adding 19 rounds ticks up to whole seconds: 1 tick or 20 ticks shows 1s, and 21
			// ticks shows 2s.
			sendHotbarMessage(player, SKILL.title() + " is recharging · "
					+ (getCooldown(player) + 19) / 20 + "s");
			return false;
		}
		// A shot still in its first ticks blocks the next cast.
		ActiveShot active = SpellManager.findSpell(SKILL,
				player.method_5667());
		// A shot older than 18 ticks no longer blocks casting.
		return active == null
				|| active.getTicks() > 18;
	}

	// ─────────────────── CHANNEL ───────────────────

	/**
	 * A player's channel: its mode, the aim point, the locked entity id
	 * (-1 for none) and the use ticks at its start.
	 */
	public record ChannelState(int mode, class_243 origin,
			int targetId,
			int ticks) {
	}

	private static final Map<UUID, ChannelState> channels = new HashMap<>();

	/** Farthest a channel point may lie from the player's eyes. */
	private static final double MAX_RANGE = 32.0 * 32.0 + 64.0;

	public static ChannelState getChannel(class_3222 player) {
		return channels.get(player.method_5667());
	}

	/** Validate and store a channel change sent by the client. */
	public static void applyChannel(class_3222 player, MarkPayload payload) {
		// Only a player holding the rifle may set a channel.
		if (payload.getType() == MarkPayload.TYPE_NONE
				|| !RifleItem.isHolding(player)) {
			// Type 0 or a rifle not held clears any existing channel rather than ignoring the
			// request.
			stopChannel(player);
			return;
		}
		class_243 origin = new class_243(payload.getX(), payload.getY(),
				payload.getZ());
		int targetId = -1;
		// Type 2 locks onto an entity whose id travels in the target id field. The sent coordinates
		// are replaced by the entity's bounding-box center, and a missing or dead target drops the
		// request, leaving the existing channel as it is.
		if (payload.getType() == MarkPayload.TYPE_ENTITY) {
			class_1297 target = player.method_51469()
					.method_8469(payload.getTargetId());
			if (target == null || !target.method_5805()) return;
			targetId = target.method_5628();
			origin = target.method_5829().method_1005();
		}
		// The negated comparison also rejects NaN coordinates, since any comparison with NaN is
		// false.
		if (!(origin.method_1022(player.method_33571()) <= MAX_RANGE))
			return;
		// Use ticks already spent when the channel starts; zero when no
		// item is in use.
		int startTicks = player.method_6115()
				? player.method_6048() : 0;
		channels.put(player.method_5667(),
				new ChannelState(payload.getType(), origin,
						targetId, startTicks));
		syncChannel(player);
	}

	/** Ends the channel and syncs the change. */
	public static void stopChannel(class_3222 player) {
		// Syncs only when a channel actually existed, so repeated stops send no packets.
		if (channels.remove(player.method_5667()) != null) {
			syncChannel(player);
		}
	}

	/** Keeps the channel but resets its start ticks to zero. */
	public static void pauseChannel(class_3222 player) {
		ChannelState state = channels.get(player.method_5667());
		if (state != null) {
			// Pausing keeps mode, origin and target, so charge is counted again from zero use
			// ticks.
			channels.put(player.method_5667(),
					new ChannelState(state.mode(), state.origin(),
							state.targetId(), 0));
			syncChannel(player);
		}
	}

	private static void syncChannel(class_3222 player) {
		ChannelState channel = channels.get(player.method_5667());
		// With no channel, this sends mode 0 and target -1, which clients read as the stop state.
		MarkSyncPayload sync = channel == null
				? new MarkSyncPayload(player.method_5628(),
						0, 0.0, 0.0, 0.0, -1, 0)
				: new MarkSyncPayload(player.method_5628(),
						channel.mode(), channel.origin().field_1352,
						channel.origin().field_1351,
						channel.origin().field_1350,
						channel.targetId(), channel.ticks());
		// Sent to the player and to everyone tracking them.
		RimuNet.send(player, sync);
		for (class_3222 other : PlayerLookup.tracking(player)) {
			// Skips the player, who was already sent the payload directly above.
			if (other != player) {
				RimuNet.send(other, sync);
			}
		}
	}

	/**
	 * Fires the channel once it has charged for at least 10 ticks;
	 * returns whether a shot went off.
	 */
	public static boolean release(class_3222 player, int releasedUseCount) {
		ChannelState channel = channels.get(player.method_5667());
		if (channel == null) return false;
		// Charge counts use ticks since the channel started: released at 35 with a start of 12
		// gives 23. Under 10 returns false and keeps the channel.
		int charge = releasedUseCount - channel.ticks();
		if (charge < 10 || !player.method_5805()
				|| player.method_7325() || !RifleItem.isHolding(player)
				|| !canCast(player)) {
			return false;
		}

		class_243 origin = channel.origin();
		if (channel.targetId() >= 0) {
			class_1297 target = player.method_51469()
					.method_8469(channel.targetId());
			// A locked target is re-read at release. If it is gone or dead, the origin stored when
			// the channel was set is used.
			if (target != null && target.method_5805()) {
				origin = target.method_5829().method_1005();
			}
		}
		ExplosionFormula.fire(player, charge, getTuning(player),
				origin, channel.mode() == MarkPayload.TYPE_AIR);
		stopChannel(player);
		// Stores the absolute world time at which the cooldown ends. It uses CREATIVE_COOLDOWN when
		// method_68878 is true.
		cooldowns.put(player.method_5667(),
				player.method_51469().method_75260()
						+ (player.method_68878()
								? CREATIVE_COOLDOWN : SKILL.cooldown()));
		sendCooldowns(player);
		return true;
	}

	public static int getCooldown(class_3222 player) {
		// Expired entries stay in the map but read as zero.
		return (int) Math.max(0L, cooldowns.getOrDefault(player.method_5667(), 0L)
				- player.method_51469().method_75260());
	}

	public static void sendHotbarMessage(class_3222 player, String msg) {
		player.method_7353(class_2561.method_43470(msg)
				.method_27692(class_124.field_1062), true);
	}

	public static void sendCooldowns(class_3222 player) {
		// Only index 0 is filled and the other skills report zero. A skill count of zero would
		// make index 0 out of bounds.
		int[] remaining = new int[SkillSet.skillCount("tanya_demo")];
		int[] max = new int[remaining.length];
		remaining[0] = getCooldown(player);
		max[0] = player.method_68878()
				? CREATIVE_COOLDOWN : SKILL.cooldown();
		RimuNet.send(player, new CooldownSyncPayload(remaining, max));
	}

	private static final Map<UUID, Long> cooldowns = new HashMap<>();
	/**
	 * Per-player tuning (power/damage).
	 */
	private static final Map<UUID, Tuning> tunings = new HashMap<>();

	public static void clearAll() {
		channels.clear();
		cooldowns.clear();
		tunings.clear();
	}

}
