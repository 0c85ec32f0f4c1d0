// Stand-in for Minecraft's ValueFirstEncoder (1.21.11 intermediary class_9143).
package net.minecraft;

@FunctionalInterface
public interface class_9143<B, T> {
    void encode(T value, B buf);
}
