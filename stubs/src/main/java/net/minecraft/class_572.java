// Stand-in for Minecraft's BipedEntityModel (1.21.11 intermediary class_572): head and arms.
package net.minecraft;

public class class_572 {
    public final class_630 field_3398 = new class_630();
    public final class_630 field_3401 = new class_630();
    public final class_630 field_27433 = new class_630();
}
