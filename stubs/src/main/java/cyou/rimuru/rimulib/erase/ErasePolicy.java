// Working replacement for rimulib's ErasePolicy, written from the mod's calls.
package cyou.rimuru.rimulib.erase;

import net.minecraft.class_5321;
import net.minecraft.class_8110;

/**
 * How hits are dealt: ordinary hits with the hit damage type; with force-kill on, a hit of at least the threshold
 * kills with the primary damage type whatever the target's health.
 */
public record ErasePolicy(class_5321<class_8110> primary, class_5321<class_8110> hit, boolean forceKill,
                          float threshold) {

    public static ErasePolicy unmake(class_5321<class_8110> primary, class_5321<class_8110> hit) {
        return new ErasePolicy(primary, hit, false, Float.POSITIVE_INFINITY);
    }

    public ErasePolicy forceKill(boolean enabled, float atDamage) {
        return new ErasePolicy(primary, hit, enabled, atDamage);
    }
}
