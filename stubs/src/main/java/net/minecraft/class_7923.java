// Stand-in for Minecraft's Registries (1.21.11 intermediary class_7923): plain, only the members the mod calls.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_3414> field_41172 = new class_2378<>(class_5321.ofRegistry("sound_event"));
    public static final class_2378<class_3230> field_55881 = new class_2378<>(class_5321.ofRegistry("ticket_type"));
    /** Items (Registries.ITEM), filled by class_1802.method_51348. */
    public static final class_2378<class_1792> ITEM = new class_2378<>(class_7924.field_41197);

    private class_7923() {
    }
}
