// Stand-in for Minecraft's SoundSource (1.20.1 Mojang name): plain, only the constants the mod and its stand-ins use.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER,
    PLAYERS
}
