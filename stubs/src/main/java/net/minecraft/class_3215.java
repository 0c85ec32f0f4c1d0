// Stand-in for Minecraft's ServerChunkManager (1.21.11 intermediary class_3215): loaded chunks and chunk tickets, kept as given.
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class class_3215 {
    private final class_1937 world;
    private final Set<class_1923> loaded = new HashSet<>();
    private final Map<class_1923, class_2818> chunks = new HashMap<>();
    private final Map<class_1923, Integer> tickets = new HashMap<>();

    public class_3215(class_1937 world) {
        this.world = world;
    }

    /** getWorldChunk: the chunk if it is loaded, else null (nothing is loaded by asking). */
    public class_2818 method_21730(int chunkX, int chunkZ) {
        class_1923 pos = new class_1923(chunkX, chunkZ);
        return loaded.contains(pos) ? chunks.computeIfAbsent(pos, p -> new class_2818(world, p)) : null;
    }

    /** Adds a ticket; a ticket of this kind loads its chunk. */
    public void method_66009(class_3230 type, class_1923 pos, int radius) {
        tickets.merge(pos, 1, Integer::sum);
        loaded.add(pos);
    }

    /** Removes a ticket; the chunk stays loaded. */
    public void method_66010(class_3230 type, class_1923 pos, int radius) {
        tickets.computeIfPresent(pos, (p, n) -> n > 1 ? n - 1 : null);
    }

    public void load(int chunkX, int chunkZ) {
        loaded.add(new class_1923(chunkX, chunkZ));
    }

    public int ticketCount() {
        return tickets.values().stream().mapToInt(Integer::intValue).sum();
    }
}
