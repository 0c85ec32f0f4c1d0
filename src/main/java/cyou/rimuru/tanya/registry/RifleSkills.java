package cyou.rimuru.tanya.registry;

import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.tanya.magic.MagicManager;
import cyou.rimuru.tanya.rifle.RifleSkill;

import net.minecraft.class_2960;
import net.minecraft.class_3222;

/** The rifle's entry in the RimuLib skill system. */
public final class RifleSkills {

    /** The rifle's skill set; using a skill only tells the player how to charge. */
    public static final SkillSet RIFLE_SKILL = SkillSet.register(id("rifle"), RifleSkill.baseColor,
            RifleSkill.values(), (class_3222 player, RifleSkill skill, Tuning tuning) -> {
                // Every skill in the set gets this same message; the skill and tuning arguments
                // are not used.
                MagicManager.sendHotbarMessage(player, "Hold right click to charge");
                // Always false; the message is the handler's only effect.
                return false;
            });

    private RifleSkills() {
    }

    /**
     * All rifle skill ids use the tanya_demo namespace.
     */
    private static class_2960 id(String path) {
        return class_2960.method_60655("tanya_demo", path);
    }

    /** Loads the class so the skill set gets registered. */
    public static void init() {
    }
}
