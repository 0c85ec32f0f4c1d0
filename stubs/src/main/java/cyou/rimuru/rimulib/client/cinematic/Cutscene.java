// Working replacement for rimulib's Cutscene, written from the mod's calls.
package cyou.rimuru.rimulib.client.cinematic;

import java.util.List;

/** A subject, a title card and its shots, played on a clock the caller supplies (ticks). */
public final class Cutscene {
    @FunctionalInterface
    public interface Clock {
        float ticks(float partialTick);
    }

    final Subject subject;
    final String tier;
    final String title;
    final int color;
    final List<Shot> shots;
    Clock clock;
    int priority;
    boolean hardCut;

    public Cutscene(Subject subject, String tier, String title, int color, int style, List<Shot> shots) {
        this.subject = subject;
        this.tier = tier;
        this.title = title;
        this.color = color;
        this.shots = List.copyOf(shots);
        // Without a clock of its own, a cutscene runs on the ticks since it started.
        this.clock = null;
    }

    public Cutscene clock(Clock clock) {
        this.clock = clock;
        return this;
    }

    public Cutscene priority(int priority) {
        this.priority = priority;
        return this;
    }

    public Cutscene hardCut() {
        this.hardCut = true;
        return this;
    }

    int end() {
        int end = 0;
        for (Shot shot : shots) {
            end = Math.max(end, shot.end());
        }
        return end;
    }

    /** The pose of the shot covering time, or null past the last shot. */
    CameraPose poseAt(float time, float partialTick) {
        for (Shot shot : shots) {
            if (shot.covers(time)) {
                return shot.frame.pose(subject, partialTick, time - shot.start);
            }
        }
        return null;
    }
}
