// Stand-in for Minecraft's ComponentType (1.21.11 intermediary class_9331): a named key.
package net.minecraft;

public record class_9331<T>(String name) {
}
