// Stand-in for Minecraft's RenderTickCounter (1.21.11 intermediary class_9779): the frame's partial tick.
package net.minecraft;

public class class_9779 {
    private float tickDelta;

    public float method_60637(boolean ignoreFreeze) {
        return tickDelta;
    }

    public void set(float tickDelta) {
        this.tickDelta = tickDelta;
    }
}
