package cyou.rimuru.tanya.mc1201.shot;

import cyou.rimuru.rimulib.mc1201.terrain.Carving;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Shapes the crater left by Explosion Formula: a bowl with a wobbling rim and
 * a patterned floor, and a stepped ring of debris out to the outer radius.
 */
public final class CraterCarver {

    /** Ticket that keeps the bowl's chunks loaded while it is carved. */
    private static final TicketType<ChunkPos> CRATER_TICKET = TicketType.m_9462_(
            "tanya_demo:crater", Comparator.comparingLong(ChunkPos::m_45588_));

    /** Number of steps in the stepped floor of the rim ring. */
    private static final int RIM_STEPS = 24;

    /** Depth of the bowl at its centre, in blocks. */
    private final double craterDepth;

    private final ServerLevel level;
    private final double centerX;
    private final double centerZ;
    private final int baseY;
    private final double radius;
    private final double outerRadius;
    private final double rimDepth;
    private final int minY;
    /** Per-blast seed for the outline, the floor pattern and the block choice. */
    private final long seed;
    /** Points on a ring at 0.72 of the radius, rotated per blast, that anchor the floor pattern. */
    private final double[] petalX = new double[PETAL_COUNT];
    private final double[] petalZ = new double[PETAL_COUNT];
    private final double angleOffset;

    private CraterCarver(ServerLevel level, Vec3 center, int baseY, double radius, double outerRadius, long seed, int minY) {
        this.level = level;
        // Kept at least 1.3 times the radius so the shock ring lies outside the bowl's 1.3r bound;
        // radius 20 gives at least 26.
        this.outerRadius = Math.max(outerRadius, radius * 1.3);
        // Radius 20 gives 3.6 blocks; below radius about 11 the 2-block floor applies.
        this.rimDepth = Math.max(2.0, radius * 0.18);
        this.minY = minY;
        this.centerX = center.f_82479_;
        this.centerZ = center.f_82481_;
        this.baseY = baseY;
        this.radius = radius;
        // Radius 20 gives a centre 8 blocks deep.
        this.craterDepth = Math.max(2.0, radius * 0.4);
        this.seed = seed;
        // The low 16 bits of the seed map onto 0 to 2π.
        this.angleOffset = ((seed & 0xFFFF) / 65535.0) * Math.PI * 2;
        for (int i = 0; i < PETAL_COUNT; i++) {
            double angle = angleOffset + Math.PI * 2 * i / PETAL_COUNT;
            this.petalX[i] = this.centerX + Math.cos(angle) * radius * 0.72;
            this.petalZ[i] = this.centerZ + Math.sin(angle) * radius * 0.72;
        }
    }

    /** Intentionally does nothing. */
    public static void warmUp() {
    }

    /**
     * Builds the two carvings of a blast: the crater bowl first, then the ring
     * around it out to the outer radius. The bowl's chunks are held loaded
     * while it is carved.
     */
    public static Carving[] carve(ServerLevel level, Vec3 center, int baseY, double radius, double damageRadius, long seed) {
        // The floor is held two blocks above the level's minimum height.
        CraterCarver carver = new CraterCarver(level, center, baseY, radius, damageRadius, seed, level.m_141937_() + 2);
        double shapeRadius = radius * 1.3;
        Vec3 basePos = new Vec3(center.f_82479_, baseY, center.f_82481_);
        // The bowl takes only columns inside insideCrater and the shock carving only those
        // outside, so no column is shaped twice.
        Carving bowl = Carving.flatten(level, basePos, shapeRadius,
                        (x, z) -> carver.insideCrater(x, z) ? carver.heightAt(x, z) : Integer.MIN_VALUE,
                        carver::blockAt, null).perTick(40).named("Explosion Formula")
                .streaming(new Carving.Tickets() {
                    @Override public void hold(ChunkPos chunk) {
                        level.m_7726_().m_8387_(CRATER_TICKET, chunk, 0, chunk);
                    }
                    @Override public void release(ChunkPos chunk) {
                        // Must pass the same ticket, distance and key as hold, or the ticket
                        // stays.
                        level.m_7726_().m_8438_(CRATER_TICKET, chunk, 0, chunk);
                    }
                });
        // Second carving: the columns outside the bowl, up to the outer radius.
        Carving shock = Carving.flatten(level, basePos, carver.outerRadius,
                        (x, z) -> carver.insideCrater(x, z) ? Integer.MIN_VALUE : carver.heightAt(x, z),
                        carver::blockAt, null)
                .perTick(40).named("Explosion Formula shock").lazy()
                .streaming(new Carving.Tickets() {
                    // Holds no chunks.
                    @Override public void hold(ChunkPos chunk) {
                    }
                    @Override public void release(ChunkPos chunk) {
                    }
                });
        return new Carving[] {bowl, shock};
    }

    private boolean insideCrater(int x, int z) {
        double dx = x + 0.5 - centerX;
        double dz = z + 0.5 - centerZ;
        // 1.69 is 1.3 squared, matching shapeRadius: radius 20 means dx² + dz² < 676.
        return dx * dx + dz * dz < radius * radius * 1.69;
    }

    /**
     * The rim's radius toward an angle: the nominal radius wobbled by three
     * sine octaves, seeded per blast.
     */
    private double rimRadius(double angle) {
        // The wobble amplitudes sum to 0.13, so the rim stays between 0.87 and 1.13 of the radius,
        // inside the bowl's 1.3r.
        double phase = (seed & 0xFFFFL) * 1.0e-3;
        return radius * (1.0
                + 0.060 * Math.sin(angle * 5.0 + phase)
                + 0.040 * Math.sin(angle * 11.0 + phase * 3.0)
                + 0.030 * Math.sin(angle * 23.0 + phase * 7.0));
    }

    private int heightAt(int x, int z) {
        double dx = x + 0.5 - centerX;
        double dz = z + 0.5 - centerZ;
        double distance = Math.sqrt(dx * dx + dz * dz);
        double rim = rimRadius(Math.atan2(dz, dx));

        if (distance < rim) {
            // The bowl: deepest at the centre, climbing to the rim.
            double t = distance / rim;
            // Depth 8 at t = 0.5 gives 8 × 0.75 = 6 blocks below baseY; never below minY.
            return Math.max(minY, baseY - (int) Math.round(craterDepth * (1 - t * t)));
        }
        // Columns between the rim and 1.3r belong to the bowl carving but are shaped by this
        // branch.
        if (distance < outerRadius) {
            // Outside the bowl: the surface lowered by a noisy falloff, but kept
            // no lower than a stepped floor rising from the base height and
            // never above the surface itself.
            int surface = surfaceY(x, z);
            if (surface == Integer.MIN_VALUE) {
                return Integer.MIN_VALUE;
            }
            // 0 at the rim, 1 at the outer radius; the divisor is kept at least 1 for small
            // craters.
            double frac = Math.min(1.0, (distance - rim) / Math.max(1.0, outerRadius - rim));
            // Scales the lowering by 0.75 to 1.25 per column.
            double noise = 0.75 + 0.5 * ((hash(x, z) & 1023) / 1023.0);
            double lowered = rimDepth * Math.pow(1.0 - frac, 1.1) * noise;
            int target = surface - (int) Math.round(lowered);
            // Outer radius 26 gives max(1, 26 × 0.25 / 24) = 1, so the floor climbs one block per
            // 24th of the ring, up to baseY + 23.
            int alternative = baseY + (int) Math.round(Math.floor(frac * RIM_STEPS)
                    * Math.max(1.0, outerRadius * 0.25 / RIM_STEPS));
            // The stepped floor wins over the lowered surface, but never lifts a column above its
            // own surface.
            return Math.max(target, Math.min(alternative, surface));
        }
        return Integer.MIN_VALUE;
    }

    private static final int PETAL_COUNT = 7;

    private BlockState blockAt(int x, int y, int z, BlockState current) {
        if (current.m_60795_() || !current.m_60819_().m_76178_()) {
            return null;
        }
        double dx = x + 0.5 - centerX;
        double dz = z + 0.5 - centerZ;
        double distance = Math.sqrt(dx * dx + dz * dz);
        double rim = rimRadius(Math.atan2(dz, dx));
        long roll = hash(x, z);
        // The inner 85% gets the floor pattern, then a band up to the wobbling rim, then debris.
        if (distance < rim * 0.85) {
            return decorate(x + 0.5, z + 0.5, distance, roll);
        }
        if (distance < rim) {
            // A ring just inside the rim.
            return (roll & 3) == 0 ? Blocks.f_152597_.m_49966_()
                    : Blocks.f_50730_.m_49966_();
        }
        // Outside the rim: scattered debris, thinning out toward the outer radius.
        double frac = Math.min(1.0, (distance - rim) / Math.max(1.0, outerRadius - rim));
        // The chance to keep a block is (1 - frac)^0.8: always at the rim, about 57% halfway out.
        if (roll % 1000 / 1000.0 > Math.pow(1.0 - frac, 0.8)) {
            return null;
        }
        BlockState fall;
        // hash never returns a negative value, so this is 0 to 4; cases 3 and 4 share the default,
        // making that block 2 in 5.
        switch ((int) (roll % 5)) {
            case 0 -> fall = Blocks.f_152496_.m_49966_();
            case 1 -> fall = Blocks.f_50137_.m_49966_();
            case 2 -> fall = Blocks.f_49994_.m_49966_();
            default -> fall = Blocks.f_50546_.m_49966_();
        }
        return fall;
    }

    /**
     * The ground height of a column, searched at most 40 blocks down from the
     * heightmap top; {@link Integer#MIN_VALUE} if the chunk is not loaded or
     * fluid is found first.
     */
    private int surfaceY(int x, int z) {
        LevelChunk chunk = level.m_7726_().m_7131_(x >> 4, z >> 4);
        if (chunk == null) {
            return Integer.MIN_VALUE;
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int y = chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING, x & 15, z & 15);
        // Stops after 40 blocks or at the level's minimum height.
        for (int i = 0; i < 40 && y > level.m_141937_(); i++, y--) {
            BlockState state = chunk.m_8055_(pos.m_122178_(x, y, z));
            if (!state.m_60819_().m_76178_()) {
                // No rim over fluid.
                return Integer.MIN_VALUE;
            }
            if (!state.m_60795_() && !state.m_204336_(BlockTags.f_13106_) && !state.m_204336_(BlockTags.f_13035_)
                    && !state.m_247087_() && state.m_280555_()) {
                return y + 1;
            }
        }
        // Nothing solid found: a top of 100 gives 61, the last block searched.
        return y + 1;
    }

    /**
     * The pattern on the bowl floor: a spot at each petal point, four rings,
     * and chords joining the petal points.
     */
    private BlockState decorate(double x, double z, double distance, long roll) {
        for (int i = 0; i < PETAL_COUNT; i++) {
            // Spot radius is max(1.2, 0.035r): 1.2 for radius 20, 1.75 for radius 50.
            if (square(x - petalX[i]) + square(z - petalZ[i]) < square(Math.max(1.2, radius * 0.035))) {
                return Blocks.f_50386_.m_49966_();
            }
        }
        // Radius 20 gives a half-width of 0.72, lines about 1.4 blocks wide.
        double lineHalf = 0.6 + radius * 0.006;
        // 0.72 is the petal ring, so one ring runs through every petal spot.
        for (double step : new double[] {0.20, 0.46, 0.72, 0.80}) {
            if (Math.abs(distance - radius * step) < lineHalf) {
                return Blocks.f_50378_.m_49966_();
            }
        }
        for (int i = 0; i < PETAL_COUNT; i++) {
            // Joining each of 7 points to the one 3 ahead gives a seven-pointed star, two chords
            // per petal.
            int j = (i + 3) % PETAL_COUNT;
            if (distanceToSegment(x, z, petalX[i], petalZ[i], petalX[j], petalZ[j]) < lineHalf) {
                return Blocks.f_50378_.m_49966_();
            }
        }
        return (roll & 7) == 0 ? Blocks.f_50205_.m_49966_()
                : Blocks.f_50213_.m_49966_();
    }

    private static double distanceToSegment(double px, double pz, double ax, double az, double bx, double bz) {
        double dx = bx - ax;
        double dz = bz - az;
        // Needs two distinct endpoints; petal points differ whenever the radius is above zero.
        double t = ((px - ax) * dx + (pz - az) * dz) / (dx * dx + dz * dz);
        t = Math.max(0.0, Math.min(1.0, t));
        return Math.sqrt(square(px - ax - t * dx) + square(pz - az - t * dz));
    }

    private static double square(double v) {
        return v * v;
    }

    private long hash(int x, int z) {
        // Depends only on x, z and the seed, so heightAt and blockAt get the same roll for a
        // column within one blast. The mask clears the sign bit.
        long h = (x * -7046029254386353131L) ^ (z * -4417276706812531889L) ^ seed;
        h = (h ^ (h >>> 29)) * -4658895280553007687L;
        return (h ^ (h >>> 32)) & 0x7fff_ffff_ffff_ffffL;
    }

}
