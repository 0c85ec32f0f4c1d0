// Working replacement for rimulib's Tuning, written from the mod's calls.
package cyou.rimuru.rimulib.skill;

import java.util.HashSet;
import java.util.Set;

/** A player's setting of a skill: power multiplier, damage per hit (+infinity erases) and a third factor. */
public record Tuning(float power, float damage, float third) {
    /** The finite damage detents of every skill; with force-kill on, +infinity follows them. */
    private static final float[] FINITE_STEPS = {1, 2, 3, 4, 5, 6, 8, 10, 12, 15, 20, 25, 30, 40, 50, 60, 80, 100, 120};
    private static final Set<String> FORCE_KILL = new HashSet<>();

    /** Turns the infinite (erasing) damage step on or off for the mod's skills. */
    public static void forceKill(String modId, boolean enabled) {
        if (enabled) {
            FORCE_KILL.add(modId);
        } else {
            FORCE_KILL.remove(modId);
        }
    }

    /** The top of the mod's damage range: +infinity with force-kill on, else the largest finite step. */
    public static float maxDamage(String modId) {
        return FORCE_KILL.contains(modId) ? Float.POSITIVE_INFINITY : FINITE_STEPS[FINITE_STEPS.length - 1];
    }

    public static float[] steps(Skill skill) {
        if (!FORCE_KILL.contains(modOf(skill))) {
            return FINITE_STEPS.clone();
        }
        float[] steps = java.util.Arrays.copyOf(FINITE_STEPS, FINITE_STEPS.length + 1);
        steps[FINITE_STEPS.length] = Float.POSITIVE_INFINITY;
        return steps;
    }

    /** The index of the step equal or nearest to the damage. */
    public static int damageStep(Skill skill, float damage) {
        float[] steps = steps(skill);
        int best = 0;
        for (int i = 1; i < steps.length; i++) {
            if (steps[i] == damage || Math.abs(steps[i] - damage) < Math.abs(steps[best] - damage)) {
                best = i;
            }
        }
        return best;
    }

    /** The starting tuning: initial power and the last damage step. */
    public static Tuning initial(Skill skill) {
        float[] steps = steps(skill);
        return new Tuning(skill.power().initial(), steps[steps.length - 1], 1f);
    }

    /** This tuning held within the skill's limits. */
    public Tuning clampFor(Skill skill) {
        float[] steps = steps(skill);
        float top = Math.min(steps[steps.length - 1], maxDamage(modOf(skill)));
        return new Tuning(skill.power().clamp(power), Math.max(steps[0], Math.min(top, damage)), third);
    }

    public boolean erases() {
        return damage == Float.POSITIVE_INFINITY;
    }

    private static String modOf(Skill skill) {
        SkillSet set = SkillSet.of(skill);
        return set == null ? "" : set.id().namespace();
    }
}
