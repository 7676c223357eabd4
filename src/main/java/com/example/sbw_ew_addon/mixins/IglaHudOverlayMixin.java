package com.example.sbw_ew_addon.mixins;

import com.atsuishio.superbwarfare.client.overlay.IglaHudOverlay;
import com.atsuishio.superbwarfare.init.ModItems;
import com.example.sbw_ew_addon.EwIglaItem;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryObject;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = IglaHudOverlay.class, remap = false)
public abstract class IglaHudOverlayMixin {

    /**
     * Redirect the {@code RegistryObject.get()} calls inside
     * {@code IglaHudOverlay.render}: for {@code ModItems.IGLA_9K38} a held
     * {@link EwIglaItem} is returned instead, so the overlay treats the
     * clone weapon as the Igla too.
     */
    @Redirect(
            method = "render",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraftforge/registries/RegistryObject;get()Ljava/lang/Object;")
    )
    private Object sbwEw$allowEwIgla(RegistryObject<?> ro) {
        // Every RegistryObject.get call in render passes through here. All but the Igla lookup
        // return the stock value unchanged.
        Object stock = ro.get();
        // Compared by identity against the registered Igla object.
        if (ro != ModItems.IGLA_9K38) return stock;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            // Only the main hand is checked, so an EwIglaItem held in the off hand gets the stock
            // value.
            Item held = mc.f_91074_.m_21205_().m_41720_();
            if (held instanceof EwIglaItem) return held;
        }
        return stock;
    }
}
