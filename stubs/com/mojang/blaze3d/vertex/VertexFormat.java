// Stand-in for Minecraft 1.20.1: com.mojang.blaze3d.vertex.VertexFormat.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public final String name;

    /**
     * Only a name; Minecraft's holds elements.
     */
    public VertexFormat(String name) {
        this.name = name;
    }

    public enum Mode { QUADS }
}
