// Stand-in for Minecraft's ChunkMap (1.20.1, Mojang name, SRG members): plain, only the members the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    /** View distance in chunks. */
    public static final int VIEW_DISTANCE = 10;

    private final ServerLevel level;

    ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** getPlayers: players of the level whose chunk is within view distance of the chunk (or on its edge). */
    public List<ServerPlayer> m_183262_(ChunkPos pos, boolean edgeOnly) {
        List<ServerPlayer> result = new ArrayList<>();
        for (ServerPlayer p : level.m_6907_()) {
            ChunkPos at = p.m_146902_();
            int d = Math.max(Math.abs(at.f_45578_ - pos.f_45578_), Math.abs(at.f_45579_ - pos.f_45579_));
            if (edgeOnly ? d == VIEW_DISTANCE : d <= VIEW_DISTANCE) {
                result.add(p);
            }
        }
        return result;
    }
}
