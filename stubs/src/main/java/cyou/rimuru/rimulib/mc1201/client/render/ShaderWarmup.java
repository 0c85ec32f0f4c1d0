// Working replacement for rimulib's ShaderWarmup, written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.client.render;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/** Keeps each mod's shader warmer; the post renderer warms a pass's shader through it before first use. */
public final class ShaderWarmup {
    private static final Map<String, Predicate<String>> WARMERS = new LinkedHashMap<>();

    private ShaderWarmup() {
    }

    public static void register(String modId, Predicate<String> warm) {
        WARMERS.put(modId, warm);
    }

    public static boolean isRegistered(String modId) {
        return WARMERS.containsKey(modId);
    }

    /** Warms one of the mod's shaders; false while it is not ready. */
    public static boolean warm(String modId, String name) {
        Predicate<String> warm = WARMERS.get(modId);
        return warm != null && warm.test(name);
    }
}
