// Stand-in for Minecraft's ItemConvertible (1.21.11 intermediary class_1935): a marker here.
package net.minecraft;

public interface class_1935 {
}
