// Stand-in for Forge's RegisterEvent (1.20.1): posted once per registry; register runs only for the registry being filled.
package net.minecraftforge.registries;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    /** Every registered object's id, across registries (the stand-in's registries). */
    private static final Map<Object, ResourceLocation> IDS = Collections.synchronizedMap(new IdentityHashMap<>());

    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Map<ResourceLocation, Object> registered = new LinkedHashMap<>();

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    public <T> void register(ResourceKey<? extends Registry<T>> key, Consumer<RegisterHelper<T>> consumer) {
        if (key == registryKey) {
            // Unlike Forge, which writes each entry into the live registry, this stub only records
            // it in this event's map and in the identity map that idOf reads.
            consumer.accept((id, value) -> {
                if (registered.putIfAbsent(id, value) != null) {
                    throw new IllegalStateException("Duplicate registration " + id + " in " + registryKey);
                }
                IDS.put(value, id);
            });
        }
    }

    /** Host side: what was registered during this event, in order. */
    public Map<ResourceLocation, Object> registered() {
        return registered;
    }

    public static ResourceLocation idOf(Object value) {
        return IDS.get(value);
    }

    @FunctionalInterface
    public interface RegisterHelper<T> {
        void register(ResourceLocation id, T value);
    }
}
