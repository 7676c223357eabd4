/*
 * Implements a handheld energy weapon that charges while use is held, then on release disables the
 * drone under the crosshair and hops to nearby drones one at a time. The battery lives as a
 * serialized item under the gun's BatteryItem tag, so every energy change must be written back.
 * During charging, the per-tick use callback gives sound and text feedback and pushes lock
 * warnings onto the monitors linked to the aimed drone. Release fires only after CHARGE_TICKS: it
 * looks up the target, drains energy, sends beam packets, marks the drone with EmpKill, rewrites
 * linked monitor HUD tags and schedules the chain. The chain shares one UUID set across its hops.
 */
package com.example.sbw_ew_addon;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 电磁脉冲枪：蓄能后锁定无人机，命中后使其失能迫降，并可链式跃迁到附近的无人机。
 */
public class EmpGunItem extends Item {

    /**
     * Ticks of held use needed before release fires; the ready cue plays only on exactly this
     * tick.
     */
    public static final int CHARGE_TICKS = 45;
    /**
     * Energy per shot; hasPower also compares against it, so a charge cannot start with less than
     * one shot stored.
     */
    public static final int ENERGY_COST = 8000;
    /**
     * Reach in blocks for both target lookup and the direct-hit ray test.
     */
    public static final double MAX_RANGE = 96.0D;
    /**
     * Base volume for chain hop impact sounds, used there at 0.9 times.
     */
    public static final float BOOM_VOLUME = 3.5F;
    public static final float BOOM_RANGE = 96.0F;
    /** 相邻目标最大跃迁距离（格） */
    public static final double CHAIN_RANGE = 14.0D;
    /** 链式最大命中数（含主目标） */
    public static final int CHAIN_MAX = 10;
    /** 每跳延迟 tick（约 0.25s） */
    public static final int CHAIN_DELAY_TICKS = 5;
    /** 释放后保持瞄准姿态的 tick（1 秒） */
    public static final int AIM_HOLD_TICKS = 20;
    /**
     * NBT key holding the remaining aim-pose ticks; a missing key reads as 0, meaning no hold.
     */
    private static final String TAG_AIM_HOLD = "EmpAimHold";

    public EmpGunItem(Properties props) {
        super(props);
    }

    /**
     * True while the entity is using this exact stack, compared by identity against the item in
     * its using hand, or while an aim-hold countdown is still running on it.
     */
    public static boolean isAimPosing(LivingEntity entity, ItemStack stack) {
        if (entity == null || stack.m_41619_() || !(stack.m_41720_() instanceof EmpGunItem)) {
            return false;
        }
        if (entity.m_6117_() && entity.m_21211_().m_41720_() instanceof EmpGunItem
                && entity.m_21120_(entity.m_7655_()) == stack) {
            return true;
        }
        return stack.m_41784_().m_128451_(TAG_AIM_HOLD) > 0;
    }

    /**
     * Restarts the countdown at AIM_HOLD_TICKS, overwriting any remainder.
     */
    public static void startAimHold(ItemStack stack) {
        stack.m_41784_().m_128405_(TAG_AIM_HOLD, AIM_HOLD_TICKS);
    }

    /**
     * Counts down once per inventory tick and removes the key on the last tick rather than storing
     * 0; starting from 20, the pose lasts 20 ticks.
     */
    private static void tickAimHold(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        int hold = tag.m_128451_(TAG_AIM_HOLD);
        if (hold <= 0) {
            return;
        }
        if (hold <= 1) {
            tag.m_128473_(TAG_AIM_HOLD);
        } else {
            tag.m_128405_(TAG_AIM_HOLD, hold - 1);
        }
    }

    /**
     * Loads the client extension reflectively by class name; any failure is swallowed and the
     * consumer gets nothing.
     */
    @Override
    public void initializeClient(@NotNull Consumer<IClientItemExtensions> consumer) {
        try {
            Class<?> clazz = Class.forName("com.example.sbw_ew_addon.EmpGunClientExtensions");
            Object inst = clazz.getField("INSTANCE").get(null);
            consumer.accept((IClientItemExtensions) inst);
        } catch (Throwable ignored) {
        }
    }

    /**
     * A player whose ability flag checked here is set skips the battery check entirely.
     */
    public static boolean hasPower(ItemStack gun, Player player) {
        if (player != null && player.m_150110_().f_35937_) {
            return true;
        }
        return getBatteryEnergy(gun) >= ENERGY_COST;
    }

    /**
     * Reads stored energy through the Forge energy capability of the rebuilt battery stack; no
     * battery or no capability gives 0.
     */
    public static int getBatteryEnergy(ItemStack gun) {
        ItemStack battery = getBattery(gun);
        if (battery.m_41619_()) {
            return 0;
        }
        return battery.getCapability(ForgeCapabilities.ENERGY)
                .map(IEnergyStorage::getEnergyStored)
                .orElse(0);
    }

    /**
     * Capacity read the same way; 0 also stands for no battery in the tooltip and the durability
     * bar.
     */
    public static int getBatteryMaxEnergy(ItemStack gun) {
        ItemStack battery = getBattery(gun);
        if (battery.m_41619_()) {
            return 0;
        }
        return battery.getCapability(ForgeCapabilities.ENERGY)
                .map(IEnergyStorage::getMaxEnergyStored)
                .orElse(0);
    }

    /**
     * Rebuilds a new stack from the nested tag on every call, so changes to the returned stack
     * reach the gun only through setBattery.
     */
    public static ItemStack getBattery(ItemStack gun) {
        CompoundTag tag = gun.m_41784_();
        if (!tag.m_128441_("BatteryItem")) {
            return ItemStack.f_41583_;
        }
        return ItemStack.m_41712_(tag.m_128469_("BatteryItem"));
    }

    public static void setBattery(ItemStack gun, ItemStack battery) {
        CompoundTag tag = gun.m_41784_();
        // Null or empty removes the key, so getBattery then returns the empty stack.
        if (battery == null || battery.m_41619_()) {
            tag.m_128473_("BatteryItem");
        } else {
            tag.m_128365_("BatteryItem", battery.m_41739_(new CompoundTag()));
        }
    }

    /**
     * Takes energy only when the full cost is stored, so a partial amount is never drawn, and then
     * writes the changed copy back into the gun tag.
     */
    public static boolean drainEnergy(ItemStack gun, Player player, int cost) {
        if (player != null && player.m_150110_().f_35937_) {
            return true;
        }
        ItemStack battery = getBattery(gun);
        if (battery.m_41619_()) {
            return false;
        }
        boolean ok = battery.getCapability(ForgeCapabilities.ENERGY)
                .map(energy -> {
                    if (energy.getEnergyStored() < cost) {
                        return false;
                    }
                    energy.extractEnergy(cost, false);
                    return true;
                })
                .orElse(false);
        if (ok) {
            setBattery(gun, battery);
        }
        return ok;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // An AltDown flag in the player's persistent data makes the press pass without charging.
        if (player.getPersistentData().m_128471_("AltDown")) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (!hasPower(stack, player)) {
            // The message and sound are issued only on the server side of the call.
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.emp.no_power")
                        .m_130940_(ChatFormatting.RED), true);
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        ModSounds.POWER_DEAD.get(), SoundSource.PLAYERS, 0.7F, 0.85F);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        // Starts using the item; from here the use-tick and release callbacks take over.
        player.m_6672_(hand);
        if (level.f_46443_) {
            clientChargeSound(true, player);
        } else {
            // EmpCharging marks a charge in progress; inventoryTick clears it if use stops by any
            // path other than release.
            stack.m_41784_().m_128379_("EmpCharging", true);
        }
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // A very long use duration means release ends the charge rather than a timeout, and used
        // ticks are computed as this value minus the remaining count.
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public void m_5929_(Level level, LivingEntity living, ItemStack stack, int count) {
        if (!(living instanceof Player player)) {
            return;
        }
        // For example, count 71977 gives used 23 and progress 23/45, about 0.51; progress caps at
        // 1 after CHARGE_TICKS.
        int used = m_8105_(stack) - count;
        float progress = Math.min(1.0F, used / (float) CHARGE_TICKS);
        if (!level.f_46443_) {
            // A static crackle plays every 16 ticks before full charge and rises with progress: at
            // used 32, progress is about 0.71, pitch about 1.24 and volume about 0.50.
            if (used > 0 && used % 16 == 0 && progress < 1.0F) {
                float pitch = 0.85F + progress * 0.55F;
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        ModSounds.STATIC_SHORT.get(), SoundSource.PLAYERS, 0.25F + progress * 0.35F, pitch);
            }
            // Equality rather than a comparison, so the ready cue and tip happen once and not on
            // every later tick.
            if (used == CHARGE_TICKS) {
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        ModSounds.UI_CONFIRM.get(), SoundSource.PLAYERS, 1.0F, 0.65F);
                player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.emp.ready")
                        .m_130940_(ChatFormatting.AQUA), true);
            } else if (progress < 1.0F && used % 5 == 0) {
                player.m_5661_(
                        Component.m_237110_("tips.sbw_ew_addon.emp.charging", (int) (progress * 100))
                                .m_130940_(ChatFormatting.YELLOW),
                        true);
            }
            // Every 4 ticks, the drone under the crosshair gets a lock warning on its operators'
            // monitors, carrying the current progress.
            if (used % 4 == 0) {
                DroneEntity looked = findLookedDrone(level, player, MAX_RANGE);
                if (looked != null) {
                    notifyEmpLock((ServerLevel) level, looked, progress);
                }
            }
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity living, int timeLeft) {
        int used = m_8105_(stack) - timeLeft;
        // On the client, release stops the loop sound and starts the aim pose locally when fully
        // charged; firing happens only on the server.
        if (level.f_46443_) {
            clientChargeSound(false, null);
            stack.m_41784_().m_128473_("EmpCharging");
            if (used >= CHARGE_TICKS) {
                startAimHold(stack);
            }
            return;
        }
        if (!(living instanceof Player player)) {
            stack.m_41784_().m_128473_("EmpCharging");
            return;
        }
        stack.m_41784_().m_128473_("EmpCharging");
        // Releasing early cancels with a tip and costs no energy.
        if (used < CHARGE_TICKS) {
            player.m_5661_(
                    Component.m_237115_("tips.sbw_ew_addon.emp.charge_cancel").m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // The hand is inferred by comparing the stack's identity with the offhand item; it picks
        // which shoulder the beam starts from.
        InteractionHand hand = player.m_21206_() == stack ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        tryFire(stack, (ServerLevel) level, player, hand);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Runs for this stack in any slot, so the aim hold counts down even when the gun is not
        // selected.
        tickAimHold(stack);
        if (!(entity instanceof Player player)) {
            return;
        }
        boolean using = player.m_6117_() && player.m_21211_() == stack;
        // Clears a stale EmpCharging flag whenever the holder is not using this exact stack.
        if (!using && stack.m_41784_().m_128471_("EmpCharging")) {
            stack.m_41784_().m_128473_("EmpCharging");
            if (level.f_46443_) {
                clientChargeSound(false, null);
            }
        }
    }

    /**
     * Reflective bridge to the client charge sound: start takes the player and stop takes nothing;
     * failures are swallowed.
     */
    private static void clientChargeSound(boolean start, @Nullable Player player) {
        try {
            Class<?> clazz = Class.forName("com.example.sbw_ew_addon.EmpChargeClientSound");
            if (start) {
                clazz.getMethod("start", Player.class).invoke(null, player);
            } else {
                clazz.getMethod("stop").invoke(null);
            }
        } catch (Throwable ignored) {
        }
    }

    private void tryFire(ItemStack stack, ServerLevel level, Player player, InteractionHand hand) {
        // The target lookup comes before the energy drain, so a shot with no target costs nothing.
        DroneEntity target = findLookedDrone(level, player, MAX_RANGE);
        if (target == null) {
            player.m_5661_(
                    Component.m_237115_("tips.sbw_ew_addon.emp.no_target").m_130940_(ChatFormatting.RED), true);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.POWER_DEAD.get(), SoundSource.PLAYERS, 0.8F, 0.6F);
            return;
        }
        // hasPower was checked only when use began; this drain checks again at release and takes
        // the cost.
        if (!drainEnergy(stack, player, ENERGY_COST)) {
            player.m_5661_(
                    Component.m_237115_("tips.sbw_ew_addon.emp.no_power").m_130940_(ChatFormatting.RED), true);
            return;
        }

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModSounds.EMP_FIRE.get(), SoundSource.PLAYERS, 4.0F, 0.95F);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                ModSounds.EMP_FIRE.get(), SoundSource.BLOCKS, 3.5F, 1.05F);

        Vec3 eye = player.m_20299_(1.0F);
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 from = shoulderMuzzle(player, hand);
        Vec3 droneCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
        // A direct hit means the plain drone box crosses the straight eye ray. Otherwise the lock
        // came through the angular tolerance, and the beam is drawn as two segments that bend at
        // the point on the aim ray nearest the drone.
        boolean directHit = target.m_20191_().m_82371_(eye, eye.m_82549_(look.m_82490_(MAX_RANGE))).isPresent();
        int seed = level.f_46441_.m_188502_();

        if (directHit) {
            broadcastBeam(level, from, droneCenter, target.m_19879_(), 28, player.m_20182_(), droneCenter, player.m_19879_(), (byte) 0, seed);
        } else {
            Vec3 airPoint = closestPointOnRay(from, look, droneCenter, 1.0D, MAX_RANGE);
            // If the bend point falls inside the slightly inflated box, it is pulled 0.85 blocks
            // back along the look direction so that the first segment ends before the drone.
            if (target.m_20191_().m_82400_(0.15D).m_82390_(airPoint)) {
                airPoint = airPoint.m_82546_(look.m_82490_(0.85D));
            }
            broadcastBeam(level, from, airPoint, -1, 22, player.m_20182_(), airPoint, player.m_19879_(), (byte) 0, seed);
            // The second segment uses a seed derived from the first, so the two segments get
            // different seed values.
            broadcastBeam(level, airPoint, droneCenter, target.m_19879_(), 26, airPoint, droneCenter, player.m_19879_(), (byte) 1, seed ^ 0xA5A5A5A5);
            level.m_6263_(null, airPoint.f_82479_, airPoint.f_82480_, airPoint.f_82481_,
                    ModSounds.EMP_SHOCK.get(), SoundSource.PLAYERS, 1.35F, 1.25F);
            level.m_8767_(ParticleTypes.f_175830_, airPoint.f_82479_, airPoint.f_82480_, airPoint.f_82481_,
                    18, 0.12D, 0.12D, 0.12D, 0.28D);
        }

        // The primary target is disabled before chaining, and its UUID seeds the hit set so no hop
        // can return to it.
        applyEmpKill(level, target, player);

        Set<UUID> hit = new HashSet<>();
        hit.add(target.m_20148_());
        // The chain starts at depth 1 because the primary already counts as the first hit, and it
        // searches from the primary's mid-height.
        scheduleEmpChain(level, target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D), player, hit, 1);

        // A successful shot also keeps the aim pose for AIM_HOLD_TICKS on the server copy.
        startAimHold(stack);
        player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.emp.hit")
                .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
    }

    /** 射线上距给定点最近的点（参数 t 限制在 [minT, maxT]） */
    public static Vec3 closestPointOnRay(Vec3 origin, Vec3 dir, Vec3 point, double minT, double maxT) {
        // Projects the point onto the normalized direction and clamps the parameter. With origin
        // (0,0,0), dir (0,0,2) and point (3,0,5), t is 5 and the result is (0,0,5); a point behind
        // the origin with minT 1 gives (0,0,1).
        Vec3 n = dir.m_82541_();
        double t = point.m_82546_(origin).m_82526_(n);
        t = Mth.m_14008_(t, minT, maxT);
        return origin.m_82549_(n.m_82490_(t));
    }

    /** 从肩部/枪侧计算发射点 */
    public static Vec3 shoulderMuzzle(Player player, InteractionHand hand) {
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 worldUp = new Vec3(0.0D, 1.0D, 0.0D);
        // Builds a camera basis: right is look crossed with world up, then up is right crossed
        // with look.
        Vec3 right = look.m_82537_(worldUp);
        // Looking straight up or down makes the cross product nearly zero, so a fixed X axis
        // stands in.
        if (right.m_82556_() < 1.0E-6D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        }
        right = right.m_82541_();
        Vec3 up = right.m_82537_(look).m_82541_();
        // The offset from eye level is 0.42 to the right (to the left for the offhand), 0.34 down
        // and 0.48 forward.
        double side = hand == InteractionHand.OFF_HAND ? -0.42D : 0.42D;
        return player.m_146892_().m_82549_(right.m_82490_(side)).m_82549_(up.m_82490_(-0.34D)).m_82549_(look.m_82490_(0.48D));
    }

    /**
     * Each hop is handed to DroneTickRegistry.later with CHAIN_DELAY_TICKS. It finds the nearest
     * unhit live drone near the previous hit, disables it and schedules the next hop from that
     * drone's center. depth counts hits so far, so with CHAIN_MAX 10 the primary plus at most nine
     * hops are hit.
     */
    private static void scheduleEmpChain(ServerLevel level, Vec3 fromPos, @Nullable Player shooter, Set<UUID> hit, int depth) {
        // Stops when the hit limit is reached or the level reports no server.
        if (depth >= CHAIN_MAX || level.m_7654_() == null) {
            return;
        }
        DroneTickRegistry.later(level, CHAIN_DELAY_TICKS, () -> {
            if (level.f_46443_) {
                return;
            }
            DroneEntity next = findNearestChainTarget(level, fromPos, hit);
            if (next == null || !next.m_6084_()) {
                // The chain summary appears only when at least one hop beyond the primary landed;
                // the count includes the primary.
                if (shooter instanceof ServerPlayer sp && hit.size() > 1) {
                    sp.m_5661_(
                            Component.m_237110_("tips.sbw_ew_addon.emp.chain", hit.size())
                                    .m_130940_(ChatFormatting.AQUA),
                            true);
                }
                return;
            }
            // The UUID is recorded before the kill so later searches in this chain skip the drone.
            hit.add(next.m_20148_());
            Vec3 to = next.m_20182_().m_82520_(0.0D, next.m_20206_() * 0.5D, 0.0D);
            int shooterId = shooter != null ? shooter.m_19879_() : -1;
            broadcastBeam(level, fromPos, to, -1, 24, fromPos, to, shooterId, (byte) 1, level.f_46441_.m_188502_());
            // Pitch rises with depth: depth 3 gives 1.30 for the impact sound.
            level.m_6263_(null, to.f_82479_, to.f_82480_, to.f_82481_, ModSounds.EMP_FIRE.get(), SoundSource.BLOCKS, BOOM_VOLUME * 0.9F, 1.15F + depth * 0.05F);
            level.m_6263_(null, fromPos.f_82479_, fromPos.f_82480_, fromPos.f_82481_, ModSounds.EMP_SHOCK.get(), SoundSource.BLOCKS, 1.1F, 1.2F + depth * 0.04F);
            applyEmpKill(level, next, shooter);
            // The tenth hit ends the chain with a summary instead of scheduling another hop.
            if (depth + 1 >= CHAIN_MAX) {
                if (shooter instanceof ServerPlayer sp && hit.size() > 1) {
                    sp.m_5661_(
                            Component.m_237110_("tips.sbw_ew_addon.emp.chain", hit.size())
                                    .m_130940_(ChatFormatting.AQUA),
                            true);
                }
                return;
            }
            scheduleEmpChain(level, to, shooter, hit, depth + 1);
        });
    }

    @Nullable
    private static DroneEntity findNearestChainTarget(ServerLevel level, Vec3 from, Set<UUID> alreadyHit) {
        double r = CHAIN_RANGE;
        AABB box = new AABB(from.f_82479_ - r, from.f_82480_ - r, from.f_82481_ - r, from.f_82479_ + r, from.f_82480_ + r, from.f_82481_ + r);
        List<DroneEntity> drones = level.m_6443_(DroneEntity.class, box,
                d -> d.m_6084_()
                        && !d.getPersistentData().m_128471_("EmpKill")
                        && !alreadyHit.contains(d.m_20148_()));
        DroneEntity best = null;
        double bestDist = r * r;
        for (DroneEntity d : drones) {
            double dist = d.m_20275_(from.f_82479_, from.f_82480_, from.f_82481_);
            if (dist < bestDist) {
                bestDist = dist;
                best = d;
            }
        }
        return best;
    }

    /**
     * Sends the packet to each player within 192 blocks of either hear point, compared as squared
     * distances, so both ends of a long beam are covered. targetId is -1 for the bent first
     * segment and for chain hops.
     */
    private static void broadcastBeam(ServerLevel level, Vec3 from, Vec3 to, int targetId, int duration,
            Vec3 hearA, Vec3 hearB, int shooterId, byte style, int seed) {
        EmpBeamPacket packet = new EmpBeamPacket(from, to, targetId, duration, shooterId, style, seed);
        double rangeSq = 192.0D * 192.0D;
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_20238_(hearA) < rangeSq || p.m_20238_(hearB) < rangeSq) {
                SbwEwAddon.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), packet);
            }
        }
    }

    /** 服务端调用：使无人机失能并同步操作者 HUD */
    public static void applyEmpKill(ServerLevel level, DroneEntity drone, @Nullable Player shooter) {
        // The EmpKill flag makes this idempotent, so a second call on the same drone does nothing.
        if (drone.getPersistentData().m_128471_("EmpKill")) {
            return;
        }
        // Clears every movement input, the mouse input and the power, and drops any soft-landing
        // state so the drone cannot keep flying or landing gently.
        drone.setLeftInputDown(false);
        drone.setRightInputDown(false);
        drone.setForwardInputDown(false);
        drone.setBackInputDown(false);
        drone.setUpInputDown(false);
        drone.setDownInputDown(false);
        drone.mouseInput(0.0D, 0.0D);
        drone.setPower(0.0F);
        drone.getPersistentData().m_128473_("SoftLanding");
        drone.getPersistentData().m_128473_("SoftLandSpin");
        drone.getPersistentData().m_128473_("SoftLandBeepAt");
        if (drone instanceof AdvancedDroneEntity advancedDrone) {
            advancedDrone.setSoftLandSpin(0.0F);
        }
        // EmpKill also removes the drone from findLookedDrone and the chain search; the timers
        // start at 0, and the fall start height and fall acceleration are recorded.
        drone.getPersistentData().m_128379_("EmpKill", true);
        drone.getPersistentData().m_128405_("EmpKillTicks", 0);
        drone.getPersistentData().m_128405_("EmpShutdownStage", 0);
        drone.getPersistentData().m_128405_("EmpShutdownTick", 0);
        drone.getPersistentData().m_128347_("FallStartY", drone.m_20186_());
        drone.getPersistentData().m_128350_("EmpFallAccel", 0.12F);
        startEmpOperatorHud(level, drone);

        level.m_8767_(ParticleTypes.f_123747_, drone.m_20185_(), drone.m_20186_() + 0.4D, drone.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_8767_(ParticleTypes.f_175830_, drone.m_20185_(), drone.m_20186_() + 0.3D, drone.m_20189_(),
                40, 0.4D, 0.4D, 0.4D, 0.35D);
        level.m_8767_(ParticleTypes.f_123762_, drone.m_20185_(), drone.m_20186_() + 0.2D, drone.m_20189_(),
                20, 0.3D, 0.3D, 0.3D, 0.04D);
        level.m_6263_(null, drone.m_20185_(), drone.m_20186_(), drone.m_20189_(),
                ModSounds.EMP_FIRE.get(), SoundSource.BLOCKS, 1.4F, 0.85F);
        level.m_6263_(null, drone.m_20185_(), drone.m_20186_(), drone.m_20189_(),
                ModSounds.POWER_DEAD.get(), SoundSource.BLOCKS, 1.0F, 0.75F);
    }

    /** 为所有连接该无人机的监视器写入 EMP HUD 状态 */
    public static void startEmpOperatorHud(ServerLevel level, DroneEntity drone) {
        // Scans the inventory item list and the offhand of every player in this level only.
        String droneUuid = drone.m_20149_();
        for (ServerPlayer p : level.m_6907_()) {
            for (ItemStack stack : p.m_150109_().f_35974_) {
                applyEmpHudToMonitor(p, stack, droneUuid);
            }
            applyEmpHudToMonitor(p, p.m_21206_(), droneUuid);
        }
    }

    private static void applyEmpHudToMonitor(ServerPlayer player, ItemStack stack, String droneUuid) {
        if (!(stack.m_41720_() instanceof AdvancedMonitorItem)) {
            return;
        }
        CompoundTag tag = stack.m_41784_();
        // Only monitors marked Linked to this drone's UUID string are changed; the written values
        // put the HUD into its strike state and clear any lock warning.
        if (!tag.m_128471_("Linked") || !droneUuid.equals(tag.m_128461_("LinkedDrone"))) {
            return;
        }
        tag.m_128379_("EmpForced", true);
        tag.m_128405_("EmpStrikePhase", 1);
        tag.m_128405_("EmpStrikeTicks", 0);
        tag.m_128405_("DroneDamageState", 2);
        tag.m_128350_("DroneHealthRatio", 0.04F);
        tag.m_128405_("DamageLagTicks", 28);
        tag.m_128350_("JamIntensity", 0.9F);
        tag.m_128405_("JamState", 2);
        tag.m_128359_("HudEffectDrone", droneUuid);
        tag.m_128473_("EmpLockWarn");
        tag.m_128473_("EmpLockCharge");
        tag.m_128473_("EmpLockAge");
        // The operator's tip and warning sound play only when the monitor's Using flag is set.
        if (tag.m_128471_("Using")) {
            player.m_5661_(
                    Component.m_237115_("tips.sbw_ew_addon.emp.operator_hit").m_130940_(ChatFormatting.RED),
                    true);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.JAM_WARNING.get(), SoundSource.PLAYERS, 0.9F, 0.7F);
        }
    }

    /**
     * With a null drone, lock tags are cleared on every monitor in every scanned inventory.
     */
    public static void clearEmpLockWarn(ServerLevel level, @Nullable DroneEntity drone) {
        String id = drone != null ? drone.m_20149_() : null;
        for (ServerPlayer p : level.m_6907_()) {
            for (ItemStack stack : p.m_150109_().f_35974_) {
                clearEmpLockOnStack(stack, id);
            }
            clearEmpLockOnStack(p.m_21206_(), id);
        }
    }

    private static void clearEmpLockOnStack(ItemStack stack, @Nullable String droneUuid) {
        if (!(stack.m_41720_() instanceof AdvancedMonitorItem)) {
            return;
        }
        CompoundTag tag = stack.m_41784_();
        // When a drone is given, a monitor is skipped only if it is Linked to a different drone,
        // so unlinked monitors are cleared too.
        if (droneUuid != null && tag.m_128471_("Linked") && !droneUuid.equals(tag.m_128461_("LinkedDrone"))) {
            return;
        }
        tag.m_128473_("EmpLockWarn");
        tag.m_128473_("EmpLockCharge");
        tag.m_128473_("EmpLockAge");
    }

    public static void notifyEmpLock(ServerLevel level, DroneEntity drone, float chargeProgress) {
        String droneUuid = drone.m_20149_();
        for (ServerPlayer p : level.m_6907_()) {
            for (ItemStack stack : p.m_150109_().f_35974_) {
                pushEmpLock(p, stack, droneUuid, chargeProgress);
            }
            pushEmpLock(p, p.m_21206_(), droneUuid, chargeProgress);
        }
    }

    /**
     * Unlike the strike HUD path, this also requires Using. Each call refreshes the charge and
     * resets EmpLockAge to 0.
     */
    private static void pushEmpLock(ServerPlayer player, ItemStack stack, String droneUuid, float charge) {
        if (!(stack.m_41720_() instanceof AdvancedMonitorItem)) {
            return;
        }
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128471_("Linked") || !droneUuid.equals(tag.m_128461_("LinkedDrone"))) {
            return;
        }
        if (!tag.m_128471_("Using")) {
            return;
        }
        boolean was = tag.m_128471_("EmpLockWarn");
        tag.m_128379_("EmpLockWarn", true);
        tag.m_128350_("EmpLockCharge", charge);
        tag.m_128405_("EmpLockAge", 0);
        // The tip and sound fire on a new warning, or when the player's tick count is a multiple
        // of 16, which limits repeats while the lock is held.
        if (!was || player.f_19797_ % 16 == 0) {
            ActionBarTips.show(player,
                    Component.m_237115_("tips.sbw_ew_addon.emp.lock_warn").m_130940_(ChatFormatting.GOLD),
                    70, 1200, "emp.lock");
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.JAM_WARNING.get(), SoundSource.PLAYERS, 0.55F, 1.35F);
        }
    }

    /**
     * Picks the drone that best matches the view direction, allowing some angular error, and then
     * requires line of sight to the winner.
     */
    @Nullable
    public static DroneEntity findLookedDrone(Level level, Player player, double range) {
        Vec3 eye = player.m_20299_(1.0F);
        Vec3 look = player.m_20154_().m_82541_();
        AABB box = player.m_20191_().m_82400_(range + 8.0D);
        List<DroneEntity> drones = level.m_6443_(DroneEntity.class, box,
                d -> d.m_6084_() && !d.getPersistentData().m_128471_("EmpKill"));

        final double baseAngleRad = Math.toRadians(14.0D);
        double shooterSpeed = player.m_20184_().m_82553_();
        if (player.m_20201_() != null && player.m_20201_() != player) {
            double vehicleSpeed = player.m_20201_().m_20184_().m_82553_();
            shooterSpeed = Math.max(shooterSpeed, vehicleSpeed);
        }

        DroneEntity best = null;
        double bestScore = Double.MAX_VALUE;
        Vec3 bestCenter = null;
        for (DroneEntity drone : drones) {
            Vec3 center = drone.m_20182_().m_82520_(0.0D, drone.m_20206_() * 0.5D, 0.0D);
            Vec3 vel = drone.m_20184_();
            double targetSpeed = vel.m_82553_();
            // Drones moving faster than 0.08 blocks per tick are aimed at a predicted point: lead
            // is distance times 0.04, clamped to between 1 and 10 ticks, so at 50 blocks the lead
            // is 2 ticks of velocity.
            if (targetSpeed > 0.08D) {
                double distEst = center.m_82554_(eye);
                // 按距离估算提前量，瞄向预测位置
                double lead = Mth.m_14008_(distEst * 0.04D, 1.0D, 10.0D);
                center = center.m_82549_(vel.m_82490_(lead));
            }
            Vec3 to = center.m_82546_(eye);
            double dist = to.m_82553_();
            // The range limits are checked against the predicted center, not the drone's current
            // position.
            if (dist < 0.75D || dist > range) {
                continue;
            }
            Vec3 dir = to.m_82490_(1.0D / dist);
            double cos = Mth.m_14008_(dir.m_82526_(look), -1.0D, 1.0D);
            double angle = Math.acos(cos);

            // 动态容差：目标越快/射击者越快，允许更大角度
            double allow = baseAngleRad + Math.min(0.35D, targetSpeed * 0.45D) + Math.min(0.20D, shooterSpeed * 0.35D);

            // A ray through the box, inflated by 1.25 plus twice the target speed, accepts the
            // drone whatever its angle.
            boolean rayHit = drone.m_20191_().m_82400_(1.25D + targetSpeed * 2.0D)
                    .m_82371_(eye, eye.m_82549_(look.m_82490_(range))).isPresent();
            if (!rayHit && angle > allow) {
                continue;
            }
            // Angle dominates the score: 0.01 rad counts as much as 20 blocks, so the most
            // centered drone wins and distance mostly settles near ties.
            double score = angle * 2000.0D + dist;
            if (score < bestScore) {
                bestScore = score;
                best = drone;
                bestCenter = center;
            }
        }
        if (best == null || bestCenter == null) {
            return null;
        }
        double dist = eye.m_82554_(bestCenter);
        // Line of sight is tested only for the winner; a block more than 0.5 blocks short of it
        // rejects the whole lookup rather than trying the next candidate.
        HitResult blockHit = level.m_45547_(new ClipContext(
                eye, bestCenter,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));
        if (blockHit.m_6662_() == HitResult.Type.BLOCK && blockHit.m_82450_().m_82554_(eye) + 0.5D < dist) {
            return null;
        }
        return best;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237115_("tooltip.sbw_ew_addon.emp.hint").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237110_("tooltip.sbw_ew_addon.emp.chain", CHAIN_MAX, (int) CHAIN_RANGE)
                .m_130940_(ChatFormatting.DARK_AQUA));
        tip.add(Component.m_237115_("tooltip.sbw_ew_addon.emp.alt_gui").m_130940_(ChatFormatting.DARK_GRAY));
        tip.add(Component.m_237110_("tooltip.sbw_ew_addon.emp.cost", ENERGY_COST).m_130940_(ChatFormatting.DARK_AQUA));
        int energy = getBatteryEnergy(stack);
        int max = getBatteryMaxEnergy(stack);
        // Zero capacity is shown as no battery.
        if (max <= 0) {
            tip.add(Component.m_237115_("gui.sbw_ew_addon.energy.no_battery").m_130940_(ChatFormatting.RED));
        } else {
            tip.add(Component.m_237110_("tooltip.sbw_ew_addon.emp.battery",
                    String.format("%,d", energy),
                    String.format("%,d", max))
                    .m_130940_(ChatFormatting.GREEN));
        }
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        // The bar shows only when a battery reports some capacity.
        return getBatteryMaxEnergy(stack) > 0;
    }

    @Override
    public int m_142158_(ItemStack stack) {
        int max = getBatteryMaxEnergy(stack);
        if (max <= 0) {
            return 0;
        }
        // The bar width is out of 13: 6000 of 8000 gives round(9.75), which is 10.
        return Math.round(13.0F * getBatteryEnergy(stack) / (float) max);
    }

    @Override
    public int m_142159_(ItemStack stack) {
        int max = getBatteryMaxEnergy(stack);
        if (max <= 0) {
            return 0xFF5555;
        }
        float pct = getBatteryEnergy(stack) / (float) max;
        // The thresholds are below 20% and below 50%; no battery returns the same value as the
        // lowest band.
        if (pct < 0.2F) {
            return 0xFF5555;
        }
        if (pct < 0.5F) {
            return 0xFFAA00;
        }
        return 0x55FF55;
    }
}
