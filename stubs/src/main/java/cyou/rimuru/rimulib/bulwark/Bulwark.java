// Working replacement for rimulib's Bulwark, written from the mod's calls.
package cyou.rimuru.rimulib.bulwark;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_3218;

/** Keeps the threats announced in each world until they have arrived and passed. */
public final class Bulwark {
    private static final Map<class_3218, List<Live>> THREATS = new WeakHashMap<>();

    private record Live(Threat threat, long until) {
    }

    private Bulwark() {
    }

    public static void warn(class_3218 world, Threat threat) {
        List<Live> live = THREATS.computeIfAbsent(world, w -> new ArrayList<>());
        live.add(new Live(threat, world.method_75260() + threat.etaTicks() + threat.durationTicks()));
    }

    /** The world's threats that have not passed yet. */
    public static List<Threat> active(class_3218 world) {
        List<Live> live = THREATS.getOrDefault(world, new ArrayList<>());
        live.removeIf(l -> l.until() < world.method_75260());
        return live.stream().map(Live::threat).toList();
    }
}
