// Stand-in for Minecraft's Codecs (1.21.11 intermediary class_5699, IdMapper number per mc-surface 1.2): only the id mapper.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_5699 {
    private class_5699() {
    }

    /** Id to value table that a dispatch codec decodes through. */
    public static final class class_10388<I, V> {
        private final Map<I, V> values = new LinkedHashMap<>();

        public void method_65325(I id, V value) {
            if (values.putIfAbsent(id, value) != null) {
                throw new IllegalArgumentException("Duplicate entry " + id);
            }
        }

        public V get(I id) {
            return values.get(id);
        }
    }
}
