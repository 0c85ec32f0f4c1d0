// Stand-in for Minecraft's ChunkPos (1.21.11 intermediary class_1923): plain, only the members the mod calls.
package net.minecraft;

public record class_1923(int x, int z) {
}
