// Stand-in for Minecraft's DataComponentTypes (1.21.11 intermediary class_9334): plain, only the members the mod calls.
package net.minecraft;

public final class class_9334 {
    /** SWING_ANIMATION. */
    public static final class_9331<class_12126> field_63633 = new class_9331<>("swing_animation");
    /** USE_EFFECTS. */
    public static final class_9331<class_12127> field_63634 = new class_9331<>("use_effects");

    private class_9334() {
    }
}
