// Working replacement for rimulib's PostFx (mc1201 shape), written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.client.render;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Camera;

import org.joml.Matrix4f;

/**
 * The after-world post dispatcher: each frame, after the level is drawn and before hand and GUI,
 * every registered mod gets the frame's matrices and then its render call.
 */
public final class PostFx {
    public interface Matrices { void set(Matrix4f modelView, Matrix4f projection); }
    public interface Render { void render(Camera camera, float partialTick); }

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

    public static boolean isRegistered(String modId) { return MODS.containsKey(modId); }
    public static boolean isWardAware(String modId) { return WARD_AWARE.contains(modId); }

    /** Called by the client's frame after the level is rendered. */
    public static void afterLevel(Matrix4f modelView, Matrix4f projection, Camera camera, float partialTick) {
        for (Entry entry : MODS.values()) {
            entry.matrices.set(new Matrix4f(modelView), new Matrix4f(projection));
            entry.render.render(camera, partialTick);
        }
    }
}
