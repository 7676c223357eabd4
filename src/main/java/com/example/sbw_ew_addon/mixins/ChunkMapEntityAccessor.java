/*
 * Mixin accessor that reads ChunkMap's entityMap field through sbwEw$entityMap, typed with a
 * wildcard value so callers cast the entries themselves.
 */
package com.example.sbw_ew_addon.mixins;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.server.level.ChunkMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes ChunkMap.entityMap (the server entity tracking map).
 */
@Mixin(ChunkMap.class)
public interface ChunkMapEntityAccessor {

    @Accessor("entityMap")
    Int2ObjectMap<?> sbwEw$entityMap();
}
