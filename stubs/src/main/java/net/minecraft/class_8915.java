// Stand-in for Minecraft's ServerTickManager (1.21.11 intermediary class_8915): plain, only the members the mod calls.
package net.minecraft;

public class class_8915 extends class_8921 {
    private boolean sprinting;

    public boolean method_54670() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }
}
