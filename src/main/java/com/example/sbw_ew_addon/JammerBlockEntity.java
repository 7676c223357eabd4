/*
 * Holds the jammer's mode and its one-slot power inventory, and decides whether drones are jammed.
 * Each server-side jammer entity adds its position to a per-dimension static set when loaded and
 * removes it when removed. getClosestJammer scans that set and every player holding an active
 * portable jammer, scores each source in range with coverageScore, and returns the radii of the
 * best one; isDroneJammed then compares the drone's distance with that radius. The mode selects
 * the radii and the per-tick energy cost. tick moves the antenna toward its target stage, drains
 * energy while powered, and powers the block down when energy runs out.
 */
package com.example.sbw_ew_addon;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.tools.EntityFindUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;

public class JammerBlockEntity extends BlockEntity implements MenuProvider {

    // 按维度缓存已加载的干扰器位置
    private static final Map<ResourceKey<Level>, Set<BlockPos>> ACTIVE_JAMMERS_BY_DIM =
            Collections.synchronizedMap(new HashMap<>());

    /**
     * Returns the live shared set, not a copy, so a caller that iterates it must hold its lock as
     * getClosestJammer does. A dimension with no entry gets an empty set.
     */
    public static Set<BlockPos> getActiveJammers(Level level) {
        Set<BlockPos> set = ACTIVE_JAMMERS_BY_DIM.get(level.m_46472_());
        return (set != null) ? set : Collections.emptySet();
    }

    /**
     * Positions are registered whether or not the block is powered; power and energy are checked
     * at scan time instead. Each dimension's set is created lazily as a synchronized set.
     */
    private static void registerActive(Level level, BlockPos pos) {
        ACTIVE_JAMMERS_BY_DIM
                .computeIfAbsent(level.m_46472_(), k -> Collections.synchronizedSet(new HashSet<>()))
                .add(pos.m_7949_());
    }

    /**
     * The dimension's entry is dropped once its set is empty; the next registerActive for that
     * dimension creates a new set.
     */
    private static void unregisterActive(Level level, BlockPos pos) {
        Set<BlockPos> set = ACTIVE_JAMMERS_BY_DIM.get(level.m_46472_());
        if (set != null) {
            set.remove(pos);
            if (set.isEmpty()) {
                ACTIVE_JAMMERS_BY_DIM.remove(level.m_46472_());
            }
        }
    }

    /**
     * One slot holds the energy item. Its change hook also marks the block entity changed, so
     * edits to the slot are saved with the block.
     */
    public final SimpleContainer inventory = new SimpleContainer(1) {
        @Override
        public void m_6596_() {
            super.m_6596_();
            JammerBlockEntity.this.m_6596_();
        }
    };

    /**
     * Modes are 0 ECO, 1 NORMAL and 2 ELITE. Every switch below treats any other value as NORMAL.
     */
    private int mode = 1; // Default NORMAL

    public int getMode() { return mode; }

    /**
     * On the server this also sends a block update with identical old and new state, so clients
     * receive the new mode without any state change.
     */
    public void setMode(int mode) {
        this.mode = mode;
        m_6596_();
        if (f_58857_ != null && !f_58857_.m_5776_()) {
            f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
        }
    }

    /**
     * Radii nest as jam > moderate > critical in every mode, e.g. NORMAL is 128 > 84 > 56.
     * coverageScore relies on this order for its tiers.
     */
    public double getJamRadius() {
        return switch (getMode()) {
            case 0 -> 48; // ECO
            case 2 -> 182; // ELITE
            default -> 128; // NORMAL
        };
    }

    public double getModerateRadius() {
        return switch (getMode()) {
            case 0 -> 40.0;
            case 2 -> 116.0;
            default -> 84.0;  // NORMAL
        };
    }

    public double getCriticalRadius() {
        return switch (getMode()) {
            case 0 -> 32.0;
            case 2 -> 74.0;
            default -> 56.0;  // NORMAL
        };
    }

    /**
     * This energy is drained every tick while the block is powered, so NORMAL uses 13 × 20 = 260
     * per second and ELITE uses 3780.
     */
    public int getEnergyCost() {
        return switch (getMode()) {
            case 0 -> 3;
            case 2 -> 189;
            default -> 13;
        };
    }

    /**
     * Returns false for an empty slot or an item without an energy capability. Otherwise it needs
     * at least one tick's cost, so 12 stored in NORMAL mode (cost 13) returns false.
     */
    public boolean hasPower() {
        ItemStack stack = this.inventory.m_8020_(0);
        if (stack.m_41619_()) return false;

        return stack.getCapability(ForgeCapabilities.ENERGY)
                .map(energy -> energy.getEnergyStored() >= getEnergyCost())
                .orElse(false);
    }

    /**
     * tick calls this only after hasPower has returned true. The slot is marked changed so the
     * lowered charge is saved.
     */
    public void consumeEnergy() {
        ItemStack stack = this.inventory.m_8020_(0);
        if (!stack.m_41619_()) {
            stack.getCapability(ForgeCapabilities.ENERGY).ifPresent(energy -> {
                energy.extractEnergy(getEnergyCost(), false);
            });
            m_6596_();
        }
    }

    protected JammerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public JammerBlockEntity(BlockPos pos, BlockState state) {
        this(SbwEwAddon.JAMMER_BE.get(), pos, state);
    }

    /* ================= NBT ================= */

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing Mode key falls back to 1, the same NORMAL default as the field.
        this.mode = tag.m_128441_("Mode") ? tag.m_128451_("Mode") : 1;
        if (tag.m_128441_("Inventory")) {
            // When the Inventory key is absent, the slot keeps whatever it already holds.
            inventory.m_7797_(tag.m_128437_("Inventory", Tag.f_178203_));
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // These keys must match those read in the load method above.
        tag.m_128405_("Mode", mode);
        tag.m_128365_("Inventory", inventory.m_7927_());
    }

    /* ================= MenuProvider ================= */

    @Override
    public Component m_5446_() {
        // The title comes from the block's description id, so each block type that uses this
        // entity shows its own name.
        return Component.m_237115_(m_58900_().m_60734_().m_7705_());
    }

    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory playerInventory, Player player) {
        return new JammerMenu(id, playerInventory, this);
    }

    /* ================= 核心：干扰判定 ================= */

    public static class JammerInfo {
        /**
         * distance is Double.MAX_VALUE with all radii 0 when no jammer reaches the drone;
         * otherwise it is the distance to the chosen source.
         */
        public final double distance;
        public final double jamRadius;
        public final double moderateRadius;
        public final double criticalRadius;
        public JammerInfo(double distance, double jamRadius, double moderateRadius, double criticalRadius) {
            this.distance = distance;
            this.jamRadius = jamRadius;
            this.moderateRadius = moderateRadius;
            this.criticalRadius = criticalRadius;
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Registration is server-only, so the client never fills the static map.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            registerActive(f_58857_, f_58858_);
        }
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        // Undoes the onLoad registration so the scan stops visiting this position.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            unregisterActive(f_58857_, f_58858_);
        }
    }

    /**
     * Scores rank by tier: any critical-zone hit beats any moderate one, which beats any edge one.
     * Within a tier, the larger margin wins. Example: 50 blocks from a NORMAL block gives 300 +
     * (56 − 50) = 306, and 30 blocks from an ELITE portable gives 300 + (32 − 30) = 302, so the
     * farther block wins. On the client it always reports no jammer.
     */
    public static JammerInfo getClosestJammer(DroneEntity drone) {
        Level level = drone.m_9236_();
        if (level.f_46443_) return new JammerInfo(Double.MAX_VALUE, 0, 0, 0);

        double bestScore = Double.NEGATIVE_INFINITY; // We want to maximize coverage score
        double bestDist = Double.MAX_VALUE;
        double bestRadius = 0;
        double bestModerate = 0;
        double bestCritical = 0;

        // 1) 方块干扰器（缓存优化）
        Set<BlockPos> jammers = getActiveJammers(level);
        // Iterating a synchronized set requires holding its lock by hand; registerActive and
        // unregisterActive lock the same set.
        synchronized (jammers) {
            Iterator<BlockPos> it = jammers.iterator();
            while (it.hasNext()) {
                BlockPos pos = it.next();
                // Positions that are not loaded are skipped but stay registered.
                if (!level.m_46749_(pos)) continue;

                BlockEntity be = level.m_7702_(pos);
                if (!(be instanceof JammerBlockEntity blockEntity)) continue;
                
                BlockState state = be.m_58900_();
                // A source counts only when it is switched on and also has a full tick's energy.
                if (!state.m_61143_(JammerBlock.POWERED) || !blockEntity.hasPower()) continue;

                // Distance is measured to the block's centre.
                double dist = Math.sqrt(drone.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5));
                double jamR = blockEntity.getJamRadius();
                double modR = blockEntity.getModerateRadius();
                double critR = blockEntity.getCriticalRadius();
                
                double score = coverageScore(dist, jamR, modR, critR);
                if (score > bestScore) {
                    bestScore = score;
                    bestDist = dist;
                    bestRadius = jamR;
                    bestModerate = modR;
                    bestCritical = critR;
                }
            }
        }

        // 2) 手持干扰器（玩家手持）
        for (Player player : level.m_6907_()) {
            // The main hand is checked first, so when both hands hold active portable jammers,
            // only the main-hand item's mode is used.
            ItemStack stack = ItemStack.f_41583_;

            ItemStack main = player.m_21205_();
            ItemStack off = player.m_21206_();

            if (main.m_150930_(SbwEwAddon.PORTABLE_JAMMER.get()) && main.m_41784_().m_128471_("Active")) {
                stack = main;
            } else if (off.m_150930_(SbwEwAddon.PORTABLE_JAMMER.get()) && off.m_41784_().m_128471_("Active")) {
                stack = off;
            }

            if (stack.m_41619_()) continue;

            // 创造模式直接生效，否则检查能量
            if (!player.m_150110_().f_35937_) {
                if (!portableHasPower(stack)) continue;
            }

            // Portable jammers measure from the player entity, not from a block centre.
            double dist = drone.m_20270_(player);
            
            // 读取手持干扰器的模式并确定不同的干扰半径
            int pMode = stack.m_41784_().m_128441_("Mode") ? stack.m_41784_().m_128451_("Mode") : 1;
            // Portable radii per mode are 32/28/24, 42/34/28 and 54/42/32; a stack without Mode
            // uses NORMAL.
            double jamR;
            double modR;
            double critR;
            switch (pMode) {
                case 0: // ECO
                    jamR = 32.0;
                    modR = 28.0;
                    critR = 24.0;
                    break;
                case 2: // ELITE
                    jamR = 54.0;
                    modR = 42.0;
                    critR = 32.0;
                    break;
                default: // NORMAL
                    jamR = 42.0;
                    modR = 34.0;
                    critR = 28.0;
                    break;
            }

            double score = coverageScore(dist, jamR, modR, critR);
            if (score > bestScore) {
                bestScore = score;
                bestDist = dist;
                bestRadius = jamR;
                bestModerate = modR;
                bestCritical = critR;
            }
        }

        // Any source in range scores at least 100, so a negative best score means none was in
        // range and every best value is still at its default.
        if (bestScore < 0 && bestRadius == 0) {
            return new JammerInfo(Double.MAX_VALUE, 0, 0, 0); // 完全不在任何范围内
        }

        return new JammerInfo(bestDist, bestRadius, bestModerate, bestCritical);
    }

    /**
     * The checks run from the innermost ring outward so a hit lands in its highest tier. Example:
     * a drone 100 blocks from a NORMAL block is outside 84 but within 128, so it scores 100 + 28 =
     * 128.
     */
    private static double coverageScore(double dist, double jamR, double modR, double critR) {
        if (dist > jamR || jamR <= 0) return Double.NEGATIVE_INFINITY; // Outside radius
        
        // 距离中心越近，分数越高。
        // 赋予核心区绝对高分，优势区中等分数。
        if (dist <= critR) return 300.0 + (critR - dist); // 核心区，越靠中心优势越大
        if (dist <= modR) return 200.0 + (modR - dist); // 中等区
        return 100.0 + (jamR - dist); // 边缘区
    }

    /**
     * The battery stack is read from the item's NBT and checked against a per-tick cost of 1, 2 or
     * 10 by mode, with 2 when Mode is missing. Creative players skip this check in
     * getClosestJammer.
     */
    public static boolean portableHasPower(ItemStack stack) {
        // 从 BatteryItem 中读取电量
        if (!stack.m_41784_().m_128441_("BatteryItem")) return false;
        ItemStack battery = ItemStack.m_41712_(stack.m_41784_().m_128469_("BatteryItem"));
        if (battery.m_41619_()) return false;

        int mode = stack.m_41784_().m_128441_("Mode") ? stack.m_41784_().m_128451_("Mode") : 1;
        int cost = 2;
        if (mode == 0) cost = 1;
        if (mode == 2) cost = 10;

        int finalCost = cost;
        return battery.getCapability(ForgeCapabilities.ENERGY)
                .map(energy -> energy.getEnergyStored() >= finalCost)
                .orElse(false);
    }

    /**
     * The no-jammer result has distance Double.MAX_VALUE against radius 0, so it yields false; on
     * the client this is always false.
     */
    public static boolean isDroneJammed(DroneEntity drone) {
        JammerInfo info = getClosestJammer(drone);
        return info.distance <= info.jamRadius;
    }

    /**
     * A malformed string makes UUID.fromString throw, which returns null. On a ServerLevel it
     * looks the entity up directly and returns null for anything that is not a drone; other levels
     * use EntityFindUtil.
     */
    public static DroneEntity findDroneByUuid(Level level, String uuidStr) {
        try {
            UUID uuid = UUID.fromString(uuidStr);
            if (level instanceof ServerLevel serverLevel) {
                Entity entity = serverLevel.m_8791_(uuid);
                if (entity instanceof DroneEntity drone) return drone;
                return null;
            }
            return EntityFindUtil.findDrone(level, uuidStr);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ================= 控制 / 动画 =================

    public static void tick(Level level, BlockPos pos, BlockState state, JammerBlockEntity be) {
        // Animation, energy drain, effects and shutdown all happen on the server only.
        if (level.f_46443_) return;

        int currentState = state.m_61143_(JammerBlock.ANTENNA_STATE);
        boolean targetState = state.m_61143_(JammerBlock.POWERED) && be.hasPower();

        // 动画逻辑：每 2 tick 变换一个阶级，约 0.2 秒展开/收起
        if (level.m_46467_() % 2 == 0) {
            // Steps run only on even game ticks and move one stage at a time: powering on at stage
            // 0 reaches 1 on the next even tick and 2 on the one after.
            if (targetState && currentState < 2) {
                level.m_7731_(pos, state.m_61124_(JammerBlock.ANTENNA_STATE, currentState + 1), 3);
            } else if (!targetState && currentState > 0) {
                level.m_7731_(pos, state.m_61124_(JammerBlock.ANTENNA_STATE, currentState - 1), 3);
            }
        }

        // 如果开启了电源，则每 tick 消耗能量并生成粒子
        if (state.m_61143_(JammerBlock.POWERED)) {
            // hasPower is checked again before draining, so energy is taken only when a full
            // tick's cost is available.
            if (be.hasPower()) {
                be.consumeEnergy();
                // Effects are keyed to game time: smoke every 20 ticks, sparks every 10 and the
                // loop sound every 40. All powered jammers therefore pulse on the same ticks.
                if (level instanceof ServerLevel serverLevel) {
                    // 多种粒子效果
                    if (level.m_46467_() % 20 == 0) {
                        // 烟雾粒子
                        serverLevel.m_8767_(ParticleTypes.f_123762_, 
                                pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5,
                                2, 0.05, 0.05, 0.05, 0.01);
                    }
                    if (level.m_46467_() % 10 == 0) {
                        // 电子火花效果
                        serverLevel.m_8767_(ParticleTypes.f_175830_,
                                pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5,
                                3, 0.1, 0.1, 0.1, 0.02);
                    }
                    
                    // 每 2 秒播放一次循环音效
                    if (level.m_46467_() % 40 == 0) {
                        serverLevel.m_6263_(null, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 
                                SoundEvents.f_11737_, SoundSource.BLOCKS, 0.3F, 0.6F);
                    }
                }
            } else {
                // 能量无法供给，自动关机
                level.m_7731_(pos, level.m_8055_(pos).m_61124_(JammerBlock.POWERED, false), 3);
                // The sound plays once, because the write above clears POWERED, so later ticks
                // skip this branch and the antenna retracts one stage per even tick.
                level.m_5594_(null, pos, ModSounds.POWER_DEAD.get(), SoundSource.BLOCKS, 0.8F, 0.8F);
            }
        }
    }

}
