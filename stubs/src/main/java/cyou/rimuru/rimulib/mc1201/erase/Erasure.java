// Working replacement for rimulib's Erasure (mc1201 tree), written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.erase;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class Erasure {
    private Erasure() {
    }

    /**
     * A hit of the policy's hit type; at the policy's kill damage, a kill of its primary type that a surviving
     * target does not escape.
     */
    public static void hit(ErasePolicy policy, ServerLevel level, Entity target, ServerPlayer attacker, float damage) {
        boolean kill = policy.kills(damage);
        ResourceKey<DamageType> key = kill ? policy.primary() : policy.hit();
        DamageSource source = new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(key), attacker, attacker);
        target.m_6469_(source, damage);
        if (kill && target.m_6084_()) {
            if (target instanceof LivingEntity living) {
                living.m_21153_(0.0F);
                living.m_6667_(source);
            } else {
                target.m_146870_();
            }
        }
    }
}
