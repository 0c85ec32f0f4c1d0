// Stand-in for Minecraft's TagKey (1.21.11 intermediary class_6862): plain, only the members the mod calls.
package net.minecraft;

public record class_6862<T>(class_2960 id) {
}
