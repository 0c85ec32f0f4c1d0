package cyou.rimuru.tanya.mc1201.shot;

import cyou.rimuru.tanya.mc1201.erase.EraseHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Target selection helpers for shots.
 */
public final class ShotTargets {

    private ShotTargets() {
    }

    /**
     * Whether a shot may hit this entity: it must be alive, and neither be a
     * creative or spectator player nor carry one as a passenger. Armor stands
     * are never hit.
     */
    public static boolean isHittable(Entity entity) {
        // A player is judged on their own state alone; their passengers are not checked.
        if (entity instanceof Player player) {
            return !isCreativeOrSpectator(player) && player.m_6084_();
        }
        // A mount ridden by a creative or spectator player is spared.
        for (Entity passenger : entity.m_146897_()) {
            if (passenger instanceof Player rider && isCreativeOrSpectator(rider)) {
                return false;
            }
        }
        return entity.m_6084_() && !(entity instanceof ArmorStand);
    }

    public static boolean isCreativeOrSpectator(Player player) {
        return player.m_7500_() || player.m_5833_();
    }

    /** All hittable living entities within {@code radius} of {@code center}. */
    public static List<LivingEntity> findLivingInRange(ServerLevel level, Vec3 center, double radius) {
        // The box only narrows the search; the squared-distance test below makes the reach a
        // sphere.
        AABB box = AABB.m_165882_(center, radius * 2, radius * 2, radius * 2);
        double radiusSq = radius * radius;
        List<LivingEntity> result = new ArrayList<>();
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, box, ShotTargets::isHittable)) {
            // Compared squared, so radius 8 keeps entities whose squared distance is at most 64.
            if (entity.m_20182_().m_82557_(center) <= radiusSq) {
                result.add(entity);
            }
        }
        return result;
    }

    /**
     * Erases one entity through {@link EraseHandler}; a shooter hitting
     * themselves is passed on as no shooter.
     */
    public static void eraseTarget(ServerLevel level, Entity entity, ServerPlayer shooter, float damage) {
        // A shooter hitting themselves is passed on as no shooter at all.
        EraseHandler.hit(level, entity, entity == shooter ? null : shooter, damage);
    }

}
