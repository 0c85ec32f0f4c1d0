// Stand-in for Minecraft's ItemGroups (1.21.11 intermediary class_7706): plain, only the members the mod calls.
package net.minecraft;

public final class class_7706 {
    /** COMBAT. */
    public static final class_5321<class_1761> field_40202 =
            class_5321.method_29179(class_7924.ITEM_GROUP, class_2960.method_60655("minecraft", "combat"));

    private class_7706() {
    }
}
