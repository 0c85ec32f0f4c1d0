// Stand-in for Minecraft's Item (1.21.11 intermediary class_1792): settings kept as given; the hooks the mod overrides do nothing.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public class class_1792 implements class_1935 {
    private final class_1793 settings;

    public class_1792(class_1793 settings) {
        // Settings that carry no registry key are accepted here, so only method_7876 fails on them
        // later; Minecraft's Item constructor already rejects such settings.
        this.settings = settings;
    }

    public class_1793 settings() {
        return settings;
    }

    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1269.field_5811;
    }

    public int method_7881(class_1799 stack, class_1309 user) {
        return 0;
    }

    public class_1839 method_7853(class_1799 stack) {
        return class_1839.field_8952;
    }

    public boolean method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
        return false;
    }

    public void method_67187(class_1799 stack, class_9635 context, class_10712 display, Consumer<class_2561> tooltip,
                             class_1836 type) {
    }

    /** getTranslationKey: item.NAMESPACE.PATH from the registry key the settings carry. */
    public String method_7876() {
        class_2960 id = settings.key.value();
        return "item." + id.namespace() + "." + id.path();
    }

    /** Item.Settings: a fluent record of what is set. */
    public static class class_1793 {
        int maxCount = 64;
        class_1814 rarity;
        boolean fireproof;
        class_5321<class_1792> key;
        final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public class_1793 method_7894(class_1814 rarity) {
            this.rarity = rarity;
            return this;
        }

        public class_1793 method_24359() {
            this.fireproof = true;
            return this;
        }

        public <T> class_1793 method_57349(class_9331<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public int maxCount() {
            return maxCount;
        }

        public class_1814 rarity() {
            return rarity;
        }

        public boolean fireproof() {
            return fireproof;
        }

        public Object component(class_9331<?> type) {
            return components.get(type);
        }
    }

    /** Item.TooltipContext: a parameter type only. */
    public interface class_9635 {
    }
}
