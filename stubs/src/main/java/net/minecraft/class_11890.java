// Stand-in for Minecraft's PlayerLikeEntity / Avatar (1.21.11 intermediary class_11890): the players' living base.
package net.minecraft;

public class class_11890 extends class_1309 {
    public class_11890(class_1937 world) {
        super(world);
    }
}
