// Working replacement for rimulib's PostFxRenderer, written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.client.render;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws a mod's post passes over the frame. There is no GPU here: each render records, per pass,
 * the shader it would bind and the uniforms its setter wrote, plus the screen effects, so the
 * last frame can be read back.
 */
public final class PostFxRenderer {
    /** A drawn pass: shader id and uniform values (Vec3 as float[3], vec4 as float[4]). */
    public record Drawn(String shader, Map<String, Object> uniforms) {
    }

    private static final Map<String, PostFxRenderer> BY_NAMESPACE = new LinkedHashMap<>();

    private final String namespace;
    private final Set<String> warmed = new HashSet<>();
    private List<Drawn> lastPasses = List.of();
    private ScreenFx lastFx;
    private float lastTime;
    private int frames;

    public PostFxRenderer(String namespace) {
        this.namespace = namespace;
        BY_NAMESPACE.put(namespace, this);
    }

    /** The renderer last made for the namespace, or null. */
    public static PostFxRenderer of(String namespace) {
        return BY_NAMESPACE.get(namespace);
    }

    public void render(List<?> passes, ScreenFx fx, Matrix4f projection, Matrix4f view, float timeSeconds) {
        List<Drawn> drawn = new ArrayList<>();
        for (Object object : passes) {
            PostPass pass = (PostPass) object;
            // The mod's warmer readies the shader once, before its first use.
            if (!warmed.contains(pass.name())) {
                ShaderWarmup.warm(namespace, pass.name());
            }
            Map<String, Object> values = new LinkedHashMap<>();
            values.put("ProjMat", new Matrix4f(projection));
            values.put("ViewMat", new Matrix4f(view));
            values.put("Time", timeSeconds);
            pass.apply(new PostPass.Uniforms() {
                @Override
                public void v3(String name, Vec3 v) {
                    values.put(name, new float[] {(float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_});
                }

                @Override
                public void f4(String name, float x, float y, float z, float w) {
                    values.put(name, new float[] {x, y, z, w});
                }

                @Override
                public void f1(String name, float v) {
                    values.put(name, v);
                }

                @Override
                public void vec4s(String name, float[] data) {
                    values.put(name, data.clone());
                }
            });
            drawn.add(new Drawn(namespace + ":" + pass.name(), values));
        }
        ScreenFx copy = new ScreenFx();
        copyInto(fx, copy);
        lastPasses = drawn;
        lastFx = copy;
        lastTime = timeSeconds;
        frames++;
    }

    /** Nothing to compile here, so a shader is ready once asked for. */
    public boolean warm(String name) {
        warmed.add(name);
        return true;
    }

    public List<Drawn> lastPasses() { return lastPasses; }
    public ScreenFx lastFx() { return lastFx; }
    public float lastTime() { return lastTime; }
    public int frames() { return frames; }
    public boolean isWarm(String name) { return warmed.contains(name); }

    private static void copyInto(ScreenFx from, ScreenFx to) {
        to.shake = from.shake;
        to.desaturate = from.desaturate;
        to.zoomBlur = from.zoomBlur;
        to.grain = from.grain;
        to.aberration = from.aberration;
        to.bloom = from.bloom;
        to.bloomRadius = from.bloomRadius;
        to.synthetic = from.synthetic;
        to.vignette = from.vignette;
        to.impact = from.impact;
        to.contrast = from.contrast;
        to.flash = from.flash;
        to.vignetteColor = from.vignetteColor;
        to.flashColor = from.flashColor;
        to.impactX = from.impactX;
        to.impactY = from.impactY;
        to.impactDepth = from.impactDepth;
    }
}
