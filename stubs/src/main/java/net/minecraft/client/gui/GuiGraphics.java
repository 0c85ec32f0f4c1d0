// Stand-in for Minecraft's GuiGraphics (1.20.1 Mojang name, SRG members): records fills, text and quads through its pose.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;

import org.joml.Vector3f;

public class GuiGraphics {
    /** A string drawn at (x, y) after the pose, with its scale along x. */
    public record Text(String text, float x, float y, float scale, int color) {
    }

    /** A filled rectangle, corners after the pose. */
    public record Fill(float x1, float y1, float x2, float y2, int color) {
    }

    private final int width;
    private final int height;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
    private final List<Text> texts = new ArrayList<>();
    private final List<Fill> fills = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** pose */
    public PoseStack m_280168_() { return pose; }
    /** guiWidth */
    public int m_280182_() { return width; }
    /** guiHeight */
    public int m_280206_() { return height; }
    /** bufferSource */
    public MultiBufferSource.BufferSource m_280091_() { return buffers; }

    /** drawString(Font, String, x, y, color, shadow); returns the end x. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(place(text, x, y, color));
        return x + font.m_92895_(text);
    }

    /** drawString(Font, Component, x, y, color, shadow) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    /** fill(x1, y1, x2, y2, color) */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        Vector3f a = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x1, y1, 0f));
        Vector3f b = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x2, y2, 0f));
        fills.add(new Fill(a.x, a.y, b.x, b.y, color));
    }

    private Text place(String text, int x, int y, int color) {
        Vector3f at = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x, y, 0f));
        Vector3f unit = pose.m_85850_().m_252922_().transformDirection(new Vector3f(1f, 0f, 0f));
        return new Text(text, at.x, at.y, unit.length(), color);
    }

    public List<Text> texts() { return texts; }
    public List<Fill> fills() { return fills; }
}
