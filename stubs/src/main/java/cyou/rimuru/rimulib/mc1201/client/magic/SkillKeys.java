// Working replacement for rimulib's SkillKeys, written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.client.magic;

import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;

/** The skill menu key, registered by SaoUi.init (default H). */
public final class SkillKeys {
    public static KeyMapping menu;

    private SkillKeys() {
    }

    public static Component name(KeyMapping key) {
        return key.m_90863_();
    }
}
