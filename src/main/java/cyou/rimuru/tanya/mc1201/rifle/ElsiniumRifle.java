/*
 * Describes the single skill EXPLOSION_FORMULA as a Skill. Each accessor returns either one of the
 * three constructor-set strings or a fixed value, so the skill's behaviour is the same apart from
 * those strings.
 */
package cyou.rimuru.tanya.mc1201.rifle;

import cyou.rimuru.rimulib.mc1201.skill.Power;
import cyou.rimuru.rimulib.mc1201.skill.Skill;
import cyou.rimuru.tanya.mc1201.shot.SpellCurves;

/**
 * The rifle's skill: Explosion Formula.
 */
public enum ElsiniumRifle implements Skill {

    EXPLOSION_FORMULA("explosion_formula", "Elinium Type 95", "Explosion Formula");

    /** The skill's colour. */
    public static final int PRIMARY_COLOR = 0x5CF2D6;
    /** Secondary colour. */
    public static final int SHOCK_COLOR = 0xF4C95D;

    /**
     * One Power instance is built once and handed out by power(), so every caller receives the
     * same object.
     */
    private static final Power POWER = new Power(0.1f, 10.0f, 1.0f, true, 110.0f);

    public final String key;
    public final String tierName;
    public final String titleText;

    ElsiniumRifle(String key, String tierName, String titleText) {
        this.key = key;
        this.tierName = tierName;
        this.titleText = titleText;
    }

    @Override
    public String id() {
        return key;
    }

    public String tier() {
        return tierName;
    }

    public String title() {
        return titleText;
    }

    public int color() {
        return PRIMARY_COLOR;
    }

    public int cooldown() {
        return 600;
    }

    @Override
    public int duration() {
        // The duration is tied to SpellCurves.TOTAL_TICKS rather than a literal, so it follows
        // that constant.
        return SpellCurves.TOTAL_TICKS;
    }

    public int defaultKey() {
        return 0;
    }

    public Power power() {
        return POWER;
    }

    public float warnAbove() {
        return 3.0f;
    }

}
