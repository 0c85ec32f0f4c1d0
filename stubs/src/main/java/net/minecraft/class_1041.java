// Stand-in for Minecraft's Window (1.21.11 intermediary class_1041): fixed framebuffer size and a handle.
package net.minecraft;

public class class_1041 {
    private final long handle;
    private int width;
    private int height;
    private final int guiScale;

    public class_1041(long handle, int width, int height, int guiScale) {
        this.handle = handle;
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int method_4489() {
        return width;
    }

    public int method_4506() {
        return height;
    }

    public long method_4490() {
        return handle;
    }

    /**
     * Floors the size, so 1921 at scale 2 gives 960; Minecraft rounds the scaled size up, to 961.
     */
    public int method_4486() {
        return width / guiScale;
    }

    public int method_4502() {
        return height / guiScale;
    }
}
