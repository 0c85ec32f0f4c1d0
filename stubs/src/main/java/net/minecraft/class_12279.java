// Stand-in for Minecraft's GameRule (1.21.11 intermediary class_12279): a rule with its default value.
package net.minecraft;

public record class_12279<T>(String name, T defaultValue) {
}
