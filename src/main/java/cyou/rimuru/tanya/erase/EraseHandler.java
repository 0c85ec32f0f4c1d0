/*
 * Builds one ErasePolicy on first use and reuses it afterward. hit forwards each hit, together
 * with that policy, to Erasure.hit.
 */
package cyou.rimuru.tanya.erase;

import cyou.rimuru.rimulib.erase.ErasePolicy;
import cyou.rimuru.rimulib.erase.Erasure;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.tanya.registry.ExplosionDamageSources;

import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Tanya's Unmake policy, built lazily from the Demo's own damage
 * sources.
 */
public final class EraseHandler {

	/**
	 * Null until the first getPolicy call and never reset, so the Tuning.maxDamage value is read
	 * only once.
	 */
	private static ErasePolicy policy;

	private EraseHandler() {
	}

	/**
	 * Being synchronized means concurrent first calls build the policy only once.
	 */
	public static synchronized ErasePolicy getPolicy() {
		if (policy == null) {
			policy = ErasePolicy.unmake(
					ExplosionDamageSources.EXPLOSION_KEY,
					ExplosionDamageSources.EXPLOSION_HIT_KEY)
					.forceKill(true,
							Tuning.maxDamage("tanya_demo"));
		}
		return policy;
	}

	public static void hit(class_3218 world, class_1297 hit,
			class_3222 attacker, float damage) {
		Erasure.hit(getPolicy(), world, hit, attacker, damage);
	}

}
