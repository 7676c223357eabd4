/*
 * Turns a player flagged by AdvancedDroneChunkLoader.isFpvParkedGhost into an inert body: its box
 * collapses to a point and the collision, attack, pick and push checks all report false. Each hook
 * tests instanceof Player first, so other entities reach the stock result after one type check.
 */
package com.example.sbw_ew_addon.mixins;

import com.example.sbw_ew_addon.AdvancedDroneChunkLoader;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes FPV-parked {@link net.minecraft.world.entity.player.Player} ghosts non-interactable.
 *
 * <p>Returns a zero-size (collapsed) bounding box and clears pick /
 * collision / attack / push hooks.
 */
@Mixin(Entity.class)
public abstract class EntityFpvGhostMixin {

    /**
     * Runs at RETURN and swaps the computed box for a zero-size box at the entity's position;
     * other entities keep the stock box.
     */
    @Inject(method = "getBoundingBox", at = @At("RETURN"), cancellable = true)
    private void sbwEw$zeroGhostBox(CallbackInfoReturnable<AABB> cir) {
        Entity self = (Entity) (Object) this;
        if (self instanceof Player player && AdvancedDroneChunkLoader.isFpvParkedGhost(player)) {
            double x = self.m_20185_(), y = self.m_20186_(), z = self.m_20189_();
            cir.setReturnValue(new AABB(x, y, z, x, y, z));
        }
    }

    /**
     * HEAD injections answer false before any stock logic; for every other entity the original
     * method runs normally.
     */
    @Inject(method = "canBeCollidedWith",
            at = @At("HEAD"), cancellable = true)
    private void sbwEw$noCollide(CallbackInfoReturnable<Boolean> cir) {
        Entity self = (Entity) (Object) this;
        if (self instanceof Player player && AdvancedDroneChunkLoader.isFpvParkedGhost(player)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "isAttackable",
            at = @At("HEAD"), cancellable = true)
    private void sbwEw$noAttack(CallbackInfoReturnable<Boolean> cir) {
        Entity self = (Entity) (Object) this;
        if (self instanceof Player player && AdvancedDroneChunkLoader.isFpvParkedGhost(player)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "isPickable",
            at = @At("HEAD"), cancellable = true)
    private void sbwEw$noPickEntity(CallbackInfoReturnable<Boolean> cir) {
        Entity self = (Entity) (Object) this;
        if (self instanceof Player player && AdvancedDroneChunkLoader.isFpvParkedGhost(player)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Keeps other entities from pushing the ghost around.
     */
    @Inject(method = "isPushable",
            at = @At("HEAD"), cancellable = true)
    private void sbwEw$noPush(CallbackInfoReturnable<Boolean> cir) {
        Entity self = (Entity) (Object) this;
        if (self instanceof Player player && AdvancedDroneChunkLoader.isFpvParkedGhost(player)) {
            cir.setReturnValue(false);
        }
    }
}
