package com.example.sbw_ew_addon;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Invisible renderer for the drone chunk-loading anchor entity.
 * We render NOTHING to keep it truly invisible to the player.
 */
public class DroneChunkAnchorRenderer extends EntityRenderer<DroneChunkAnchorEntity> {

    /**
     * Both fields are zeroed here, and m_7392_ draws nothing.
     */
    public DroneChunkAnchorRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f;
        this.f_114478_ = 0.0f;
    }

    @Override
    public ResourceLocation m_5478_(DroneChunkAnchorEntity entity) {
        // A texture location is still returned even though m_7392_ never uses it.
        return new ResourceLocation("minecraft", "textures/misc/white.png");
    }

    @Override
    public void m_7392_(DroneChunkAnchorEntity entity, float yaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        // Intentionally empty: the anchor entity should never be visible to the player.
    }
}
