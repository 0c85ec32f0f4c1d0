package cyou.rimuru.tanya.mc1201.shot;

import cyou.rimuru.rimulib.mc1201.skill.Skill;
import cyou.rimuru.tanya.mc1201.TanyaDemo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Ticks active spells. Spells added while the active list is being ticked go to a pending list
 * and join the active list after the pass, so the running iteration is not disturbed.
 */
public final class SpellRegistry {

	private static final List<ActiveShot> activeSpells = new ArrayList<>();
	private static final List<ActiveShot> pendingSpells = new ArrayList<>();
	/**
	 * True during tickAll; add() then routes new spells to the pending list.
	 */
	private static boolean ticking;

	private SpellRegistry() {
	}

	public static void tickAll(MinecraftServer server) {
		ticking = true;
		Iterator<ActiveShot> scan = activeSpells.iterator();
		while (scan.hasNext()) {
			ActiveShot spell = scan.next();
			boolean done;
			try {
				done = spell.tick();
			} catch (RuntimeException e) {
				TanyaDemo.LOGGER.error("Spell {} failed", spell.skill.id(), e);
				// A spell that throws is treated as finished and removed.
				done = true;
			}
			if (done) {
				try {
					// The spell is removed even if its end hook throws.
					spell.onCleanup();
				} catch (RuntimeException e) {
					TanyaDemo.LOGGER.error("Spell {} failed to end", spell.skill.id(), e);
				}
				scan.remove();
			}
		}
		ticking = false;
		// Pending spells first tick on the next pass.
		activeSpells.addAll(pendingSpells);
		pendingSpells.clear();
	}

	/** Ends every active spell and drops all spells. */
	public static void clearAll() {
		// Only active spells get their end hook; pending ones are dropped without it.
		activeSpells.forEach(ActiveShot::onCleanup);
		activeSpells.clear();
		pendingSpells.clear();
	}

	/** Adds a spell and sends its state to nearby players. */
	public static void addAndSync(ActiveShot shot) {
		add(shot);
		SpellNetwork.broadcastNear(shot.level, shot.impact, shot.range(), shot.result());
	}

	public static void add(ActiveShot shot) {
		if (ticking) {
			pendingSpells.add(shot);
		} else {
			activeSpells.add(shot);
		}
	}

	public static boolean isActive(Skill skill, UUID shooterId) {
		return find(skill, shooterId) != null;
	}

	/** First live cast of the skill by the shooter, active before pending. */
	public static ActiveShot find(Skill skill, UUID shooterId) {
		for (List<ActiveShot> bucket : List.of(activeSpells, pendingSpells)) {
			for (ActiveShot spell : bucket) {
				if (spell.skill == skill && spell.shooterId.equals(shooterId)) {
					return spell;
				}
			}
		}
		return null;
	}

	/** Last live cast of the skill by the shooter, pending after active. */
	public static ActiveShot findLast(Skill skill, UUID shooterId) {
		ActiveShot result = null;
		for (List<ActiveShot> bucket : List.of(activeSpells, pendingSpells)) {
			for (ActiveShot spell : bucket) {
				if (spell.skill == skill && spell.shooterId.equals(shooterId)) {
					result = spell;
				}
			}
		}
		return result;
	}

	public static List<ActiveShot> snapshot() {
		// An immutable copy that leaves out pending spells.
		return List.copyOf(activeSpells);
	}
}
