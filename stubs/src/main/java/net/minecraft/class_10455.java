// Stand-in for Minecraft's SpecialItemModel (1.21.11 intermediary class_10455): asks its renderer for the frame's data.
package net.minecraft;

public class class_10455 {
    private final class_10515<?> renderer;

    public class_10455(class_10515<?> renderer) {
        this.renderer = renderer;
    }

    public void method_65584(class_10444 state, class_1799 stack, class_10442 manager, class_811 context,
                             class_638 world, class_11566 owner, int seed) {
        state.model = renderer;
        state.context = context;
        state.data = renderer.method_65695(stack);
    }
}
