// Stand-in for Minecraft's SoundCategory (1.21.11 intermediary class_3419): only the referenced constants.
package net.minecraft;

public enum class_3419 {
    field_15250,
    field_15248
}
