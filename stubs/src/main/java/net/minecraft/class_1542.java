// Stand-in for Minecraft's ItemEntity (1.21.11 intermediary class_1542): only its type matters to the mod.
package net.minecraft;

public class class_1542 extends class_1297 {
    public class_1542(class_1937 world) {
        super(world);
    }
}
