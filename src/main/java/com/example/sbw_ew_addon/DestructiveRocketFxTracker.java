/*
 * Keeps a set of marked entity ids on each side and, on the side where m_5776_ is false, sends
 * changes to players. sync updates the local set and then sends a packet. onStartTracking re-sends
 * a true mark to each newly tracking player. syncSoon defers sync to the server executor. The
 * client fills the same set through DestructiveRocketFxPacket and reads it from the render code.
 */
package com.example.sbw_ew_addon;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server decides which entities carry the rocket FX.
 * Clients maintain a synced set of marked ids for particle + shader rendering.
 */
@Mod.EventBusSubscriber(modid = "sbw_ew_addon", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DestructiveRocketFxTracker {

    /**
     * Concurrent because queued packet work, ticks and server calls all reach it. An id stays
     * marked until setLocal with false or clearLocal removes it.
     */
    private static final Set<Integer> MARKED_IDS = ConcurrentHashMap.newKeySet();

    private DestructiveRocketFxTracker() {}

    public static boolean isMarkedId(int entityId) {
        return MARKED_IDS.contains(entityId);
    }

    public static boolean isMarkedClient(Entity entity) {
        // A null entity counts as unmarked.
        return entity != null && MARKED_IDS.contains(entity.m_19879_());
    }

    public static void setLocal(int entityId, boolean marked) {
        if (marked) {
            MARKED_IDS.add(entityId);
        } else {
            MARKED_IDS.remove(entityId);
        }
    }

    public static void clearLocal(int entityId) {
        MARKED_IDS.remove(entityId);
    }

    public static void sync(Entity entity, boolean marked) {
        // Runs only where m_5776_ is false. The local set is updated there too, and the packet
        // then goes to every player tracking the entity and to the entity itself.
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }
        setLocal(entity.m_19879_(), marked);
        SbwEwAddon.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
                new DestructiveRocketFxPacket(entity.m_19879_(), marked));
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Entity tracked = event.getTarget();
        // Only a true mark is sent, so a player who starts tracking later still sees the effect;
        // unmarked entities send nothing.
        if (DestructiveRocket.isMarked(tracked)) {
            SbwEwAddon.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new DestructiveRocketFxPacket(tracked.m_19879_(), true));
        }
    }

    /**
     * Queues the sync on the server thread, sending it only if the entity is
     * still alive and marked by then.
     */
    public static void syncSoon(Entity entity) {
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // The task only ever sends a true mark.
        level.m_7654_().execute(() -> {
            if (entity.m_6084_() && DestructiveRocket.isMarked(entity)) {
                sync(entity, true);
            }
        });
    }
}
