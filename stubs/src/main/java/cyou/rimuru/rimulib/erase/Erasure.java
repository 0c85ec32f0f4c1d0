// Working replacement for rimulib's Erasure, written from the mod's calls.
package cyou.rimuru.rimulib.erase;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8110;

/** Deals a hit under a policy, with damage sources of the world's damage types. */
public final class Erasure {
    private Erasure() {
    }

    /** The attacker may be null (a shooter hit by their own shot). */
    public static void hit(ErasePolicy policy, class_3218 world, class_1297 target, class_3222 attacker, float damage) {
        boolean forced = policy.forceKill() && damage >= policy.threshold();
        class_1282 source = source(world, forced ? policy.primary() : policy.hit(), attacker);
        if (target instanceof class_1309 living) {
            living.damage(world, source, damage);
            if (forced && living.method_5805()) {
                living.kill(source);
            }
        } else if (forced) {
            target.method_31472();
        }
    }

    private static class_1282 source(class_3218 world, class_5321<class_8110> key, class_3222 attacker) {
        return new class_1282(world.method_30349().method_30530(class_7924.field_42534).method_46747(key),
                attacker, attacker);
    }
}
