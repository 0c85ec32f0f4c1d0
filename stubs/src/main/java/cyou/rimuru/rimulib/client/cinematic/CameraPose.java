// Working replacement for rimulib's CameraPose, written from the mod's calls.
package cyou.rimuru.rimulib.client.cinematic;

import net.minecraft.class_243;

/** A camera at position looking at target (world coordinates), with its FOV and roll in degrees. */
public record CameraPose(class_243 position, class_243 target, float fov, float roll) {
}
