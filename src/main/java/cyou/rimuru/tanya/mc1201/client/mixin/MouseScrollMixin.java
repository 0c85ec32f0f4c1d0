package cyou.rimuru.tanya.mc1201.client.mixin;

import cyou.rimuru.tanya.mc1201.client.fx.FreeLookCamera;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Scope zoom: scroll events on the game window go to {@link FreeLookCamera} first and are
 *         swallowed when it consumes them. */
@Mixin(MouseHandler.class)
abstract class MouseScrollMixin {
    @Shadow @Final private Minecraft f_91503_;

    @Inject(method = "m_91526_", at = @At("HEAD"), cancellable = true)
    private void tanya$scopeZoom(long window, double dx, double dy, CallbackInfo ci) {
        // Scrolls from any other window are left to vanilla untouched.
        if (window != this.f_91503_.m_91268_().m_85439_()) {
            return;
        }
        // Cancels only when zoomBy reports it consumed the scroll. Otherwise the event falls
        // through to vanilla handling.
        if (FreeLookCamera.zoomBy(dy)) {
            ci.cancel();
        }
    }
}
