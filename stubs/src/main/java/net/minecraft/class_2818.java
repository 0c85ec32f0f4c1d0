// Stand-in for Minecraft's WorldChunk (1.21.11 intermediary class_2818): a loaded chunk's view of its world's blocks.
package net.minecraft;

public class class_2818 {
    private final class_1937 world;
    private final class_1923 pos;

    public class_2818(class_1937 world, class_1923 pos) {
        this.world = world;
        this.pos = pos;
    }

    public class_1923 pos() {
        return pos;
    }

    /** The Y just above the column's top block of that heightmap, from chunk-local coordinates. */
    public int method_12005(class_2902.class_2903 type, int localX, int localZ) {
        return world.topY(pos.x() * 16 + localX, pos.z() * 16 + localZ);
    }

    public class_2680 method_8320(class_2338 blockPos) {
        return world.method_8320(blockPos);
    }
}
