// Stand-in for Minecraft's FallingBlockEntity (1.21.11 intermediary class_1540): only its type matters to the mod.
package net.minecraft;

public class class_1540 extends class_1297 {
    public class_1540(class_1937 world) {
        super(world);
    }
}
