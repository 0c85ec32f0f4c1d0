// Stand-in for Minecraft's Registry (1.20.1, Mojang name, SRG members): plain, only the members the mod calls.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceKey;

/** Holds the entries given to it; an optional loader supplies data-pack entries on first lookup. */
public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Function<ResourceKey<T>, T> loader;
    private final Map<ResourceKey<T>, Holder.Reference<T>> entries = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, Function<ResourceKey<T>, T> loader) {
        this.key = key;
        this.loader = loader;
    }

    /** getHolderOrThrow */
    public synchronized Holder.Reference<T> m_246971_(ResourceKey<T> entry) {
        Holder.Reference<T> ref = entries.get(entry);
        if (ref == null) {
            T value = loader == null ? null : loader.apply(entry);
            if (value == null) {
                throw new IllegalStateException("Missing key in " + key + ": " + entry);
            }
            ref = new Holder.Reference<>(entry, value);
            entries.put(entry, ref);
        }
        return ref;
    }
}
