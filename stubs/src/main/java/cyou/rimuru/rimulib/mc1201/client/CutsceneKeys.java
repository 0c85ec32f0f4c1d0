// Working replacement for rimulib's CutsceneKeys, written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.client;

import cyou.rimuru.rimulib.mc1201.client.cinematic.CutsceneDirector;

import net.minecraft.client.KeyMapping;

/** The cutscene skip key; a press ends the playing cutscene at the next client tick. */
public final class CutsceneKeys {
    public static KeyMapping skip;

    private CutsceneKeys() {
    }

    /** Idempotent, so several mods may call it. */
    public static void register() {
        if (skip == null) {
            skip = new KeyMapping("key.rimulib.cutscene_skip", 259, "key.categories.rimulib");
        }
    }

    public static void tick() {
        while (skip != null && skip.m_90859_()) {
            CutsceneDirector.clear();
        }
    }
}
