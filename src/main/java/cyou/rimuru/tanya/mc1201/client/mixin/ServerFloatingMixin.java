package cyou.rimuru.tanya.mc1201.client.mixin;

import cyou.rimuru.tanya.mc1201.magic.FootingManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Clears the server's floating flag for players held in the air by footing, so they are not
 *         treated as flying. */
@Mixin(ServerGamePacketListenerImpl.class)
abstract class ServerFloatingMixin {
    @Shadow public ServerPlayer f_9743_;
    @Shadow private boolean f_9736_;

    /**
     * This only ever clears the flag. Players who are not footing keep whatever vanilla decided.
     */
    @Inject(method = "m_9933_", at = @At("HEAD"))
    private void tanya$footing(CallbackInfo ci) {
        if (FootingManager.isFooting(this.f_9743_)) {
            this.f_9736_ = false;
        }
    }
}
