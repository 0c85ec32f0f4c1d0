// Stand-in for Minecraft's MinecraftServer (same name in both variants): plain, only the members the mod calls.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

public class MinecraftServer {
    // ---- Forge 1.20.1 variant (Mojang names, SRG members) ----
    private final PlayerList playerList = new PlayerList();
    private final List<ServerLevel> levels = new ArrayList<>();

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getAllLevels */
    public List<ServerLevel> m_129785_() {
        return levels;
    }

    /** tickServer: as Forge, posts ServerTickEvent START, ticks the levels, then posts END. */
    public void m_5705_(BooleanSupplier hasTime) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, hasTime, this));
        for (ServerLevel level : levels) {
            level.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, hasTime, this));
    }

    /** stopServer: as Forge, posts ServerStoppingEvent. */
    public void m_7041_() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
    }
}
