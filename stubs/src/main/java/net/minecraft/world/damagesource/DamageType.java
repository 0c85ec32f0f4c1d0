// Stand-in for Minecraft's DamageType (1.20.1, Mojang name): plain, only what the mod and the stand-ins use.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
