/*
 * Implements a battery-powered handheld item that lets a server player lock onto the nearest
 * player-piloted drone within 700 blocks and view from it, as long as that drone is not controlled
 * through a fiber-optic link. All session state lives in the stack's NBT: use toggles a session
 * through startObserving and stopObserving, while tickObserver, the per-tick server step, drains
 * energy, re-parks the camera through AdvancedDroneChunkLoader and writes HUD values. Losing the
 * drone, going out of range or a parking error does not end the session at once but starts a timed
 * fail sequence that plays warning sounds and stops the session at fail tick 45. The inserted
 * battery is kept as a serialized stack and also drives the item's bar.
 */
package com.example.sbw_ew_addon;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * Observation / threat warning device. Targets drones piloted by players.
 * Ignores fiber-optic-tethered drones — those bypass EM/RF interception entirely.
 *
 * Signal range: 700 blocks from the pilot's body.
 * Energy: 100 RF/tick from the inserted battery while observing.
 */
public class DroneInterceptorItem extends Item {

    /**
     * Distance in blocks. The search methods compare squared distances against RANGE squared
     * (490000), while tickObserver compares the plain distance from the pilot body position.
     */
    public static final double RANGE = 700.0;
    public static final int ENERGY_PER_TICK = 100;
    /**
     * Tick counts inside the fail sequence as counted by InterceptFailTicks: FAIL_CRT_TICK (30)
     * starts the jam countdown and the signal-lost sound, FAIL_END_TICK (45) ends the session, and
     * FAIL_JAM_WINDOW (15) is the value the InterceptJamTime countdown starts from.
     */
    public static final int FAIL_VIDEO_TICK = 10;
    public static final int FAIL_CRIT_TICK = 20;
    public static final int FAIL_CRT_TICK = 30;
    public static final int FAIL_END_TICK = 45;
    public static final int FAIL_JAM_WINDOW = 15;

    public DroneInterceptorItem(Properties props) { super(props); }

    public static boolean isObserving(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() instanceof DroneInterceptorItem
                && stack.m_41784_().m_128471_("Observing");
    }

    /** Observing but in pre-disconnect "signal lost" warning phase (camera still linked). */
    public static boolean isFailing(ItemStack stack) {
        return isObserving(stack) && stack.m_41784_().m_128471_("InterceptFail");
    }

    /**
     * The main hand wins over the off hand. When neither hand holds an observing interceptor the
     * shared empty stack is returned, so callers test isEmpty rather than null.
     */
    public static ItemStack findActive(net.minecraft.world.entity.player.Player player) {
        if (player == null) return ItemStack.f_41583_;
        ItemStack main = player.m_21205_();
        if (isObserving(main)) return main;
        ItemStack off = player.m_21206_();
        if (isObserving(off)) return off;
        return ItemStack.f_41583_;
    }

    // ===== Battery slot helpers =====
    public static ItemStack getBattery(ItemStack interceptor) {
        // The battery is stored as a serialized stack under BatteryItem, so each call rebuilds a
        // new stack from NBT; changes to that stack persist only once setBattery writes it back.
        CompoundTag tag = interceptor.m_41784_();
        if (!tag.m_128441_("BatteryItem")) return ItemStack.f_41583_;
        return ItemStack.m_41712_(tag.m_128469_("BatteryItem"));
    }

    public static void setBattery(ItemStack interceptor, ItemStack battery) {
        CompoundTag tag = interceptor.m_41784_();
        // A null or empty battery removes the key, after which getBattery yields empty and every
        // energy read returns 0.
        if (battery == null || battery.m_41619_()) {
            tag.m_128473_("BatteryItem");
        } else {
            tag.m_128365_("BatteryItem", battery.m_41739_(new CompoundTag()));
        }
    }

    public static int getBatteryEnergy(ItemStack interceptor) {
        ItemStack bat = getBattery(interceptor);
        if (bat.m_41619_()) return 0;
        // Returns 0 when there is no battery or the battery exposes no Forge energy capability.
        return bat.getCapability(ForgeCapabilities.ENERGY)
                .map(net.minecraftforge.energy.IEnergyStorage::getEnergyStored).orElse(0);
    }

    public static int getBatteryMaxEnergy(ItemStack interceptor) {
        ItemStack bat = getBattery(interceptor);
        if (bat.m_41619_()) return 0;
        return bat.getCapability(ForgeCapabilities.ENERGY)
                .map(net.minecraftforge.energy.IEnergyStorage::getMaxEnergyStored).orElse(0);
    }

    public static boolean hasPower(ItemStack interceptor, net.minecraft.world.entity.player.Player player) {
        // Players with the instabuild ability flag skip the energy check entirely.
        if (player != null && player.m_150110_().f_35937_) return true;
        return getBatteryEnergy(interceptor) >= ENERGY_PER_TICK;
    }

    /**
     * Extraction is all-or-nothing: with 150 RF stored and an amount of 100, 100 is taken and true
     * is returned, while with 80 stored nothing is taken and false is returned. Because getBattery
     * returns a rebuilt stack, the drained battery is written back with setBattery, without which
     * the loss would be dropped.
     */
    public static boolean drainEnergy(ItemStack interceptor, net.minecraft.world.entity.player.Player player, int amount) {
        if (player != null && player.m_150110_().f_35937_) return true;
        ItemStack bat = getBattery(interceptor);
        if (bat.m_41619_()) return false;
        boolean ok = bat.getCapability(ForgeCapabilities.ENERGY).map((IEnergyStorage es) -> {
            if (es.getEnergyStored() < amount) return false;
            es.extractEnergy(amount, false);
            return true;
        }).orElse(false);
        if (ok) setBattery(interceptor, bat);
        return ok;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, net.minecraft.world.entity.player.Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Alt+right-click is handled elsewhere (opens the GUI); just pass through here.
        if (player.getPersistentData().m_128471_("AltDown")) return InteractionResultHolder.m_19098_(stack);
        if (level.m_5776_()) return InteractionResultHolder.m_19092_(stack, true);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19098_(stack);

        if (isObserving(stack)) {
            stopObserving(sp, stack, "tips.sbw_ew_addon.interceptor.stopped");
            return InteractionResultHolder.m_19096_(stack);
        }

        // Need battery + power
        if (!hasPower(stack, player)) {
            player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.interceptor.no_power")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // Don't take over FPV camera if an Advanced Monitor is in use
        if (!AdvancedDroneChunkLoader.findActiveAdvancedMonitor(sp).m_41619_()) {
            player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.interceptor.busy_fpv")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        DroneEntity target = findNearestPiloted((ServerLevel) level, sp.m_20182_());
        // When no RF-controlled drone is in range, a second search for fiber-tethered drones only
        // selects the message, telling the player that a drone exists but cannot be intercepted.
        if (target == null) {
            DroneEntity fiberTarget = findNearestFiberPiloted((ServerLevel) level, sp.m_20182_());
            String key = (fiberTarget != null)
                    ? "tips.sbw_ew_addon.interceptor.fiber_immune"
                    : "tips.sbw_ew_addon.interceptor.no_target";
            player.m_5661_(Component.m_237115_(key).m_130940_(ChatFormatting.YELLOW), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        startObserving(sp, stack, target);
        return InteractionResultHolder.m_19096_(stack);
    }

    public static void startObserving(ServerPlayer sp, ItemStack stack, DroneEntity target) {
        // Leftover fail tags are cleared first so a new link never begins partway through a fail
        // sequence. The noise of 0.82 set here is replaced by tickObserver on each live tick. The
        // distance in the linked message is measured from the body position that getBodyPos reads
        // from the same tag after the park calls.
        CompoundTag tag = stack.m_41784_();
        clearFailTags(tag);
        tag.m_128379_("Observing", true);
        tag.m_128359_("ObservedDrone", target.m_20149_());
        tag.m_128350_("InterceptNoise", 0.82f);
        AdvancedDroneChunkLoader.beginFpvPark(sp, tag);
        AdvancedDroneChunkLoader.parkOnDrone(sp, target, tag);
        tag.m_128347_("PosX", target.m_20185_());
        tag.m_128347_("PosY", target.m_20186_());
        tag.m_128347_("PosZ", target.m_20189_());
        Vec3 body = AdvancedDroneChunkLoader.getBodyPos(sp, tag);
        double d = body.m_82554_(target.m_20182_());
        sp.m_5661_(Component.m_237110_("tips.sbw_ew_addon.interceptor.linked", d)
                .m_130940_(ChatFormatting.GREEN), true);
    }

    public static void stopObserving(ServerPlayer sp, ItemStack stack, @Nullable String key) {
        CompoundTag tag = stack.m_41784_();
        // hadSession is read before Observing is cleared, so endFpvPark still runs when the tag
        // shows any trace of a park (FpvParkActive or PilotBodyX) even if Observing was already
        // false. The camera is reset to the player whenever it points elsewhere, and a null key
        // stops without a message.
        boolean hadSession = tag.m_128471_("Observing")
                || tag.m_128471_("FpvParkActive")
                || tag.m_128441_("PilotBodyX");
        tag.m_128379_("Observing", false);
        tag.m_128473_("ObservedDrone");
        tag.m_128473_("InterceptNoise");
        tag.m_128473_("HudDist");
        clearFailTags(tag);
        if (hadSession) AdvancedDroneChunkLoader.endFpvPark(sp, tag);
        if (sp.m_8954_() != sp) sp.m_9213_(sp);
        if (key != null) sp.m_5661_(Component.m_237115_(key).m_130940_(ChatFormatting.GRAY), true);
    }

    private static void clearFailTags(CompoundTag tag) {
        tag.m_128473_("InterceptFail");
        tag.m_128473_("InterceptFailTicks");
        tag.m_128473_("InterceptJamTime");
        tag.m_128473_("InterceptFailReason");
    }

    /** Starts the pre-disconnect jamming / "signal lost" warning before the camera is cut. */
    public static void beginFailSequence(ServerPlayer sp, ItemStack stack, String reason) {
        // Does nothing unless the stack is observing and not already failing, so repeated triggers
        // on later ticks neither restart the count nor replay the warning sound. A null reason is
        // stored as lost.
        if (!isObserving(stack)) return;
        CompoundTag tag = stack.m_41784_();
        if (tag.m_128471_("InterceptFail")) return;
        tag.m_128379_("InterceptFail", true);
        tag.m_128405_("InterceptFailTicks", 0);
        tag.m_128359_("InterceptFailReason", reason == null ? "lost" : reason);
        tag.m_128350_("InterceptNoise", 1.0f);
        tag.m_128473_("HudDist");
        sp.m_9236_().m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                ModSounds.JAM_WARNING.get(), SoundSource.PLAYERS, 0.85f, 0.65f);
    }

    public static void notifyDroneDestroyed(ServerLevel sl, String droneUuid) {
        if (sl == null || droneUuid == null || droneUuid.isEmpty()) return;
        // Checks every player in that level and starts a destroyed fail sequence for each one
        // whose active interceptor's ObservedDrone string equals the given UUID.
        for (ServerPlayer sp : sl.m_6907_()) {
            ItemStack s = findActive(sp);
            if (s.m_41619_()) continue;
            if (!droneUuid.equals(s.m_41784_().m_128461_("ObservedDrone"))) continue;
            beginFailSequence(sp, s, "destroyed");
        }
    }

    /** Server tick: pick up the linked drone and (re)attach the player's camera. */
    public static void tickObserver(ServerPlayer sp, ItemStack stack) {
        if (!isObserving(stack)) return;
        CompoundTag tag = stack.m_41784_();

        // While failing, the normal path with its energy drain, range check and HUD update is
        // skipped, so failing ticks cost no energy.
        if (tag.m_128471_("InterceptFail")) {
            tickFailSequence(sp, stack, tag);
            return;
        }

        // Energy is drained before the drone is resolved, so a tick that then enters a fail
        // sequence has still cost ENERGY_PER_TICK. Running dry stops the session at once, with no
        // fail sequence.
        if (!drainEnergy(stack, sp, ENERGY_PER_TICK)) {
            stopObserving(sp, stack, "tips.sbw_ew_addon.interceptor.no_power");
            return;
        }

        DroneEntity drone = resolveObserved(sp, tag);
        if (drone == null) { beginFailSequence(sp, stack, "lost"); return; }
        Vec3 body = AdvancedDroneChunkLoader.getBodyPos(sp, tag);
        double distToDrone = body.m_82554_(drone.m_20182_());
        // The distance is taken from the body position returned by getBodyPos, and only a value
        // strictly above 700 starts the range fail.
        if (distToDrone > RANGE) { beginFailSequence(sp, stack, "range"); return; }

        // Any error while re-parking becomes a lost-signal fail instead of escaping the tick.
        try {
            AdvancedDroneChunkLoader.beginFpvPark(sp, tag);
            AdvancedDroneChunkLoader.parkOnDrone(sp, drone, tag);
        } catch (Throwable t) {
            beginFailSequence(sp, stack, "lost");
            return;
        }

        // ===== HUD: noise grows with distance, plus periodic flicker =====
        float noise = (float) (0.78 + 0.22 * Math.min(1.0, distToDrone / RANGE));
        if ((sp.f_19797_ & 1) == 0) noise += sp.m_217043_().m_188501_() * 0.18f;
        if ((sp.f_19797_ % 11) < 2) noise = Math.min(1.0f, noise + 0.12f);
        tag.m_128350_("InterceptNoise", Math.min(1.0f, noise));
        tag.m_128405_("HudEnergy", getBatteryEnergy(stack));
        tag.m_128405_("HudMaxEnergy", getBatteryMaxEnergy(stack));
        tag.m_128350_("HudDist", (float) distToDrone);
        // These overwrite the drone position that startObserving wrote, so the tag holds the last
        // position seen on a live tick.
        tag.m_128347_("PosX", drone.m_20185_());
        tag.m_128347_("PosY", drone.m_20186_());
        tag.m_128347_("PosZ", drone.m_20189_());

        if (sp.m_9236_() instanceof ServerLevel sl) {
            FpvThreatWarnings.notifyInterceptVictim(sl, drone, sp, distToDrone);
        }
    }

    private static void tickFailSequence(ServerPlayer sp, ItemStack stack, CompoundTag tag) {
        // beginFailSequence sets the count to 0, so the first call here sees 1. At tick 30 the jam
        // countdown is set to 15 and then decremented in the same call to 14. It reaches 0 and is
        // removed at tick 44, and the session stops at tick 45.
        int ticks = tag.m_128451_("InterceptFailTicks") + 1;
        tag.m_128405_("InterceptFailTicks", ticks);
        tag.m_128350_("InterceptNoise", 1.0f);

        // The park is refreshed only while one appears to be in progress. Errors are swallowed
        // because the session ends at tick 45 either way.
        if (tag.m_128471_("FpvParkActive") || tag.m_128441_("PilotBodyX")) {
            try { AdvancedDroneChunkLoader.beginFpvPark(sp, tag); } catch (Throwable ignored) {}
        }

        // Final jam window before the camera is cut.
        if (ticks == FAIL_CRT_TICK) {
            tag.m_128405_("InterceptJamTime", FAIL_JAM_WINDOW);
            sp.m_9236_().m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                    ModSounds.SIGNAL_LOST.get(), SoundSource.PLAYERS, 0.9f, 0.85f);
        }
        if (tag.m_128441_("InterceptJamTime")) {
            int timer = tag.m_128451_("InterceptJamTime") - 1;
            if (timer <= 0) tag.m_128473_("InterceptJamTime");
            else tag.m_128405_("InterceptJamTime", timer);
        }

        if (ticks >= FAIL_END_TICK) {
            stopObserving(sp, stack, "tips.sbw_ew_addon.interceptor.signal_cut");
        }
    }

    @Nullable
    private static DroneEntity resolveObserved(ServerPlayer sp, CompoundTag tag) {
        // Re-checks on every tick that the drone exists, is alive, is not removed, is still
        // actively piloted and is not fiber-tethered. Any failure returns null, which tickObserver
        // turns into a lost-signal fail.
        String id = tag.m_128461_("ObservedDrone");
        if (id == null || id.isEmpty()) return null;
        DroneEntity d = JammerBlockEntity.findDroneByUuid(sp.m_284548_(), id);
        if (d == null || !d.m_6084_() || d.m_213877_()) return null;
        if (!isActivelyPiloted(sp.m_284548_(), d)) return null;
        if (isFiberPiloted(sp.m_284548_(), d)) return null;
        return d;
    }

    /**
     * Returns the nearest drone within range that is RF/EM controlled by a player
     * (drone has a controller, that controller is alive, AND the drone is not currently
     * tethered to that controller via a linked fiber-optic cable).
     */
    @Nullable
    public static DroneEntity findNearestPiloted(ServerLevel level, Vec3 from) {
        // Starting bestDist at RANGE squared both limits the search to 700 blocks and lets squared
        // distances be compared directly. Because the test is dd > bestDist, a later drone at
        // exactly the same distance replaces the earlier one.
        DroneEntity best = null;
        double bestDist = RANGE * RANGE;
        for (DroneEntity d : DroneTickRegistry.dronesIn(level)) {
            if (d == null || !d.m_6084_() || d.m_213877_()) continue;
            if (!isActivelyPiloted(level, d)) continue;
            if (isFiberPiloted(level, d)) continue; // wired control = immune
            double dd = from.m_82557_(d.m_20182_());
            if (dd > bestDist) continue;
            bestDist = dd;
            best = d;
        }
        return best;
    }

    /**
     * Returns the nearest piloted drone that is FIBER-OPTIC tethered (so the player can
     * get a useful "you can't detect this one" hint). Null if none in range.
     */
    @Nullable
    public static DroneEntity findNearestFiberPiloted(ServerLevel level, Vec3 from) {
        // Same scan as findNearestPiloted, but with the fiber test inverted so only tethered
        // drones are kept.
        DroneEntity best = null;
        double bestDist = RANGE * RANGE;
        for (DroneEntity d : DroneTickRegistry.dronesIn(level)) {
            if (d == null || !d.m_6084_() || d.m_213877_()) continue;
            if (!isActivelyPiloted(level, d)) continue;
            if (!isFiberPiloted(level, d)) continue;
            double dd = from.m_82557_(d.m_20182_());
            if (dd > bestDist) continue;
            bestDist = dd;
            best = d;
        }
        return best;
    }

    /** True if the drone is linked and its controlling player is present and alive. */
    public static boolean isActivelyPiloted(ServerLevel level, DroneEntity d) {
        try {
            // The controller UUID is kept as a string in synched data, where empty, none or
            // undefined mean no controller. Any exception, including a malformed string rejected
            // by UUID.fromString, yields false.
            String ctrlUUID = d.m_20088_().m_135370_(DroneEntity.CONTROLLER);
            if (ctrlUUID == null || ctrlUUID.isEmpty() || "none".equals(ctrlUUID) || "undefined".equals(ctrlUUID)) {
                return false;
            }
            Boolean linked = d.m_20088_().m_135370_(DroneEntity.LINKED);
            if (linked == null || !linked) return false;
            Player p = level.m_46003_(UUID.fromString(ctrlUUID));
            return p != null && p.m_6084_();
        } catch (Throwable ignored) { return false; }
    }

    /** True if the drone has a linked fiber-optic cable to its controlling player's monitor. */
    public static boolean isFiberPiloted(ServerLevel level, DroneEntity d) {
        if (d == null || level == null) return false;
        try {
            // A drone counts as fiber-piloted only when its controller is in this level and
            // FiberOpticCable returns a non-empty monitor for the drone's UUID string. Any
            // exception yields false.
            String ctrlUUID = d.m_20088_().m_135370_(DroneEntity.CONTROLLER);
            if (ctrlUUID == null || ctrlUUID.isEmpty() || "none".equals(ctrlUUID) || "undefined".equals(ctrlUUID)) {
                return false;
            }
            Player ctrl = level.m_46003_(UUID.fromString(ctrlUUID));
            if (ctrl == null) return false;
            ItemStack mon = FiberOpticCable.findLinkedMonitorWithFiber(ctrl, d.m_20149_());
            return mon != null && !mon.m_41619_();
        } catch (Throwable ignored) { return false; }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level world, List<net.minecraft.network.chat.Component> tip, TooltipFlag flag) {
        // Show context-appropriate hint: bare-hand right-click vs ALT+right-click for GUI
        tip.add(Component.m_237115_("tooltip.sbw_ew_addon.interceptor.alt_gui").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237115_("tooltip.sbw_ew_addon.interceptor.use").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237110_("tooltip.sbw_ew_addon.interceptor.range", (int) RANGE).m_130940_(ChatFormatting.DARK_AQUA));
        tip.add(Component.m_237110_("tooltip.sbw_ew_addon.interceptor.drain", ENERGY_PER_TICK).m_130940_(ChatFormatting.DARK_GRAY));
        tip.add(Component.m_237115_("tooltip.sbw_ew_addon.interceptor.fiber_immune").m_130940_(ChatFormatting.DARK_GRAY));
        if (isObserving(stack)) {
            tip.add(Component.m_237115_("tooltip.sbw_ew_addon.interceptor.active").m_130940_(ChatFormatting.GREEN));
        }
        super.m_7373_(stack, world, tip, flag);
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        // The bar is shown only when an inserted battery reports a positive maximum energy.
        return getBatteryMaxEnergy(stack) > 0;
    }

    @Override
    public int m_142158_(ItemStack stack) {
        int max = getBatteryMaxEnergy(stack);
        if (max <= 0) return 0;
        // The width is scaled to 13 steps: 5000 of 10000 RF gives round(6.5) = 7.
        return Math.round(13f * getBatteryEnergy(stack) / max);
    }

    @Override
    public int m_142159_(ItemStack stack) {
        int max = getBatteryMaxEnergy(stack);
        // Colour bands: red when there is no battery or the charge is below 20%, orange below 50%,
        // green otherwise; for example, 30% shows orange.
        if (max <= 0) return 0xFF5555;
        float pct = getBatteryEnergy(stack) / (float) max;
        if (pct < 0.2f) return 0xFF5555;
        if (pct < 0.5f) return 0xFFAA00;
        return 0x55FF55;
    }
}
