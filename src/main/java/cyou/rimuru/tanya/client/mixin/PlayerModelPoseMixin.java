/*
 * Runs after method_62110 has set the part angles. It sets the visibility of field_3398 from
 * HIDE_HEAD_KEY, then blends field_3401 and field_27433 toward the DemoPose stored by
 * AvatarPoseMixin.
 */
package cyou.rimuru.tanya.client.mixin;

import cyou.rimuru.tanya.client.fx.DemoPose;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10055;
import net.minecraft.class_3532;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Shows or hides the head and blends both arms toward the stored
 * Demo pose by its weight.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_591.class)
abstract class PlayerModelPoseMixin {

	@Inject(method = "method_62110", at = @At("TAIL"))
	private void tanya$castPose(class_10055 model, CallbackInfo ci) {
		class_572 self = (class_572) (Object) this;
		// Boolean.TRUE.equals treats a missing value as false, so the part stays visible unless
		// the flag was stored as true.
		self.field_3398.field_3665 = !Boolean.TRUE.equals(
				model.getData(DemoPose.HIDE_HEAD_KEY));
		DemoPose pose = model.getData(DemoPose.CASTER_POSE_KEY);
		// With no pose or a weight of zero or less, the angles from method_62110 stay as they are.
		// Head visibility above is applied either way.
		if (pose == null || pose.getWeight() <= 0.0F) {
			return;
		}
		float weight = pose.getWeight();
		// field_3401 takes the pos components and field_27433 takes the look components.
		tanya$apply(self.field_3401, pose.getPosX(), pose.getPosY(),
				pose.getPosZ(), weight);
		tanya$apply(self.field_27433, pose.getLookX(), pose.getLookY(),
				pose.getLookZ(), weight);
	}

	private static void tanya$apply(class_630 part, float posX, float posY,
			float posZ, float weight) {
		// A NaN posX skips the part entirely and leaves all three of its angles unchanged. posY
		// and posZ are not checked.
		if (Float.isNaN(posX)) {
			return;
		}
		// Each angle becomes class_3532.method_16439 of the weight, its current value and the pose
		// value, with one call per field.
		part.field_3654 = class_3532.method_16439(weight,
				part.field_3654, posX);
		part.field_3675 = class_3532.method_16439(weight,
				part.field_3675, posY);
		part.field_3674 = class_3532.method_16439(weight,
				part.field_3674, posZ);
	}

}
