// Stand-in for Minecraft's EntityHitResult (1.21.11 intermediary class_3966): plain, only the members the mod calls.
package net.minecraft;

public class class_3966 extends class_239 {
    private final class_1297 entity;

    public class_3966(class_1297 entity, class_243 pos) {
        super(pos);
        this.entity = entity;
    }

    @Override
    public class_240 method_17783() {
        return class_240.ENTITY;
    }

    public class_1297 method_17782() {
        return entity;
    }
}
