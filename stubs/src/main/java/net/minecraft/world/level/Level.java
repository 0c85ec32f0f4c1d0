// Stand-in for Minecraft's Level (1.20.1, Mojang name, SRG members): plain block and entity store, only the members the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps the blocks it is given (air elsewhere), column by column, and the entities added to it. A chunk
 * exists once a block has been set in it. Host-side members have plain names.
 */
public class Level {
    private static final int MIN_Y = -64;

    private final boolean clientSide;
    private final GameRules rules = new GameRules();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<Long, TreeMap<Integer, BlockState>> columns = new HashMap<>();
    private final Set<Long> chunks = new HashSet<>();
    private long gameTime;
    private int blockChanges;

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    /** isClientSide */
    public boolean m_5776_() {
        return clientSide;
    }

    /** getEntity(id) */
    public Entity m_6815_(int id) {
        return entities.get(id);
    }

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    /** getGameRules */
    public GameRules m_46469_() {
        return rules;
    }

    /** getMinBuildHeight */
    public int m_141937_() {
        return MIN_Y;
    }

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) {
        return blockAt(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    private BlockState blockAt(int x, int y, int z) {
        TreeMap<Integer, BlockState> column = columns.get(ChunkPos.m_45589_(x, z));
        BlockState state = column == null ? null : column.get(y);
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    /** setBlock: true when the stored state changed. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        int x = pos.m_123341_();
        int z = pos.m_123343_();
        BlockState old = m_8055_(pos);
        if (old == state) {
            return false;
        }
        TreeMap<Integer, BlockState> column = columns.computeIfAbsent(ChunkPos.m_45589_(x, z), k -> new TreeMap<>());
        if (state.m_60795_()) {
            column.remove(pos.m_123342_());
        } else {
            column.put(pos.m_123342_(), state);
        }
        chunks.add(ChunkPos.m_45589_(x >> 4, z >> 4));
        blockChanges++;
        return true;
    }

    /** addFreshEntity */
    public boolean m_7967_(Entity entity) {
        entity.setLevel(this);
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    /** getEntitiesOfClass: entities of the class whose box intersects the area and that pass the filter. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> result = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities.values())) {
            if (type.isInstance(e) && e.m_20191_().m_82381_(area)) {
                T t = type.cast(e);
                if (filter.test(t)) {
                    result.add(t);
                }
            }
        }
        return result;
    }

    /** clip: walks the blocks along the segment and stops at the first one the context collides with. */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.from;
        Vec3 to = ctx.to;
        double[] o = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] d = {to.f_82479_ - o[0], to.f_82480_ - o[1], to.f_82481_ - o[2]};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] tMax = new double[3];
        double[] tDelta = new double[3];
        for (int i = 0; i < 3; i++) {
            cell[i] = (int) Math.floor(o[i]);
            step[i] = d[i] > 0 ? 1 : d[i] < 0 ? -1 : 0;
            tDelta[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / d[i]);
            tMax[i] = step[i] > 0 ? (cell[i] + 1 - o[i]) / d[i] : step[i] < 0 ? (o[i] - cell[i]) / -d[i] : Double.POSITIVE_INFINITY;
        }
        double t = 0.0;
        while (t <= 1.0) {
            BlockState state = blockAt(cell[0], cell[1], cell[2]);
            if (state.m_280555_() || ctx.fluid == ClipContext.Fluid.ANY && !state.m_60819_().m_76178_()) {
                return new BlockHitResult(new Vec3(o[0] + d[0] * t, o[1] + d[1] * t, o[2] + d[2] * t),
                        new BlockPos(cell[0], cell[1], cell[2]), false);
            }
            int axis = tMax[0] < tMax[1] ? (tMax[0] < tMax[2] ? 0 : 2) : (tMax[1] < tMax[2] ? 1 : 2);
            t = tMax[axis];
            cell[axis] += step[axis];
            tMax[axis] += tDelta[axis];
        }
        return BlockHitResult.m_82426_(to, BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_));
    }

    // ---- host side ----

    /** The y of the top block of the column that counts for the heightmap, or one below the floor. */
    public int height(Heightmap.Types type, int x, int z) {
        TreeMap<Integer, BlockState> column = columns.get(ChunkPos.m_45589_(x, z));
        if (column != null) {
            for (Map.Entry<Integer, BlockState> e : column.descendingMap().entrySet()) {
                BlockState s = e.getValue();
                if (type == Heightmap.Types.WORLD_SURFACE ? !s.m_60795_() : s.m_280555_() || !s.m_60819_().m_76178_()) {
                    return e.getKey();
                }
            }
        }
        return MIN_Y - 1;
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.contains(ChunkPos.m_45589_(chunkX, chunkZ));
    }

    public List<Entity> entities() {
        return new ArrayList<>(entities.values());
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.m_19879_());
    }

    /** Number of block changes made through setBlock since the level was built or this was last reset. */
    public int blockChanges() {
        return blockChanges;
    }

    public void resetBlockChanges() {
        blockChanges = 0;
    }

    /** One world tick: time advances and every entity ticks. */
    public void tick() {
        gameTime++;
        for (Entity e : entities()) {
            e.tick();
        }
    }
}
