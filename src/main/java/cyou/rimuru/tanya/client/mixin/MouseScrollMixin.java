/*
 * Runs at the head of method_1598 and cancels it when the scroll comes from the window of
 * field_1779 and FreeLookCamera.adjustZoom takes the vertical offset.
 */
package cyou.rimuru.tanya.client.mixin;

import cyou.rimuru.tanya.client.fx.FreeLookCamera;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels a scroll on the game window when the scope zoom consumes
 * it.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
abstract class MouseScrollMixin {

	@Shadow
	@Final
	private class_310 field_1779;

	@Inject(method = "method_1598", at = @At("HEAD"), cancellable = true)
	private void tanya$scopeZoom(long window, double xOffset, double yOffset,
			CallbackInfo ci) {
		// The window check runs first, so adjustZoom is called only for scrolls on that window.
		// When adjustZoom returns false, the scroll continues into the original method.
		if (window == this.field_1779.method_22683().method_4490()
				&& FreeLookCamera.adjustZoom(yOffset)) {
			ci.cancel();
		}
	}

}
