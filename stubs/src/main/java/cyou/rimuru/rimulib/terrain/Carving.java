// Working replacement for rimulib's Carving, written from the mod's calls.
package cyou.rimuru.rimulib.terrain;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2246;
import net.minecraft.class_3218;

/**
 * Flattens the columns around an origin, nearest first, a budget of columns per tick. Each column is cut down to the
 * height its Height gives (air from there to its top), then its new top block is handed to the Skin, which may
 * replace it. Heights of Integer.MIN_VALUE skip the column; terrain is never raised.
 */
public final class Carving {
    private static final List<Carving> LINGERING = new ArrayList<>();
    private static final Tickets NO_TICKETS = new Tickets() {
        @Override
        public void hold(class_1923 pos) {
        }

        @Override
        public void release(class_1923 pos) {
        }
    };

    /** Keeps a chunk loaded while the carving works in it. */
    public interface Tickets {
        void hold(class_1923 pos);

        void release(class_1923 pos);
    }

    /** The new surface Y (first air) of a column, or Integer.MIN_VALUE to leave it. */
    @FunctionalInterface
    public interface Height {
        int at(int x, int z);
    }

    /** The state to put in place of a column's new top block, or null to leave it. */
    @FunctionalInterface
    public interface Skin {
        class_2680 at(int x, int y, int z, class_2680 original);
    }

    private final class_3218 world;
    private final class_243 origin;
    private final double radius;
    private final Height height;
    private final Skin skin;
    private final int lastRing;
    private final Deque<int[]> ringColumns = new ArrayDeque<>();
    private final Set<class_1923> held = new LinkedHashSet<>();
    private int perTick = Integer.MAX_VALUE;
    private String name = "carving";
    private boolean lazy;
    private Tickets tickets = NO_TICKETS;
    private int nextRing;
    private int columns;
    private boolean done;

    private Carving(class_3218 world, class_243 origin, double radius, Height height, Skin skin) {
        this.world = world;
        this.origin = origin;
        this.radius = radius;
        this.height = height;
        this.skin = skin;
        this.lastRing = (int) Math.ceil(radius) + 1;
    }

    /** The sixth argument is unused (always null at the callers). */
    public static Carving flatten(class_3218 world, class_243 origin, double radius, Height height, Skin skin,
                                  Object unused) {
        return new Carving(world, origin, radius, height, skin);
    }

    public Carving perTick(int columns) {
        this.perTick = columns;
        return this;
    }

    public Carving named(String name) {
        this.name = name;
        return this;
    }

    /** Never waits for a chunk: columns in chunks that are not loaded are passed over. */
    public Carving lazy() {
        this.lazy = true;
        return this;
    }

    public Carving streaming(Tickets tickets) {
        this.tickets = tickets;
        return this;
    }

    /** Carves pending columns no farther than the limit from the origin, within the per-tick budget. */
    public void tick(double limit) {
        int budget = perTick;
        while (budget > 0 && !done) {
            if (ringColumns.isEmpty()) {
                if (nextRing > lastRing) {
                    finish();
                    return;
                }
                fillRing(nextRing++);
                continue;
            }
            int[] column = ringColumns.peekFirst();
            double distance = distance(column[0], column[1]);
            if (distance > radius) {
                ringColumns.pollFirst();
                continue;
            }
            if (distance > limit) {
                return;
            }
            class_1923 chunk = new class_1923(column[0] >> 4, column[1] >> 4);
            if (held.add(chunk)) {
                tickets.hold(chunk);
            }
            if (world.method_14178().method_21730(chunk.x(), chunk.z()) == null && !lazy) {
                return;
            }
            ringColumns.pollFirst();
            if (world.method_14178().method_21730(chunk.x(), chunk.z()) != null) {
                carve(column[0], column[1]);
            }
            columns++;
            budget--;
        }
    }

    /** Carves within the budget, with no distance limit. */
    public void tick() {
        tick(Double.POSITIVE_INFINITY);
    }

    public boolean done() {
        return done;
    }

    /** Drops the remaining work and lets go of every held chunk. */
    public void stop() {
        ringColumns.clear();
        finish();
    }

    public String name() {
        return name;
    }

    /** Columns processed so far. */
    public int columns() {
        return columns;
    }

    /** Takes over an unfinished carving: it is ticked after every server tick until done. */
    public static void linger(Carving carving) {
        if (!carving.done && !LINGERING.contains(carving)) {
            LINGERING.add(carving);
        }
    }

    /** The server tick hook: advances lingering carvings and drops the finished ones. */
    public static void tickLingering() {
        for (Carving carving : List.copyOf(LINGERING)) {
            carving.tick();
        }
        LINGERING.removeIf(Carving::done);
    }

    /** The server stop hook: stops and drops every lingering carving. */
    public static void stopLingering() {
        LINGERING.forEach(Carving::stop);
        LINGERING.clear();
    }

    public static List<Carving> lingering() {
        return List.copyOf(LINGERING);
    }

    private void carve(int x, int z) {
        int newTop = height.at(x, z);
        if (newTop == Integer.MIN_VALUE) {
            return;
        }
        int top = world.topY(x, z);
        for (int y = newTop; y <= top; y++) {
            if (!world.getBlock(x, y, z).method_26215()) {
                world.setBlock(x, y, z, class_2246.AIR.method_9564());
            }
        }
        if (skin != null) {
            class_2680 replacement = skin.at(x, newTop - 1, z, world.getBlock(x, newTop - 1, z));
            if (replacement != null) {
                world.setBlock(x, newTop - 1, z, replacement);
            }
        }
    }

    /** The columns whose whole-block offset from the origin's column lies in [ring, ring + 1), nearest first. */
    private void fillRing(int ring) {
        int bx = (int) Math.floor(origin.field_1352);
        int bz = (int) Math.floor(origin.field_1350);
        List<int[]> found = new ArrayList<>();
        long inner = (long) ring * ring;
        long outer = (long) (ring + 1) * (ring + 1);
        for (int dx = -ring; dx <= ring; dx++) {
            long restInner = inner - (long) dx * dx;
            int dz = restInner <= 0 ? 0 : (int) Math.ceil(Math.sqrt(restInner));
            while (dz > 0 && (long) (dz - 1) * (dz - 1) >= restInner) {
                dz--;
            }
            for (; (long) dx * dx + (long) dz * dz < outer; dz++) {
                found.add(new int[]{bx + dx, bz + dz});
                if (dz != 0) {
                    found.add(new int[]{bx + dx, bz - dz});
                }
            }
        }
        found.sort(Comparator.comparingDouble(c -> distance(c[0], c[1])));
        ringColumns.addAll(found);
    }

    private double distance(int x, int z) {
        double dx = x + 0.5 - origin.field_1352;
        double dz = z + 0.5 - origin.field_1350;
        return Math.sqrt(dx * dx + dz * dz);
    }

    private void finish() {
        done = true;
        held.forEach(tickets::release);
        held.clear();
    }
}
