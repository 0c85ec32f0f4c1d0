// Working replacement for rimulib's WhiteSpaceSource, written from the mod's calls.
package cyou.rimuru.rimulib.client.magic;

import cyou.rimuru.rimulib.skill.SkillHolder;
import cyou.rimuru.rimulib.skill.SkillSet;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_1799;
import net.minecraft.class_310;

/** A mod's opt-ins (order, film grain, credit stamp) and the skill sets that open their own screen. */
public final class WhiteSpaceSource {
    private static final Map<String, WhiteSpaceSource> SOURCES = new LinkedHashMap<>();
    private static final Map<SkillSet, Consumer<class_1799>> SCREENS = new LinkedHashMap<>();

    public final String modId;
    public int order;
    public boolean films;
    public String credit;
    public String handle;

    private WhiteSpaceSource(String modId) {
        this.modId = modId;
    }

    public static WhiteSpaceSource of(String modId) {
        return SOURCES.computeIfAbsent(modId, WhiteSpaceSource::new);
    }

    public WhiteSpaceSource order(int order) {
        this.order = order;
        return this;
    }

    public WhiteSpaceSource films(boolean films) {
        this.films = films;
        return this;
    }

    public WhiteSpaceSource credit(String credit, String handle) {
        this.credit = credit;
        this.handle = handle;
        return this;
    }

    public static void ownScreen(SkillSet set, Consumer<class_1799> opener) {
        SCREENS.put(set, opener);
    }

    /**
     * Client tick: each menu key press with no screen open hands the held stack to the opener of
     * its skill set, main hand first.
     */
    public static void tick(class_310 client) {
        if (SkillKeys.menu == null) {
            return;
        }
        while (SkillKeys.menu.method_1436()) {
            if (client.field_1755 != null || client.field_1724 == null) {
                continue;
            }
            for (class_1799 stack : new class_1799[]{client.field_1724.method_6047(), client.field_1724.method_6079()}) {
                if (stack.method_7909() instanceof SkillHolder holder && SCREENS.containsKey(holder.skillSet())) {
                    SCREENS.get(holder.skillSet()).accept(stack);
                    break;
                }
            }
        }
    }
}
