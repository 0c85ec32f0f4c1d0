// Working replacement for rimulib's WhiteSpaceSource, written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.client.magic;

import cyou.rimuru.rimulib.mc1201.skill.SkillHolder;
import cyou.rimuru.rimulib.mc1201.skill.SkillSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * A mod's entry in the library's cinematic output (order, film grain, credit stamp), and the
 * screens mods open instead of the library menu for their skill sets.
 */
public final class WhiteSpaceSource {
    private static final Map<String, WhiteSpaceSource> SOURCES = new LinkedHashMap<>();
    private static final Map<SkillSet, Consumer<ItemStack>> SCREENS = new HashMap<>();

    private final String modId;
    private int order;
    private boolean films;
    private String credit;
    private String handle;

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

    public WhiteSpaceSource films(boolean on) {
        this.films = on;
        return this;
    }

    public WhiteSpaceSource credit(String text, String handle) {
        this.credit = text;
        this.handle = handle;
        return this;
    }

    public String modId() { return modId; }
    public String credit() { return credit; }
    public String handle() { return handle; }

    /** The sources that opted in to film grain and the credit stamp, by order. */
    public static List<WhiteSpaceSource> filming() {
        List<WhiteSpaceSource> out = new ArrayList<>();
        for (WhiteSpaceSource source : SOURCES.values()) {
            if (source.films && source.handle != null) {
                out.add(source);
            }
        }
        out.sort(Comparator.comparingInt(s -> s.order));
        return out;
    }

    public static void ownScreen(SkillSet set, Consumer<ItemStack> opener) {
        SCREENS.put(set, opener);
    }

    /**
     * The menu key was pressed with no screen open: a held item whose skill set has its own
     * screen opens it (main hand first). Returns whether one did.
     */
    public static boolean openFor(LocalPlayer player) {
        for (ItemStack stack : new ItemStack[] {player.m_21205_(), player.m_21206_()}) {
            if (stack.m_41720_() instanceof SkillHolder holder) {
                Consumer<ItemStack> opener = SCREENS.get(holder.skillSet());
                if (opener != null) {
                    opener.accept(stack);
                    return true;
                }
            }
        }
        return false;
    }
}
