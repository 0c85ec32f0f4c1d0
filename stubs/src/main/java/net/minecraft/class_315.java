// Stand-in for Minecraft's GameOptions (1.21.11 intermediary class_315): plain, only the members the mod calls.
package net.minecraft;

public class class_315 {
    public final class_304 field_1832 = new class_304("key.sneak", 340);
    public final class_304 field_1886 = new class_304("key.attack", -100);
    private final class_5498 perspective = class_5498.field_26664;
    private final class_7172<Integer> fov = new class_7172<>(70);
    private final int viewDistance = 12;

    public class_5498 method_31044() {
        return perspective;
    }

    public int method_38521() {
        return viewDistance;
    }

    public class_7172<Integer> method_41808() {
        return fov;
    }
}
