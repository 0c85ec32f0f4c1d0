// Stand-in for Minecraft's ProjectileEntity (1.21.11 intermediary class_1676): only its type matters to the mod.
package net.minecraft;

public class class_1676 extends class_1297 {
    public class_1676(class_1937 world) {
        super(world);
    }
}
