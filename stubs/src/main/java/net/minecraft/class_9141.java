// Stand-in for Minecraft's PacketDecoder (1.21.11 intermediary class_9141).
package net.minecraft;

@FunctionalInterface
public interface class_9141<B, T> {
    T decode(B buf);
}
