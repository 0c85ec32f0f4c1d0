package cyou.rimuru.tanya.mc1201.registry;

import cyou.rimuru.rimulib.mc1201.skill.SkillSet;

import cyou.rimuru.tanya.mc1201.magic.MagicManager;
import cyou.rimuru.tanya.mc1201.rifle.ElsiniumRifle;

import net.minecraft.resources.ResourceLocation;

/**
 * The rifle's skill set. Casting it directly only tells the player to hold right click to charge.
 */
public final class RifleSkills {
    /**
     * Registration happens in the static initializer, so the skill set exists only once this class
     * has loaded.
     */
    public static final SkillSet rifleSkill = SkillSet.register(
            skillId("rifle"), ElsiniumRifle.PRIMARY_COLOR, ElsiniumRifle.values(),
            (caster, rifle, tuning) -> {
                // Showing the hint is the only effect, and returning false reports that the cast
                // did nothing.
                MagicManager.sendActionBar(caster, "Hold right click to charge");
                return false;
            });

    private RifleSkills() {
    }

    /** Loads this class so the skill set is registered. */
    public static void init() {
    }

    private static ResourceLocation skillId(String path) {
        return new ResourceLocation("tanya_demo", path);
    }
}
