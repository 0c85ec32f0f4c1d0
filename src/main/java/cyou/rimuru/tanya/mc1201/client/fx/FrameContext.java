/*
 * Carries per-frame client state and subtracts the stored origin to turn world positions into
 * origin-relative vectors.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public record FrameContext(Minecraft minecraft, float partialTick, Vec3 origin) {
    public Vec3 toLocal(Vec3 world) {
        return world.m_82546_(this.origin);
    }
}
