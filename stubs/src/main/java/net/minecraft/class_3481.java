// Stand-in for Minecraft's BlockTags (1.21.11 intermediary class_3481): plain, only the members the mod calls.
package net.minecraft;

public final class class_3481 {
    /** LOGS. */
    public static final class_6862<class_2248> field_15475 = new class_6862<>(class_2960.method_60655("minecraft", "logs"));
    /** LEAVES. */
    public static final class_6862<class_2248> field_15503 = new class_6862<>(class_2960.method_60655("minecraft", "leaves"));

    private class_3481() {
    }
}
