// Stand-in for Minecraft's ProjectileUtil (1.21.11 intermediary class_1675): plain, only the members the mod calls.
package net.minecraft;

import java.util.Optional;
import java.util.function.Predicate;

public final class class_1675 {
    private class_1675() {
    }

    /**
     * The nearest entity (other than the shooter) inside the box, accepted by the predicate, whose box the segment
     * crosses closer than maxDistSq; null if none.
     */
    public static class_3966 method_18075(class_1297 shooter, class_243 from, class_243 to, class_238 box,
                                          Predicate<class_1297> predicate, double maxDistSq) {
        double best = maxDistSq;
        class_1297 hit = null;
        class_243 hitPos = null;
        for (class_1297 entity : shooter.world().method_8390(class_1297.class, box, predicate)) {
            if (entity == shooter) {
                continue;
            }
            class_238 entityBox = entity.method_5829();
            Optional<class_243> at = entityBox.contains(from) ? Optional.of(from) : entityBox.raycast(from, to);
            if (at.isPresent()) {
                double d = from.method_1025(at.get());
                if (d < best) {
                    best = d;
                    hit = entity;
                    hitPos = at.get();
                }
            }
        }
        return hit == null ? null : new class_3966(hit, hitPos);
    }
}
