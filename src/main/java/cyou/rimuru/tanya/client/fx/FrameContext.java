/*
 * Bundles one frame's client, partial tick and camera position, and turns world positions into
 * camera-relative offsets.
 */
package cyou.rimuru.tanya.client.fx;

import net.minecraft.class_243;
import net.minecraft.class_310;

public record FrameContext(class_310 client, float partialTick, class_243 cameraPos) {

    public class_243 toCameraRelative(class_243 worldPos) {
        return worldPos.method_1020(cameraPos);
    }
}
