// Stand-in for Minecraft's KeyBinding (1.21.11 intermediary class_304): bound key code and queued presses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();

    private final String translationKey;
    private int boundKey;
    private int timesPressed;

    public class_304(String translationKey, int boundKey) {
        this.translationKey = translationKey;
        this.boundKey = boundKey;
        ALL.add(this);
    }

    /** Queues one press on every binding bound to the key, as the window's key callback does. */
    public static void onKeyPressed(int key) {
        for (class_304 binding : ALL) {
            if (binding.boundKey == key) {
                binding.timesPressed++;
            }
        }
    }

    /** Consumes one queued press. */
    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    public boolean method_1417(class_11908 input) {
        return input.comp_4795() == boundKey;
    }

    public void method_1422(int key) {
        boundKey = key;
    }

    /** Bound key's name: the letter for letter keys, else the key code. */
    public class_2561 method_16007() {
        boolean letter = boundKey >= 'A' && boundKey <= 'Z' || boundKey >= '0' && boundKey <= '9';
        return class_2561.method_43470(letter ? String.valueOf((char) boundKey) : "key." + boundKey);
    }
}
