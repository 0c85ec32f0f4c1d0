// Stand-in for Minecraft's ArmorStandEntity (1.21.11 intermediary class_1531): only its type matters to the mod.
package net.minecraft;

public class class_1531 extends class_1309 {
    public class_1531(class_1937 world) {
        super(world);
    }
}
