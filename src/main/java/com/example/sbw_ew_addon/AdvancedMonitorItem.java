package com.example.sbw_ew_addon;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.item.misc.MonitorItem;
import com.atsuishio.superbwarfare.tools.EntityFindUtil;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Advanced monitor: SBW monitor with FPV flight through the linked drone (ghost park), a battery ("BatteryItem")
 * drained by power mode, distance / jammer signal state, and an optional fiber-optic link ("FiberCableItem").
 * Right-click while linked enters or leaves FPV ("Using"); each tick the server drives the park, the signal tags,
 * the battery and the fiber cable.
 */
public class AdvancedMonitorItem extends MonitorItem {
    /** Ticks the linked drone may be missing before FPV ends. */
    private static final int MISS_LIMIT = 40;
    /** Ticks an EMP strike shows its flash phase (1) before the dead-screen phase (2). */
    private static final int STRIKE_FLASH_TICKS = 20;
    /** Ticks without a refresh before an EMP lock warning expires (the EMP gun refreshes every 4 ticks). */
    private static final int LOCK_WARN_TICKS = 10;

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player.getPersistentData().m_128471_("AltDown")) return InteractionResultHolder.m_19098_(stack);
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128471_("Linked") || tag.m_128451_("LinkCooldown") > 0) return InteractionResultHolder.m_19100_(stack);
        boolean using = !tag.m_128471_("Using");
        tag.m_128379_("Using", using);
        tag.m_128473_("DroneMissTicks");
        if (!using && player instanceof ServerPlayer sp) endSession(sp, tag, null);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        CompoundTag tag = stack.m_41784_();
        if (tag.m_128451_("LinkCooldown") > 0) tag.m_128405_("LinkCooldown", tag.m_128451_("LinkCooldown") - 1);
        if (level.f_46443_ || !(entity instanceof ServerPlayer sp)) return;
        ageEmpTags(tag);

        boolean linked = tag.m_128471_("Linked");
        DroneEntity drone = linked ? JammerBlockEntity.findDroneByUuid(level, tag.m_128461_("LinkedDrone")) : null;
        boolean fiber = linked && drone != null && FiberOpticCable.isFiberLinkActive(stack);
        if (!fiber && tag.m_128441_(FiberWinch.TAG_PINS)) clearFiberState(stack, level);
        double fiberUsed = fiber ? tickFiber(sp, stack, tag, drone) : 0;

        if (drone != null) writeSignal(sp, stack, tag, drone, fiber, fiberUsed);

        if (!tag.m_128471_("Using")) return;
        if (!linked || (sp.m_21205_() != stack && sp.m_21206_() != stack)) {
            endSession(sp, tag, null);
            return;
        }
        if (drone == null || !drone.m_6084_()) {
            int miss = tag.m_128451_("DroneMissTicks") + 1;
            tag.m_128405_("DroneMissTicks", miss);
            if (miss >= MISS_LIMIT) endSession(sp, tag, null);
            return;
        }
        tag.m_128473_("DroneMissTicks");
        if (!DroneInterceptorItem.drainEnergy(stack, sp, AdvancedMonitorSignals.energyCostPerTick(mode(tag)))) {
            endSession(sp, tag, "tips.sbw_ew_addon.monitor.no_power");
            return;
        }
        AdvancedDroneChunkLoader.tickPilot(sp, drone);
    }

    /**
     * Signal tags read by the movement gate and the HUD: DistRangeCut, JamState (0..3), JamIntensity. While control is
     * cut the drone's inputs are released, so it hovers instead of keeping the last input it took.
     */
    private static void writeSignal(ServerPlayer sp, ItemStack stack, CompoundTag tag, DroneEntity drone,
                                    boolean fiber, double fiberUsed) {
        int state = 0;
        float intensity = 0f;
        boolean cut;
        if (fiber) {
            cut = fiberUsed > FiberOpticCable.maxLengthBlocks(stack);
        } else {
            int mode = mode(tag);
            double dist = AdvancedDroneChunkLoader.getBodyPos(sp, tag).m_82554_(drone.m_20182_());
            int distState = AdvancedMonitorSignals.distSignalState(dist, mode);
            cut = distState >= 3;
            state = Math.min(2, distState);
            intensity = AdvancedMonitorSignals.distStaticIntensity(dist, mode);
            JammerBlockEntity.JammerInfo jam = JammerBlockEntity.getClosestJammer(drone);
            if (jam.jamRadius > 0 && jam.distance <= jam.jamRadius) {
                state = Math.max(state, jam.distance <= jam.criticalRadius ? 3 : jam.distance <= jam.moderateRadius ? 2 : 1);
                double depth = (jam.jamRadius - jam.distance) / Math.max(1.0E-3, jam.jamRadius - jam.criticalRadius);
                intensity = Math.max(intensity, 0.35f + 0.65f * (float) Mth.m_14008_(depth, 0, 1));
            }
        }
        if (tag.m_128471_("EmpForced")) {
            state = Math.max(state, 2);
            intensity = Math.max(intensity, 0.9f);
        }
        tag.m_128379_("DistRangeCut", cut);
        tag.m_128405_("JamState", state);
        tag.m_128350_("JamIntensity", intensity);
        boolean controls = sp.m_20149_().equals(drone.m_20088_().m_135370_(DroneEntity.CONTROLLER));
        if (controls && (cut || state >= 3 || tag.m_128471_("EmpForced"))) releaseInputs(drone);
    }

    /** Server fiber loop: routes the cable from the operator to the drone, writes tension and tip, syncs clients. */
    private static double tickFiber(ServerPlayer sp, ItemStack stack, CompoundTag tag, DroneEntity drone) {
        Vec3 anchor = FiberOpticCable.anchorPos(sp, tag);
        Vec3 tip = drone.m_20182_().m_82520_(0, drone.m_20206_() * 0.45, 0);
        List<Vec3> pins = FiberWinch.tick(sp.m_284548_(), stack, anchor, tip, drone);
        double used = FiberPathfinder.pathLength(pins);
        float tension = FiberWinch.tension(used, FiberOpticCable.maxLengthBlocks(stack));
        tag.m_128350_("FiberTension", tension);
        tag.m_128347_("FiberTipX", tip.f_82479_);
        tag.m_128347_("FiberTipY", tip.f_82480_);
        tag.m_128347_("FiberTipZ", tip.f_82481_);
        if ((sp.f_19797_ & 3) == 0) FiberCableSyncPacket.broadcast(sp.m_284548_(), drone.m_20148_(), true, tension, pins);
        return used;
    }

    /** EMP strike: phase 1 (flash) then 2; lock warnings expire when the EMP gun stops refreshing them. */
    private static void ageEmpTags(CompoundTag tag) {
        if (tag.m_128471_("EmpForced")) {
            int t = tag.m_128451_("EmpStrikeTicks") + 1;
            tag.m_128405_("EmpStrikeTicks", t);
            if (t >= STRIKE_FLASH_TICKS) tag.m_128405_("EmpStrikePhase", 2);
        }
        if (tag.m_128441_("EmpLockAge")) {
            int age = tag.m_128451_("EmpLockAge") + 1;
            if (age > LOCK_WARN_TICKS) {
                tag.m_128473_("EmpLockWarn");
                tag.m_128473_("EmpLockCharge");
                tag.m_128473_("EmpLockAge");
            } else {
                tag.m_128405_("EmpLockAge", age);
            }
        }
    }

    private static int mode(CompoundTag tag) {
        return tag.m_128441_("Mode") ? tag.m_128451_("Mode") : 1;
    }

    /** Leaves FPV: ends the park (body restored, decoy removed), releases the drone's inputs, optional red tip. */
    private static void endSession(ServerPlayer sp, CompoundTag tag, @Nullable String tipKey) {
        tag.m_128379_("Using", false);
        if (tag.m_128471_("FpvParkActive") || tag.m_128441_("PilotBodyX") || tag.m_128403_("PilotDecoyUUID")) {
            AdvancedDroneChunkLoader.endFpvPark(sp, tag);
        }
        tag.m_128473_("DroneMissTicks");
        DroneEntity drone = JammerBlockEntity.findDroneByUuid(sp.m_9236_(), tag.m_128461_("LinkedDrone"));
        if (drone != null && sp.m_20149_().equals(drone.m_20088_().m_135370_(DroneEntity.CONTROLLER))) releaseInputs(drone);
        if (sp.m_8954_() instanceof DroneEntity) sp.m_9213_(sp);
        if (tipKey != null) sp.m_5661_(Component.m_237115_(tipKey).m_130940_(ChatFormatting.RED), true);
    }

    private static void releaseInputs(DroneEntity drone) {
        drone.setLeftInputDown(false);
        drone.setRightInputDown(false);
        drone.setForwardInputDown(false);
        drone.setBackInputDown(false);
        drone.setUpInputDown(false);
        drone.setDownInputDown(false);
        drone.mouseInput(0, 0);
    }

    /** Removes the cable state of the monitor and tells clients to drop the cable of its linked drone. */
    public static void clearFiberState(ItemStack monitor, Level level) {
        CompoundTag tag = monitor.m_41784_();
        FiberWinch.clear(tag);
        for (String k : new String[]{"FiberTipX", "FiberTipY", "FiberTipZ", "FiberTension"}) tag.m_128473_(k);
        if (level instanceof ServerLevel sl) {
            try {
                FiberCableSyncPacket.broadcast(sl, UUID.fromString(tag.m_128461_("LinkedDrone")), false, 0f, List.of());
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    public static void clearTransientHudEffects(ItemStack monitor) {
        clearTransientHudEffects(monitor.m_41784_());
    }

    /** Drops the EMP, damage, jamming and threat HUD state. */
    public static void clearTransientHudEffects(CompoundTag tag) {
        for (String k : new String[]{"EmpForced", "EmpStrikePhase", "EmpStrikeTicks", "EmpLockWarn", "EmpLockCharge",
                "EmpLockAge", "DamageLagTicks", "DroneDamageState", "DroneHealthRatio", "DroneRepairingTicks",
                "FlareCooldown", "JamState", "JamIntensity", "DistRangeCut", "HudEffectDrone"}) {
            tag.m_128473_(k);
        }
        FpvThreatWarnings.clearThreatTags(tag);
    }

    /**
     * Reset from the monitor GUI: leaves FPV, unlinks and frees the drone, back to remote mode; the spool
     * ("FiberCableItem") stays in the monitor.
     */
    public static void softUnlinkKeepSpool(Player player, ItemStack monitor, @Nullable DroneEntity drone) {
        CompoundTag tag = monitor.m_41784_();
        clearFiberState(monitor, player.m_9236_());
        tag.m_128379_("Using", false);
        if (player instanceof ServerPlayer sp) endSession(sp, tag, null);
        if (drone != null && player.m_20149_().equals(drone.m_20088_().m_135370_(DroneEntity.CONTROLLER))) {
            drone.m_20088_().m_135381_(DroneEntity.CONTROLLER, "none");
            drone.m_20088_().m_135381_(DroneEntity.LINKED, false);
        }
        MonitorItem.disLink(monitor, player);
        clearTransientHudEffects(tag);
        FiberOpticCable.setLinkMode(monitor, FiberOpticCable.MODE_REMOTE);
        tag.m_128405_("Mode", 1);
    }

    /** Client, every tick: once no FPV session is left, gives the camera back to the player and drops the FPV chunk range. */
    public static void clientTickFpvCameraWatchdog() {
        Client.watchdog();
    }

    /** Client, after a screen closes: restarts the engine sound of the linked advanced drone. */
    public static void armEngineBuzzForLinked(Level level, CompoundTag monitorTag) {
        if (EntityFindUtil.findDrone(level, monitorTag.m_128461_("LinkedDrone")) instanceof AdvancedDroneEntity drone) {
            drone.requestClientEngineSoundRestart();
        }
    }

    /** Client-only code, kept apart so the item class never loads client classes on a server. */
    private static final class Client {
        private static int idleTicks;

        static void watchdog() {
            Minecraft mc = Minecraft.m_91087_();
            Player player = mc.f_91074_;
            if (player != null && !AdvancedDroneChunkLoader.findActiveFpvSession(player).m_41619_()) {
                idleTicks = 0;
                return;
            }
            if (idleTicks < 5) {
                idleTicks++;
                return;
            }
            Entity cam = mc.m_91288_();
            if (player != null && cam != player && (cam == null || cam instanceof DroneEntity || cam.m_213877_())) {
                mc.m_91118_(player);
            }
            if (FpvChunkRange.isActive()) FpvChunkRange.update(false, 0, 0, 0);
        }
    }
}
