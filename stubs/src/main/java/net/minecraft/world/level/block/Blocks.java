// Stand-in for Minecraft's Blocks (1.20.1, Mojang name, SRG fields): plain, only the blocks the mod and its hosts name.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.world.level.material.FluidState;

public final class Blocks {
    public static final Block f_50016_ = new Block("air", true, false, true, FluidState.EMPTY, Set.of());
    public static final Block f_50069_ = solid("stone");
    public static final Block f_152597_ = solid("smooth_basalt");
    public static final Block f_50730_ = solid("blackstone");
    public static final Block f_152496_ = solid("tuff");
    public static final Block f_50137_ = solid("basalt");
    public static final Block f_49994_ = solid("gravel");
    public static final Block f_50546_ = solid("coarse_dirt");
    public static final Block f_50386_ = solid("sea_lantern");
    public static final Block f_50378_ = solid("prismarine_bricks");
    public static final Block f_50205_ = solid("lime_stained_glass");
    public static final Block f_50213_ = solid("green_stained_glass");

    private Blocks() {
    }

    private static Block solid(String name) {
        // Solid blocks get an empty tag set here, so tag checks on them give false; in the game,
        // stone is in mineable/pickaxe, for one.
        return new Block(name, false, true, false, FluidState.EMPTY, Set.of());
    }
}
