// Working replacement for rimulib's SkillSet, written from the mod's calls.
package cyou.rimuru.rimulib.skill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_3222;

/** A registered set of skills with the handler that casts them. */
public final class SkillSet {
    private static final List<SkillSet> SETS = new ArrayList<>();

    private final class_2960 id;
    private final int color;
    private final List<Skill> skills;
    private final Cast<Skill> onCast;

    @FunctionalInterface
    public interface Cast<S extends Skill> {
        boolean cast(class_3222 player, S skill, Tuning tuning);
    }

    private SkillSet(class_2960 id, int color, List<Skill> skills, Cast<Skill> onCast) {
        this.id = id;
        this.color = color;
        this.skills = skills;
        this.onCast = onCast;
    }

    @SuppressWarnings("unchecked")
    public static <S extends Skill> SkillSet register(class_2960 id, int color, S[] skills, Cast<S> onCast) {
        SkillSet set = new SkillSet(id, color, List.of(skills), (Cast<Skill>) onCast);
        SETS.add(set);
        return set;
    }

    /** How many skills the sets of that namespace hold, in registration order. */
    public static int skillCount(String modId) {
        return SETS.stream().filter(s -> s.id.namespace().equals(modId)).mapToInt(s -> s.skills.size()).sum();
    }

    /** The set a skill belongs to, or null. */
    public static SkillSet of(Skill skill) {
        return SETS.stream().filter(s -> s.skills.contains(skill)).findFirst().orElse(null);
    }

    /** A cast request from the player: the handler runs with the skill's initial tuning; false means nothing happened. */
    public boolean cast(class_3222 player, Skill skill) {
        if (!skills.contains(skill)) {
            throw new IllegalArgumentException(skill.id() + " is not in " + id);
        }
        return onCast.cast(player, skill, Tuning.initial(skill));
    }

    public class_2960 id() {
        return id;
    }

    public int color() {
        return color;
    }

    public List<Skill> skills() {
        return skills;
    }
}
