// Stand-in for Minecraft's Click (1.21.11 intermediary class_11909): position and mouse button.
package net.minecraft;

public record class_11909(double comp_4798, double comp_4799, int button) {
    public int method_74245() {
        return button;
    }
}
