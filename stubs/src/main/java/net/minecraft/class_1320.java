// Stand-in for Minecraft's EntityAttribute (1.21.11 intermediary class_1320): a name and a base value.
package net.minecraft;

public record class_1320(String name, double defaultValue) {
}
