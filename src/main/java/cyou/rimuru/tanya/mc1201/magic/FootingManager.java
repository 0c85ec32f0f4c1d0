package cyou.rimuru.tanya.mc1201.magic;

import cyou.rimuru.tanya.mc1201.rifle.ElsiniumRifle;
import cyou.rimuru.tanya.mc1201.rifle.RifleItem;
import cyou.rimuru.tanya.mc1201.shot.ActiveShot;
import cyou.rimuru.tanya.mc1201.shot.SpellRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.common.ForgeMod;

/**
 * Server-side footing: airborne players aiming the rifle at a charge STAND, and keep standing
 * for {@value #STANCE_TICKS} ticks after their last cast; once that ends they DRIFT until they
 * land or become ineligible. Both stances cancel gravity through attribute modifiers.
 */
public final class FootingManager {

	public static final UUID STAND_ID = UUID.fromString("6f3b2a1e-7c4d-4e8a-9b1f-2d5c8e7a4b01");
	/**
	 * Separate ids let each stance's modifier be added and removed on its own.
	 */
	public static final UUID DRIFT_ID = UUID.fromString("6f3b2a1e-7c4d-4e8a-9b1f-2d5c8e7a4b02");

	/** Ticks since the last cast during which a standing player keeps standing. */
	public static final int STANCE_TICKS = 78;
	/**
	 * MULTIPLY_TOTAL with -1 scales gravity by 1 + (-1) = 0, cancelling it for either stance.
	 */
	private static final AttributeModifier STAND_MODIFIER = new AttributeModifier(STAND_ID, "tanya_demo footing stand", -1.0D, AttributeModifier.Operation.MULTIPLY_TOTAL);
	private static final AttributeModifier DRIFT_MODIFIER = new AttributeModifier(DRIFT_ID, "tanya_demo footing drift", -1.0D, AttributeModifier.Operation.MULTIPLY_TOTAL);

	private static final ElsiniumRifle FORMULA = ElsiniumRifle.EXPLOSION_FORMULA;

	private enum Stance {STAND, DRIFT}

	private static final Map<UUID, Stance> stances = new HashMap<>();

	private FootingManager() {
	}

	public static void update(MinecraftServer server) {
		Set<UUID> seen = new HashSet<>();
		List<ServerPlayer> players = server.m_6846_().m_11314_();
		for (ServerPlayer player : players) {
			// Tracked so players who left can be dropped from stances after the loop.
			seen.add(player.m_20148_());
			Stance resolved = resolve(player, stances.get(player.m_20148_()));
			if (resolved == null) {
				stances.remove(player.m_20148_());
			} else {
				stances.put(player.m_20148_(), resolved);
				// This runs on every tick a player holds a stance.
				player.m_183634_();
			}

			AttributeInstance instance = player.m_21051_(ForgeMod.ENTITY_GRAVITY.get());
			if (instance != null) {
				// Both are set every tick, so switching stance swaps the modifiers. A null stance
				// removes both.
				applyModifier(instance, STAND_MODIFIER, resolved == Stance.STAND);
				applyModifier(instance, DRIFT_MODIFIER, resolved == Stance.DRIFT);
			}
		}
		// Forgets players no longer online, so a rejoining player starts with no stance.
		stances.keySet().retainAll(seen);
	}

	/** Whether the player is currently held in the air by footing. */
	public static boolean isFooting(ServerPlayer player) {
		return stances.containsKey(player.m_20148_());
	}

	public static void clear() {
		stances.clear();
	}

	private static Stance resolve(ServerPlayer player, Stance current) {
		if (!canFoot(player) || player.m_20096_()) {
			return null; // landed, grounded, or ineligible — gravity is whole again
		}
		// Aiming at a charge stands; a standing player keeps standing shortly after a cast.
		if (isAiming(player) || current == Stance.STAND && isQuickShot(player)) {
			return Stance.STAND;
		}
		// Otherwise a player already footing drifts; one who was not stays unaffected.
		return current == null ? null : Stance.DRIFT;
	}

	/** Using the rifle with a pending charge. */
	private static boolean isAiming(ServerPlayer player) {
		return player.m_6117_() && player.m_21211_().m_41720_() instanceof RifleItem && MagicManager.getCharge(player) != null;
	}

	private static boolean isQuickShot(ServerPlayer player) {
		ActiveShot shot = SpellRegistry.findLast(FORMULA, player.m_20148_());
		// The check is strictly less than, so the stance ends on the 78th tick after the cast.
		return shot != null && shot.ticksElapsed() < STANCE_TICKS;
	}

	private static boolean canFoot(ServerPlayer player) {
		// All of these must hold. If any fails, footing ends that tick, even in mid-air.
		return player.m_6084_() && !player.m_5833_() && !player.m_20159_() && !player.m_5803_() && !player.m_150110_().f_35935_ && !player.m_21255_() && !player.m_20069_() && !player.m_20077_() && !player.m_6147_();
	}

	private static void applyModifier(AttributeInstance instance, AttributeModifier modifier, boolean wanted) {
		// Checks first, so the modifier is added only when absent and removed only when present.
		boolean has = instance.m_22111_(modifier.m_22209_()) != null;
		if (wanted && !has) {
			instance.m_22118_(modifier);
		} else if (!wanted && has) {
			instance.m_22120_(modifier.m_22209_());
		}
	}
}
