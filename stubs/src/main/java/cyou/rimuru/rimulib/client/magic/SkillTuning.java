// Working replacement for rimulib's SkillTuning, written from the mod's calls.
package cyou.rimuru.rimulib.client.magic;

import cyou.rimuru.rimulib.mc1201.client.ClientConfig;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.Tuning;

import java.util.HashMap;
import java.util.Map;

/**
 * The client's tuning selection per skill, starting at the stored tuning, else the skill's initial
 * one; kept in the client settings (the mc1201 tree's store) on flush.
 */
public final class SkillTuning {
    private static final Map<Skill, float[]> SELECTION = new HashMap<>();

    private SkillTuning() {
    }

    private static float[] of0(Skill skill) {
        return SELECTION.computeIfAbsent(skill, s -> {
            Tuning initial = Tuning.initial(s);
            return new float[]{stored(s, "power", initial.power()), stored(s, "damage", initial.damage())};
        });
    }

    private static float stored(Skill skill, String what, float fallback) {
        String value = ClientConfig.get(key(skill, what));
        return value == null ? fallback : Float.parseFloat(value);
    }

    private static String key(Skill skill, String what) {
        return "tuning." + skill.id() + "." + what;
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

    /** Writes the selection to the client settings. */
    public static void flush() {
        SELECTION.forEach((skill, v) -> {
            ClientConfig.put(key(skill, "power"), Float.toString(v[0]));
            ClientConfig.put(key(skill, "damage"), Float.toString(v[1]));
        });
        ClientConfig.save();
    }

    public static void reset() {
        SELECTION.clear();
    }
}
