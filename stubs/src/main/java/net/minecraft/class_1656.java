// Stand-in for Minecraft's PlayerAbilities (1.21.11 intermediary class_1656): plain fields.
package net.minecraft;

public class class_1656 {
    /** flying. */
    public boolean field_7479;
}
