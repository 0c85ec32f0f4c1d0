// Stand-in for Minecraft's EntityAttributeInstance (1.21.11 intermediary class_1324): a base value and modifiers by id.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_1324 {
    private final class_1320 attribute;
    private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();
    private double base;

    public class_1324(class_1320 attribute) {
        this.attribute = attribute;
        this.base = attribute.defaultValue();
    }

    public boolean method_6196(class_2960 id) {
        return modifiers.containsKey(id);
    }

    public void method_26835(class_1322 modifier) {
        if (modifiers.putIfAbsent(modifier.comp_2447(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    public boolean method_6200(class_2960 id) {
        return modifiers.remove(id) != null;
    }

    public Collection<class_1322> modifiers() {
        return modifiers.values();
    }

    public void setBase(double base) {
        this.base = base;
    }

    /** The base value with every modifier applied. */
    public double value() {
        double value = base;
        for (class_1322 modifier : modifiers.values()) {
            value *= 1.0 + modifier.value();
        }
        // The product is returned as is; Minecraft clamps the final value to the attribute's
        // allowed range.
        return value;
    }

    public class_1320 attribute() {
        return attribute;
    }
}
