// Stand-in for Minecraft's TextureAtlasSprite (1.20.1 Mojang name): plain, only a type the mod names.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
