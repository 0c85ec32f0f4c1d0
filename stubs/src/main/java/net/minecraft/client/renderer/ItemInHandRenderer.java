// Stand-in for Minecraft's ItemInHandRenderer (1.20.1 Mojang name): plain, only named by the mod's mixin.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
