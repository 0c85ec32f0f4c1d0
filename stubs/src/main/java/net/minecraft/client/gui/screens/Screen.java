// Stand-in for Minecraft's Screen (1.20.1 Mojang name, SRG members): plain input and render hooks.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Screen {
    private final Component title;
    /** minecraft */
    protected Minecraft f_96541_;
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() { return title; }

    /** init(Minecraft, width, height): called when the screen is set. */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.width = width;
        this.height = height;
        m_7856_();
    }

    /** init */
    protected void m_7856_() {
    }

    /** isPauseScreen */
    public boolean m_7043_() { return true; }

    /** tick */
    public void m_86600_() {
    }

    /** onClose */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** keyPressed: Escape closes. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            m_7379_();
            return true;
        }
        return false;
    }

    /** mouseClicked */
    public boolean m_6375_(double mouseX, double mouseY, int button) { return false; }
    /** mouseDragged */
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }
    /** mouseReleased */
    public boolean m_6348_(double mouseX, double mouseY, int button) { return false; }
    /** mouseScrolled */
    public boolean m_6050_(double mouseX, double mouseY, double delta) { return false; }
    /** mouseMoved */
    public void m_94757_(double mouseX, double mouseY) {
    }

    /** render */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }
}
