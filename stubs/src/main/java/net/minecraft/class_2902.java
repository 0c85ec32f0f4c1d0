// Stand-in for Minecraft's Heightmap (1.21.11 intermediary class_2902): plain, only the members the mod calls.
package net.minecraft;

public final class class_2902 {
    private class_2902() {
    }

    /** Heightmap.Type. */
    public enum class_2903 {
        /** MOTION_BLOCKING: blocks that stop movement or hold fluid. */
        field_13197
    }
}
