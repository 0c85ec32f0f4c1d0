// Stand-in for Minecraft's ClientPlayNetworkHandler (1.21.11 intermediary class_634): only passed to connection events.
package net.minecraft;

public class class_634 {
}
