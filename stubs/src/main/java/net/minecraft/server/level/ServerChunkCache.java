// Stand-in for Minecraft's ServerChunkCache (1.20.1, Mojang name, SRG members): plain, only the members the mod calls.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/** A chunk is loaded when the level has it or a ticket holds it; tickets are counted per chunk. */
public class ServerChunkCache {
    public final ChunkMap f_8325_;
    private final ServerLevel level;
    private final Map<Long, Integer> tickets = new HashMap<>();

    ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.f_8325_ = new ChunkMap(level);
    }

    /** getChunkNow: null when not loaded. */
    public LevelChunk m_7131_(int x, int z) {
        return level.hasChunk(x, z) || tickets.containsKey(ChunkPos.m_45589_(x, z))
                ? new LevelChunk(level, new ChunkPos(x, z)) : null;
    }

    /** addRegionTicket */
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T key) {
        tickets.merge(pos.m_45588_(), 1, Integer::sum);
    }

    /** removeRegionTicket */
    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int distance, T key) {
        tickets.computeIfPresent(pos.m_45588_(), (k, n) -> n > 1 ? n - 1 : null);
    }

    /** Host side: how many chunks tickets hold now. */
    public int heldChunks() {
        return tickets.size();
    }
}
