/*
 * Holds two damage type keys in the tanya_demo namespace. create builds a damage source from one
 * of those keys by looking it up in the given level's registry access each time it is called.
 */
package cyou.rimuru.tanya.mc1201.registry;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

/**
 * Damage type keys and damage sources for the explosion formula.
 */
public final class DamageTypes {
    public static final ResourceKey<DamageType> explosionFormula = damageTypeKey("explosion_formula");
    public static final ResourceKey<DamageType> explosionFormulaHit = damageTypeKey("explosion_formula_hit");

    private DamageTypes() {}

    private static ResourceKey<DamageType> damageTypeKey(String name) {
        // Both keys are built with this helper, so each key uses the damage type registry and the
        // tanya_demo namespace.
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("tanya_demo", name));
    }

    public static DamageSource create(ServerLevel level, ResourceKey<DamageType> key, Entity shooter) {
        // The holder is looked up on every call and not cached, so the key must exist in that
        // level's damage type registry.
        Holder.Reference<DamageType> type = level.m_9598_()
                .m_175515_(Registries.f_268580_).m_246971_(key);
        // The same shooter entity fills both entity slots of the source.
        return new DamageSource(type, shooter, shooter);
    }
}
