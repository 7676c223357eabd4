/*
 * Keeps a concurrent set of entity ids marked as ghosts, held in a static field so each side has
 * its own copy. sync updates this side's set for a player and sends a FpvGhostSyncPacket to
 * clients tracking that player and to the player. The packet handler then calls setLocal.
 */
package com.example.sbw_ew_addon;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.PacketDistributor;

/** Synkroniseret ghost-tilstand for operatøren i FPV. */
public final class FpvGhostTracker {

    private static final Set<Integer> GHOST_IDS = ConcurrentHashMap.newKeySet();

    private FpvGhostTracker() {
    }

    public static boolean isGhostId(int entityId) {
        return GHOST_IDS.contains(entityId);
    }

    public static boolean isGhost(Entity entity) {
        return entity != null && GHOST_IDS.contains(entity.m_19879_());
    }

    /**
     * Adding an id that is already present, or removing one that is absent, leaves the set
     * unchanged, so a repeated packet has no further effect.
     */
    public static void setLocal(int entityId, boolean ghost) {
        if (ghost) {
            GHOST_IDS.add(entityId);
        } else {
            GHOST_IDS.remove(entityId);
        }
    }

    public static void clearLocal(int entityId) {
        GHOST_IDS.remove(entityId);
    }

    public static void sync(ServerPlayer player, boolean ghost) {
        setLocal(player.m_19879_(), ghost);
        SbwEwAddon.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new FpvGhostSyncPacket(player.m_19879_(), ghost));
    }
}
