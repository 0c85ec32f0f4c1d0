/*
 * Runs after the player model's vanilla pose setup and overrides both arms only when the entity
 * holds a rifle item. The rifle renderer builds an animation state at the current partial tick.
 * HeldItemAnimation turns that state and the head angles into a Motion whose origin and normal
 * triples become the right- and left-arm rotations, blended in by its scale. The sleeves then copy
 * the finished arms.
 */
package cyou.rimuru.tanya.mc1201.client.mixin;

import cyou.rimuru.tanya.mc1201.client.anim.HeldItemAnimation;
import cyou.rimuru.tanya.mc1201.client.fx.Motion;
import cyou.rimuru.tanya.mc1201.client.item.RifleItemRenderer;
import cyou.rimuru.tanya.mc1201.rifle.RifleItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Rifle arm pose: after the model has animated, blends both arms toward the pose computed
 *         for the held rifle and copies the result onto the sleeves. */
@Mixin(PlayerModel.class)
abstract class PlayerModelPoseMixin {
    @Inject(method = "m_6973_(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V",
            at = @At("TAIL"))
    private void tanya$rifle(LivingEntity entity, float limbSwing, float limbSwingAmount,
                             float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        // Other items return before any animation work, leaving the vanilla pose untouched.
        if (!(entity.m_21205_().m_41720_() instanceof RifleItem)) {
            return;
        }
        final var state = RifleItemRenderer.computeAnimState(entity,
                Minecraft.m_91087_().m_91296_());
        // Head angles arrive in degrees and are converted to radians here.
        final Motion motion = HeldItemAnimation.buildMotion(state,
                (float) Math.toRadians(netHeadYaw), (float) Math.toRadians(headPitch));
        // A scale of zero or below means no blend at all, so both arms stay exactly as vanilla set
        // them.
        if (motion == null || motion.getScale() <= 0.0F) {
            return;
        }
        // Right arm, then left arm.
        final HumanoidModel<?> model = (HumanoidModel<?>) (Object) this;
        final float scale = motion.getScale();
        tanya$apply(model.f_102811_, motion.getOriginX(), motion.getOriginY(),
                motion.getOriginZ(), scale);
        tanya$apply(model.f_102812_, motion.getNormalX(), motion.getNormalY(),
                motion.getNormalZ(), scale);
        // Sleeves follow the arms.
        final PlayerModel<?> playerModel = (PlayerModel<?>) (Object) this;
        // Sleeves copy only after both arms are final; copying earlier would leave them in the
        // vanilla pose.
        playerModel.f_103375_.m_104315_(model.f_102811_);
        playerModel.f_103374_.m_104315_(model.f_102812_);
    }

    /**
     * Blends each axis from its vanilla value toward the target by scale: with scale 0.5, vanilla
     * 0 and target 1.0, the axis ends at 0.5, and a scale of 1 replaces it.
     */
    private static void tanya$apply(ModelPart arm,
                                    float rx, float ry, float rz, float scale) {
        // NaN: leave the part as vanilla posed it.
        if (Float.isNaN(rx)) {
            // Only rx is tested, so a NaN there skips all three axes.
            return;
        }
        arm.f_104203_ = Mth.m_14179_(scale, arm.f_104203_, rx);
        arm.f_104204_ = Mth.m_14179_(scale, arm.f_104204_, ry);
        arm.f_104205_ = Mth.m_14179_(scale, arm.f_104205_, rz);
    }
}
