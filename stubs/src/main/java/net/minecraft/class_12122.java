// Stand-in for Minecraft's SwingAnimationType (1.21.11 intermediary class_12122).
package net.minecraft;

public enum class_12122 {
    /** NONE. */
    field_63398
}
