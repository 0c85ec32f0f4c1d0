// Working replacement for rimulib's ClientSkills, written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.client.magic;

import cyou.rimuru.rimulib.mc1201.skill.Skill;
import cyou.rimuru.rimulib.mc1201.skill.SkillSet;

import java.util.HashMap;
import java.util.Map;

/**
 * The client's copy of each mod's skill cooldowns, per slot (a skill's registration order in its
 * mod), counted down one per client tick between the server's snapshots.
 */
public final class ClientSkills {
    private static final Map<String, int[]> REMAINING = new HashMap<>();
    private static final Map<String, int[]> FULL = new HashMap<>();

    private ClientSkills() {
    }

    public static void apply(String modId, int[] remaining, int[] max) {
        REMAINING.put(modId, remaining.clone());
        FULL.put(modId, max.clone());
    }

    public static int remaining(Skill skill) {
        int[] slots = REMAINING.get(SkillSet.modOf(skill));
        int slot = slotOf(skill);
        return slots == null || slot < 0 || slot >= slots.length ? 0 : slots[slot];
    }

    /** The full cooldown last sent for the skill's slot, for progress displays. */
    public static int full(Skill skill) {
        int[] slots = FULL.get(SkillSet.modOf(skill));
        int slot = slotOf(skill);
        return slots == null || slot < 0 || slot >= slots.length ? 0 : slots[slot];
    }

    /** The skill's order among the skills registered under its mod, or -1. */
    private static int slotOf(Skill skill) {
        String modId = SkillSet.modOf(skill);
        int slot = 0;
        for (SkillSet set : SkillSet.all()) {
            if (!set.id().m_135827_().equals(modId)) {
                continue;
            }
            int index = set.skills().indexOf(skill);
            if (index >= 0) {
                return slot + index;
            }
            slot += set.skills().size();
        }
        return -1;
    }

    /** Client tick. */
    public static void tick() {
        for (int[] slots : REMAINING.values()) {
            for (int i = 0; i < slots.length; i++) {
                slots[i] = Math.max(0, slots[i] - 1);
            }
        }
    }

    /** Disconnect. */
    public static void clear() {
        REMAINING.clear();
        FULL.clear();
    }
}
