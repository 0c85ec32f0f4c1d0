// Stand-in for Minecraft's Items (1.21.11 intermediary class_1802): plain, only the members the mod calls.
package net.minecraft;

import java.util.function.Function;

public final class class_1802 {
    private class_1802() {
    }

    /** Items.register: gives the settings the key, builds the item and registers it under the key's id. */
    public static class_1792 method_51348(class_5321<class_1792> key, Function<class_1792.class_1793, class_1792> factory,
                                          class_1792.class_1793 settings) {
        settings.key = key;
        return class_2378.method_10230(class_7923.ITEM, key.value(), factory.apply(settings));
    }
}
