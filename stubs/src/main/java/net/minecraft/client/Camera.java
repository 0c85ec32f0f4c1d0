// Stand-in for Minecraft's Camera (1.20.1 Mojang name, SRG members): plain, keeps the pose the client's frame sets.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private float xRot;
    private float yRot;
    private boolean detached;
    private float fov = 70f;
    private float roll;

    /** getPosition */
    public Vec3 m_90583_() { return position; }
    /** getXRot */
    public float m_90589_() { return xRot; }
    /** getYRot */
    public float m_90590_() { return yRot; }
    /** isDetached */
    public boolean m_90594_() { return detached; }

    public float fov() { return fov; }
    public float roll() { return roll; }

    public void set(Vec3 position, float yRot, float xRot, boolean detached, float fov, float roll) {
        this.position = position;
        this.yRot = yRot;
        this.xRot = xRot;
        this.detached = detached;
        this.fov = fov;
        this.roll = roll;
    }
}
