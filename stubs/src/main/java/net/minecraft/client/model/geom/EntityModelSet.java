// Stand-in for Minecraft's EntityModelSet (1.20.1 Mojang name): plain, only passed along by the mod.
package net.minecraft.client.model.geom;

public class EntityModelSet {
}
