// Working replacement for rimulib's Rimulib, written from the mod's calls.
package cyou.rimuru.rimulib;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps each registered mod's id and main class. */
public final class Rimulib {
    private static final Map<String, RimuMod> MODS = new LinkedHashMap<>();

    private Rimulib() {
    }

    public static RimuMod register(String modId, Class<?> mainClass) {
        return MODS.computeIfAbsent(modId, id -> new RimuMod(id, mainClass));
    }

    public static Map<String, RimuMod> mods() {
        return MODS;
    }
}
