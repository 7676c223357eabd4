/*
 * Declares the flare-release key mapping, with R as the default key in the addon's own category,
 * and registers it on the client mod bus. ClientForgeEvents reads presses from this mapping each
 * tick.
 */
package com.example.sbw_ew_addon;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "sbw_ew_addon", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {

    /**
     * A single shared instance: the tick handler reads presses from this same object, so it must
     * be the one registered.
     */
    public static final KeyMapping RELEASE_FLARES = new KeyMapping(
            "key.sbw_ew_addon.release_flares",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_R,
            "key.categories.sbw_ew_addon");

    private ClientModEvents() {
    }

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(RELEASE_FLARES);
    }
}
