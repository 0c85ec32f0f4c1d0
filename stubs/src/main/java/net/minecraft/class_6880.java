// Stand-in for Minecraft's RegistryEntry (1.21.11 intermediary class_6880): plain, only the members the mod calls.
package net.minecraft;

public interface class_6880<T> {

    T value();

    /** RegistryEntry.Reference: an entry known by its key. */
    record class_6883<T>(class_5321<T> key, T value) implements class_6880<T> {
    }

    /** An entry with no key (built-in constants such as attributes). */
    record Direct<T>(T value) implements class_6880<T> {
    }
}
