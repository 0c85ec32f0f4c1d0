// Stand-in for Minecraft's SimpleOption (1.21.11 intermediary class_7172): keeps its value.
package net.minecraft;

public class class_7172<T> {
    private final T value;

    public class_7172(T value) {
        this.value = value;
    }

    public T method_41753() {
        return value;
    }
}
