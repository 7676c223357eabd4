package com.example.sbw_ew_addon.mixins;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Calls ChunkMap.TrackedEntity.updatePlayer (starts or stops tracking the entity for that player).
 */
@Mixin(targets = "net.minecraft.server.level.ChunkMap$TrackedEntity")
public interface TrackedEntityInvoker {

    @Invoker("updatePlayer")
    void sbwEw$updatePlayer(ServerPlayer player);
}
