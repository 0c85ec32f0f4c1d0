// Stand-in for Minecraft's Mouse (1.21.11 intermediary class_312): hands scrolls to the open screen at the cursor.
package net.minecraft;

public class class_312 {
    private final class_310 field_1779;

    public class_312(class_310 client) {
        this.field_1779 = client;
    }

    public void method_1598(long window, double horizontal, double vertical) {
        if (window == field_1779.method_22683().method_4490() && field_1779.field_1755 != null) {
            field_1779.field_1755.method_25401(field_1779.cursorX, field_1779.cursorY, horizontal, vertical);
        }
    }
}
