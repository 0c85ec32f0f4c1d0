// Stand-in for Minecraft's Rarity (1.20.1, Mojang name).
package net.minecraft.world.item;

public enum Rarity {
    COMMON, EPIC
}
