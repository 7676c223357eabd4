/*
 * Loads four core shaders when Forge fires shader registration on the client, and keeps each in a
 * static field set by its registration callback. Getters return null until that callback has run.
 */
package com.example.sbw_ew_addon;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/** Client core shaders of the mod's effects (POSITION_TEX_COLOR); null until loaded, callers fall back. */
@Mod.EventBusSubscriber(modid = "sbw_ew_addon", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class EmpShaders {
    /**
     * Written only by the registration callbacks below.
     */
    private static ShaderInstance fiberOptic;
    private static ShaderInstance heatFlare;
    private static ShaderInstance demolishPlume;
    private static ShaderInstance empWave;

    private EmpShaders() {}

    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) throws IOException {
        // An IOException from load ends this handler, so shaders listed after a failing one are
        // not registered and their getters stay null.
        event.registerShader(load(event, "fiber_optic"), s -> fiberOptic = s);
        event.registerShader(load(event, "heat_flare"), s -> heatFlare = s);
        event.registerShader(load(event, "demolish_plume"), s -> demolishPlume = s);
        event.registerShader(load(event, "emp_wave"), s -> empWave = s);
    }

    private static ShaderInstance load(RegisterShadersEvent event, String name) throws IOException {
        // The name resolves in the sbw_ew_addon namespace.
        return new ShaderInstance(event.getResourceProvider(), new ResourceLocation("sbw_ew_addon", name),
                DefaultVertexFormat.f_85819_);
    }

    /** Uniforms GameTime, FiberTension. */
    @Nullable
    public static ShaderInstance fiberOptic() {
        return fiberOptic;
    }

    /** Uniforms GameTime, FlareLife, FlareIntensity. */
    @Nullable
    public static ShaderInstance heatFlare() {
        return heatFlare;
    }

    /** Uniforms GameTime, PlumeIntensity. */
    @Nullable
    public static ShaderInstance demolishPlume() {
        return demolishPlume;
    }

    /** Uniforms GameTime, WaveProgress. */
    @Nullable
    public static ShaderInstance empWave() {
        return empWave;
    }
}
