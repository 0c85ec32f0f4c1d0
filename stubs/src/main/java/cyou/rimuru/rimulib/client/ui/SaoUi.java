// Working replacement for rimulib's SaoUi, written from the mod's calls.
package cyou.rimuru.rimulib.client.ui;

import cyou.rimuru.rimulib.client.magic.SkillKeys;

import net.minecraft.class_304;

/** Sets up the skill UI: registers the skill menu key (H). */
public final class SaoUi {
    private SaoUi() {
    }

    public static void init() {
        if (SkillKeys.menu == null) {
            SkillKeys.menu = new class_304("key.rimulib.skill_menu", 72);
        }
    }
}
