// Stand-in for Minecraft's ItemRenderState (1.21.11 intermediary class_10444): the baked renderer and its data.
package net.minecraft;

public class class_10444 {
    class_10515<?> model;
    Object data;
    class_811 context;

    /** Submits the item as its special renderer draws it, from the item's corner; nothing without one. */
    public void render(class_4587 matrices, class_11659 queue, int light, int overlay) {
        if (model != null) {
            matrices.method_22903();
            matrices.method_46416(-0.5F, -0.5F, -0.5F);
            model.method_65694(data, context, matrices, queue, light, overlay, false, 0);
            matrices.method_22909();
        }
    }
}
