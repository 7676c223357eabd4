// Stand-in for Minecraft 1.20.1: com.mojang.blaze3d.vertex.Tesselator (end() hands the batch with the shader set to `draws`).
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.ShaderInstance;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder(2097152);
    public final List<Draw> draws = new ArrayList<>();

    public record Draw(ShaderInstance shader, List<float[]> vertices) {}

    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    public BufferBuilder m_85915_() {
        return builder;
    }

    /**
     * Records the batch with the current shader; Minecraft draws it instead.
     */
    public void m_85914_() {
        builder.batches++;
        draws.add(new Draw(RenderSystem.getShader(), List.copyOf(builder.vertices)));
        builder.vertices.clear();
    }
}
