// Stand-in for Minecraft's TagKey (1.20.1, Mojang name): plain, only what the mod and the stand-ins use.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation location) {
}
