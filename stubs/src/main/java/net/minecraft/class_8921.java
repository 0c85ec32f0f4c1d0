// Stand-in for Minecraft's TickManager (1.21.11 intermediary class_8921): plain, only the members the mod calls.
package net.minecraft;

public class class_8921 {
    private float tickRate = 20f;
    private boolean frozen;

    public float method_54748() {
        return tickRate;
    }

    public void method_54671(float rate) {
        this.tickRate = rate;
    }

    public boolean method_54754() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }
}
