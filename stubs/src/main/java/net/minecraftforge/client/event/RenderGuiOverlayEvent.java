// Stand-in for Forge's RenderGuiOverlayEvent (1.20.1): plain, posted per overlay before it is drawn.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RenderGuiOverlayEvent extends Event {
    private final GuiGraphics graphics;
    private final float partialTick;
    private final NamedGuiOverlay overlay;

    /**
     * Forge also passes the Window, read with getWindow(), and has a Post event; neither is here.
     */
    protected RenderGuiOverlayEvent(GuiGraphics graphics, float partialTick, NamedGuiOverlay overlay) {
        this.graphics = graphics;
        this.partialTick = partialTick;
        this.overlay = overlay;
    }

    public NamedGuiOverlay getOverlay() { return overlay; }
    public GuiGraphics getGuiGraphics() { return graphics; }
    public float getPartialTick() { return partialTick; }

    /** Cancelable: a cancelled Pre skips the overlay. */
    public static class Pre extends RenderGuiOverlayEvent {
        public Pre(GuiGraphics graphics, float partialTick, NamedGuiOverlay overlay) {
            super(graphics, partialTick, overlay);
        }
    }
}
