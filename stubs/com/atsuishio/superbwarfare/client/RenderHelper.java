// Stand-in for SuperbWarfare 0.8.9: com.atsuishio.superbwarfare.client.RenderHelper (textured quad drawing; plain).
package com.atsuishio.superbwarfare.client;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.resources.ResourceLocation;

public class RenderHelper {
    public static void blit(PoseStack poseStack, ResourceLocation texture, float x, float y, float u, float v, float width, float height,
                            float textureWidth, float textureHeight, float alpha) {
    }
}
