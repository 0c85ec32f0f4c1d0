// Working replacement for rimulib's SkillSet (mc1201 tree), written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.skill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Registered sets of skills; a skill's mod is the namespace of its set's id, its slot its order there. */
public final class SkillSet {
    /** Runs when a player casts one of the set's skills; false means the cast did nothing. */
    @FunctionalInterface
    public interface Cast<S extends Skill> {
        boolean cast(ServerPlayer player, S skill, Tuning tuning);
    }

    private static final Map<ResourceLocation, SkillSet> SETS = new LinkedHashMap<>();

    private final ResourceLocation id;
    private final int color;
    private final List<Skill> skills;
    private final Cast<Skill> onCast;

    private SkillSet(ResourceLocation id, int color, List<Skill> skills, Cast<Skill> onCast) {
        this.id = id;
        this.color = color;
        this.skills = skills;
        this.onCast = onCast;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <S extends Skill> SkillSet register(ResourceLocation id, int color, S[] skills, Cast<S> onCast) {
        if (SETS.containsKey(id)) {
            throw new IllegalStateException("Skill set " + id + " is already registered");
        }
        SkillSet set = new SkillSet(id, color, List.copyOf(Arrays.asList(skills)), (Cast<Skill>) onCast);
        SETS.put(id, set);
        return set;
    }

    /** Number of skills registered under the mod's namespace. */
    public static synchronized int skillCount(String modId) {
        int count = 0;
        for (SkillSet set : SETS.values()) {
            if (set.id.m_135827_().equals(modId)) {
                count += set.skills.size();
            }
        }
        return count;
    }

    /** The mod a skill was registered under, or null. */
    public static synchronized String modOf(Skill skill) {
        for (SkillSet set : SETS.values()) {
            if (set.skills.contains(skill)) {
                return set.id.m_135827_();
            }
        }
        return null;
    }

    public static synchronized List<SkillSet> all() {
        return new ArrayList<>(SETS.values());
    }

    public ResourceLocation id() {
        return id;
    }

    public int color() {
        return color;
    }

    public List<Skill> skills() {
        return skills;
    }

    /** A player casts one of this set's skills with the given tuning. */
    public boolean cast(ServerPlayer player, Skill skill, Tuning tuning) {
        if (!skills.contains(skill)) {
            throw new IllegalArgumentException(skill + " is not in " + id);
        }
        return onCast.cast(player, skill, tuning);
    }
}
