// Stand-in for Minecraft's BlockState (1.21.11 intermediary class_2680): plain, only the members the mod calls.
package net.minecraft;

public final class class_2680 {
    private final class_2248 block;
    private final class_3610 fluidState;

    class_2680(class_2248 block) {
        this.block = block;
        this.fluidState = new class_3610(block.fluid);
    }

    public class_2248 block() {
        return block;
    }

    public boolean method_26215() {
        return block.air;
    }

    public class_3610 method_26227() {
        return fluidState;
    }

    /**
     * Tags come from a set on the block here, not from the game's loaded tag data.
     */
    public boolean method_26164(class_6862<class_2248> tag) {
        return block.tags.contains(tag);
    }

    public boolean method_45474() {
        return block.replaceable;
    }

    public boolean method_51366() {
        return block.solid;
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
