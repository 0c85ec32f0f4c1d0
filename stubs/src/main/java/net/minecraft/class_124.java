// Stand-in for Minecraft's Formatting (1.21.11 intermediary class_124): the three colours the mod uses.
package net.minecraft;

public enum class_124 {
    /** DARK_AQUA. */
    field_1062,
    /** WHITE. */
    field_1068,
    /** GRAY. */
    field_1080
}
