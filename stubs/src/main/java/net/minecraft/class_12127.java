// Stand-in for Minecraft's UseEffectsComponent (1.21.11 intermediary class_12127): plain record.
package net.minecraft;

public record class_12127(boolean canSprint, boolean interactVibrations, float speedMultiplier) {
}
