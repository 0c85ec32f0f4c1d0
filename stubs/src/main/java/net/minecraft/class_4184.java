// Stand-in for Minecraft's Camera (1.21.11 intermediary class_4184): position, rotation, detached flag.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    private class_243 pos = class_243.field_1353;
    private final Quaternionf rotation = new Quaternionf();
    private boolean thirdPerson;
    private float fov = 70f;
    private float roll;

    /** Places the camera; the rotation follows yaw, pitch and roll as vanilla's camera builds it. */
    public void set(class_243 pos, float yaw, float pitch, float roll, float fov, boolean thirdPerson) {
        this.pos = pos;
        this.roll = roll;
        this.fov = fov;
        this.thirdPerson = thirdPerson;
        rotation.rotationYXZ((float) Math.PI - yaw * ((float) Math.PI / 180F), -pitch * ((float) Math.PI / 180F),
                -roll * ((float) Math.PI / 180F));
    }

    public class_243 method_71156() {
        return pos;
    }

    public Quaternionf method_23767() {
        return rotation;
    }

    public boolean method_19333() {
        return thirdPerson;
    }

    public float fov() {
        return fov;
    }

    public float roll() {
        return roll;
    }
}
