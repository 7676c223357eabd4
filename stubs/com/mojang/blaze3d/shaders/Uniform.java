// Stand-in for Minecraft 1.20.1: com.mojang.blaze3d.shaders.Uniform (values readable).
package com.mojang.blaze3d.shaders;

public class Uniform {
    public final String name;
    public final float[] values;

    public Uniform(String name, int count) {
        this.name = name;
        this.values = new float[Math.max(1, count)];
    }

    /**
     * Sets only; Minecraft also marks dirty.
     */
    public void m_5985_(float v) {
        values[0] = v;
    }
}
