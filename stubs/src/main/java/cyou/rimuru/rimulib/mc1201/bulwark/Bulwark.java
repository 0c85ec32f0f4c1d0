// Working replacement for rimulib's Bulwark (mc1201 tree), written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.bulwark;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;

/** Keeps announced threats per level until they have arrived and run their course. */
public final class Bulwark {
    private record Warning(Threat threat, long until) {
    }

    private static final Map<ServerLevel, List<Warning>> WARNINGS = new WeakHashMap<>();

    private Bulwark() {
    }

    public static synchronized void warn(ServerLevel level, Threat threat) {
        WARNINGS.computeIfAbsent(level, l -> new ArrayList<>())
                .add(new Warning(threat, level.m_46467_() + threat.eta() + threat.duration()));
    }

    /** The level's threats that have not yet run out. */
    public static synchronized List<Threat> active(ServerLevel level) {
        List<Warning> list = WARNINGS.getOrDefault(level, new ArrayList<>());
        list.removeIf(w -> w.until() < level.m_46467_());
        return list.stream().map(Warning::threat).toList();
    }
}
