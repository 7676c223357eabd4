// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.client.RenderHelper (textured quad drawing; records the textures blitted).
package com.atsuishio.superbwarfare.client;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

/**
 * Only records the texture in BLITS; this stub draws no quad, unlike the library.
 */
public class RenderHelper {
    public static final List<ResourceLocation> BLITS = new ArrayList<>();

    public static void blit(PoseStack poseStack, ResourceLocation texture, float x, float y, float u, float v, float width, float height,
                            float textureWidth, float textureHeight, float alpha) {
        BLITS.add(texture);
    }
}
