// Working replacement for rimulib's ClientSkills, written from the mod's calls.
package cyou.rimuru.rimulib.client.magic;

import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;

import java.util.HashMap;
import java.util.Map;

/** Cooldowns the server synced, by mod and skill slot, counted down every client tick. */
public final class ClientSkills {
    private static final Map<String, int[]> REMAINING = new HashMap<>();

    private ClientSkills() {
    }

    public static void apply(String modId, int[] remaining, int[] max) {
        REMAINING.put(modId, remaining.clone());
    }

    /** Remaining cooldown ticks of the skill (its slot within its set), 0 when none was synced. */
    public static int remaining(Skill skill) {
        SkillSet set = SkillSet.of(skill);
        if (set == null) {
            return 0;
        }
        int[] remaining = REMAINING.get(set.id().namespace());
        int slot = set.skills().indexOf(skill);
        return remaining == null || slot >= remaining.length ? 0 : remaining[slot];
    }

    public static void tick() {
        for (int[] remaining : REMAINING.values()) {
            for (int i = 0; i < remaining.length; i++) {
                if (remaining[i] > 0) {
                    remaining[i]--;
                }
            }
        }
    }

    public static void reset() {
        REMAINING.clear();
    }
}
