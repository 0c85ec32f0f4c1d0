/*
 * Defines the mod's sound events as static fields. Each field is created through register, which
 * also appends it to a private list. registerSounds later hands every listed sound to the registry
 * event. tierSound maps a charge tier to one of the four tier sounds.
 */
package cyou.rimuru.tanya.mc1201.registry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Sound events of the mod, collected in creation order and registered from the shared
 * {@code RegisterEvent}.
 */
public final class SoundRegistry {
    /**
     * This list must be declared before the sound fields. Static initializers run top to bottom,
     * so any field above it would call add on a null list.
     */
    private static final List<SoundEvent> sounds = new ArrayList<>();

    public static final SoundEvent charge = register("tanya_charge");
    /** Charge tier sounds 1–4, see {@link #tierSound(int)}. */
    public static final SoundEvent tier1 = register("tanya_tier_1");
    public static final SoundEvent tier2 = register("tanya_tier_2");
    public static final SoundEvent tier3 = register("tanya_tier_3");
    public static final SoundEvent tier4 = register("tanya_tier_4");
    public static final SoundEvent full = register("tanya_full");
    public static final SoundEvent fullLoop = register("tanya_full_loop");
    public static final SoundEvent fizzle = register("tanya_fizzle");

    public static final SoundEvent shot = register("tanya_shot");
    public static final SoundEvent trigger = register("tanya_trigger");
    public static final SoundEvent flyby = register("tanya_flyby");
    public static final SoundEvent stamp = register("tanya_stamp");
    public static final SoundEvent boom = register("tanya_boom");
    public static final SoundEvent shock = register("tanya_shock");
    public static final SoundEvent glass = register("tanya_glass");
    public static final SoundEvent boltCycle = register("tanya_bolt_cycle");

    // ── Menu sounds ─────────────────────────
    public static final SoundEvent menuOpen = register("menu_open");
    public static final SoundEvent menuClose = register("menu_close");
    public static final SoundEvent menuHover = register("menu_hover");
    public static final SoundEvent menuTick = register("menu_tick");
    public static final SoundEvent menuInfinite = register("menu_infinite");
    public static final SoundEvent menuSwitchOn = register("menu_switch_on");
    public static final SoundEvent menuSwitchOff = register("menu_switch_off");
    public static final SoundEvent menuBreak = register("menu_break");
    public static final SoundEvent menuDeny = register("menu_deny");

    private SoundRegistry() {
    }

    /**
     * Each name becomes tanya_demo:<name>. Calling register twice with the same name adds two
     * entries with the same location to the list, and both are submitted at registration.
     */
    private static SoundEvent register(String name) {
        SoundEvent sound = SoundEvent.m_262824_(new ResourceLocation("tanya_demo", name));
        sounds.add(sound);
        return sound;
    }

    /**
     * Tiers 1 to 3 map directly to their own sounds. Every other value, including 0, negatives and
     * anything above 4, falls to tier4; for example, tierSound(7) returns tier4.
     */
    public static SoundEvent tierSound(int tier) {
        return switch (tier) {
            case 1 -> tier1;
            case 2 -> tier2;
            case 3 -> tier3;
            default -> tier4;
        };
    }

    public static void registerSounds(RegisterEvent event) {
        // Sounds are registered in list order, which is their declaration order. Each one is
        // registered under the id returned by its m_11660_.
        event.register(Registries.f_256840_, helper ->
                sounds.forEach(sound -> helper.register(sound.m_11660_(), sound)));
    }
}
