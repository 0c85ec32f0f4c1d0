// Stand-in for Minecraft's ColorHelper (1.21.11 intermediary class_9848): only withAlpha.
package net.minecraft;

public final class class_9848 {
    private class_9848() {
    }

    public static int method_61330(int alpha, int rgb) {
        return (alpha & 0xFF) << 24 | rgb & 0xFFFFFF;
    }
}
