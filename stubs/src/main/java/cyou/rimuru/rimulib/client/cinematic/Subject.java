// Working replacement for rimulib's Subject, written from the mod's calls.
package cyou.rimuru.rimulib.client.cinematic;

import net.minecraft.class_243;

/** What a cutscene films: its feet, its horizontal facing and, optionally, what it aims at. */
public interface Subject {
    class_243 feet(float partialTick);

    class_243 forward();

    default class_243 target() {
        return null;
    }
}
