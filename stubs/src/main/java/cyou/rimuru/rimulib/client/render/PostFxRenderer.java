// Working replacement for rimulib's PostFxRenderer, written from the mod's calls (no GPU: frames are recorded).
package cyou.rimuru.rimulib.client.render;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_243;

import org.joml.Matrix4f;

/** Runs a mod's post passes over the frame; here each drawn frame is recorded with its uniforms. */
public final class PostFxRenderer {
    /** One pass as drawn: the shader id and every uniform it was given. */
    public record DrawnPass(String shader, Map<String, float[]> uniforms) {
    }

    public record Frame(List<DrawnPass> passes, ScreenFx fx, Matrix4f projection, Matrix4f view, float time) {
    }

    public final String namespace;
    public final List<Frame> frames = new ArrayList<>();
    public final Set<String> warmed = new LinkedHashSet<>();

    private static final Map<String, PostFxRenderer> BY_NAMESPACE = new LinkedHashMap<>();

    public PostFxRenderer(String namespace) {
        this.namespace = namespace;
        BY_NAMESPACE.put(namespace, this);
    }

    /** The renderer last made for a namespace. */
    public static PostFxRenderer of(String namespace) {
        return BY_NAMESPACE.get(namespace);
    }

    public void render(List<?> passes, ScreenFx fx, Matrix4f projection, Matrix4f view, float time) {
        List<DrawnPass> drawn = new ArrayList<>();
        for (Object o : passes) {
            PostPass pass = (PostPass) o;
            // The mod's warmer readies the shader once, before its first use.
            if (!warmed.contains(pass.name)) {
                ShaderWarmup.warm(namespace, pass.name);
            }
            Map<String, float[]> uniforms = new LinkedHashMap<>();
            pass.setUniforms(new PostPass.Uniforms() {
                @Override
                public void v3(String name, class_243 v) {
                    uniforms.put(name, new float[]{(float) v.field_1352, (float) v.field_1351, (float) v.field_1350});
                }

                @Override
                public void f4(String name, float x, float y, float z, float w) {
                    uniforms.put(name, new float[]{x, y, z, w});
                }

                @Override
                public void f1(String name, float v) {
                    uniforms.put(name, new float[]{v});
                }

                @Override
                public void vec4s(String name, float[] data) {
                    uniforms.put(name, data.clone());
                }
            });
            drawn.add(new DrawnPass(namespace + ":" + pass.name, uniforms));
        }
        frames.add(new Frame(drawn, fx.copy(), new Matrix4f(projection), new Matrix4f(view), time));
        if (frames.size() > 64) {
            frames.remove(0);
        }
    }

    /** Shaders are not compiled here, so every program counts as ready. */
    public boolean warm(String name) {
        warmed.add(name);
        return true;
    }

    public Frame lastFrame() {
        return frames.isEmpty() ? null : frames.get(frames.size() - 1);
    }
}
