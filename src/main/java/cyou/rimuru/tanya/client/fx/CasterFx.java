/*
 * Keeps client-side cast state per entity id in one shared map. Server sync payloads and the local
 * player's own input both update that map. Each client tick, tick() cancels the local cast if the
 * rifle is gone or sneak is pressed. Otherwise, on an attack press once the skill is off cooldown,
 * it traces the crosshair into a MarkPayload, sends it to the server and stores a matching entry
 * at once. getChargeTime and getCasterPosition read the stored entries for rendering.
 */
package cyou.rimuru.tanya.client.fx;

import cyou.rimuru.rimulib.client.magic.ClientSkills;
import cyou.rimuru.rimulib.client.net.RimuNetClient;
import cyou.rimuru.tanya.net.MarkPayload;
import cyou.rimuru.tanya.net.MarkSyncPayload;
import cyou.rimuru.tanya.registry.ModSounds;
import cyou.rimuru.tanya.rifle.RifleItem;
import cyou.rimuru.tanya.rifle.RifleSkill;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1675;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_746;

/** Client cast state, driven by {@link MarkSyncPayload}s. */
public final class CasterFx {

    /**
     * Type is one of the MarkPayload types, a negative targetId means no entity target, and
     * startTick is compared against the player's tick value in getChargeTime.
     */
    public record CastEntry(int type, class_243 position, int targetId, int startTick) {
    }

    /**
     * A single mutable map shared by every static method, keyed by entity id; getCasters hands out
     * this same map, so changes made through it change the stored state.
     */
    private static final Map<Integer, CastEntry> CASTERS = new HashMap<>();

    /** Farthest a mark is placed when the look ray hits nothing. */
    private static final double MAX_RANGE = 400.0;

    private CasterFx() {
    }

    public static void applySync(final MarkSyncPayload sync) {
        // A TYPE_NONE sync ends that entity's cast; any other type replaces whatever entry the id
        // had.
        if (sync.getMarkType() == MarkPayload.TYPE_NONE) {
            CASTERS.remove(sync.getEntityId());
            return;
        }
        CASTERS.put(sync.getEntityId(),
                new CastEntry(sync.getMarkType(), new class_243(sync.getX(), sync.getY(), sync.getZ()),
                        sync.getTargetId(), sync.getTicks()));
    }

    public static void clear() {
        CASTERS.clear();
    }

    public static Map<Integer, CastEntry> getCasters() {
        return CASTERS;
    }

    public static CastEntry getCast(final int id) {
        return CASTERS.get(id);
    }

    public static boolean isCasting(final class_1657 player) {
        return player != null && CASTERS.containsKey(player.method_5628());
    }

    public static boolean isHoldingRifle(final class_1657 player) {
        return player != null && player.method_6115()
                && player.method_6030().method_7909() instanceof RifleItem;
    }

    /** Armed, but no beam drawn yet - no cast is channeling. */
    public static boolean isReadyToCast(final class_1657 player) {
        return CasterFx.isHoldingRifle(player) && !CasterFx.isCasting(player);
    }

    public static boolean isActivelyCasting(final class_1657 player) {
        return CasterFx.isHoldingRifle(player) && CasterFx.isCasting(player);
    }

    /** Ticks spent charging. */
    public static float getChargeTime(final class_1657 player, final float partialTick) {
        if (!CasterFx.isActivelyCasting(player)) {
            return 0f;
        }
        var cast = CASTERS.get(player.method_5628());
        // Elapsed ticks since the stored start, clamped at zero: a start of 10 and a current value
        // of 25.5 give 15.5.
        return Math.max(0f, player.method_75120(partialTick) - cast.startTick());
    }

    /** Where the cast is anchored: at a live target entity's mid-height, otherwise the stored mark point. */
    public static class_243 getCasterPosition(final CastEntry entry, final float partialTick) {
        var world = class_310.method_1551().field_1687;
        // Only a non-negative target id is looked up; a target that is missing or no longer alive
        // falls through to the stored mark point.
        if (entry.targetId() >= 0 && world != null) {
            var target = world.method_8469(entry.targetId());
            if (target != null && target.method_5805()) {
                return target.method_30950(partialTick).method_1031(0.0, target.method_17682() * 0.5, 0.0);
            }
        }
        return entry.position();
    }

    public static void tick(final class_310 client) {
        var player = client.field_1724;
        if (player == null || client.field_1687 == null) {
            return;
        }

        boolean casting = CasterFx.isCasting(player);

        /* Losing the rifle ends the cast. */
        if (casting && !RifleItem.isHolding(player)) {
            CasterFx.cancelCast(player);
            return;
        }

        /* Pressing sneak cancels the cast; its presses are drained every tick either way. */
        boolean sneakPressed = CasterFx.consumePresses(client.field_1690.field_1832);
        if (casting && sneakPressed && client.field_1755 == null) {
            CasterFx.cancelCast(player);
            return;
        }

        /* A new cast starts on an attack press while no screen is open. */
        if (!CasterFx.isReadyToCast(player) || client.field_1755 != null) {
            return;
        }
        // Attack presses are only drained once the player is ready and no screen is open.
        if (!CasterFx.consumePresses(client.field_1690.field_1886)) {
            return;
        }

        var skill = RifleSkill.EXPLOSION_FORMULA;
        int remaining = ClientSkills.remaining(skill);
        if (remaining > 0) {
            // Remaining is in ticks and rounded up to whole seconds: 21 ticks show 2s and 20 show
            // 1s; the message is sent with the overlay flag set.
            player.method_7353(class_2561.method_43470(skill.title() + " is recharging \u00b7 " + ((remaining + 19) / 20) + "s")
                    .method_27692(class_124.field_1062), true);
            return;
        }

        var cast = CasterFx.traceTarget(client, player);
        RimuNetClient.sendToServer(cast);
        // The local entry is stored right after sending, without waiting for a server sync, and
        // its start tick is the player's current item-use count.
        CasterFx.CASTERS.put(player.method_5628(),
                new CastEntry(cast.getType(), new class_243(cast.getX(), cast.getY(), cast.getZ()),
                        cast.getTargetId(), player.method_6048()));
        client.method_1483().method_4873(class_1109.method_4758(ModSounds.TANYA_TIER_1, 1.2f));
    }

    /** Drops the cast without firing and tells the server. */
    private static void cancelCast(final class_746 player) {
        CasterFx.CASTERS.remove(player.method_5628());
        // The TYPE_NONE payload carries zero coordinates and target -1, since only the type
        // matters for a cancel.
        RimuNetClient.sendToServer(new MarkPayload(MarkPayload.TYPE_NONE, 0.0, 0.0, 0.0, -1));
        class_310.method_1551().method_1483()
                .method_4873(class_1109.method_4758(ModSounds.TANYA_FIZZLE, 1.0f));
    }

    private static boolean consumePresses(final net.minecraft.class_304 key) {
        /* Drains every queued press so none carries over to the next tick. */
        boolean triggered = false;
        while (key.method_1436()) {
            triggered = true;
        }
        return triggered;
    }

    /** Marks the entity or block under the crosshair, else a point along the look ray. */
    private static MarkPayload traceTarget(final class_310 client, final class_746 player) {
        var eye = player.method_33571();
        var look = player.method_5720();
        // Range is the view distance in chunks times 16 plus 32, capped at 1024: a view distance
        // of 12 gives 224 blocks.
        double range = Math.min(1024.0, client.field_1690.method_38521() * 16.0 + 32.0);
        var end = eye.method_1019(look.method_1021(range));
        var blockHit = player.method_73183().method_17742(new class_3959(
                eye, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1347, player));

        // On a block miss the ray's far end stands in as the impact point.
        var impact = blockHit.method_17783() == class_239.class_240.field_1333 ? end : blockHit.method_17784();
        // Entities are searched only along the eye-to-impact segment, limited to its squared
        // length. A living, alive, non-spectator entity in front of a hit block therefore wins
        // over the block. The predicate also requires the entity's own boolean check to pass.
        var entityHit = class_1675.method_18075(player, eye, impact,
                player.method_5829().method_18804(impact.method_1020(eye)).method_1014(1.0),
                e -> e instanceof class_1309 && e.method_5805() && !e.method_7325() && e.method_5863(),
                eye.method_1025(impact));
        if (entityHit != null) {
            // The mark goes at the entity's bounding-box center, not at the ray's hit point.
            var targetPos = entityHit.method_17782().method_5829().method_1005();
            return new MarkPayload(MarkPayload.TYPE_ENTITY, targetPos.field_1352, targetPos.field_1351,
                    targetPos.field_1350, entityHit.method_17782().method_5628());
        }
        if (blockHit.method_17783() != class_239.class_240.field_1333) {
            return new MarkPayload(MarkPayload.TYPE_BLOCK, impact.field_1352, impact.field_1351, impact.field_1350, -1);
        }
        // An air mark is capped at 400 blocks: a range of 224 keeps 224, while 1024 becomes 400.
        var far = eye.method_1019(look.method_1021(Math.min(CasterFx.MAX_RANGE, range)));
        return new MarkPayload(MarkPayload.TYPE_AIR, far.field_1352, far.field_1351, far.field_1350, -1);
    }
}
