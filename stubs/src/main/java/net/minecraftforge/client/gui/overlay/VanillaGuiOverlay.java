// Stand-in for Forge's VanillaGuiOverlay (1.20.1): plain, the vanilla overlays in draw order.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/**
 * Only five of Forge's vanilla overlays; others, such as FOOD_LEVEL, are absent.
 */
public enum VanillaGuiOverlay {
    VIGNETTE("vignette"),
    CROSSHAIR("crosshair"),
    HOTBAR("hotbar"),
    PLAYER_HEALTH("player_health"),
    EXPERIENCE_BAR("experience_bar");

    private final NamedGuiOverlay overlay;

    VanillaGuiOverlay(String path) {
        this.overlay = new NamedGuiOverlay(new ResourceLocation("minecraft", path));
    }

    public ResourceLocation id() { return overlay.id(); }
    public NamedGuiOverlay type() { return overlay; }
}
