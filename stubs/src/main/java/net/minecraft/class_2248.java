// Stand-in for Minecraft's Block (1.21.11 intermediary class_2248): plain, a name plus the flags its state answers.
package net.minecraft;

import java.util.Set;

public class class_2248 {
    final String name;
    final boolean air;
    final boolean solid;
    final boolean replaceable;
    final boolean fluid;
    final Set<class_6862<class_2248>> tags;
    private final class_2680 defaultState;

    /** solid = blocks movement (a full cube here); replaceable like grass; fluid = holds a fluid. */
    @SafeVarargs
    public class_2248(String name, boolean air, boolean solid, boolean replaceable, boolean fluid,
                      class_6862<class_2248>... tags) {
        this.name = name;
        this.air = air;
        this.solid = solid;
        this.replaceable = replaceable;
        this.fluid = fluid;
        this.tags = Set.of(tags);
        this.defaultState = new class_2680(this);
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    @Override
    public String toString() {
        return name;
    }
}
