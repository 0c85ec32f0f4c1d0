// Stand-in for Minecraft's ItemGroup (1.21.11 intermediary class_1761): only a type argument of its keys.
package net.minecraft;

public class class_1761 {
}
