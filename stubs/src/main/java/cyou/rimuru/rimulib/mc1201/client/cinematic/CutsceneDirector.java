// Working replacement for rimulib's CutsceneDirector, written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.client.cinematic;

import cyou.rimuru.rimulib.mc1201.client.ClientConfig;
import cyou.rimuru.rimulib.mc1201.client.magic.WhiteSpaceSource;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Plays one cutscene at a time: each frame it reads the cutscene's clock, picks the shot whose
 * window holds that time and hands its camera pose to the camera. A soft cut blends in over
 * {@link #BLEND} clock ticks; every cutscene blends out over as many after its last shot.
 */
public final class CutsceneDirector {
    static final float BLEND = 4f;
    private static boolean enabled = true;
    private static Cutscene current;
    private static float weight;

    private CutsceneDirector() {
    }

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
    }

    /** Own casts are filmed while cutscenes are on; force films others too. */
    public static boolean films(boolean local, boolean force) {
        return enabled && (local || force);
    }

    /** A lower priority than the playing cutscene is ignored. */
    public static void play(Cutscene cutscene) {
        if (current != null && cutscene.priority < current.priority) {
            return;
        }
        current = cutscene;
        weight = cutscene.hardCut ? 1f : 0f;
    }

    /** The camera pose for this frame, or null when no cutscene is on screen. */
    public static CameraPose pose(float partialTick) {
        Cutscene cut = current;
        if (cut == null) {
            return null;
        }
        float time = cut.clock.ticks(partialTick);
        int end = cut.end();
        if (time >= end) {
            weight = Math.max(0f, 1f - (time - end) / BLEND);
        } else if (!cut.hardCut) {
            weight = Math.min(1f, Math.max(weight, time / BLEND));
        }
        if (weight <= 0f) {
            current = null;
            return null;
        }
        for (Shot shot : cut.shots) {
            if (time >= shot.start && time < shot.end()) {
                return shot.frame.pose(cut.subject, partialTick, time - shot.start);
            }
        }
        // Blending out after the last shot: hold its final frame.
        Shot last = cut.shots.get(cut.shots.size() - 1);
        return last.frame.pose(cut.subject, partialTick, last.length);
    }

    /** Client tick: advances the default clock. */
    public static void tick() {
        if (current != null) {
            current.age++;
        }
    }

    public static float weight(Subject subject) {
        return current != null && current.subject == subject ? weight : 0f;
    }

    public static boolean active() {
        return current != null && weight > 0f;
    }

    public static void clear() {
        current = null;
        weight = 0f;
    }

    public static boolean hideHud() {
        return active();
    }

    /** Letterbox bars, the title card and the credit stamp of sources that opted in. */
    public static void renderHud(GuiGraphics graphics, float partialTick) {
        if (!active()) {
            return;
        }
        int w = graphics.m_280182_();
        int h = graphics.m_280206_();
        int bar = Math.round(h * 0.12f * weight);
        graphics.m_280509_(0, 0, w, bar, 0xFF000000);
        graphics.m_280509_(0, h - bar, w, h, 0xFF000000);
        int alpha = Math.round(255 * weight) << 24;
        var font = Minecraft.m_91087_().f_91062_;
        graphics.m_280056_(font, current.tier, 24, h - bar + 6, alpha | (current.color & 0xFFFFFF), false);
        graphics.m_280056_(font, current.title, 24, h - bar + 18, alpha | 0xFFFFFF, false);
        for (WhiteSpaceSource source : WhiteSpaceSource.filming()) {
            graphics.m_280056_(font, source.handle(), w - 24 - font.m_92895_(source.handle()), bar - 12, alpha | 0xFFFFFF, false);
        }
    }
}
