// Stand-in for Minecraft's ClientPlayerEntity (1.21.11 intermediary class_746): the local player.
package net.minecraft;

public class class_746 extends class_742 {
    public class_746(class_638 world, String name) {
        super(world, name);
    }
}
