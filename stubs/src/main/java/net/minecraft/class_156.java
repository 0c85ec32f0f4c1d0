// Stand-in for Minecraft's Util (1.21.11 intermediary class_156): only the monotonic clock.
package net.minecraft;

public final class class_156 {
    private class_156() {
    }

    public static long method_658() {
        return System.nanoTime() / 1_000_000L;
    }
}
