// Working replacement for rimulib's SkillKeys, written from the mod's calls.
package cyou.rimuru.rimulib.client.magic;

import net.minecraft.class_2561;
import net.minecraft.class_304;

public final class SkillKeys {
    /** The skill menu key; null until the UI registers it. */
    public static class_304 menu;

    private SkillKeys() {
    }

    public static class_2561 name(class_304 key) {
        return key.method_16007();
    }
}
