/*
 * At the end of each Igla missile tick, chooses between two behaviours. Missiles marked as
 * destructive rockets get block guidance and a speed cap. All other missiles get the maneuvering
 * AA intercept step.
 */
package com.example.sbw_ew_addon.mixins;

import com.atsuishio.superbwarfare.entity.projectile.IglaMissileEntity;
import com.atsuishio.superbwarfare.entity.projectile.MissileProjectile;
import com.example.sbw_ew_addon.DestructiveBlockGuidance;
import com.example.sbw_ew_addon.DestructiveRocket;
import com.example.sbw_ew_addon.ManeuveringAaMissile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = IglaMissileEntity.class, remap = false)
public abstract class IglaMissileEntityMixin {

    @Inject(method = {"tick", "m_8119_"}, at = @At("TAIL"))
    private void sbwEw$droneIntercept(CallbackInfo ci) {
        MissileProjectile self = (MissileProjectile) (Object) this;
        if (DestructiveRocket.isMarked(self)) {
            DestructiveBlockGuidance.tick(self);
            // 12.25 is 3.5 squared, so a missile over that squared speed is reset to m_20154_
            // scaled to exactly 3.5.
            if (self.m_20184_().m_82556_() > 12.25) {
                self.m_20256_(self.m_20154_().m_82490_(3.5));
            }
            // Returning here keeps destructive rockets out of the air-intercept logic.
            return;
        }
        ManeuveringAaMissile.tickAirIntercept(self);
    }
}
