// Stand-in for Minecraft's Options (1.20.1 Mojang name, SRG members): plain, keeps the values it is given.
package net.minecraft.client;

public class Options {
    /** keyShift */
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", 340, "key.categories.movement");
    /** keyAttack */
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", -100, "key.categories.gameplay");
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    public CameraType cameraType = CameraType.FIRST_PERSON;
    public int renderDistance = 12;

    /** getCameraType */
    public CameraType m_92176_() { return cameraType; }

    /** getEffectiveRenderDistance */
    public int m_193772_() { return renderDistance; }

    /** fov */
    public OptionInstance<Integer> m_231837_() { return fov; }
}
