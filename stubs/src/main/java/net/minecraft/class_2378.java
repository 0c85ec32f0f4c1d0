// Stand-in for Minecraft's Registry (1.21.11 intermediary class_2378): plain, only the members the mod calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public class class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, T> entries = new LinkedHashMap<>();
    /** Supplies entries on first lookup (a data-driven registry reading its data pack); may return null. */
    private final Function<class_2960, T> loader;

    public class_2378(class_5321<? extends class_2378<T>> key) {
        this(key, id -> null);
    }

    public class_2378(class_5321<? extends class_2378<T>> key, Function<class_2960, T> loader) {
        this.key = key;
        this.loader = loader;
    }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        if (registry.entries.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + registry.key.value());
        }
        registry.entries.put(id, value);
        return value;
    }

    /** getOrThrow: the entry under the key, or an exception when nothing is registered there. */
    public class_6880.class_6883<T> method_46747(class_5321<T> entryKey) {
        T value = get(entryKey.value());
        if (value == null) {
            throw new IllegalStateException("Missing key in " + key.value() + ": " + entryKey.value());
        }
        return new class_6880.class_6883<>(entryKey, value);
    }

    public T get(class_2960 id) {
        return entries.computeIfAbsent(id, loader);
    }

    public Map<class_2960, T> entries() {
        return java.util.Collections.unmodifiableMap(entries);
    }

    public class_5321<? extends class_2378<T>> key() {
        return key;
    }
}
