// Working replacement for rimulib's Skill, written from the mod's calls.
package cyou.rimuru.rimulib.skill;

/** A castable skill of a skill set. */
public interface Skill {
    String id();

    int duration();

    String tier();

    String title();

    int color();

    int cooldown();

    int defaultKey();

    Power power();

    float warnAbove();
}
