// Stand-in for Minecraft's MutableText (1.21.11 intermediary class_5250): a literal or a key with arguments, and a formatting.
package net.minecraft;

import java.util.Arrays;

public class class_5250 implements class_2561 {
    private final String literal;
    private final String key;
    private final Object[] args;
    private class_124 formatting;

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public class_5250 method_27692(class_124 formatting) {
        this.formatting = formatting;
        return this;
    }

    @Override
    public String getString() {
        // Gives the key itself, never a translation with its arguments filled in, unlike
        // Minecraft, which looks the key up in the loaded language.
        return literal != null ? literal : key;
    }

    public String key() {
        return key;
    }

    public Object[] args() {
        return args;
    }

    public class_124 formatting() {
        return formatting;
    }

    @Override
    public String toString() {
        return literal != null ? literal : key + Arrays.toString(args);
    }
}
