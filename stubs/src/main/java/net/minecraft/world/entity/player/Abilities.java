// Stand-in for Minecraft's Abilities (1.20.1, Mojang name, SRG fields): plain, only the members the mod calls.
package net.minecraft.world.entity.player;

public class Abilities {
    /** flying */
    public boolean f_35935_;
}
