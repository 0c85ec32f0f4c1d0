package cyou.rimuru.tanya.mc1201.shot;

import cyou.rimuru.rimulib.mc1201.net.RimuNet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;

/**
 * Sends spell state to players near a point.
 */
public final class SpellNetwork {

	/** Minimum radius of every spell broadcast. */
	public static final double BROADCAST_RANGE = 512.0;

	private SpellNetwork() {
	}

	public static boolean isRuleEnabled(ServerLevel level) {
		// Gates block damage on this game rule.
		return level.m_46469_().m_46207_(GameRules.f_46132_);
	}

	/** Sends the payload to every player within the radius, but at least {@link #BROADCAST_RANGE}. */
	public static void broadcastNear(ServerLevel level, Vec3 target, double radius, Object payload) {
		// The radius is raised to at least BROADCAST_RANGE.
		for (ServerPlayer recipient : playersWithin(level, target, Math.max(radius, BROADCAST_RANGE))) {
			RimuNet.send(recipient, payload);
		}
	}

	public static List<ServerPlayer> playersWithin(ServerLevel level, Vec3 origin, double radius) {
		List<ServerPlayer> result = new ArrayList<>();
		for (ServerPlayer player : level.m_6907_()) {
			// Squared distances are compared, which avoids a square root per player.
			if (player.m_20182_().m_82557_(origin) <= radius * radius) {
				result.add(player);
			}
		}
		return result;
	}

	/** Players tracking the shooter's chunk. */
	public static List<ServerPlayer> playersTracking(ServerPlayer shooter) {
		return shooter.m_284548_().m_7726_().f_8325_
				.m_183262_(shooter.m_146902_(), false);
	}
}
