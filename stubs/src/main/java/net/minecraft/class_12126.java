// Stand-in for Minecraft's SwingAnimationComponent (1.21.11 intermediary class_12126): plain record.
package net.minecraft;

public record class_12126(class_12122 type, int duration) {
}
