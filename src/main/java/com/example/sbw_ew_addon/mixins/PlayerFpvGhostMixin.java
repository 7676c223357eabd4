/*
 * Gives players reported as parked FPV ghosts the dimensions built by m_20395_(0f, 0f), for every
 * pose. All other players keep their normal dimensions.
 */
package com.example.sbw_ew_addon.mixins;

import com.example.sbw_ew_addon.AdvancedDroneChunkLoader;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Parked FPV ghosts: zero-size dimensions.
 */
@Mixin(Player.class)
public abstract class PlayerFpvGhostMixin {

    @Inject(method = "getDimensions", at = @At("HEAD"), cancellable = true)
    private void sbwEw$zeroSize(Pose pose, CallbackInfoReturnable<EntityDimensions> cir) {
        // The check runs at HEAD and cancels only for ghosts, so the pose argument is ignored for
        // them.
        if (AdvancedDroneChunkLoader.isFpvParkedGhost((Player) (Object) this)) {
            cir.setReturnValue(EntityDimensions.m_20395_(0f, 0f));
        }
    }
}
