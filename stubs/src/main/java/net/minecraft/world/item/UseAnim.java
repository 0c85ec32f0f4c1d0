// Stand-in for Minecraft's UseAnim (1.20.1, Mojang name): only the constants the mod names.
package net.minecraft.world.item;

public enum UseAnim {
    NONE
}
