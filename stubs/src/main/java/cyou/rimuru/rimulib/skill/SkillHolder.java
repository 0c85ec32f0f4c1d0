// Working replacement for rimulib's SkillHolder, written from the mod's calls.
package cyou.rimuru.rimulib.skill;

/** An item that carries a skill set. */
public interface SkillHolder {
    SkillSet skillSet();
}
