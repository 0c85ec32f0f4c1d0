// Stand-in for Minecraft's RegistryAccess (1.20.1, Mojang name, SRG members): plain, only the members the mod calls.
package net.minecraft.core;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

/** The server's registries; damage types come from the data packs on the classpath (data/NS/damage_type/PATH.json). */
public class RegistryAccess {
    private static final Pattern MESSAGE_ID = Pattern.compile("\"message_id\"\\s*:\\s*\"([^\"]*)\"");
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    @SuppressWarnings("unchecked")
    public synchronized <T> Registry<T> m_175515_(ResourceKey<? extends Registry<? extends T>> key) {
        // Other registry keys get a Registry built from nulls, where Minecraft's registryOrThrow
        // throws for a missing registry; damage types are parsed from classpath JSON by regex.
        return (Registry<T>) registries.computeIfAbsent(key, k -> k == Registries.f_268580_
                ? new Registry<DamageType>(Registries.f_268580_, RegistryAccess::loadDamageType)
                : new Registry<>(null, null));
    }

    private static DamageType loadDamageType(ResourceKey<DamageType> key) {
        String path = "data/" + key.m_135782_().m_135827_() + "/damage_type/" + key.m_135782_().m_135815_() + ".json";
        try (InputStream in = RegistryAccess.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            Matcher m = MESSAGE_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return new DamageType(m.find() ? m.group(1) : key.m_135782_().m_135815_());
        } catch (IOException e) {
            throw new IllegalStateException(path, e);
        }
    }
}
