// Working replacement for rimulib's Carving (mc1201 tree), written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.terrain;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

/**
 * Lowers the columns around an origin to the height the caller gives, nearest first, ring by ring, a budget of
 * columns per tick. A column is cleared to air from its surface down to that height, then its new top block
 * may be re-skinned. Columns in chunks that are not loaded are skipped; a streaming carving holds a ticket on
 * each chunk it works in (a lazy one holds none) and releases them when done or stopped.
 */
public final class Carving {
    public interface Tickets {
        void hold(ChunkPos pos);

        void release(ChunkPos pos);
    }

    /** The column's new surface (first air y), or Integer.MIN_VALUE to leave it. */
    @FunctionalInterface
    public interface Height {
        int at(int x, int z);
    }

    /** The state for the new top block, or null to leave it. */
    @FunctionalInterface
    public interface Skin {
        BlockState at(int x, int y, int z, BlockState original);
    }

    private static final int FLAGS = 2 | 16;
    private static final List<Carving> LINGERING = new ArrayList<>();

    private final ServerLevel level;
    private final Vec3 origin;
    private final double radius;
    private final Height height;
    private final Skin skin;
    private final Set<ChunkPos> held = new LinkedHashSet<>();
    private int perTick = 64;
    private String name = "carving";
    private boolean lazy;
    private Tickets tickets;
    private int ring;
    private List<int[]> ringColumns = List.of();
    private int ringIndex;
    private boolean done;

    private Carving(ServerLevel level, Vec3 origin, double radius, Height height, Skin skin) {
        this.level = level;
        this.origin = origin;
        this.radius = radius;
        this.height = height;
        this.skin = skin;
    }

    /** The sixth argument is unused here (always null in the mod). */
    public static Carving flatten(ServerLevel level, Vec3 origin, double radius, Height height, Skin skin, Object unused) {
        return new Carving(level, origin, radius, height, skin);
    }

    public Carving perTick(int columns) {
        this.perTick = columns;
        return this;
    }

    public Carving named(String name) {
        this.name = name;
        return this;
    }

    public Carving lazy() {
        this.lazy = true;
        return this;
    }

    public Carving streaming(Tickets tickets) {
        this.tickets = tickets;
        return this;
    }

    /** Carves up to the budget among the columns no farther than the radius from the origin. */
    public void tick(double within) {
        int budget = perTick;
        while (budget > 0 && !done) {
            if (ringIndex >= ringColumns.size()) {
                if (ring > radius) {
                    finish();
                    return;
                }
                ringColumns = ringColumns(ring++);
                ringIndex = 0;
                continue;
            }
            int[] column = ringColumns.get(ringIndex);
            if (distance(column[0], column[1]) > within) {
                return;
            }
            ringIndex++;
            carve(column[0], column[1]);
            budget--;
        }
    }

    /** Carves up to the budget with no radius limit. */
    public void tick() {
        tick(Double.POSITIVE_INFINITY);
    }

    public boolean done() {
        return done;
    }

    public void stop() {
        finish();
    }

    static {
        // Lingering carvings tick at the end of each server tick and are dropped when the server stops.
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ServerTickEvent event) -> {
            if (event.phase == TickEvent.Phase.END) {
                tickLingering();
            }
        });
        MinecraftForge.EVENT_BUS.addListener((ServerStoppingEvent event) -> stopLingering());
    }

    /** Takes an unfinished carving over: it is ticked at the end of every server tick until done. */
    public static synchronized void linger(Carving carving) {
        if (!carving.done && !LINGERING.contains(carving)) {
            LINGERING.add(carving);
        }
    }

    private static synchronized void tickLingering() {
        for (Carving c : new ArrayList<>(LINGERING)) {
            c.tick();
        }
        LINGERING.removeIf(Carving::done);
    }

    private static synchronized void stopLingering() {
        LINGERING.forEach(Carving::stop);
        LINGERING.clear();
    }

    /** Carvings left lingering now. */
    public static synchronized List<Carving> lingering() {
        return new ArrayList<>(LINGERING);
    }

    public String name() {
        return name;
    }

    private void finish() {
        if (!done) {
            done = true;
            if (tickets != null) {
                held.forEach(tickets::release);
            }
            held.clear();
        }
    }

    private double distance(int x, int z) {
        double dx = x + 0.5 - origin.f_82479_;
        double dz = z + 0.5 - origin.f_82481_;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** The columns whose centre lies at a distance in [r, r + 1) and within the radius, nearest first. */
    private List<int[]> ringColumns(int r) {
        double ox = origin.f_82479_ - 0.5;
        double oz = origin.f_82481_ - 0.5;
        Set<Long> seen = new HashSet<>();
        List<int[]> result = new ArrayList<>();
        for (int x = (int) Math.floor(ox - r - 1); x <= (int) Math.ceil(ox + r + 1); x++) {
            double dx = x - ox;
            double lo = Math.sqrt(Math.max(0.0, (double) r * r - dx * dx));
            double hi = Math.sqrt(Math.max(0.0, (r + 1.0) * (r + 1.0) - dx * dx));
            for (int sign = -1; sign <= 1; sign += 2) {
                double a = oz + sign * lo;
                double b = oz + sign * hi;
                for (int z = (int) Math.floor(Math.min(a, b)) - 1; z <= (int) Math.ceil(Math.max(a, b)) + 1; z++) {
                    double d = distance(x, z);
                    if (d >= r && d < r + 1 && d <= radius && seen.add(ChunkPos.m_45589_(x, z))) {
                        result.add(new int[] {x, z});
                    }
                }
            }
        }
        result.sort(Comparator.comparingDouble(c -> distance(c[0], c[1])));
        return result;
    }

    private void carve(int x, int z) {
        ChunkPos chunkPos = new ChunkPos(x >> 4, z >> 4);
        if (!lazy && tickets != null && held.add(chunkPos)) {
            tickets.hold(chunkPos);
        }
        LevelChunk chunk = level.m_7726_().m_7131_(chunkPos.f_45578_, chunkPos.f_45579_);
        if (chunk == null) {
            return;
        }
        int floor = height.at(x, z);
        if (floor == Integer.MIN_VALUE) {
            return;
        }
        BlockState air = Blocks.f_50016_.m_49966_();
        for (int y = chunk.m_5885_(Heightmap.Types.WORLD_SURFACE, x & 15, z & 15); y >= floor; y--) {
            level.m_7731_(new BlockPos(x, y, z), air, FLAGS);
        }
        if (skin != null) {
            BlockPos top = new BlockPos(x, floor - 1, z);
            BlockState state = skin.at(x, floor - 1, z, level.m_8055_(top));
            if (state != null) {
                level.m_7731_(top, state, FLAGS);
            }
        }
    }
}
