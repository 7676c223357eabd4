/*
 * Keeps the drones present in each server level from join and leave events, runs delayed tasks
 * once a level's game time reaches their due time, and at the end of each level tick drives every
 * EMP-killed drone through spin-down, fall and grounded stages. These stages use counters stored
 * in each drone's persistent data. Both maps are weak-keyed on the level, so entries of an
 * unloaded level can be collected. Access to DRONES is synchronized on that map.
 */
package com.example.sbw_ew_addon;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Server-side set of the drones present in each level, kept from entity join/leave events. */
@Mod.EventBusSubscriber(modid = "sbw_ew_addon", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DroneTickRegistry {
    /**
     * Insertion-ordered sets, so dronesIn returns drones in the order they joined.
     */
    private static final Map<Level, Set<DroneEntity>> DRONES = new WeakHashMap<>();
    /**
     * Pending tasks per level, stored as pairs of due game time and task; the list is unordered
     * and scanned whole every tick.
     */
    private static final Map<Level, List<Map.Entry<Long, Runnable>>> LATER = new WeakHashMap<>();
    /** Ticks an EMP-killed drone spins down (stage 0) before it falls (stage 1); stage 2 = down. */
    private static final int EMP_SHUTDOWN_TICKS = 10;

    private DroneTickRegistry() {}

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Only server levels are recorded; joins on the client are ignored.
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
                // Leave does not check the level type; a client level has no set, so nothing
                // happens there.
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
            // Removed drones are pruned from the stored set itself, while callers get a copy, so
            // join or leave events can change the set while they iterate.
            set.removeIf(d -> d.m_213877_());
            return new ArrayList<>(set);
        }
    }

    /** Runs the task on the level's tick once its game time has advanced by delay ticks. */
    public static void later(ServerLevel level, int delay, Runnable task) {
        // A delay of 0 or less is already due and runs at the next end-of-tick pass of this level.
        LATER.computeIfAbsent(level, l -> new ArrayList<>()).add(Map.entry(level.m_46467_() + delay, task));
    }

    /** Due tasks, then the EMP shutdown and fall of every EMP-killed drone of the level. */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        List<Runnable> due = new ArrayList<>();
        List<Map.Entry<Long, Runnable>> tasks = LATER.get(level);
        // Due tasks are collected first and run afterwards, so a task that calls later does not
        // change the list mid-scan; due.add always returns true, so every due entry is also
        // removed.
        if (tasks != null) tasks.removeIf(e -> e.getKey() <= level.m_46467_() && due.add(e.getValue()));
        due.forEach(Runnable::run);
        for (DroneEntity d : dronesIn(level)) {
            CompoundTag t = d.getPersistentData();
            if (!t.m_128471_("EmpKill")) continue;
            int ticks = t.m_128451_("EmpKillTicks") + 1, stage = t.m_128451_("EmpShutdownStage");
            t.m_128405_("EmpKillTicks", ticks);
            // Input and power are zeroed on every tick in every stage, so once EmpKill is set the
            // drone cannot be flown.
            d.processInput((short) 0);
            d.setPower(0F);
            // && binds tighter than ||. Stage 0 moves on after EMP_SHUTDOWN_TICKS ticks counted
            // from EmpShutdownTick; with no stored tick (0), that happens at tick 10. Stage 1
            // moves on when the drone is on the ground, and stage 2 stays.
            if (stage == 0 && ticks - t.m_128451_("EmpShutdownTick") >= EMP_SHUTDOWN_TICKS || stage == 1 && d.m_20096_()) {
                t.m_128405_("EmpShutdownStage", ++stage);
                t.m_128405_("EmpShutdownTick", ticks);
            }
            if (stage != 1) continue;
            Vec3 m = d.m_20184_();
            // Upward speed is clipped to zero, then EmpFallAccel is subtracted each tick, so the
            // fall speeds up linearly; horizontal motion is kept.
            d.m_20334_(m.f_82479_, Math.min(m.f_82480_, 0) - t.m_128457_("EmpFallAccel"), m.f_82481_);
            // Fall distance becomes the drop below FallStartY, never negative.
            d.f_19789_ = (float) Math.max(0, t.m_128459_("FallStartY") - d.m_20186_());
        }
    }
}
