// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.RenderType (name + texture).
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds only a name and a texture, none of Minecraft's render state.
 */
public class RenderType {
    public final String name;
    public final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    public static RenderType m_110458_(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType m_110497_(ResourceLocation texture) {
        return new RenderType("text", texture);
    }

    public String toString() {
        return name + "[" + texture + "]";
    }
}
