// Stand-in for Minecraft's PacketCodec (1.21.11 intermediary class_9139): decode and encode.
package net.minecraft;

public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);
}
