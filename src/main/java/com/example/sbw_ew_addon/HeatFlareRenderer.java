/*
 * Draws each flare as three stacked camera-facing quads with additive blending, whose size and
 * alpha fall with the remaining life fraction and flicker with a sine pulse. A shader from
 * EmpShaders is used when available and receives game time, life and intensity uniforms; otherwise
 * a built-in GameRenderer shader is used. Drawing is immediate through the Tesselator, so pending
 * batched geometry is flushed first and the render state is restored afterwards.
 */
package com.example.sbw_ew_addon;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public class HeatFlareRenderer extends EntityRenderer<HeatFlareEntity> {
    /**
     * Returned as the entity texture, though the drawing code binds no texture itself.
     */
    private static final ResourceLocation PLACEHOLDER = new ResourceLocation("sbw_ew_addon", "textures/item/drone_interceptor.png");

    public HeatFlareRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    protected int m_6086_(HeatFlareEntity entity, BlockPos pos) {
        // Reports a block light of 15 wherever the flare is.
        return 15;
    }

    public void m_7392_(HeatFlareEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The floor of 1 prevents division by zero; at age 150 of 300 ticks the life fraction is
        // 0.5, and under 0.02 nothing is drawn.
        float burn = Math.max(1.0F, (float) entity.getBurnLife());
        float life = 1.0F - ((float) entity.f_19797_ + partialTicks) / burn;
        if (life <= 0.02F) return;

        float age = (float) entity.f_19797_ + partialTicks;
        // Bright flicker pulse
        float pulse = 1.15F + 0.28F * Mth.m_14031_(age * 1.15F);
        // The pulse runs from 0.87 to 1.43; at life 0.5 the clamped base is 0.85 + 0.175 = 1.025,
        // which is then multiplied by the pulse.
        float intensity = Mth.m_14036_(0.85F + 0.35F * life, 0.55F, 1.45F) * pulse;
        // At full life with a pulse of 1.15 the scale is 1.15 × 1.4 = 1.61.
        float scale = pulse * (0.85F + 0.55F * life);

        if (buffer instanceof MultiBufferSource.BufferSource src) {
            // Flushes earlier batched geometry before the render state is changed below.
            src.m_109911_();
        }

        Minecraft mc = Minecraft.m_91087_();
        poseStack.m_85836_();
        poseStack.m_85837_(0.0, 0.18, 0.0);
        // Turns the quads toward the camera, then flips them 180 degrees about the vertical axis.
        poseStack.m_252781_(this.f_114476_.m_253208_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));

        RenderSystem.enableBlend();
        // Additive blending with depth writes off lets the layers brighten each other without
        // hiding things behind them; culling is disabled so both faces show.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();

        ShaderInstance shader = EmpShaders.heatFlare();
        if (shader != null) {
            RenderSystem.setShader(EmpShaders::heatFlare);
            Uniform gt = shader.m_173348_("GameTime");
            if (gt != null) {
                // Game time is scaled by 0.05; without a loaded world the flare's own age is used
                // instead.
                float gameTime = mc.f_91073_ != null ? ((float) mc.f_91073_.m_46467_() + partialTicks) * 0.05F : age * 0.05F;
                gt.m_5985_(gameTime);
            }
            Uniform lifeU = shader.m_173348_("FlareLife");
            // Each uniform is null-checked, so a shader that lacks one still draws.
            if (lifeU != null) lifeU.m_5985_(life);
            Uniform intenU = shader.m_173348_("FlareIntensity");
            if (intenU != null) intenU.m_5985_(intensity);
        } else {
            RenderSystem.setShader(GameRenderer::m_172820_);
        }

        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        Matrix4f mat = poseStack.m_85850_().m_252922_();

        // Layered flame: outer orange, mid orange-white, bright near-white core
        drawBillboard(buf, tess, mat, scale * 2.4F, 1.0F, 0.35F, 0.08F, 0.28F * life * intensity);
        drawBillboard(buf, tess, mat, scale * 1.35F, 1.0F, 0.75F, 0.35F, 0.72F * life * intensity);
        drawBillboard(buf, tess, mat, scale * 0.55F, 1.0F, 0.95F, 0.85F, 0.95F * life * intensity);

        poseStack.m_85849_();

        // Returns blending, depth writes and culling to their defaults for later renderers.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    private static void drawBillboard(BufferBuilder buf, Tesselator tess, Matrix4f mat,
            float half, float r, float g, float b, float alpha) {
        // Skips nearly invisible layers; each drawn layer begins and ends its own batch.
        if (alpha < 0.02F) return;
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        put(buf, mat, -half, -half, 0.0F, 1.0F, r, g, b, alpha);
        put(buf, mat, half, -half, 1.0F, 1.0F, r, g, b, alpha);
        put(buf, mat, half, half, 1.0F, 0.0F, r, g, b, alpha);
        put(buf, mat, -half, half, 0.0F, 0.0F, r, g, b, alpha);
        tess.m_85914_();
    }

    private static void put(BufferBuilder buf, Matrix4f mat, float x, float y, float u, float v,
            float r, float g, float b, float a) {
        // Vertex elements are written in the order position, texture coordinate, colour, matching
        // the format passed to begin.
        buf.m_252986_(mat, x, y, 0.0F).m_7421_(u, v).m_85950_(r, g, b, a).m_5752_();
    }

    public ResourceLocation m_5478_(HeatFlareEntity entity) {
        return PLACEHOLDER;
    }
}
