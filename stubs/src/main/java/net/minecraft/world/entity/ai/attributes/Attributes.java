// Stand-in for Minecraft's Attributes (1.20.1, Mojang name, SRG fields): plain, only the members the mod calls.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    /** KNOCKBACK_RESISTANCE */
    public static final Attribute f_22278_ = new Attribute("attribute.name.generic.knockback_resistance", 0.0);

    private Attributes() {
    }
}
