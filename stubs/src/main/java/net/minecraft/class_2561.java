// Stand-in for Minecraft's Text (1.21.11 intermediary class_2561): plain, only the members the mod calls.
package net.minecraft;

public interface class_2561 {

    /** The literal, or the translation key of a translatable text (no language is loaded here). */
    String getString();

    static class_5250 method_43470(String literal) {
        return new class_5250(literal, null, new Object[0]);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(null, key, new Object[0]);
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(null, key, args);
    }
}
