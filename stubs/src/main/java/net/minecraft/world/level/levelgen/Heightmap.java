// Stand-in for Minecraft's Heightmap (1.20.1, Mojang name): plain, only the members the mod calls.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types { WORLD_SURFACE, MOTION_BLOCKING }
}
