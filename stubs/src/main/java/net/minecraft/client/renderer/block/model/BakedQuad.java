// Stand-in for Minecraft's BakedQuad (1.20.1 Mojang name): plain, only a type the mod names.
package net.minecraft.client.renderer.block.model;

public class BakedQuad {
}
