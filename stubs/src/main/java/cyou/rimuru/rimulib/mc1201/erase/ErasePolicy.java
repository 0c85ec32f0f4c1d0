// Working replacement for rimulib's ErasePolicy (mc1201 tree), written from the mod's calls.
package cyou.rimuru.rimulib.mc1201.erase;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

/** How hits are dealt: the damage type of a forced kill, that of a plain hit, and the damage that forces a kill. */
public final class ErasePolicy {
    private final ResourceKey<DamageType> primary;
    private final ResourceKey<DamageType> hit;
    private final boolean forceKill;
    private final float killAt;

    private ErasePolicy(ResourceKey<DamageType> primary, ResourceKey<DamageType> hit, boolean forceKill, float killAt) {
        this.primary = primary;
        this.hit = hit;
        this.forceKill = forceKill;
        this.killAt = killAt;
    }

    public static ErasePolicy unmake(ResourceKey<DamageType> primary, ResourceKey<DamageType> hit) {
        return new ErasePolicy(primary, hit, false, Float.POSITIVE_INFINITY);
    }

    public ErasePolicy forceKill(boolean enabled, float atDamage) {
        return new ErasePolicy(primary, hit, enabled, atDamage);
    }

    public ResourceKey<DamageType> primary() {
        return primary;
    }

    public ResourceKey<DamageType> hit() {
        return hit;
    }

    public boolean kills(float damage) {
        return forceKill && damage >= killAt;
    }
}
