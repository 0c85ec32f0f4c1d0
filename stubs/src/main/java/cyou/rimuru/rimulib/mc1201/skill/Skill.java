// Working replacement for rimulib's Skill (mc1201 tree), written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.skill;

public interface Skill {
    String id();

    /** Ticks a cast of this skill lasts. */
    int duration();

    String tier();

    String title();

    int color();

    /** Cooldown in ticks. */
    int cooldown();

    int defaultKey();

    Power power();

    /** Power above which the UI warns. */
    float warnAbove();
}
