// Stand-in for Minecraft's TooltipFlag (1.20.1, Mojang name): a type only.
package net.minecraft.world.item;

public interface TooltipFlag {
}
