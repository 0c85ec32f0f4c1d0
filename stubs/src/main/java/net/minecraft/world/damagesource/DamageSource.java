// Stand-in for Minecraft's DamageSource (1.20.1, Mojang name, SRG members): plain, only the members the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity direct;
    private final Entity causing;

    public DamageSource(Holder<DamageType> type, Entity direct, Entity causing) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
    }

    public Holder<DamageType> typeHolder() {
        return type;
    }

    /** getEntity: the causing entity. */
    public Entity m_7639_() {
        return causing;
    }
}
