// Stand-in for Minecraft's TooltipDisplayComponent (1.21.11 intermediary class_10712): a parameter type only.
package net.minecraft;

public class class_10712 {
}
