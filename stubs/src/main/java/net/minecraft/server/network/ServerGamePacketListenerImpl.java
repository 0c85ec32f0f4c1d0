// Stand-in for Minecraft's ServerGamePacketListenerImpl (1.20.1 Mojang name, SRG members): plain, what the mod's mixin shadows.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    /** player */
    public ServerPlayer f_9743_;
    /** clientIsFloating */
    private boolean f_9736_;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.f_9743_ = player;
    }
}
