package com.example.sbw_ew_addon;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Server-side set of the drones present in each level, kept from entity join/leave events. */
@Mod.EventBusSubscriber(modid = "sbw_ew_addon", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DroneTickRegistry {
    private static final Map<Level, Set<DroneEntity>> DRONES = new WeakHashMap<>();

    private DroneTickRegistry() {}

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof DroneEntity d && event.getLevel() instanceof ServerLevel level) {
            synchronized (DRONES) {
                DRONES.computeIfAbsent(level, l -> new LinkedHashSet<>()).add(d);
            }
        }
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (event.getEntity() instanceof DroneEntity d) {
            synchronized (DRONES) {
                Set<DroneEntity> set = DRONES.get(event.getLevel());
                if (set != null) set.remove(d);
            }
        }
    }

    /** Snapshot of the live drones in the level (removed ones are pruned). */
    public static Iterable<DroneEntity> dronesIn(ServerLevel level) {
        synchronized (DRONES) {
            Set<DroneEntity> set = DRONES.get(level);
            if (set == null) return List.of();
            set.removeIf(d -> d.m_213877_());
            return new ArrayList<>(set);
        }
    }
}
