/*
 * Reads the world's griefing rule and sends a payload to every player near a point, always within
 * at least BROADCAST_RANGE.
 */
package cyou.rimuru.tanya.shot;

import cyou.rimuru.rimulib.net.RimuNet;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.class_1928;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ShotNetwork {
    public static final double BROADCAST_RANGE = 512.0;

    private ShotNetwork() {
    }

    public static boolean isGriefingAllowed(class_3218 level) {
        return level.method_64395().method_76185(class_1928.field_19388);
    }

    public static void broadcast(class_3218 level, class_243 origin, double range, class_8710 payload) {
        for (class_3222 player : PlayerLookup.around(level, origin, Math.max(range, BROADCAST_RANGE))) {
            RimuNet.send(player, payload);
        }
    }
}
