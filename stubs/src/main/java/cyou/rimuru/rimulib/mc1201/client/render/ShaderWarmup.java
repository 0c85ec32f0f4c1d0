// Working replacement for rimulib's ShaderWarmup, written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.client.render;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Pre-compiles each mod's post shaders before first use: names queued for a mod are warmed at the
 * client's frames, retrying while its warm call reports not ready.
 */
public final class ShaderWarmup {
    private static final Map<String, Predicate<String>> WARMERS = new LinkedHashMap<>();
    private static final Map<String, Set<String>> PENDING = new LinkedHashMap<>();

    private ShaderWarmup() {
    }

    public static void register(String modId, Predicate<String> warm) {
        WARMERS.put(modId, warm);
    }

    public static boolean isRegistered(String modId) {
        return WARMERS.containsKey(modId);
    }

    /** Queues shader names of a mod (its post shaders, as the resources list them). */
    public static void queue(String modId, String... names) {
        Set<String> pending = PENDING.computeIfAbsent(modId, k -> new LinkedHashSet<>());
        for (String name : names) {
            pending.add(name);
        }
    }

    /** Called at a frame: warms every queued name whose mod registered a warmer. */
    public static void frame() {
        for (Map.Entry<String, Set<String>> entry : PENDING.entrySet()) {
            Predicate<String> warm = WARMERS.get(entry.getKey());
            if (warm != null) {
                entry.getValue().removeIf(warm);
            }
        }
    }
}
