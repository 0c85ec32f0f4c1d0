// Working replacement for rimulib's Threat, written from the mod's calls.
package cyou.rimuru.rimulib.bulwark;

import net.minecraft.class_243;

/** An announced danger: who raised it, what kind, where, how big, its colour, ticks until it arrives and how long it lasts. */
public record Threat(String source, Kind kind, class_243 origin, class_243 direction, double size, int argb,
                     int etaTicks, int durationTicks) {

    public enum Kind {
        BOLT,
        BLAST
    }

    /** A threat around a point, with no direction. */
    public static Threat at(String source, Kind kind, class_243 center, double radius, int argb, int etaTicks,
                            int durationTicks) {
        return new Threat(source, kind, center, class_243.field_1353, radius, argb, etaTicks, durationTicks);
    }
}
