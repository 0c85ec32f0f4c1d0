// Working replacement for rimulib's CutsceneKeys, written from the mod's calls.
package cyou.rimuru.rimulib.client;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;

import net.minecraft.class_304;

/** The key that skips the playing cutscene (Backspace). */
public final class CutsceneKeys {
    public static class_304 skip;

    private CutsceneKeys() {
    }

    public static void register() {
        if (skip == null) {
            skip = new class_304("key.rimulib.skip_cutscene", 259);
        }
    }

    /** Client tick: a skip press ends the cutscene. */
    public static void tick() {
        if (skip != null && skip.method_1436()) {
            CutsceneDirector.clear();
        }
    }
}
