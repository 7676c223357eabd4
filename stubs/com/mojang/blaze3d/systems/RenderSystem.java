// Stand-in for Minecraft 1.20.1: com.mojang.blaze3d.systems.RenderSystem (no GL; keeps the shader supplier).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public class RenderSystem {
    private static Supplier<ShaderInstance> shader = () -> null;

    /**
     * Stores the supplier, called on each getShader; Minecraft calls it once here.
     */
    public static void setShader(Supplier<ShaderInstance> s) {
        shader = s;
    }

    public static ShaderInstance getShader() {
        return shader.get();
    }

    private static float fogStart = 0F, fogEnd = 1F;

    public static float getShaderFogStart() {
        return fogStart;
    }

    public static float getShaderFogEnd() {
        return fogEnd;
    }

    public static void setShaderFogStart(float f) {
        fogStart = f;
    }

    public static void setShaderFogEnd(float f) {
        fogEnd = f;
    }

    /**
     * Empty here, as are the calls below; Minecraft changes GL state.
     */
    public static void setShaderTexture(int unit, ResourceLocation texture) {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {
    }

    public static void depthMask(boolean mask) {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }
}
