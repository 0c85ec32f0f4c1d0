// Stand-in for Minecraft's InteractionResult (1.20.1, Mojang name): plain, the results the mod's holders carry.
package net.minecraft.world;

public enum InteractionResult {
    CONSUME, PASS, FAIL
}
