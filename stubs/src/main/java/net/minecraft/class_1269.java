// Stand-in for Minecraft's ActionResult (1.21.11 intermediary class_1269): the three results the mod returns.
package net.minecraft;

public final class class_1269 {
    public static final class_1269 field_5811 = new class_1269("PASS");
    public static final class_1269 field_5814 = new class_1269("FAIL");
    public static final class_1269 field_21466 = new class_1269("CONSUME");

    private final String name;

    private class_1269(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
