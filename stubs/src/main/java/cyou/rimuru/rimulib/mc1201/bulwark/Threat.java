// Working replacement for rimulib's Threat (mc1201 tree), written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.bulwark;

import net.minecraft.world.phys.Vec3;

/** An announced danger: where it comes from and goes, its size, colour, ticks until it arrives and how long it lasts. */
public record Threat(String source, Kind kind, Vec3 origin, Vec3 direction, double size, int argb, int eta, int duration) {
    public enum Kind { BOLT, BLAST }

    /** A danger centred on a point. */
    public static Threat at(String source, Kind kind, Vec3 center, double radius, int argb, int eta, int duration) {
        return new Threat(source, kind, center, Vec3.f_82478_, radius, argb, eta, duration);
    }
}
