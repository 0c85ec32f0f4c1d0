// Stand-in for Minecraft's ItemOverrides (1.20.1 Mojang name, SRG members): plain.
package net.minecraft.client.renderer.block.model;

public class ItemOverrides {
    /** EMPTY */
    public static final ItemOverrides f_111734_ = new ItemOverrides();
}
