// Stand-in for Minecraft's Direction (1.20.1 Mojang name): plain, only a type the mod names.
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
