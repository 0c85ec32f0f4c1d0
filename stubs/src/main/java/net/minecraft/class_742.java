// Stand-in for Minecraft's AbstractClientPlayerEntity (1.21.11 intermediary class_742): a player in the client world.
package net.minecraft;

public class class_742 extends class_1657 {
    /** hurtTime: set when the player is hurt, counts down each tick. */
    public int field_6235;

    public class_742(class_638 world, String name) {
        super(world, name);
    }

    @Override
    public void tick() {
        super.tick();
        if (field_6235 > 0) {
            field_6235--;
        }
    }
}
