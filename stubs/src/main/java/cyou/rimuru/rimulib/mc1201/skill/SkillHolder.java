// Working replacement for rimulib's SkillHolder (mc1201 tree), written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.skill;

/** An item that carries a skill set. */
public interface SkillHolder {
    SkillSet skillSet();
}
