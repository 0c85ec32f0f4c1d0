// Stand-in for Fabric API's PlayerLookup: players of a world, by distance or tracking.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class PlayerLookup {
    private PlayerLookup() {
    }

    /** The world's players within the radius of the point. */
    public static Collection<class_3222> around(class_3218 world, class_243 pos, double radius) {
        return world.players().stream().filter(p -> p.method_73189().method_1025(pos) <= radius * radius).toList();
    }

    /** The players tracking the entity: here every other player in its world. */
    public static Collection<class_3222> tracking(class_1297 entity) {
        if (!(entity.world() instanceof class_3218 world)) {
            return List.of();
        }
        return world.players().stream().filter(p -> p != entity).toList();
    }
}
