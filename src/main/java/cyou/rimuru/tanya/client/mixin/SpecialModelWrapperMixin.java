/*
 * Brackets method_65584 with two injections. HEAD publishes the owner argument in
 * RifleItemRenderer.heldEntitySource and RETURN clears it. This lets the rifle renderer read the
 * owner while that call runs. The field is static and shared, so its value only belongs to the
 * call in progress.
 */
package cyou.rimuru.tanya.client.mixin;

import cyou.rimuru.tanya.client.item.RifleItemRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10442;
import net.minecraft.class_10444;
import net.minecraft.class_10455;
import net.minecraft.class_11566;
import net.minecraft.class_1799;
import net.minecraft.class_638;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Exposes the owner of the item being rendered to the rifle renderer
 * for the duration of the model update.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_10455.class)
abstract class SpecialModelWrapperMixin {

	@Inject(method = "method_65584", at = @At("HEAD"))
	private void tanya$owner(class_10444 state, class_1799 stack,
			class_10442 mode, class_811 context, class_638 level,
			class_11566 owner, int seed, CallbackInfo ci) {
		RifleItemRenderer.heldEntitySource = owner;
	}

	@Inject(method = "method_65584", at = @At("RETURN"))
	private void tanya$done(class_10444 state, class_1799 stack,
			class_10442 mode, class_811 context, class_638 level,
			class_11566 owner, int seed, CallbackInfo ci) {
		// Cleared on return so that later renders outside this call do not see the previous owner.
		RifleItemRenderer.heldEntitySource = null;
	}

}
