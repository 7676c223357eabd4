/*
 * Moves server chunk tracking for a player with an FPV override to the override point, so both
 * section updates and chunk distances use that position.
 */
package com.example.sbw_ew_addon.mixins;

import com.example.sbw_ew_addon.FpvChunkTracker;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Tracks chunks for players that have an FPV position override, using the
 * override position instead of theirs.
 */
@Mixin(ChunkMap.class)
public class ChunkMapMixin {

    @Inject(method = "updatePlayerPos",
            at = @At("HEAD"), cancellable = true)
    private void sbwEw$fpvSection(ServerPlayer player,
                                  CallbackInfoReturnable<SectionPos> cir) {
        // Without an override the stock method runs untouched; with one, the player's section is
        // set from the override's block position and returned in place of the stock result.
        Vec3 override = FpvChunkTracker.getOverride(player.m_20148_());
        if (override != null) {
            SectionPos section = SectionPos.m_123199_(BlockPos.m_274446_(override));
            player.m_9119_(section);
            cir.setReturnValue(section);
        }
    }

    @Inject(method = "euclideanDistanceSquared",
            at = @At("HEAD"), cancellable = true)
    private static void sbwEw$fpvDistance(ChunkPos chunkPos, Entity entity,
                                          CallbackInfoReturnable<Double> cir) {
        // Non-players and players without an override keep the stock distance.
        if (!(entity instanceof ServerPlayer player)) return;
        Vec3 override = FpvChunkTracker.getOverride(player.m_20148_());
        if (override == null) return;
        // Only the horizontal distance is computed: for chunk values 8 and 8 and an override at x
        // 0, z 6, dx is 8, dz is 2 and 68 is returned.
        double dx = chunkPos.m_151390_() - override.f_82479_;
        double dz = chunkPos.m_151393_() - override.f_82481_;
        cir.setReturnValue(dx * dx + dz * dz);
    }
}
