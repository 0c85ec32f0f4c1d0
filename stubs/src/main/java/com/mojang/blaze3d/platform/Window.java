// Stand-in for Minecraft's Window (1.20.1 Mojang name, SRG members): plain, only the members the mod calls.
package com.mojang.blaze3d.platform;

public class Window {
    private final long handle;
    private int width;
    private int height;

    public Window(long handle, int width, int height) {
        this.handle = handle;
        this.width = width;
        this.height = height;
    }

    /** The GLFW window handle. */
    public long m_85439_() { return handle; }
    /** Framebuffer width. */
    public int m_85441_() { return width; }
    /** Framebuffer height. */
    public int m_85442_() { return height; }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
