// Stand-in for Minecraft's KeyInput (1.21.11 intermediary class_11908): key code, scan code, modifiers.
package net.minecraft;

public record class_11908(int comp_4795, int comp_4796, int comp_4797) {
}
