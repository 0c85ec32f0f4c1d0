// Stand-in for Minecraft's ServerWorld (1.21.11 intermediary class_3218): plain, only the members the mod calls.
package net.minecraft;

import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final class_3215 chunkManager = new class_3215(this);
    private final class_1928 gameRules = new class_1928();

    public class_3218(MinecraftServer server) {
        super(false, server);
    }

    public class_3215 method_14178() {
        return chunkManager;
    }

    public class_1928 method_64395() {
        return gameRules;
    }

    /**
     * Filters all entities on each call, where the game's world keeps its own player list.
     */
    public List<class_3222> players() {
        return entities().stream().filter(e -> e instanceof class_3222).map(e -> (class_3222) e).toList();
    }
}
