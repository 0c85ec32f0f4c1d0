package cyou.rimuru.tanya.registry;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8110;

/** The mod's two explosion damage types and a factory for their damage sources. */
public final class ExplosionDamageSources {

    /**
     * Ids tanya_demo:explosion_formula and tanya_demo:explosion_formula_hit; both must exist as
     * damage types in the world's registry.
     */
    public static final class_5321<class_8110> EXPLOSION_KEY = key("explosion_formula");
    public static final class_5321<class_8110> EXPLOSION_HIT_KEY = key("explosion_formula_hit");

    private ExplosionDamageSources() {}

    private static class_5321<class_8110> key(String path) {
        return class_5321.method_29179(class_7924.field_42534, class_2960.method_60655("tanya_demo", path));
    }

    /** A damage source of the given type with the entity as both source and attacker. */
    public static class_1282 explosion(class_3218 world, class_5321<class_8110> key, class_1297 source) {
        // Looks the type up in this world's registry on every call. The entity is both source and
        // attacker.
        return new class_1282(world.method_30349().method_30530(class_7924.field_42534).method_46747(key),
                source, source);
    }
}
