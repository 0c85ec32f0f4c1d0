// Working replacement for rimulib's CutsceneDirector, written from the mod's calls.
package cyou.rimuru.rimulib.client.cinematic;

import cyou.rimuru.rimulib.client.text.HudType;
import cyou.rimuru.rimulib.mc1201.client.ClientConfig;

import net.minecraft.class_332;

/**
 * Plays one cutscene at a time: each frame its clock gives the time, the covering shot gives the
 * camera pose, and the pose is handed to the camera weighted by the blend. Ends past its last shot.
 */
public final class CutsceneDirector {
    private static final float BLEND_STEP = 0.25F;

    private static boolean enabled = true;
    private static Cutscene current;
    private static float weight;
    private static int age;
    private static boolean ending;

    private CutsceneDirector() {
    }

    /** Reads the client settings (the mc1201 tree's store); cutscenes are on unless turned off. */
    public static void load() {
        ClientConfig.load();
        String value = ClientConfig.get("cutscenes");
        enabled = value == null || Boolean.parseBoolean(value);
    }

    public static boolean enabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
        ClientConfig.put("cutscenes", Boolean.toString(on));
        ClientConfig.save();
        if (!on) {
            clear();
        }
    }

    /** Only the local player's own events are filmed, unless forced, and only while enabled. */
    public static boolean films(boolean local, boolean force) {
        return enabled && (local || force);
    }

    /** Starts the cutscene unless a higher-priority one is playing. */
    public static void play(Cutscene cutscene) {
        if (current != null && !ending && cutscene.priority < current.priority) {
            return;
        }
        current = cutscene;
        age = 0;
        ending = false;
        weight = cutscene.hardCut ? 1.0F : 0.0F;
    }

    public static float weight(Subject subject) {
        return current != null && current.subject == subject ? weight : 0.0F;
    }

    public static boolean active() {
        return current != null && weight > 0.0F;
    }

    public static void clear() {
        current = null;
        weight = 0.0F;
        ending = false;
    }

    public static boolean hideHud() {
        return current != null && weight > 0.5F;
    }

    /** Advances the blend once per client tick and drops the cutscene once blended out. */
    public static void tick() {
        if (current == null) {
            return;
        }
        age++;
        if (!ending && time(current, 0.0F) >= current.end()) {
            ending = true;
        }
        weight = ending ? weight - BLEND_STEP : Math.min(1.0F, weight + BLEND_STEP);
        if (ending && weight <= 0.0F) {
            clear();
        }
    }

    /** This frame's camera pose, or null when no cutscene is showing or its time is past its shots. */
    public static CameraPose pose(float partialTick) {
        if (current == null || weight <= 0.0F) {
            return null;
        }
        return current.poseAt(time(current, partialTick), partialTick);
    }

    /** The blend weight of whatever is playing. */
    public static float weight() {
        return current == null ? 0.0F : weight;
    }

    private static float time(Cutscene cutscene, float partialTick) {
        return cutscene.clock != null ? cutscene.clock.ticks(partialTick) : age + partialTick;
    }

    /** Letterbox bars and the title card; nothing without a cutscene. */
    public static void renderHud(class_332 context, float partialTick) {
        if (current == null || weight <= 0.0F) {
            return;
        }
        int w = context.method_51421();
        int h = context.method_51443();
        float bar = h * 0.12F * Math.min(1.0F, weight);
        HudType.box(context, 0, 0, w, bar, 0xFF000000);
        HudType.box(context, 0, h - bar, w, bar, 0xFF000000);
        int alpha = (int) (255 * Math.min(1.0F, weight));
        int rgb = current.color & 0xFFFFFF;
        HudType.draw(context, HudType.Face.LABEL, current.tier, w * 0.5F, h - bar * 0.65F, 0.5F, 0.8F, 0F, alpha << 24 | 0xFFFFFF);
        HudType.draw(context, HudType.Face.LABEL, current.title, w * 0.5F, h - bar * 0.25F, 0.5F, 1.2F, 0F, alpha << 24 | rgb);
    }
}
