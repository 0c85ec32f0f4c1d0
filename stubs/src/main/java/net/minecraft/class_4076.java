// Stand-in for Minecraft's ChunkSectionPos (1.21.11 intermediary class_4076): plain, only the members the mod calls.
package net.minecraft;

public final class class_4076 {
    private class_4076() {
    }

    public static int method_18675(int blockCoord) {
        return blockCoord >> 4;
    }

    public static int method_42615(double coord) {
        return method_18675(class_3532.method_15357(coord));
    }
}
