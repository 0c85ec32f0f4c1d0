// Stand-in for Minecraft's UseAction (1.21.11 intermediary class_1839).
package net.minecraft;

public enum class_1839 {
    /** NONE. */
    field_8952
}
