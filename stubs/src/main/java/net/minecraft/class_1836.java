// Stand-in for Minecraft's TooltipType (1.21.11 intermediary class_1836): a parameter type only.
package net.minecraft;

public interface class_1836 {
}
