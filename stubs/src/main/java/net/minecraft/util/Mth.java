// Stand-in for Minecraft's Mth (1.20.1, Mojang name, SRG members): plain, only the members the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int m_14107_(double v) {
        return (int) Math.floor(v);
    }

    public static double m_14008_(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }
}
