package cyou.rimuru.tanya.mc1201.erase;

import cyou.rimuru.rimulib.mc1201.erase.ErasePolicy;
import cyou.rimuru.rimulib.mc1201.erase.Erasure;
import cyou.rimuru.rimulib.mc1201.skill.Tuning;
import cyou.rimuru.tanya.mc1201.registry.DamageTypes;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Holds Tanya's shared, lazily built ErasePolicy and applies it to hit entities. */
public final class EraseHandler {
    private EraseHandler() {
    }

    private static ErasePolicy policy;

    /**
     * Synchronized so concurrent first calls build a single policy. Tuning.maxDamage is read once,
     * at that first build.
     */
    public static synchronized ErasePolicy getPolicy() {
        if (policy == null) {
            // Unmake with the formula's damage types and force a kill at the skill's max damage.
            policy = ErasePolicy
                    .unmake(DamageTypes.explosionFormula, DamageTypes.explosionFormulaHit)
                    .forceKill(true, Tuning.maxDamage("tanya_demo"));
        }
        return policy;
    }

    /**
     * Every hit shares the one policy from getPolicy().
     */
    public static void hit(ServerLevel level, Entity target, ServerPlayer shooter, float damage) {
        Erasure.hit(getPolicy(), level, target, shooter, damage);
    }
}
