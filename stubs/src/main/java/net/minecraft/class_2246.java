// Stand-in for Minecraft's Blocks (1.21.11 intermediary class_2246): the mod's crater palette plus plain-named blocks for worlds.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 AIR = new class_2248("air", true, false, true, false);
    /**
     * Apart from the oak log and leaves, no block here carries a tag, though in Minecraft blocks
     * such as stone, dirt and gravel belong to mining tags.
     */
    public static final class_2248 STONE = solid("stone");
    public static final class_2248 DIRT = solid("dirt");
    public static final class_2248 GRASS_BLOCK = solid("grass_block");
    public static final class_2248 BEDROCK = solid("bedrock");
    public static final class_2248 WATER = new class_2248("water", false, false, true, true);
    public static final class_2248 SHORT_GRASS = new class_2248("short_grass", false, false, true, false);
    public static final class_2248 OAK_LOG = new class_2248("oak_log", false, true, false, false, class_3481.field_15475);
    public static final class_2248 OAK_LEAVES = new class_2248("oak_leaves", false, true, false, false, class_3481.field_15503);

    public static final class_2248 field_29032 = solid("smooth_basalt");
    public static final class_2248 field_23869 = solid("blackstone");
    public static final class_2248 field_27165 = solid("tuff");
    public static final class_2248 field_22091 = solid("basalt");
    public static final class_2248 field_10255 = solid("gravel");
    public static final class_2248 field_10253 = solid("coarse_dirt");
    public static final class_2248 field_10174 = solid("sea_lantern");
    public static final class_2248 field_10006 = solid("prismarine_bricks");
    public static final class_2248 field_10157 = solid("lime_stained_glass");
    public static final class_2248 field_10357 = solid("green_stained_glass");

    private class_2246() {
    }

    private static class_2248 solid(String name) {
        return new class_2248(name, false, true, false, false);
    }
}
