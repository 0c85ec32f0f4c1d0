// Stand-in for Minecraft's PositionedSoundInstance (1.21.11 intermediary class_1109): keeps what it is given.
package net.minecraft;

public class class_1109 implements class_1113 {
    public final class_2960 id;
    public final class_3419 category;
    public final float volume;
    public final float pitch;
    public final boolean repeat;
    public final class_1113.class_1114 attenuation;
    public final double x;
    public final double y;
    public final double z;
    public final boolean relative;

    public class_1109(class_2960 id, class_3419 category, float volume, float pitch, class_5819 random, boolean repeat,
                      int delay, class_1113.class_1114 attenuation, double x, double y, double z, boolean relative) {
        // The random and delay arguments are dropped in this stub, while Minecraft's sound
        // instance keeps both.
        this.id = id;
        this.category = category;
        this.volume = volume;
        this.pitch = pitch;
        this.repeat = repeat;
        this.attenuation = attenuation;
        this.x = x;
        this.y = y;
        this.z = z;
        this.relative = relative;
    }

    /** A non-positional UI sound at full volume. */
    public static class_1109 method_4758(class_3414 sound, float pitch) {
        return new class_1109(sound.comp_3319(), class_3419.field_15250, 0.25F, pitch, class_1113.method_43221(), false, 0,
                class_1113.class_1114.field_5478, 0.0, 0.0, 0.0, true);
    }

    @Override
    public class_2960 method_4775() {
        return id;
    }
}
