/*
 * During the Javelin HUD render, substitutes the player's held EwJavelinItem wherever render reads
 * ModItems.JAVELIN. This lets the stock overlay treat that item as the Javelin.
 */
package com.example.sbw_ew_addon.mixins;

import com.atsuishio.superbwarfare.client.overlay.JavelinHudOverlay;
import com.atsuishio.superbwarfare.init.ModItems;
import com.example.sbw_ew_addon.EwJavelinItem;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryObject;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = JavelinHudOverlay.class, remap = false)
public abstract class JavelinHudOverlayMixin {

    @Redirect(
            method = "render",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraftforge/registries/RegistryObject;get()Ljava/lang/Object;"
            )
    )
    private Object sbwEw$allowEwJavelin(RegistryObject<?> ro) {
        // get() runs for every redirected registry object before anything else. Objects other than
        // JAVELIN are returned unchanged, judged by reference identity.
        Object stock = ro.get();
        if (ro != ModItems.JAVELIN) return stock;
        Minecraft mc = Minecraft.m_91087_();
        // With no local player, or with a held item that is not an EwJavelinItem, the stock
        // Javelin item is returned.
        if (mc.f_91074_ != null) {
            Item held = mc.f_91074_.m_21205_().m_41720_();
            if (held instanceof EwJavelinItem) {
                return held;
            }
        }
        return stock;
    }
}
