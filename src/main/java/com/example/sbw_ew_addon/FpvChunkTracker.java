/*
 * Keeps two concurrent maps keyed by player UUID: an override position and an anchor entity UUID.
 * clear drops both entries for a player. isAnchorUuid checks whether an entity is any player's
 * anchor by searching the stored values.
 */
package com.example.sbw_ew_addon;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.phys.Vec3;

/**
 * Per-player FPV override positions and anchor entity ids.
 */
public final class FpvChunkTracker {

    private static final Map<UUID, Vec3> OVERRIDE = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> ANCHOR_IDS = new ConcurrentHashMap<>();

    private FpvChunkTracker() {
    }

    public static void setOverride(UUID playerId, Vec3 pos) {
        OVERRIDE.put(playerId, pos);
    }

    public static void clear(UUID playerId) {
        OVERRIDE.remove(playerId);
        ANCHOR_IDS.remove(playerId);
    }

    public static Vec3 getOverride(UUID playerId) {
        return OVERRIDE.get(playerId);
    }

    public static void setAnchorId(UUID playerId, UUID anchorId) {
        ANCHOR_IDS.put(playerId, anchorId);
    }

    public static UUID getAnchorId(UUID playerId) {
        return ANCHOR_IDS.get(playerId);
    }

    /**
     * containsValue scans every stored anchor, so its cost grows with the number of tracked
     * players.
     */
    public static boolean isAnchorUuid(UUID entityUuid) {
        return ANCHOR_IDS.containsValue(entityUuid);
    }
}
