// Stand-in for Minecraft's SpecialModelRenderer (1.21.11 intermediary class_10515): data and render take Object, as the mod overrides them (see mc-surface Appendix B).
package net.minecraft;

import java.util.function.Consumer;

import com.mojang.serialization.MapCodec;

import org.joml.Vector3fc;

public interface class_10515<T> {
    void method_65694(Object data, class_811 displayContext, class_4587 matrices, class_11659 queue,
                      int light, int overlay, boolean glint, int outlineColor);

    void method_72175(Consumer<Vector3fc> vertices);

    Object method_65695(class_1799 stack);

    /** Stand-in for SpecialModelRenderer.Unbaked (class_10515.class_10516). */
    interface class_10516 {
        class_10515<?> method_65698(class_10515.class_11695 context);

        MapCodec<? extends class_10515.class_10516> method_65696();
    }

    /** Stand-in for SpecialModelRenderer.BakeContext (class_10515.class_11695): nothing the mod reads. */
    final class class_11695 {
    }
}
