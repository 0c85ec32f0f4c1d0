/*
 * ShotUtil holds static checks shared by shots: whether an entity may be hit, a spherical search
 * for hittable class_1309 entities, and a pass-through to EraseHandler.hit. findNearbyLiving
 * applies isHittable during the query and the distance test afterwards.
 */
package cyou.rimuru.tanya.shot;

import cyou.rimuru.tanya.erase.EraseHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class ShotUtil {
    private ShotUtil() {
    }

    public static boolean isHittable(class_1297 entity) {
        if (entity instanceof class_1657 player) {
            return !isInvulnerablePlayer(player) && player.method_5805();
        }
        // A non-player entity carrying a passenger that isInvulnerablePlayer accepts is not
        // hittable, so such a rider shields what it rides.
        for (class_1297 passenger : entity.method_5736()) {
            if (passenger instanceof class_1657 rider && isInvulnerablePlayer(rider)) {
                return false;
            }
        }
        // Non-player entities that are class_1531 return false here.
        return entity.method_5805() && !(entity instanceof class_1531);
    }

    public static boolean isInvulnerablePlayer(class_1657 player) {
        return player.method_68878() || player.method_7325();
    }

    public static List<class_1309> findNearbyLiving(class_3218 level, class_243 center, double radius) {
        // The box only narrows the query; the squared distance from method_73189() to center then
        // keeps entities within radius, e.g. radius 4 compares against 16.
        class_238 box = class_238.method_30048(center, radius * 2, radius * 2, radius * 2);
        double radiusSq = radius * radius;
        List<class_1309> result = new ArrayList<>();
        for (class_1309 living : level.method_8390(class_1309.class, box, ShotUtil::isHittable)) {
            if (living.method_73189().method_1025(center) <= radiusSq) {
                result.add(living);
            }
        }
        return result;
    }

    public static void eraseAround(class_3218 level, class_1297 target, class_3222 player, float amount) {
        // When the target is the player itself, null goes in the player slot instead of the
        // player.
        EraseHandler.hit(level, target, target == player ? null : player, amount);
    }
}
