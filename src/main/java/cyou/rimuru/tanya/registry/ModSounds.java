/*
 * Registers each sound event under the tanya_demo namespace, using the string passed to register
 * as its path. The work happens in the static field initialisers, in declaration order, the first
 * time the class loads; init exists to force that load. getTierSound turns a charge tier number
 * into one of the four tier sounds.
 */
package cyou.rimuru.tanya.registry;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public final class ModSounds {

    // Rifle
    public static final class_3414 TANYA_CHARGE = register("tanya_charge");
    public static final class_3414 TANYA_TIER_1 = register("tanya_tier_1");
    public static final class_3414 TANYA_TIER_2 = register("tanya_tier_2");
    public static final class_3414 TANYA_TIER_3 = register("tanya_tier_3");
    public static final class_3414 TANYA_TIER_4 = register("tanya_tier_4");
    public static final class_3414 TANYA_FULL = register("tanya_full");
    public static final class_3414 TANYA_FULL_LOOP = register("tanya_full_loop");
    public static final class_3414 TANYA_FIZZLE = register("tanya_fizzle");
    public static final class_3414 TANYA_SHOT = register("tanya_shot");
    public static final class_3414 TANYA_TRIGGER = register("tanya_trigger");
    public static final class_3414 TANYA_FLYBY = register("tanya_flyby");
    public static final class_3414 TANYA_STAMP = register("tanya_stamp");
    public static final class_3414 TANYA_BOOM = register("tanya_boom");
    public static final class_3414 TANYA_SHOCK = register("tanya_shock");
    public static final class_3414 TANYA_GLASS = register("tanya_glass");
    public static final class_3414 TANYA_BOLT_CYCLE = register("tanya_bolt_cycle");

    // Tanya menu UI
    public static final class_3414 MENU_OPEN = register("menu_open");
    /**
     * Menu sounds use the same namespace, but their paths lack the tanya_ prefix that the rifle
     * sounds carry.
     */
    public static final class_3414 MENU_CLOSE = register("menu_close");
    public static final class_3414 MENU_HOVER = register("menu_hover");
    public static final class_3414 MENU_TICK = register("menu_tick");
    public static final class_3414 MENU_INFINITE = register("menu_infinite");
    public static final class_3414 MENU_SWITCH_ON = register("menu_switch_on");
    public static final class_3414 MENU_SWITCH_OFF = register("menu_switch_off");
    public static final class_3414 MENU_BREAK = register("menu_break");
    public static final class_3414 MENU_DENY = register("menu_deny");

    /**
     * No instances; every member is static.
     */
    private ModSounds() {
    }

    /**
     * Builds one id and uses it both as the registry key and to create the sound event, so the two
     * always match.
     */
    private static class_3414 register(String name) {
        class_2960 id = class_2960.method_60655("tanya_demo", name);
        // Returns the registered value, so each field holds the instance stored in the registry.
        return class_2378.method_10230(class_7923.field_41172, id,
                class_3414.method_47908(id));
    }

    /** The sound for a charge tier; anything other than 1 to 3 gets the tier 4 sound. */
    public static class_3414 getTierSound(int tier) {
        // For example, tier 2 gives TANYA_TIER_2, while tier 0, tier -1 or tier 5 falls to default
        // and gives TANYA_TIER_4.
        return switch (tier) {
            case 1 -> TANYA_TIER_1;
            case 2 -> TANYA_TIER_2;
            case 3 -> TANYA_TIER_3;
            default -> TANYA_TIER_4;
        };
    }

    /** Loads the class so the sounds get registered. */
    public static void init() {
    }
}
