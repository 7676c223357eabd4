// Stand-in for Minecraft 1.20.1: net.minecraft.client.model.geom.ModelLayerLocation.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/**
 * Has no value equals or hashCode, unlike Minecraft's, so equality is identity.
 */
public final class ModelLayerLocation {
    private final ResourceLocation model;
    private final String layer;

    public ModelLayerLocation(ResourceLocation model, String layer) {
        this.model = model;
        this.layer = layer;
    }

    public String toString() {
        return model + "#" + layer;
    }
}
