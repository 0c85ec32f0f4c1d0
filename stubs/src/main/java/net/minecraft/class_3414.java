// Stand-in for Minecraft's SoundEvent (1.21.11 intermediary class_3414): plain record (id, fixed range).
package net.minecraft;

import java.util.Optional;

public record class_3414(class_2960 comp_3319, Optional<Float> fixedRange) {

    /** SoundEvent.of(id): a variable-range sound. */
    public static class_3414 method_47908(class_2960 id) {
        return new class_3414(id, Optional.empty());
    }
}
