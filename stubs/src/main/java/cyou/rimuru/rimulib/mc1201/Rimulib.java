// Working replacement for rimulib's Rimulib (mc1201 tree), written from the mod's calls.
package cyou.rimuru.rimulib.mc1201;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Records each mod that registers; touches no game state. */
public final class Rimulib {
    private static final Map<String, RimuMod> MODS = new ConcurrentHashMap<>();

    private Rimulib() {
    }

    public static RimuMod register(String modId, Class<?> mainClass) {
        return MODS.computeIfAbsent(modId, id -> new RimuMod(id, mainClass));
    }
}
