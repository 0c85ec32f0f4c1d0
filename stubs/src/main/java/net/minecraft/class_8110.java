// Stand-in for Minecraft's DamageType (1.21.11 intermediary class_8110): plain, the message id read from its data file.
package net.minecraft;

public record class_8110(String messageId) {
}
