// Working replacement for rimulib's SaoUi, written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.client.ui;

import cyou.rimuru.rimulib.mc1201.client.magic.SkillKeys;
import cyou.rimuru.rimulib.mc1201.client.magic.WhiteSpaceSource;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/** The library's skill UI: registers the menu key and opens the held skill set's screen on it. */
public final class SaoUi {
    private SaoUi() {
    }

    public static void init() {
        if (SkillKeys.menu == null) {
            SkillKeys.menu = new KeyMapping("key.rimulib.menu", 72, "key.categories.rimulib");
        }
    }

    /** Client tick: menu key presses with no screen open go to the held item's own screen. */
    public static void tick(Minecraft client) {
        KeyMapping menu = SkillKeys.menu;
        while (menu != null && menu.m_90859_()) {
            if (client.f_91080_ == null && client.f_91074_ != null) {
                WhiteSpaceSource.openFor(client.f_91074_);
            }
        }
    }
}
