// Stand-in for Minecraft's BlockHitResult (1.21.11 intermediary class_3965): plain, only the members the mod calls.
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2338 blockPos;
    private final boolean missed;

    public class_3965(class_243 pos, class_2338 blockPos, boolean missed) {
        super(pos);
        this.blockPos = blockPos;
        this.missed = missed;
    }

    @Override
    public class_240 method_17783() {
        return missed ? class_240.field_1333 : class_240.BLOCK;
    }

    public class_2338 blockPos() {
        return blockPos;
    }
}
