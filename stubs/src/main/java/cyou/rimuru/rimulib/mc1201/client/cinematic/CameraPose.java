// Working replacement for rimulib's CameraPose, written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.client.cinematic;

import net.minecraft.world.phys.Vec3;

/** A camera placed at position looking at target, with a FOV and a roll in degrees. */
public record CameraPose(Vec3 position, Vec3 target, float fov, float roll) {
}
