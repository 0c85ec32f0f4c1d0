// Stand-in for Minecraft's EntityAttributes (1.21.11 intermediary class_5134): plain, only the members the mod calls.
package net.minecraft;

public final class class_5134 {
    /** GRAVITY. */
    public static final class_6880<class_1320> field_49078 = new class_6880.Direct<>(new class_1320("gravity", 0.08));
    /** KNOCKBACK_RESISTANCE. */
    public static final class_6880<class_1320> field_23718 = new class_6880.Direct<>(new class_1320("knockback_resistance", 0.0));

    /** CAMERA_DISTANCE. */
    public static final class_6880<class_1320> field_59674 = new class_6880.Direct<>(new class_1320("camera_distance", 4.0));

    private class_5134() {
    }
}
