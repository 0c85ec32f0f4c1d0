// Working replacement for rimulib's Tuning (mc1201 tree), written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.skill;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A player's settings for a skill: power and damage per hit. Damage runs over fixed steps; with force-kill on
 * for the skill's mod the last step is infinite, which erases.
 */
public final class Tuning {
    private static final float[] FINITE_STEPS = {1, 2, 3, 4, 5, 6, 8, 10, 12, 15, 20, 25, 30, 40, 50, 60, 80, 100, 120};
    private static final Map<String, Boolean> FORCE_KILL = new ConcurrentHashMap<>();

    private final float power;
    private final float damage;
    private final float third;

    public Tuning(float power, float damage, float third) {
        this.power = power;
        this.damage = damage;
        this.third = third;
    }

    public float power() {
        return power;
    }

    public float damage() {
        return damage;
    }

    public float third() {
        return third;
    }

    /** Infinite damage erases. */
    public boolean erases() {
        return damage == Float.POSITIVE_INFINITY;
    }

    /** Power kept in the skill's range, damage between the first step and the mod's maximum. */
    public Tuning clampFor(Skill skill) {
        Power p = skill.power();
        float clampedPower = Math.max(p.min(), Math.min(p.max(), power));
        float clampedDamage = Math.max(FINITE_STEPS[0], Math.min(maxDamage(SkillSet.modOf(skill)), damage));
        return new Tuning(clampedPower, clampedDamage, third);
    }

    public static Tuning initial(Skill skill) {
        float[] steps = steps(skill);
        return new Tuning(skill.power().initial(), steps[steps.length - 1], 1F);
    }

    public static float[] steps(Skill skill) {
        if (!forceKillOn(SkillSet.modOf(skill))) {
            return FINITE_STEPS.clone();
        }
        float[] steps = Arrays.copyOf(FINITE_STEPS, FINITE_STEPS.length + 1);
        steps[FINITE_STEPS.length] = Float.POSITIVE_INFINITY;
        return steps;
    }

    /** Index of the step equal or nearest to the damage. */
    public static int damageStep(Skill skill, float damage) {
        float[] steps = steps(skill);
        int best = 0;
        for (int i = 1; i < steps.length; i++) {
            if (Math.abs(steps[i] - damage) < Math.abs(steps[best] - damage) || steps[i] == damage) {
                best = i;
            }
        }
        return best;
    }

    /** The top of the mod's damage range: infinite with force-kill on. */
    public static float maxDamage(String modId) {
        return forceKillOn(modId) ? Float.POSITIVE_INFINITY : FINITE_STEPS[FINITE_STEPS.length - 1];
    }

    public static void forceKill(String modId, boolean enabled) {
        FORCE_KILL.put(modId, enabled);
    }

    private static boolean forceKillOn(String modId) {
        return modId != null && FORCE_KILL.getOrDefault(modId, false);
    }

    @Override
    public String toString() {
        return "Tuning[power=" + power + ", damage=" + damage + "]";
    }
}
