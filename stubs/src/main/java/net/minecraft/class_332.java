// Stand-in for Minecraft's DrawContext (1.21.11 intermediary class_332): records fills and text through its GUI pose.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class class_332 {
    /** A filled quad with its corners already in screen space. */
    public record Fill(Vector2f[] corners, int color) {
    }

    public record Text(String text, float x, float y, int color, boolean shadow) {
    }

    public final List<Fill> fills = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final int width;
    private final int height;

    public class_332(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_51421() {
        return width;
    }

    public int method_51443() {
        return height;
    }

    public Matrix3x2fStack method_51448() {
        return pose;
    }

    /** Fills the quad with the given corners (in the current pose); nothing for a clear colour. */
    public void fillQuad(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, int color) {
        if ((color >>> 24) == 0) {
            return;
        }
        fills.add(new Fill(new Vector2f[]{
                pose.transformPosition(new Vector2f(x1, y1)), pose.transformPosition(new Vector2f(x2, y2)),
                pose.transformPosition(new Vector2f(x3, y3)), pose.transformPosition(new Vector2f(x4, y4))}, color));
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        fillQuad(x1, y1, x2, y1, x2, y2, x1, y2, color);
    }

    public void method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        if ((color >>> 24) == 0) {
            return;
        }
        Vector2f at = pose.transformPosition(new Vector2f(x, y));
        texts.add(new Text(text, at.x, at.y, color, shadow));
    }
}
