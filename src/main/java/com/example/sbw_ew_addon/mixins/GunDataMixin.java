package com.example.sbw_ew_addon.mixins;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.example.sbw_ew_addon.EwLauncherAmmo;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks EW launcher ammo into reloading:
 *  - auto-selects an available EW ammo type before backup-ammo and reload checks;
 *  - counts available EW ammo as backup ammo when the stock check finds none.
 */
@Mixin(value = GunData.class, remap = false)
public class GunDataMixin {

    /**
     * A HEAD injection that leaves the result alone. Selecting first means the stock check already
     * sees the chosen ammo type.
     */
    @Inject(method = "hasBackupAmmo(Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"))
    private void sbwEw$autoSelectBeforeBackupCheck(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        EwLauncherAmmo.autoSelectAvailable((GunData) (Object) this, entity);
    }

    @Inject(method = "hasBackupAmmo(Lnet/minecraft/world/entity/Entity;)Z", at = @At("RETURN"), cancellable = true)
    private void sbwEw$anyEwAmmoCountsAsBackup(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // A stock true is kept. Only a false is turned into true, and only when any EW ammo is
        // available.
        if (Boolean.TRUE.equals(cir.getReturnValue())) return;
        GunData self = (GunData) (Object) this;
        if (EwLauncherAmmo.anyBackupAmmo(self, entity)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * Auto-selects before the should-reload check.
     */
    @Inject(method = "shouldStartReloading", at = @At("HEAD"))
    private void sbwEw$autoSelectBeforeShouldReload(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        EwLauncherAmmo.autoSelectAvailable((GunData) (Object) this, entity);
    }

    /**
     * Auto-selects before the ammo is reloaded.
     */
    @Inject(method = "reloadAmmo(Lnet/minecraft/world/entity/Entity;Z)V", at = @At("HEAD"))
    private void sbwEw$autoSelectBeforeReloadAmmo(Entity entity, boolean extraOne, CallbackInfo ci) {
        // Same pre-selection as the other hooks, so reloading uses the type just chosen.
        EwLauncherAmmo.autoSelectAvailable((GunData) (Object) this, entity);
    }
}
