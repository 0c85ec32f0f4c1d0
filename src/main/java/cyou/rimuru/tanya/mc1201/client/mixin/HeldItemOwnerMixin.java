package cyou.rimuru.tanya.mc1201.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import cyou.rimuru.tanya.mc1201.client.item.RifleItemRenderer;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Exposes the entity whose held item is being drawn to the rifle renderer for the duration of
 *         the draw, in first and third person. */
@Mixin(ItemInHandRenderer.class)
abstract class HeldItemOwnerMixin {
    @Inject(method = "m_269530_", at = @At("HEAD"))
    private void tanya$owner(LivingEntity entity, ItemStack stack, ItemDisplayContext context,
                             boolean leftHand, PoseStack pose, MultiBufferSource buffers, int light,
                             CallbackInfo ci) {
        RifleItemRenderer.renderingEntity = entity;
    }

    /**
     * Cleared on return, so item renders outside a held-item draw (GUI, ground) see no entity.
     */
    @Inject(method = "m_269530_", at = @At("RETURN"))
    private void tanya$done(LivingEntity entity, ItemStack stack, ItemDisplayContext context,
                            boolean leftHand, PoseStack pose, MultiBufferSource buffers, int light,
                            CallbackInfo ci) {
        RifleItemRenderer.renderingEntity = null;
    }
}
