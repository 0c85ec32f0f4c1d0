// Stand-in for Minecraft's RenderType (1.20.1 Mojang name, SRG members): plain value naming a render layer and its texture.
package net.minecraft.client.renderer;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public final class RenderType {
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    /** entityCutoutNoCull */
    public static RenderType m_110458_(ResourceLocation texture) { return new RenderType("entity_cutout_no_cull", texture); }
    /** entityTranslucent */
    public static RenderType m_110473_(ResourceLocation texture) { return new RenderType("entity_translucent", texture); }
    /** entityTranslucentEmissive */
    public static RenderType m_234338_(ResourceLocation texture) { return new RenderType("entity_translucent_emissive", texture); }
    /** gui */
    public static RenderType m_285907_() { return new RenderType("gui", null); }

    public String name() { return name; }
    public ResourceLocation texture() { return texture; }

    /**
     * Each factory call here builds a new object, so equality compares name and texture, while the
     * game's factories return one cached instance per texture.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType t && t.name.equals(name) && Objects.equals(t.texture, texture);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, texture);
    }

    @Override
    public String toString() {
        return name + (texture == null ? "" : "(" + texture + ")");
    }
}
