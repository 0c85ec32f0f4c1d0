// Working replacement for rimulib's SkillTuning, written from the mod's calls.
package cyou.rimuru.rimulib.client.magic;

import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.Tuning;

import java.util.HashMap;
import java.util.Map;

/** The client's tuning selection per skill, starting at the skill's initial tuning. */
public final class SkillTuning {
    private static final Map<Skill, float[]> SELECTION = new HashMap<>();

    private SkillTuning() {
    }

    private static float[] of0(Skill skill) {
        return SELECTION.computeIfAbsent(skill, s -> {
            Tuning initial = Tuning.initial(s);
            return new float[]{initial.power(), initial.damage()};
        });
    }

    public static Tuning of(Skill skill) {
        float[] v = of0(skill);
        return new Tuning(v[0], v[1], 1F);
    }

    public static float power(Skill skill) {
        return of0(skill)[0];
    }

    public static float damage(Skill skill) {
        return of0(skill)[1];
    }

    /** Stores the power clamped to the skill's range; a NaN is refused. */
    public static boolean setPower(Skill skill, float power) {
        if (Float.isNaN(power)) {
            return false;
        }
        float[] v = of0(skill);
        v[0] = new Tuning(power, v[1], 1F).clampFor(skill).power();
        return true;
    }

    public static void setDamageStep(Skill skill, int step) {
        of0(skill)[1] = Tuning.steps(skill)[step];
    }

    /** The selection is kept in memory for the session; there is nothing to write. */
    public static void flush() {
    }

    public static void reset() {
        SELECTION.clear();
    }
}
