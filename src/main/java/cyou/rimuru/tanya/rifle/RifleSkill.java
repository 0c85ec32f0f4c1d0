/*
 * RifleSkill is a one-constant enum implementing Skill. EXPLOSION_FORMULA carries its own id, tier
 * and title strings, while every other getter returns a value shared by all constants. Duration is
 * tied to ShotFormulas.LINGER_TICKS, so shot lifetime follows the shot code's setting.
 */
package cyou.rimuru.tanya.rifle;

import cyou.rimuru.rimulib.skill.Power;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.tanya.shot.ShotFormulas;

public enum RifleSkill implements Skill {
    EXPLOSION_FORMULA("explosion_formula", "Elinium Type 95", "Explosion Formula");

    public static final int baseColor = 0x5CF2D6;
    public static final int highlightColor = 0xF4C95D;

    /**
     * Built once and returned by every power() call, so all constants share the same instance.
     */
    private static final Power powerConfig = new Power(0.10f, 10f, 1f, true, 110f);

    public final String skillId;
    public final String tierName;
    public final String titleName;

    RifleSkill(String skillId, String tierName, String titleName) {
        this.skillId = skillId;
        this.tierName = tierName;
        this.titleName = titleName;
    }

    @Override
    public String id() {
        return skillId;
    }

    public String tier() {
        return tierName;
    }

    public String title() {
        return titleName;
    }

    public int color() {
        return baseColor;
    }

    public int cooldown() {
        return 600;
    }

    @Override
    public int duration() {
        // ActiveShot.isExpired compares its step counter against this, so a shot runs steps 0
        // through LINGER_TICKS, which is LINGER_TICKS + 1 steps.
        return ShotFormulas.LINGER_TICKS;
    }

    public int defaultKey() {
        return 0;
    }

    public Power power() {
        return powerConfig;
    }

    public float warnAbove() {
        return 3.0f;
    }
}
