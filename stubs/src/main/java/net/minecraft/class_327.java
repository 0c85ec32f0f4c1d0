// Stand-in for Minecraft's TextRenderer (1.21.11 intermediary class_327): a fixed advance per character.
package net.minecraft;

public class class_327 {
    public static final int ADVANCE = 6;

    public int method_1727(String text) {
        return text.length() * ADVANCE;
    }
}
