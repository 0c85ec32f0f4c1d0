// Stand-in for Minecraft's ExperienceOrbEntity (1.21.11 intermediary class_1303): only its type matters to the mod.
package net.minecraft;

public class class_1303 extends class_1297 {
    public class_1303(class_1937 world) {
        super(world);
    }
}
