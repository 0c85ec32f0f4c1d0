// Stand-in for Minecraft's Font (1.20.1 Mojang name, SRG members): plain, every glyph 6 units wide.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

public class Font {
    public static final int GLYPH_WIDTH = 6;

    /** width(FormattedText) */
    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    /** width(String) */
    public int m_92895_(String text) {
        return text.length() * GLYPH_WIDTH;
    }
}
