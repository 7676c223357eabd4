/*
 * Hides players that AdvancedDroneChunkLoader reports as parked FPV ghosts from picking and from
 * the in-wall check. Both hooks run at method HEAD and override the result only for those players.
 * Every other living entity falls through to the normal methods.
 */
package com.example.sbw_ew_addon.mixins;

import com.example.sbw_ew_addon.AdvancedDroneChunkLoader;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Parked FPV ghost players cannot be picked and are never reported as inside a wall.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityFpvGhostMixin {

    @Inject(method = "isPickable", at = @At("HEAD"), cancellable = true)
    private void sbwEw$noPick(CallbackInfoReturnable<Boolean> cir) {
        // The cast is valid because the mixin is applied to LivingEntity; non-player entities skip
        // the lookup entirely.
        LivingEntity self = (LivingEntity) (Object) this;
        if (self instanceof Player player && AdvancedDroneChunkLoader.isFpvParkedGhost(player)) {
            // Cancelling with false means the normal isPickable body never runs for a ghost.
            cir.setReturnValue(false);
        }
    }

    /**
     * Force false for parked FPV ghosts.
     */
    @Inject(method = "isInWall", at = @At("HEAD"), cancellable = true)
    private void sbwEw$noWallOverlay(CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        // The same ghost test as the pick hook, applied to isInWall.
        if (self instanceof Player player && AdvancedDroneChunkLoader.isFpvParkedGhost(player)) {
            cir.setReturnValue(false);
        }
    }
}
