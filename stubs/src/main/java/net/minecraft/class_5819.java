// Stand-in for Minecraft's Random (1.21.11 intermediary class_5819): a seedable java.util.Random.
package net.minecraft;

import java.util.Random;

public class class_5819 {
    private final Random random;

    public class_5819(long seed) {
        this.random = new Random(seed);
    }

    public long method_43055() {
        return random.nextLong();
    }
}
