// Stand-in for Minecraft 1.20.1: com.mojang.blaze3d.vertex.VertexConsumer.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public interface VertexConsumer {
    VertexConsumer m_5483_(double x, double y, double z);

    VertexConsumer m_6122_(int r, int g, int b, int a);

    VertexConsumer m_7421_(float u, float v);

    VertexConsumer m_7120_(int u, int v);

    void m_5752_();

    default VertexConsumer m_85950_(float r, float g, float b, float a) {
        return m_6122_((int) (r * 255F), (int) (g * 255F), (int) (b * 255F), (int) (a * 255F));
    }

    default VertexConsumer m_85969_(int packedLight) {
        return m_7120_(packedLight & 0xFFFF, packedLight >> 16 & 0xFFFF);
    }

    default VertexConsumer m_252986_(Matrix4f m, float x, float y, float z) {
        Vector4f v = m.transform(new Vector4f(x, y, z, 1F));
        return m_5483_(v.x, v.y, v.z);
    }
}
