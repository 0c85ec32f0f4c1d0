/*
 * At the end of method_62604, stores an arm pose in the model under DemoPose.CASTER_POSE_KEY for
 * PlayerModelPoseMixin to read. The pose is computed only when the state's item is a RifleItem.
 * Otherwise null is stored, which replaces any pose stored earlier.
 */
package cyou.rimuru.tanya.client.mixin;

import cyou.rimuru.tanya.client.anim.HeldItemAnimator;
import cyou.rimuru.tanya.client.fx.DemoPose;
import cyou.rimuru.tanya.client.item.RifleItemRenderer;
import cyou.rimuru.tanya.rifle.RifleItem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11890;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Stores the rifle arm pose in the render state while the rifle is held. */
@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
abstract class AvatarPoseMixin {

	@Inject(method = "method_62604", at = @At("TAIL"))
	private void tanya$rifle(class_11890 state, class_10055 model,
			float partialTicks, CallbackInfo ci) {
		DemoPose pose = null;
		if (state.method_6047().method_7909() instanceof RifleItem) {
			// The animation state is built from the state and partialTicks. The two model fields
			// are converted from degrees to radians before being passed along.
			pose = HeldItemAnimator.computeArmPose(
					RifleItemRenderer.buildAnimState(state, partialTicks),
					(float) Math.toRadians(model.field_53448),
					(float) Math.toRadians(model.field_53447));
		}
		model.setData(DemoPose.CASTER_POSE_KEY, pose);
	}

}
