// Stand-in for Minecraft's ServerPlayerEntity (1.21.11 intermediary class_3222): a player with its network handler.
package net.minecraft;

public class class_3222 extends class_1657 {
    public final class_3244 networkHandler = new class_3244(this);

    public class_3222(class_3218 world, String name) {
        super(world, name);
    }

    public class_3218 method_51469() {
        return (class_3218) world();
    }
}
