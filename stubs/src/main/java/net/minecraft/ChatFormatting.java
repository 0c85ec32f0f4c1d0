// Stand-in for Minecraft's ChatFormatting (1.20.1, Mojang name): plain, only the constants the mod uses.
package net.minecraft;

public enum ChatFormatting {
    WHITE, GRAY, DARK_AQUA
}
