// Working replacement for rimulib's PostPass, written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.client.render;

import java.util.function.Consumer;

import net.minecraft.world.phys.Vec3;

/** One full-screen shader pass and the setter that fills its uniforms when it is drawn. */
public final class PostPass {
    public interface Uniforms {
        void v3(String name, Vec3 value);

        void f4(String name, float x, float y, float z, float w);

        void f1(String name, float value);

        void vec4s(String name, float[] data);
    }

    private final String name;
    private final Consumer<Uniforms> setter;

    public PostPass(String name, Consumer<Uniforms> setter) {
        this.name = name;
        this.setter = setter;
    }

    public String name() {
        return name;
    }

    void apply(Uniforms uniforms) {
        setter.accept(uniforms);
    }
}
