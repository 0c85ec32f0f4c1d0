// Stand-in for Minecraft's EntityAttributeModifier (1.21.11 intermediary class_1322): plain record (id, value, operation).
package net.minecraft;

public record class_1322(class_2960 comp_2447, double value, class_1323 operation) {

    /** Operation; only the one the mod uses. */
    public enum class_1323 {
        /** ADD_MULTIPLIED_TOTAL: the value is multiplied by (1 + amount). */
        field_6331
    }
}
