// Working replacement for rimulib's Cutscene, written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.client.cinematic;

import java.util.List;

/** A titled sequence of shots about one subject, timed by its clock (in ticks). */
public final class Cutscene {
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
    /** Client ticks since play, the clock used when none is given. */
    int age;

    public Cutscene(Subject subject, String tier, String title, int color, int n, List<Shot> shots) {
        this.subject = subject;
        this.tier = tier;
        this.title = title;
        this.color = color;
        this.shots = List.copyOf(shots);
        this.clock = partialTick -> age + partialTick;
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
}
