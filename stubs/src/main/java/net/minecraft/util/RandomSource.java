// Stand-in for Minecraft's RandomSource (1.20.1, Mojang name, SRG members): plain and seedable, only the members the mod calls.
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private final Random random;

    private RandomSource(Random random) {
        this.random = random;
    }

    /** create */
    public static RandomSource m_216327_() {
        return new RandomSource(new Random());
    }

    /** create(seed) */
    public static RandomSource m_216335_(long seed) {
        return new RandomSource(new Random(seed));
    }

    /** nextLong */
    public long m_188505_() {
        return random.nextLong();
    }
}
