// Working replacement for rimulib's SkillTuning, written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.client.magic;

import cyou.rimuru.rimulib.mc1201.client.ClientConfig;
import cyou.rimuru.rimulib.mc1201.skill.Power;
import cyou.rimuru.rimulib.mc1201.skill.Skill;
import cyou.rimuru.rimulib.mc1201.skill.Tuning;

/**
 * The player's chosen power and damage per skill, starting at the skill's initial tuning and
 * persisted on flush.
 */
public final class SkillTuning {
    private SkillTuning() {
    }

    public static Tuning of(Skill skill) {
        return new Tuning(power(skill), damage(skill), 1f);
    }

    public static float power(Skill skill) {
        String value = ClientConfig.get(key(skill, "power"));
        return value == null ? Tuning.initial(skill).power() : Float.parseFloat(value);
    }

    public static float damage(Skill skill) {
        String value = ClientConfig.get(key(skill, "damage"));
        return value == null ? Tuning.initial(skill).damage() : Float.parseFloat(value);
    }

    /** Rejects NaN; otherwise stores the value clamped to the skill's power range. */
    public static boolean setPower(Skill skill, float value) {
        if (Float.isNaN(value)) {
            return false;
        }
        Power range = skill.power();
        float low = Math.min(range.at(0f), range.at(1f));
        float high = Math.max(range.at(0f), range.at(1f));
        ClientConfig.put(key(skill, "power"), Float.toString(Math.max(low, Math.min(high, value))));
        return true;
    }

    public static void setDamageStep(Skill skill, int step) {
        ClientConfig.put(key(skill, "damage"), Float.toString(Tuning.steps(skill)[step]));
    }

    public static void flush() {
        ClientConfig.save();
    }

    private static String key(Skill skill, String what) {
        return "tuning." + skill.id() + "." + what;
    }
}
