// Stand-in for Minecraft's DynamicRegistryManager (1.21.11 intermediary class_5455): plain, only the members the mod calls.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The world's data-driven registries. Damage types are read from data/NS/damage_type/PATH.json on the class path. */
public class class_5455 {
    private final Map<class_2960, class_2378<?>> registries = new HashMap<>();

    public class_5455() {
        registries.put(class_7924.field_42534.value(), new class_2378<>(class_7924.field_42534, class_5455::loadDamageType));
    }

    @SuppressWarnings("unchecked")
    public <T> class_2378<T> method_30530(class_5321<? extends class_2378<? extends T>> key) {
        class_2378<T> registry = (class_2378<T>) registries.get(key.value());
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key.value());
        }
        return registry;
    }

    private static class_8110 loadDamageType(class_2960 id) {
        String path = "data/" + id.namespace() + "/damage_type/" + id.path() + ".json";
        try (InputStream in = class_5455.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                // A missing file gives a null entry in this stub, whereas Minecraft loads damage
                // types from data packs when the world loads; only message_id is read, while the
                // real DamageType also carries scaling and exhaustion.
                return null;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new class_8110(json.get("message_id").getAsString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
