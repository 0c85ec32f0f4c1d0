// Stand-in for Minecraft's World (1.21.11 intermediary class_1937): keeps blocks and entities as given, no physics.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

public class class_1937 {
    public static final int BOTTOM_Y = -64;
    public static final int HEIGHT = 384;

    private final boolean client;
    private final MinecraftServer server;
    private final class_5455 registries = new class_5455();
    private final Map<Integer, class_1297> entities = new LinkedHashMap<>();
    /** Blocks set one by one, over the layer fill. */
    private final Map<Long, class_2680> blocks = new HashMap<>();
    /** The highest Y ever set per column, where height scans start. */
    private final Map<Long, Integer> columnTop = new HashMap<>();
    /** The fill of every column by Y (a flat world), air where unset. */
    private final class_2680[] layers = new class_2680[HEIGHT];
    private int layerTop = BOTTOM_Y - 1;
    private long time;
    private int blockChanges;

    protected class_1937(boolean client, MinecraftServer server) {
        this.client = client;
        this.server = server;
    }

    public boolean method_8608() {
        return client;
    }

    public MinecraftServer method_8503() {
        return server;
    }

    public class_5455 method_30349() {
        return registries;
    }

    public long method_75260() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int method_31607() {
        // The bottom is fixed at -64 here, while Minecraft takes it from the world's dimension.
        return BOTTOM_Y;
    }

    // ── entities ──

    public void spawn(class_1297 entity) {
        entity.setWorld(this);
        entities.put(entity.method_5628(), entity);
    }

    void remove(class_1297 entity) {
        entities.remove(entity.method_5628());
    }

    public class_1297 method_8469(int id) {
        return entities.get(id);
    }

    public List<class_1297> entities() {
        return List.copyOf(entities.values());
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            if (type.isInstance(entity) && entity.method_5829().intersects(box)) {
                T t = type.cast(entity);
                if (predicate.test(t)) {
                    result.add(t);
                }
            }
        }
        return result;
    }

    // ── blocks ──

    public void fillLayers(int fromY, int toY, class_2680 state) {
        for (int y = fromY; y <= toY; y++) {
            layers[y - BOTTOM_Y] = state;
        }
        layerTop = BOTTOM_Y - 1;
        for (int i = HEIGHT - 1; i >= 0; i--) {
            if (layers[i] != null && !layers[i].method_26215()) {
                layerTop = BOTTOM_Y + i;
                break;
            }
        }
    }

    public class_2680 method_8320(class_2338 pos) {
        return getBlock(pos.getX(), pos.getY(), pos.getZ());
    }

    public class_2680 getBlock(int x, int y, int z) {
        if (y < BOTTOM_Y || y >= BOTTOM_Y + HEIGHT) {
            // Outside the height range this stub gives plain air; Minecraft gives void air there.
            return class_2246.AIR.method_9564();
        }
        class_2680 state = blocks.get(key(x, y, z));
        if (state == null) {
            state = layers[y - BOTTOM_Y];
        }
        return state == null ? class_2246.AIR.method_9564() : state;
    }

    /** Sets a block; returns whether the state changed. */
    public boolean setBlock(int x, int y, int z, class_2680 state) {
        if (y < BOTTOM_Y || y >= BOTTOM_Y + HEIGHT || getBlock(x, y, z) == state) {
            return false;
        }
        blocks.put(key(x, y, z), state);
        columnTop.merge(column(x, z), y, Math::max);
        blockChanges++;
        return true;
    }

    /** The number of block changes made so far. */
    public int blockChanges() {
        return blockChanges;
    }

    /** The Y just above the highest block that stops movement or holds fluid (the motion-blocking heightmap). */
    public int topY(int x, int z) {
        for (int y = Math.max(layerTop, columnTop.getOrDefault(column(x, z), BOTTOM_Y - 1)); y >= BOTTOM_Y; y--) {
            class_2680 state = getBlock(x, y, z);
            if (state.method_51366() || !state.method_26227().method_15769()) {
                return y + 1;
            }
        }
        return BOTTOM_Y;
    }

    /** Blocks-only raycast: the first block the segment enters that stops it, else a miss at the end. */
    public class_3965 method_17742(class_3959 ctx) {
        class_243 from = ctx.start();
        class_243 to = ctx.end();
        class_243 d = to.method_1020(from);
        int x = class_3532.method_15357(from.field_1352);
        int y = class_3532.method_15357(from.field_1351);
        int z = class_3532.method_15357(from.field_1350);
        int ex = class_3532.method_15357(to.field_1352);
        int ey = class_3532.method_15357(to.field_1351);
        int ez = class_3532.method_15357(to.field_1350);
        int sx = (int) Math.signum(d.field_1352);
        int sy = (int) Math.signum(d.field_1351);
        int sz = (int) Math.signum(d.field_1350);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.field_1352);
        double tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.field_1351);
        double tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.field_1350);
        double tmx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? x + 1 - from.field_1352 : from.field_1352 - x);
        double tmy = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? y + 1 - from.field_1351 : from.field_1351 - y);
        double tmz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? z + 1 - from.field_1350 : from.field_1350 - z);
        double t = 0.0;
        while (t <= 1.0) {
            class_2680 state = getBlock(x, y, z);
            // With the OUTLINE shape no block stops the ray here, only a fluid when fluids are
            // asked for, whereas Minecraft tests each block's outline shape, so full blocks still
            // stop it; stopping blocks count as full cubes either way.
            boolean stops = ctx.shape() != class_3959.class_3960.OUTLINE && state.method_51366()
                    || ctx.fluid() == class_3959.class_242.field_1347 && !state.method_26227().method_15769();
            if (stops) {
                return new class_3965(from.method_1019(d.method_1021(t)), new class_2338(x, y, z), false);
            }
            if (x == ex && y == ey && z == ez) {
                break;
            }
            if (tmx <= tmy && tmx <= tmz) {
                t = tmx;
                tmx += tdx;
                x += sx;
            } else if (tmy <= tmz) {
                t = tmy;
                tmy += tdy;
                y += sy;
            } else {
                t = tmz;
                tmz += tdz;
                z += sz;
            }
        }
        return new class_3965(to, new class_2338(ex, ey, ez), true);
    }

    // ── time ──

    /** One game tick: time advances and every entity ticks. */
    public void tick() {
        time++;
        for (class_1297 entity : entities()) {
            entity.tick();
        }
    }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) (y & 0xFFF);
    }

    private static long column(int x, int z) {
        return (long) x << 32 | (z & 0xFFFFFFFFL);
    }
}
