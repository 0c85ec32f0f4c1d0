// Stand-in for Minecraft's Rarity (1.21.11 intermediary class_1814).
package net.minecraft;

public enum class_1814 {
    /** EPIC. */
    field_8904
}
