// Stand-in for Minecraft's RenderSystem (unobfuscated, shared by both variants): only the model-view matrix, set by the frame.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public final class RenderSystem {
    private static final Matrix4f MODEL_VIEW = new Matrix4f();

    private RenderSystem() {
    }

    /** The current model-view matrix, as the client's frame left it. */
    public static Matrix4f getModelViewMatrix() {
        return MODEL_VIEW;
    }

    public static void setModelViewMatrix(Matrix4fc matrix) {
        MODEL_VIEW.set(matrix);
    }
}
