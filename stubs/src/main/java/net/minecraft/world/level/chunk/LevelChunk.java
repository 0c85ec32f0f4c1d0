// Stand-in for Minecraft's LevelChunk (1.20.1, Mojang name, SRG members): a plain view of a level's chunk, only the members the mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    /** getBlockState */
    public BlockState m_8055_(BlockPos p) {
        return level.m_8055_(p);
    }

    /** getHeight: the y of the column's top block for that heightmap. */
    public int m_5885_(Heightmap.Types type, int localX, int localZ) {
        return level.height(type, pos.f_45578_ * 16 + localX, pos.f_45579_ * 16 + localZ);
    }
}
