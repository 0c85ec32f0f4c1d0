// Stand-in for Forge's ForgeMod (1.20.1): only the attribute the mod reads.
package net.minecraftforge.common;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.RegistryObject;

public final class ForgeMod {
    /** Gravity in blocks per tick squared, 0.08 by default. */
    public static final RegistryObject<Attribute> ENTITY_GRAVITY = new RegistryObject<>(new Attribute("forge.entity_gravity", 0.08));

    private ForgeMod() {
    }
}
