/*
 * Swaps a movement-slowdown constant in the client player's update so that using a rifle item
 * slows walking less than other items do.
 */
package cyou.rimuru.tanya.mc1201.client.mixin;

import cyou.rimuru.tanya.mc1201.rifle.RifleItem;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/** While the rifle is in use, raises the vanilla 0.2 item-use movement multiplier to 0.35. */
@Mixin(LocalPlayer.class)
abstract class LocalPlayerWalkMixin {
    @ModifyConstant(method = "m_8107_", constant = @Constant(floatValue = 0.2F))
    private float tanya$step(float original) {
        // Any other item keeps the original factor, so a movement input of 1.0 becomes 0.35 with
        // the rifle instead of 0.2.
        return ((LocalPlayer) (Object) this).m_21211_().m_41720_() instanceof RifleItem
                ? 0.35F : original;
    }
}
