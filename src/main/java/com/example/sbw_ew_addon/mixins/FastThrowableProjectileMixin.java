package com.example.sbw_ew_addon.mixins;

import com.atsuishio.superbwarfare.entity.projectile.FastThrowableProjectile;
import com.example.sbw_ew_addon.DestructiveRocket;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * remap is off because the target class belongs to another mod, so its member names are used as
 * written.
 */
@Mixin(value = FastThrowableProjectile.class, remap = false)
public abstract class FastThrowableProjectileMixin {

    /**
     * After the explosion of a marked projectile, area-damage nearby vehicles and carve a
     * crater into the terrain centred on the detonation point.
     */
    @Inject(method = "causeExplode", at = @At("RETURN"))
    private void sbwEw$destructiveCrater(Vec3 vec3, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        // Runs after the stock explosion. Unmarked projectiles are untouched, and vehicles are
        // damaged before the crater is carved.
        if (DestructiveRocket.isMarked(self)) {
            DestructiveRocket.damageNearbyVehicles(self, vec3);
            DestructiveRocket.carveCrater(self, vec3);
        }
    }
}
