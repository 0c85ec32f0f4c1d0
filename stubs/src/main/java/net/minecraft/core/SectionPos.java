// Stand-in for Minecraft's SectionPos (1.20.1, Mojang name, SRG members): plain, only the members the mod calls.
package net.minecraft.core;

public class SectionPos {
    public static int m_123171_(int block) {
        return block >> 4;
    }

    public static int m_235865_(double block) {
        return ((int) Math.floor(block)) >> 4;
    }
}
