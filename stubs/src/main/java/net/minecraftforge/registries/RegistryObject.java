// Stand-in for Forge's RegistryObject (1.20.1): holds a registered object.
package net.minecraftforge.registries;

public final class RegistryObject<T> {
    private final T value;

    public RegistryObject(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
