// Stand-in for Minecraft's BlockEntityRenderDispatcher (1.20.1 Mojang name): plain, only passed along by the mod.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {
}
