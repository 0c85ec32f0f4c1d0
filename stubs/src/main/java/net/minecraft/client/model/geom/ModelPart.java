// Stand-in for Minecraft's ModelPart (1.20.1 Mojang name, SRG members): plain angles.
package net.minecraft.client.model.geom;

public class ModelPart {
    /** xRot */
    public float f_104203_;
    /** yRot */
    public float f_104204_;
    /** zRot */
    public float f_104205_;

    /** copyFrom: takes the other part's pose. */
    public void m_104315_(ModelPart other) {
        f_104203_ = other.f_104203_;
        f_104204_ = other.f_104204_;
        f_104205_ = other.f_104205_;
    }
}
