// Stand-in for Minecraft's ItemDisplayContext (1.21.11 intermediary class_811).
package net.minecraft;

public enum class_811 {
    field_4315(false, false),
    field_4323(false, true),
    field_4320(false, false),
    field_4321(true, true),
    field_4322(true, false),
    field_4316(false, false),
    field_4317(false, false),
    field_4318(false, false),
    field_4319(false, false),
    field_61988(false, false);

    private final boolean firstPerson;
    private final boolean leftHand;

    class_811(boolean firstPerson, boolean leftHand) {
        this.firstPerson = firstPerson;
        this.leftHand = leftHand;
    }

    public boolean method_29998() {
        return firstPerson;
    }

    public boolean method_67675() {
        return leftHand;
    }
}
