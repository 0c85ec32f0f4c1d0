package cyou.rimuru.tanya.mc1201.shot;

import cyou.rimuru.tanya.mc1201.TanyaDemo;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Tracks one player's bullet time and ends it once it has run past its time
 * limit.
 */
public final class BulletTime {

    /**
     * One shared slot for the whole server: at most one player has bullet time at a time.
     */
    private static UUID activeId;
    private static boolean bulletTimeActive;
    private static long startNanos;

    /** Maximum wall-clock duration of any bullet time. */
    private static final long MAX_NANOS = 6_000_000_000L;

    private BulletTime() {
    }

    /**
     * Always false, whatever the player.
     */
    public static boolean isBulletTimeFor(MinecraftServer server, UUID playerId) {
        return false;
    }

    public static void start(MinecraftServer server, UUID playerId) {
        // Only takes effect for the player already in activeId, and only once until stopped. A
        // null playerId throws here.
        if (playerId.equals(activeId) && !bulletTimeActive) {
            bulletTimeActive = true;
            startNanos = System.nanoTime();
        }
    }

    public static void stop(MinecraftServer server, UUID playerId) {
        if (!playerId.equals(activeId)) {
            return;
        }
        activeId = null;
        bulletTimeActive = false;
    }

    /**
     * Ends bullet time that has run longer than {@link #MAX_NANOS}.
     */
    public static void enforceTimeLimit(MinecraftServer server) {
        // Subtracting nanoTime values stays correct across overflow; the limit is 6 seconds.
        if (activeId != null
                && bulletTimeActive
                && System.nanoTime() - startNanos > MAX_NANOS) {
            TanyaDemo.LOGGER.warn("Bullet time ran too long and the world's speed was put back");
            stop(server, activeId);
        }
    }

    /**
     * startNanos is left as it is; start sets it again before it is read.
     */
    public static void reset() {
        activeId = null;
        bulletTimeActive = false;
    }

    public static boolean isActive() {
        return bulletTimeActive;
    }

}
