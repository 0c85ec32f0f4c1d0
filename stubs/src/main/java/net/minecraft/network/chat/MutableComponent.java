// Stand-in for Minecraft's MutableComponent (1.20.1, Mojang name, SRG members): plain, only the members the mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final Object[] args;
    private final List<ChatFormatting> formatting = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    /** withStyle */
    public MutableComponent m_130940_(ChatFormatting format) {
        formatting.add(format);
        return this;
    }

    /** withStyle(Style): the style replaces the current one. */
    public MutableComponent m_130948_(Style style) {
        // Minecraft merges the new style over the old one instead.
        this.style = style;
        return this;
    }

    public Style style() {
        return style;
    }

    public List<ChatFormatting> formatting() {
        return formatting;
    }

    @Override
    public String getString() {
        if (args == null || args.length == 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text);
        for (Object arg : args) {
            // Minecraft fills arguments into the pattern's placeholders rather than appending
            // them.
            sb.append(' ').append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
