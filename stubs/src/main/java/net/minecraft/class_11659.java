// Stand-in for Minecraft's OrderedRenderCommandQueue (1.21.11 intermediary class_11659): custom geometry submits.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.joml.Vector3f;
import org.joml.Vector4f;

public interface class_11659 {
    void method_73483(class_4587 matrices, class_1921 layer, BiConsumer<class_4587.class_4665, class_4588> custom);

    class_11659 method_73529(int order);

    /** A queue that runs each submit at once and records the vertices it emits, transformed. */
    final class Recording implements class_11659 {
        public record Vertex(class_1921 layer, int order, Vector3f pos, Vector4f color, float u, float v,
                             int overlay, int light, Vector3f normal) {
        }

        public final List<Vertex> vertices = new ArrayList<>();
        private final int order;
        private final Recording root;

        public Recording() {
            this(null, 0);
        }

        private Recording(Recording root, int order) {
            this.root = root == null ? this : root;
            this.order = order;
        }

        @Override
        public void method_73483(class_4587 matrices, class_1921 layer, BiConsumer<class_4587.class_4665, class_4588> custom) {
            custom.accept(matrices.method_23760(), new Builder(layer));
        }

        @Override
        public class_11659 method_73529(int order) {
            return new Recording(root, order);
        }

        private final class Builder implements class_4588 {
            private final class_1921 layer;
            private Vector3f pos;
            private Vector4f color = new Vector4f(1f);
            private float u;
            private float v;
            private int overlay;
            private int light;

            private Builder(class_1921 layer) {
                this.layer = layer;
            }

            @Override
            public class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) {
                pos = entry.method_23761().transformPosition(new Vector3f(x, y, z));
                return this;
            }

            @Override
            public class_4588 method_22915(float red, float green, float blue, float alpha) {
                color = new Vector4f(red, green, blue, alpha);
                return this;
            }

            @Override
            public class_4588 method_22913(float u, float v) {
                this.u = u;
                this.v = v;
                return this;
            }

            @Override
            public class_4588 method_22922(int overlay) {
                this.overlay = overlay;
                return this;
            }

            @Override
            public class_4588 method_60803(int light) {
                this.light = light;
                return this;
            }

            @Override
            public class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {
                // This normal call is what closes and records the vertex, so it must come last for
                // each vertex. Minecraft's buffer starts each vertex at its position call instead.
                Vector3f normal = entry.method_23762().transform(new Vector3f(x, y, z));
                root.vertices.add(new Vertex(layer, order, pos, color, u, v, overlay, light, normal));
                return this;
            }
        }
    }
}
