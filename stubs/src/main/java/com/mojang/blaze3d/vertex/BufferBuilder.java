// Stand-in for Minecraft's BufferBuilder (1.20.1 Mojang name): records the vertices written to it, no GPU.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BufferBuilder implements VertexConsumer {
    /** One finished vertex: position and normal after their matrices, colour 0..1. */
    public record Vertex(Vector3f position, float r, float g, float b, float a, float u, float v,
                         int overlay, int light, Vector3f normal) {
    }

    private final List<Vertex> vertices = new ArrayList<>();
    private Vector3f position = new Vector3f();
    private float r = 1f, g = 1f, b = 1f, a = 1f, u, v;
    private int overlay, light;
    private Vector3f normal = new Vector3f(0f, 1f, 0f);

    @Override
    public VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        position = matrix.transformPosition(new Vector3f(x, y, z));
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        return m_85950_(r / 255f, g / 255f, b / 255f, a / 255f);
    }

    @Override
    public VertexConsumer m_85950_(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    @Override
    public VertexConsumer m_86008_(int overlay) {
        this.overlay = overlay;
        return this;
    }

    @Override
    public VertexConsumer m_85969_(int light) {
        this.light = light;
        return this;
    }

    @Override
    public VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
        normal = matrix.transform(new Vector3f(x, y, z)).normalize();
        return this;
    }

    @Override
    public void m_5752_() {
        // Vanilla packs each vertex into a byte buffer for upload. This stub instead keeps the
        // finished vertex as a record in a list, read back through vertices(), which vanilla
        // lacks.
        vertices.add(new Vertex(position, r, g, b, a, u, v, overlay, light, normal));
    }

    public List<Vertex> vertices() {
        return vertices;
    }
}
