// Stand-in for Minecraft's Arm (1.21.11 intermediary class_1306).
package net.minecraft;

public enum class_1306 {
    field_6182,
    field_6183
}
