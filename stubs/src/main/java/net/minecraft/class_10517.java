// Stand-in for Minecraft's SpecialModelTypes (1.21.11 intermediary class_10517): the id mapper of model types.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public final class class_10517 {
    public static final class_5699.class_10388<class_2960, MapCodec<? extends class_10515.class_10516>> field_55453 =
            new class_5699.class_10388<>();

    private class_10517() {
    }
}
