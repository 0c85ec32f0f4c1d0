// Stand-in for Minecraft's ItemStack (1.21.11 intermediary class_1799): an item and a count.
package net.minecraft;

public class class_1799 {
    public static final class_1799 EMPTY = new class_1799(null, 0);

    private final class_1792 item;
    private final int count;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public class_1792 method_7909() {
        // Gives null for EMPTY and the item itself for a count of zero, unlike Minecraft, which
        // gives air for any empty stack.
        return item;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
