// Stand-in for Minecraft's SoundInstance (1.21.11 intermediary class_1113): plain, only the members the mod calls.
package net.minecraft;

public interface class_1113 {
    static class_5819 method_43221() {
        return new class_5819(System.nanoTime());
    }

    class_2960 method_4775();

    /** Stand-in for SoundInstance.AttenuationType (class_1113.class_1114). */
    enum class_1114 {
        field_5478,
        field_5476
    }
}
