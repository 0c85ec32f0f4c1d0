// Stand-in for Minecraft's FormattedText (1.20.1 Mojang name): plain, only what Font reads.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
