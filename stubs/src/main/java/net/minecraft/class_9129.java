// Stand-in for Minecraft's RegistryByteBuf (1.21.11 intermediary class_9129): the byte buffer payload codecs read and write.
package net.minecraft;

public class class_9129 extends class_2540 {
}
