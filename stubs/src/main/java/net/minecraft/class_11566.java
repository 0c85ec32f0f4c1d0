// Stand-in for Minecraft's HeldItemContext / item owner (1.21.11 intermediary class_11566).
package net.minecraft;

@FunctionalInterface
public interface class_11566 {
    class_1309 method_72393();
}
