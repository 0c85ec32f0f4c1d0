// Stand-in for Minecraft's Component (1.20.1, Mojang name, SRG members): plain, only the members the mod calls.
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    /** Plain text: the literal, or the translation key (no language is loaded), followed by any arguments. */
    String getString();

    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null);
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key, new Object[0]);
    }

    /** translatable with arguments */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(key, args);
    }
}
