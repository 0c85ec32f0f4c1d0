// Working replacement for rimulib's Subject, written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.client.cinematic;

import net.minecraft.world.phys.Vec3;

/** What a cutscene films. */
public interface Subject {
    Vec3 feet(float partialTick);

    Vec3 forward();

    default Vec3 target() {
        return null;
    }
}
