// Stand-in for Fabric API's HudElementRegistry: keeps HUD layers in order, vanilla ones first.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class HudElementRegistry {
    private static final Map<class_2960, HudElement> ELEMENTS = new LinkedHashMap<>();

    static {
        reset();
    }

    private HudElementRegistry() {
    }

    public static void addLast(class_2960 id, HudElement element) {
        if (ELEMENTS.putIfAbsent(id, element) != null) {
            throw new IllegalArgumentException("HUD element already registered: " + id);
        }
    }

    /** Replaces a registered element with what the function makes of it. */
    public static void replaceElement(class_2960 id, Function<HudElement, HudElement> replacer) {
        HudElement original = ELEMENTS.get(id);
        if (original == null) {
            throw new IllegalArgumentException("No HUD element " + id);
        }
        ELEMENTS.put(id, replacer.apply(original));
    }

    /** The element ids in drawing order. */
    public static java.util.List<class_2960> ids() {
        return java.util.List.copyOf(ELEMENTS.keySet());
    }

    /** Draws every element in order, as the in-game HUD does each frame. */
    public static void render(class_332 context, class_9779 tickCounter) {
        for (HudElement element : ELEMENTS.values()) {
            element.render(context, tickCounter);
        }
    }

    /** Back to the vanilla layers only; each vanilla layer draws its id as a text line. */
    public static void reset() {
        ELEMENTS.clear();
        for (class_2960 id : new class_2960[]{VanillaHudElements.CROSSHAIR, VanillaHudElements.HOTBAR,
                VanillaHudElements.ARMOR_BAR, VanillaHudElements.HEALTH_BAR, VanillaHudElements.FOOD_BAR,
                VanillaHudElements.AIR_BAR, VanillaHudElements.MOUNT_HEALTH, VanillaHudElements.INFO_BAR,
                VanillaHudElements.EXPERIENCE_LEVEL, VanillaHudElements.HELD_ITEM_TOOLTIP,
                VanillaHudElements.STATUS_EFFECTS, VanillaHudElements.BOSS_BAR, VanillaHudElements.SCOREBOARD,
                VanillaHudElements.OVERLAY_MESSAGE, VanillaHudElements.CHAT}) {
            ELEMENTS.put(id, (context, tickCounter) -> context.method_51433(class_310.method_1551().field_1772,
                    id.toString(), 0, 0, 0xFFFFFFFF, false));
        }
    }
}
