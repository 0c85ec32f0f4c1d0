// Working replacement for rimulib's ShaderWarmup, written from the mod's calls.
package cyou.rimuru.rimulib.client.render;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/** Keeps each mod's warm-up callback; the post renderer warms a pass's shader through it before first use. */
public final class ShaderWarmup {
    private static final Map<String, Predicate<String>> WARMERS = new LinkedHashMap<>();

    private ShaderWarmup() {
    }

    public static void register(String modId, Predicate<String> warm) {
        WARMERS.put(modId, warm);
    }

    /** Warms one shader of a mod; true when it is ready (or the mod has no warmer). */
    public static boolean warm(String modId, String name) {
        Predicate<String> warmer = WARMERS.get(modId);
        return warmer == null || warmer.test(name);
    }
}
