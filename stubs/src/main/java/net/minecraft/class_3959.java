// Stand-in for Minecraft's RaycastContext (1.21.11 intermediary class_3959): plain, only the members the mod calls.
package net.minecraft;

public record class_3959(class_243 start, class_243 end, class_3960 shape, class_242 fluid, class_1297 entity) {

    /** ShapeType: which block shapes stop the ray. */
    public enum class_3960 {
        field_17558, OUTLINE, field_23142
    }

    /** FluidHandling: whether fluids stop the ray. */
    public enum class_242 {
        field_1348, field_1347
    }
}
