// Stand-in for Minecraft 1.20.1: com.mojang.blaze3d.vertex.BufferBuilder (records vertices: x,y,z,r,g,b,a,u,v).
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    public final List<float[]> vertices = new ArrayList<>();
    public int batches;
    private final float[] cur = {0, 0, 0, 1, 1, 1, 1, 0, 0};

    public BufferBuilder(int capacity) {
    }

    /**
     * Ignores mode and format, which Minecraft uses to start a batch.
     */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
    }

    public VertexConsumer m_5483_(double x, double y, double z) {
        cur[0] = (float) x;
        cur[1] = (float) y;
        cur[2] = (float) z;
        return this;
    }

    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        cur[3] = r / 255F;
        cur[4] = g / 255F;
        cur[5] = b / 255F;
        cur[6] = a / 255F;
        return this;
    }

    public VertexConsumer m_7421_(float u, float v) {
        cur[7] = u;
        cur[8] = v;
        return this;
    }

    public VertexConsumer m_7120_(int u, int v) {
        return this;
    }

    public void m_5752_() {
        vertices.add(cur.clone());
    }
}
