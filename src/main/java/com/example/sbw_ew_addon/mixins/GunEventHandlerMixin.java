/*
 * Makes each reload attempt pick an available EW ammo type before the stock reload logic runs.
 */
package com.example.sbw_ew_addon.mixins;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.event.GunEventHandler;
import com.example.sbw_ew_addon.EwLauncherAmmo;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Auto-selects available EW ammo at the start of a reload attempt.
 */
@Mixin(value = GunEventHandler.class, remap = false)
public class GunEventHandlerMixin {

    @Inject(method = "tryStartReload", at = @At("HEAD"))
    private void sbwEw$autoSelectOnReloadKey(Entity shooter, GunData data, CallbackInfo ci) {
        // HEAD with no cancel: selection happens before the stock tryStartReload body, which then
        // works with the chosen ammo.
        EwLauncherAmmo.autoSelectAvailable(data, shooter);
    }
}
