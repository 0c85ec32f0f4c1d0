/*
 * BulletTime holds one global claim in static fields, so at most one player can own it at a time.
 * tryStart reserves the claim, begin saves the rate read by method_54748 and sets it to 5 with
 * method_54671, and end puts the saved rate back and frees the claim. Only the owning UUID can
 * begin or end. enforceTimeout ends an active claim once more than six seconds of System.nanoTime
 * have passed since begin.
 */
package cyou.rimuru.tanya.shot;

import cyou.rimuru.tanya.TanyaDemo;

import java.util.UUID;

import net.minecraft.class_8915;
import net.minecraft.server.MinecraftServer;

public final class BulletTime {
    private static UUID owner;
    private static float savedTickRate = 20f;
    private static boolean active;
    private static long startNanos;
    private static final long MAX_NANOS = 6_000_000_000L;

    private BulletTime() {
    }

    public static boolean tryStart(MinecraftServer server, UUID playerId) {
        class_8915 tickRate = server.method_54833();
        // A claim is refused if one is already held, method_3788 is not 1, either tickRate flag is
        // set, or the rate is not 20 within 0.001.
        if (owner != null || server.method_3788() != 1 || tickRate.method_54754()
                || tickRate.method_54670() || Math.abs(tickRate.method_54748() - 20f) > 0.001f) {
            return false;
        }
        owner = playerId;
        // Reserving leaves the rate untouched; active stays false until begin.
        active = false;
        return true;
    }

    public static void begin(MinecraftServer server, UUID playerId) {
        if (!playerId.equals(owner) || active) {
            return;
        }
        class_8915 tickRate = server.method_54833();
        savedTickRate = tickRate.method_54748();
        tickRate.method_54671(5f);
        active = true;
        startNanos = System.nanoTime();
    }

    public static void end(MinecraftServer server, UUID playerId) {
        if (!playerId.equals(owner)) {
            return;
        }
        class_8915 tickRate = server.method_54833();
        // The saved rate is restored only while the rate still reads 5, so a rate changed
        // elsewhere in the meantime is left alone; the claim is freed either way.
        if (active && Math.abs(tickRate.method_54748() - 5f) < 0.001f) {
            tickRate.method_54671(savedTickRate);
        }
        owner = null;
        active = false;
    }

    public static void enforceTimeout(MinecraftServer server) {
        if (owner != null && active && System.nanoTime() - startNanos > MAX_NANOS) {
            TanyaDemo.LOGGER.warn("Bullet time ran too long and the world's speed was put back");
            end(server, owner);
        }
    }

    /**
     * Drops the claim without touching the rate or savedTickRate.
     */
    public static void reset() {
        owner = null;
        active = false;
    }

    public static boolean isActive() {
        return active;
    }
}
