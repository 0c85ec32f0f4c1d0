// Working replacement for rimulib's PostFx, written from the mod's calls.
package cyou.rimuru.rimulib.client.render;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_4184;

import org.joml.Matrix4f;

/** Dispatches each mod's post effects after the world is drawn: matrices first, then the draw. */
public final class PostFx {
    @FunctionalInterface
    public interface Matrices {
        void set(Matrix4f view, Matrix4f projection);
    }

    @FunctionalInterface
    public interface Render {
        void render(class_4184 camera, float partialTick);
    }

    private record Entry(Matrices matrices, Render render) {
    }

    private static final Map<String, Entry> MODS = new LinkedHashMap<>();
    private static final Set<String> WARD_AWARE = new LinkedHashSet<>();

    private PostFx() {
    }

    public static void register(String modId, Matrices matrices, Render render) {
        MODS.put(modId, new Entry(matrices, render));
    }

    public static void wardAware(String modId) {
        WARD_AWARE.add(modId);
    }

    public static boolean isWardAware(String modId) {
        return WARD_AWARE.contains(modId);
    }

    /** After-world point of the frame. */
    public static void afterWorld(class_4184 camera, Matrix4f view, Matrix4f projection, float partialTick) {
        for (Entry entry : MODS.values()) {
            entry.matrices.set(new Matrix4f(view), new Matrix4f(projection));
            entry.render.render(camera, partialTick);
        }
    }
}
