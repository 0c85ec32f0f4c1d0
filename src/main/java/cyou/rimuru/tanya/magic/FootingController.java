/*
 * Each tick, decides for every online player whether they stand, drift or have no footing, records
 * it in states and toggles two gravity modifiers to match. STAND begins while channeling and
 * continues while a recent shot exists. DRIFT follows when a held footing loses its reason and
 * lasts until landing or losing eligibility. clearAll empties the recorded states.
 */
package cyou.rimuru.tanya.magic;

import cyou.rimuru.tanya.rifle.RifleItem;
import cyou.rimuru.tanya.rifle.RifleSkill;
import cyou.rimuru.tanya.shot.ActiveShot;
import cyou.rimuru.tanya.shot.SpellManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;

/**
 * Airborne footing for rifle users: STAND while channeling or, once
 * standing, shortly after a shot; DRIFT after a footing was held.
 * Each state zeroes the attribute through its own modifier.
 */
public final class FootingController {

	public static final class_2960 STAND_ID = class_2960.method_60655(
			"tanya_demo", "footing_stand");
	public static final class_2960 DRIFT_ID = class_2960.method_60655(
			"tanya_demo", "footing_drift");

	/** Shot age below which a standing player keeps the stand footing. */
	public static final int SHOT_AGE_LIMIT = 78;

	/**
	 * Both modifiers use -1.0 with field_6331 but have separate ids, so each state can be added or
	 * removed on its own.
	 */
	private static final class_1322 STAND_MODIFIER = new class_1322(
			STAND_ID, -1.0, class_1322.class_1323.field_6331);
	private static final class_1322 DRIFT_MODIFIER = new class_1322(
			DRIFT_ID, -1.0, class_1322.class_1323.field_6331);

	private static final RifleSkill SKILL = RifleSkill.EXPLOSION_FORMULA;

	private enum FootingState {
		STAND,
		DRIFT
	}

	/**
	 * Keyed by player UUID, where a missing entry means no footing. At the end of tick, entries
	 * for players who are no longer online are dropped.
	 */
	private static final Map<UUID, FootingState> states = new HashMap<>();

	private FootingController() {
	}

	public static void tick(MinecraftServer server) {
		Set<UUID> online = new HashSet<>();
		for (class_3222 player : server.method_3760().method_14571()) {
			online.add(player.method_5667());
			FootingState state = resolveState(player,
					states.get(player.method_5667()));
			if (state == null) {
				states.remove(player.method_5667());
			} else {
				states.put(player.method_5667(), state);
				player.method_38785();
			}
			class_1324 gravity = player.method_5996(
					class_5134.field_49078);
			// Without the attribute, no modifier is touched, but the state is still recorded.
			if (gravity != null) {
				setModifier(gravity, STAND_MODIFIER,
						state == FootingState.STAND);
				setModifier(gravity, DRIFT_MODIFIER,
						state == FootingState.DRIFT);
			}
		}
		states.keySet().retainAll(online);
	}

	public static void clearAll() {
		states.clear();
	}

	private static FootingState resolveState(class_3222 player,
			FootingState previous) {
		// Ineligible or grounded players get no footing.
		if (!isEligible(player) || player.method_24828()) return null;
		// && binds tighter than ||. Example: a channeling player in the air gets STAND, and after
		// the channel ends STAND holds while the last shot's ticks stay below 78. A player with no
		// previous footing who is not channeling gets none, so a recent shot alone never starts
		// STAND.
		if (isChanneling(player)
				|| previous == FootingState.STAND && hasRecentShot(player)) {
			return FootingState.STAND;
		}
		// Once STAND or DRIFT has been held, the result keeps returning DRIFT until the player
		// lands or becomes ineligible.
		return previous == null ? null : FootingState.DRIFT;
	}

	/** Using the rifle with an open channel. */
	private static boolean isChanneling(class_3222 player) {
		return player.method_6115()
				&& player.method_6030().method_7909()
				instanceof RifleItem
				&& MagicManager.getChannel(player) != null;
	}

	private static boolean hasRecentShot(class_3222 player) {
		ActiveShot shot = SpellManager.findLastSpell(SKILL,
				player.method_5667());
		return shot != null && shot.getTicks() < SHOT_AGE_LIMIT;
	}

	/** Whether the player may take a footing at all. */
	private static boolean isEligible(class_3222 player) {
		return player.method_5805() && !player.method_7325()
				&& !player.method_5765()
				&& !player.method_6113()
				&& !player.method_31549().field_7479
				&& !player.method_6128()
				&& !player.method_5799()
				&& !player.method_5771()
				&& !player.method_6101();
	}

	private static void setModifier(class_1324 gravity,
			class_1322 modifier,
			boolean active) {
		// Checking by id first means the attribute changes only when the state changes, and
		// repeated ticks do nothing.
		boolean hasModifier = gravity.method_6196(
				modifier.comp_2447());
		if (active && !hasModifier) {
			gravity.method_26835(modifier);
		} else if (!active && hasModifier) {
			gravity.method_6200(modifier.comp_2447());
		}
	}

}
