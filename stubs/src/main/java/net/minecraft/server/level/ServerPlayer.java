// Stand-in for Minecraft's ServerPlayer (1.20.1, Mojang name, SRG members): plain, only the members the mod calls.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final String name;

    public ServerPlayer(ServerLevel level, String name) {
        super(level);
        this.name = name;
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(name);
    }
}
