// Working replacement for rimulib's PostPass, written from the mod's calls.
package cyou.rimuru.rimulib.client.render;

import java.util.function.Consumer;

import net.minecraft.class_243;

/** One full-screen pass: a shader of the renderer's namespace and the setter of its uniforms. */
public final class PostPass {
    public interface Uniforms {
        void v3(String name, class_243 value);

        void f4(String name, float x, float y, float z, float w);

        void f1(String name, float value);

        void vec4s(String name, float[] data);
    }

    public final String name;
    private final Consumer<Uniforms> setter;

    public PostPass(String name, Consumer<Uniforms> setter) {
        this.name = name;
        this.setter = setter;
    }

    void setUniforms(Uniforms uniforms) {
        setter.accept(uniforms);
    }
}
