// Stand-in for Minecraft's FluidState (1.21.11 intermediary class_3610): plain, only the members the mod calls.
package net.minecraft;

public record class_3610(boolean fluid) {
    public boolean method_15769() {
        return !fluid;
    }
}
