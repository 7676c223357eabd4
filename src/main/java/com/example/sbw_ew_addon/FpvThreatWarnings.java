/*
 * Runs a per-call threat scan for a drone pilot on the server. updateForPilot checks the pilot's
 * monitor stack and gathers three independent results: seeker holders aiming at the drone,
 * missiles homing on it, and interceptor holders observing it. It writes these into the monitor's
 * tag, sends a ThreatSnapshot packet to the pilot and plays alarm sounds limited by a cooldown.
 * The AA and intercept flags fade over 16 further calls through age counters, while the missile
 * flags are removed as soon as no missile qualifies. notifyInterceptVictim writes the same
 * intercept keys from outside the scan, so both paths share InterceptWarn, InterceptWarnDist and
 * InterceptWarnAge.
 */
package com.example.sbw_ew_addon;

import com.atsuishio.superbwarfare.entity.projectile.MissileProjectile;
import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.item.gun.launcher.IglaItem;
import com.atsuishio.superbwarfare.item.gun.launcher.JavelinItem;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side threat scan for FPV pilots — missiles, nearby hard locks (AA/IGLA/Javelin),
 * and anti-FPV interceptor devices targeting this drone.
 */
public final class FpvThreatWarnings {

    /**
     * Half-width in blocks by which the drone's bounding box is grown to find candidate missiles;
     * it is a box, not a sphere, so its corners reach further.
     */
    public static final double MISSILE_SCAN = 320.0;
    /**
     * Reach in blocks for seeker holders, used to grow the search box, as the distance cutoff, and
     * as the divisor of the nearness term in scanAaLock.
     */
    public static final double AA_SEEK_RANGE = 280.0;
    /**
     * Missiles whose estimated time to arrival is this many seconds or more are not reported.
     */
    public static final double MISSILE_WARN_ETA = 45.0;

    // ~14° seeker cone around the drone
    private static final double AA_SEEK_DOT = Math.cos(Math.toRadians(14.0));

    private FpvThreatWarnings() {
    }

    /**
     * Result of scanMissiles; when active, etaSec is whole seconds rounded up and at least 1.
     */
    public record MissileInfo(boolean active, int etaSec, boolean maneuver) {
        static final MissileInfo NONE = new MissileInfo(false, 0, false);
    }

    /**
     * Result of scanAaLock; progress is in 0..1 and at least 0.92 when hardLock is set.
     */
    public record AaLockInfo(boolean active, boolean hardLock, float progress) {
        static final AaLockInfo NONE = new AaLockInfo(false, false, 0f);
    }

    /**
     * Result of scanInterceptor; dist is the distance in blocks from the nearest observing
     * interceptor's body to the drone.
     */
    public record InterceptInfo(boolean active, float dist) {
        static final InterceptInfo NONE = new InterceptInfo(false, 0f);
    }

    /**
     * Flat copy of the three scan results, sent to the pilot's client in FpvThreatHudPacket and
     * used by playAlarms to pick sounds.
     */
    public record ThreatSnapshot(
            boolean missile,
            int missileEtaSec,
            boolean maneuver,
            boolean aa,
            boolean aaHard,
            float aaProgress,
            boolean intercept,
            float interceptDist
    ) {

        /**
         * All-false snapshot sent when the monitor is not in use, so the client HUD drops any
         * earlier warning.
         */
        static ThreatSnapshot empty() {
            return new ThreatSnapshot(false, 0, false, false, false, 0f, false, 0f);
        }

        static ThreatSnapshot from(AaLockInfo aa, MissileInfo missile, InterceptInfo intercept) {
            return new ThreatSnapshot(
                    missile.active(),
                    missile.etaSec(),
                    missile.maneuver(),
                    aa.active(),
                    aa.hardLock(),
                    aa.progress(),
                    intercept.active(),
                    intercept.dist()
            );
        }

        /**
         * True if any of the three threat kinds is active; playAlarms stays silent and leaves its
         * cooldown untouched otherwise.
         */
        boolean any() {
            return missile || aa || intercept;
        }
    }

    /**
     * Removes every warning key written by this class except the alarm cooldown ThreatAlarmCool; a
     * null tag is ignored.
     */
    public static void clearThreatTags(CompoundTag tag) {
        if (tag == null) {
            return;
        }
        tag.m_128473_("MissileWarn");
        tag.m_128473_("MissileEtaSec");
        tag.m_128473_("MissileManeuver");
        tag.m_128473_("AaLockWarn");
        tag.m_128473_("AaLockHard");
        tag.m_128473_("AaLockAge");
        tag.m_128473_("AaLockProgress");
        tag.m_128473_("InterceptWarn");
        tag.m_128473_("InterceptWarnDist");
        tag.m_128473_("InterceptWarnAge");
    }

    /**
     * Runs one full scan for the drone's pilot. Nothing happens for a null drone or pilot, an
     * empty monitor, or a drone outside a server level. The monitor tag must have both Using and
     * Linked true; otherwise stale warnings are cleared and an empty snapshot is sent. Tags are
     * written before the packet is sent, so the periodic inventory sync in syncPacket carries this
     * call's values.
     */
    public static void updateForPilot(AdvancedDroneEntity drone, ServerPlayer pilot, ItemStack monitor) {
        if (drone == null || pilot == null || monitor.m_41619_()) {
            return;
        }
        if (!(drone.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag tag = monitor.m_41784_();
        if (!tag.m_128471_("Using") || !tag.m_128471_("Linked")) {
            clearThreatTags(tag);
            syncPacket(pilot, ThreatSnapshot.empty());
            return;
        }

        // The three scans are independent of each other; the two that look at players skip the
        // pilot.
        AaLockInfo aa = scanAaLock(level, drone, pilot);
        MissileInfo missile = scanMissiles(level, drone);
        InterceptInfo intercept = scanInterceptor(level, drone, pilot);

        applyAa(tag, aa);
        applyMissile(tag, missile);
        applyIntercept(tag, intercept);

        ThreatSnapshot snap = ThreatSnapshot.from(aa, missile, intercept);
        syncPacket(pilot, snap);
        playAlarms(pilot, tag, snap);
    }

    /** Warns every player whose active monitor is linked to the given drone that it is being intercepted. */
    public static void notifyInterceptVictim(ServerLevel level, DroneEntity drone, @Nullable ServerPlayer interceptor, double dist) {
        // The interceptor is matched by UUID and skipped, so the player doing the intercepting is
        // not warned. Every other player's main inventory list and offhand stack are checked.
        if (level == null || drone == null) {
            return;
        }
        // String UUID compared against each monitor's LinkedDrone key.
        String id = drone.m_20149_();
        for (ServerPlayer p : level.m_6907_()) {
            if (interceptor != null && p.m_20148_().equals(interceptor.m_20148_())) {
                continue;
            }
            for (ItemStack stack : p.m_150109_().f_35974_) {
                pushInterceptOnStack(p, stack, id, dist);
            }
            pushInterceptOnStack(p, p.m_21206_(), id, dist);
        }
    }

    /**
     * Marks a stack only if it is an AdvancedMonitorItem, linked to this drone by UUID string, and
     * currently in Using mode.
     */
    private static void pushInterceptOnStack(ServerPlayer player, ItemStack stack, String droneUuid, double dist) {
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
        // The old flag is read first, so the action bar and sound fire once on a new warning.
        // While the flag stays set, they repeat only on ticks where the player's tick count is a
        // multiple of 20, about once a second. Resetting InterceptWarnAge to 0 restarts the
        // 16-call fade in applyIntercept.
        boolean was = tag.m_128471_("InterceptWarn");
        tag.m_128379_("InterceptWarn", true);
        tag.m_128350_("InterceptWarnDist", (float) dist);
        tag.m_128405_("InterceptWarnAge", 0);
        if (!was || player.f_19797_ % 20 == 0) {
            ActionBarTips.show(
                    player,
                    Component.m_237115_("tips.sbw_ew_addon.interceptor.victim_warn")
                            .m_130940_(ChatFormatting.GOLD),
                    70,
                    1400,
                    "intercept.warn"
            );
            player.m_9236_().m_6263_(
                    null,
                    player.m_20185_(),
                    player.m_20186_(),
                    player.m_20189_(),
                    ModSounds.JAM_WARNING.get(),
                    SoundSource.PLAYERS,
                    0.65f,
                    0.85f
            );
        }
    }

    /**
     * Refreshes the AA keys on a detection; without one, an existing warning is kept while its age
     * climbs. Example: age is 0 after the last hit, 16 silent calls raise it to 16 and keep the
     * warning, and the 17th call reaches 17 > 16 and removes all four keys.
     */
    private static void applyAa(CompoundTag tag, AaLockInfo aa) {
        if (aa.active()) {
            tag.m_128379_("AaLockWarn", true);
            tag.m_128379_("AaLockHard", aa.hardLock());
            tag.m_128350_("AaLockProgress", aa.progress());
            tag.m_128405_("AaLockAge", 0);
        } else if (tag.m_128471_("AaLockWarn")) {
            int age = tag.m_128451_("AaLockAge") + 1;
            if (age > 16) {
                tag.m_128473_("AaLockWarn");
                tag.m_128473_("AaLockHard");
                tag.m_128473_("AaLockProgress");
                tag.m_128473_("AaLockAge");
            } else {
                tag.m_128405_("AaLockAge", age);
            }
        }
    }

    /**
     * Unlike AA and intercept, missile keys have no fade: they are set or removed on every call,
     * and MissileManeuver is removed rather than stored as false.
     */
    private static void applyMissile(CompoundTag tag, MissileInfo missile) {
        if (missile.active()) {
            tag.m_128379_("MissileWarn", true);
            tag.m_128405_("MissileEtaSec", missile.etaSec());
            if (missile.maneuver()) {
                tag.m_128379_("MissileManeuver", true);
            } else {
                tag.m_128473_("MissileManeuver");
            }
        } else {
            tag.m_128473_("MissileWarn");
            tag.m_128473_("MissileEtaSec");
            tag.m_128473_("MissileManeuver");
        }
    }

    /**
     * Same 16-call fade as applyAa. pushInterceptOnStack also resets InterceptWarnAge, so warnings
     * from either source share this countdown.
     */
    private static void applyIntercept(CompoundTag tag, InterceptInfo intercept) {
        if (intercept.active()) {
            tag.m_128379_("InterceptWarn", true);
            tag.m_128350_("InterceptWarnDist", intercept.dist());
            tag.m_128405_("InterceptWarnAge", 0);
        } else if (tag.m_128471_("InterceptWarn")) {
            int age = tag.m_128451_("InterceptWarnAge") + 1;
            if (age > 16) {
                tag.m_128473_("InterceptWarn");
                tag.m_128473_("InterceptWarnDist");
                tag.m_128473_("InterceptWarnAge");
            } else {
                tag.m_128405_("InterceptWarnAge", age);
            }
        }
    }

    /**
     * Scores every other living server player holding a seeker item, checking the main hand first
     * and the offhand as fallback. The score rises the more closely they aim at the drone's
     * mid-height point and the nearer they are; the best score is kept.
     */
    private static AaLockInfo scanAaLock(ServerLevel level, DroneEntity drone, ServerPlayer pilot) {
        Vec3 dronePos = drone.m_20182_().m_82520_(0.0, drone.m_20206_() * 0.5, 0.0);
        AABB box = drone.m_20191_().m_82400_(AA_SEEK_RANGE);
        float bestProgress = 0f;
        boolean hard = false;

        for (Player player : level.m_6443_(
                Player.class,
                box,
                p -> p.m_6084_() && p != pilot)) {
            if (!(player instanceof ServerPlayer)) {
                continue;
            }
            ItemStack held = player.m_21205_();
            if (!isAaSeeker(held.m_41720_())) {
                held = player.m_21206_();
                if (!isAaSeeker(held.m_41720_())) {
                    continue;
                }
            }

            Vec3 eye = player.m_146892_();
            Vec3 to = dronePos.m_82546_(eye);
            double dist = to.m_82553_();
            // Holders closer than 2 blocks are ignored; the search box is square, so the range
            // check trims its corners.
            if (dist < 2.0 || dist > AA_SEEK_RANGE) {
                continue;
            }

            // Cosine between the holder's look direction and the unit vector to the drone; below
            // AA_SEEK_DOT the drone is outside the cone.
            double dot = player.m_20154_().m_82526_(to.m_82490_(1.0 / dist));
            if (dot < AA_SEEK_DOT) {
                continue;
            }

            // aim maps the cone edge to 0 and dead centre to 1; near falls from 1 toward a floor
            // of 0.15 with distance. Example: dead centre at 140 blocks gives 0.35 + 0.45 +
            // 0.5*0.20 = 0.90, and the 4.5 degree hard-lock test then raises it to 0.92. At the
            // cone edge and full range the score is 0.35 + 0 + 0.03 = 0.38.
            float aim = (float) Mth.m_14008_((dot - AA_SEEK_DOT) / (1.0 - AA_SEEK_DOT), 0.0, 1.0);
            float near = (float) Mth.m_14008_(1.0 - dist / AA_SEEK_RANGE, 0.15, 1.0);
            float progress = Mth.m_14036_(0.35f + aim * 0.45f + near * 0.20f, 0f, 1f);
            boolean thisHard = dot > Math.cos(Math.toRadians(4.5));
            if (thisHard) {
                progress = Math.max(progress, 0.92f);
            }
            // Only a strictly higher score replaces the best, so hard reflects the top-scoring
            // holder, and ties keep the first holder found.
            if (progress > bestProgress) {
                bestProgress = progress;
                hard = thisHard;
            }
        }

        // Any holder inside the cone and range scores at least 0.38, so this passes whenever one
        // was found.
        if (bestProgress > 0.34f) {
            return new AaLockInfo(true, hard, bestProgress);
        }
        return AaLockInfo.NONE;
    }

    private static boolean isAaSeeker(Item item) {
        return item instanceof EwIglaItem
                || item instanceof EwJavelinItem
                || item instanceof IglaItem
                || item instanceof JavelinItem;
    }

    /**
     * Finds live missiles near the drone that target it, and estimates the smallest time to
     * arrival among them.
     */
    private static MissileInfo scanMissiles(ServerLevel level, DroneEntity drone) {
        String myId = drone.m_20149_();
        AABB box = drone.m_20191_().m_82400_(MISSILE_SCAN);
        List<MissileProjectile> missiles = level.m_6443_(
                MissileProjectile.class,
                box,
                m -> m.m_6084_() && !m.m_213877_());

        double bestEta = Double.POSITIVE_INFINITY;
        boolean bestManeuver = false;

        for (MissileProjectile missile : missiles) {
            if (missile.distracted) {
                continue;
            }
            // A missile counts as locked if its target UUID string equals the drone's, or if its
            // targetPos lies within 8 blocks of the drone (squared distance 64).
            String tid = missile.getTargetUUID();
            boolean locked = myId.equals(tid);
            if (!locked && missile.targetPos != null
                    && missile.targetPos.m_82557_(drone.m_20182_()) <= 64.0) {
                locked = true;
            }
            if (!locked) {
                continue;
            }

            double dist = drone.m_20270_(missile);
            double speedPerTick = missile.m_20184_().m_82553_();
            double etaSec;
            // Nearly stationary missiles use an assumed 35 blocks per second. Moving ones use
            // their speed times 20 ticks, floored at 8 blocks per second. Example: 0.5 blocks per
            // tick at 100 blocks gives 10 blocks per second and 10 s, cut to 9.2 s when closing,
            // and shown as 10.
            if (speedPerTick < 0.015) {
                etaSec = dist / 35.0;
            } else {
                double blocksPerSec = Math.max(8.0, speedPerTick * 20.0);
                etaSec = dist / blocksPerSec;
                Vec3 toDrone = drone.m_20182_().m_82546_(missile.m_20182_());
                if (toDrone.m_82556_() > 1.0E-4) {
                    double approach = missile.m_20184_().m_82541_().m_82526_(toDrone.m_82541_());
                    // approach is the cosine between the missile's heading and the direction to
                    // the drone. A missile heading away (below -0.25) and more than 40 blocks out
                    // is ignored; one heading toward the drone (above 0.2) gets a shorter
                    // estimate.
                    if (approach < -0.25 && dist > 40.0) {
                        continue;
                    }
                    if (approach > 0.2) {
                        etaSec *= 0.92;
                    }
                }
            }
            // The maneuver flag follows the missile with the smallest ETA, not any qualifying
            // missile.
            if (etaSec < bestEta) {
                bestEta = etaSec;
                bestManeuver = ManeuveringAaMissile.isMarked(missile);
            }
        }

        // An infinite value means no missile qualified. Fractional seconds round up with 1 as the
        // minimum, so 0.3 s shows as 1.
        if (bestEta >= MISSILE_WARN_ETA || !Double.isFinite(bestEta)) {
            return MissileInfo.NONE;
        }
        int seconds = Math.max(1, (int) Math.ceil(bestEta));
        return new MissileInfo(true, seconds, bestManeuver);
    }

    /**
     * Looks for other players whose active interceptor item is observing this drone's UUID and has
     * not failed. Reports the smallest distance from their body position to the drone.
     */
    private static InterceptInfo scanInterceptor(ServerLevel level, DroneEntity drone, ServerPlayer pilot) {
        String id = drone.m_20149_();
        double bestDist = Double.POSITIVE_INFINITY;
        boolean found = false;

        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_20148_().equals(pilot.m_20148_())) {
                continue;
            }
            ItemStack stack = DroneInterceptorItem.findActive(p);
            if (stack.m_41619_() || !DroneInterceptorItem.isObserving(stack)) {
                continue;
            }
            CompoundTag tag = stack.m_41784_();
            if (!id.equals(tag.m_128461_("ObservedDrone"))) {
                continue;
            }
            if (tag.m_128471_("InterceptFail")) {
                continue;
            }
            Vec3 body = AdvancedDroneChunkLoader.getBodyPos(p, tag);
            double dist = body.m_82554_(drone.m_20182_());
            found = true;
            if (dist < bestDist) {
                bestDist = dist;
            }
        }

        if (found) {
            return new InterceptInfo(true, (float) bestDist);
        }
        return InterceptInfo.NONE;
    }

    /**
     * Plays at most one alarm per cooldown window. Each call while ThreatAlarmCool is positive
     * only counts it down, so an interval of 10 leaves ten silent calls and a sound on the
     * eleventh. Missiles take priority over a hard lock, then AA, then intercept, for both pitch
     * and interval. A maneuvering missile, or an ETA of 3 s or less, uses the shortest interval of
     * 6.
     */
    private static void playAlarms(ServerPlayer pilot, CompoundTag tag, ThreatSnapshot snap) {
        if (!snap.any()) {
            return;
        }
        int cool = tag.m_128451_("ThreatAlarmCool");
        if (cool > 0) {
            tag.m_128405_("ThreatAlarmCool", cool - 1);
            return;
        }

        float pitch;
        int interval;
        if (snap.missile()) {
            pitch = snap.maneuver() ? 1.4f : 1.2f;
            interval = snap.maneuver() ? 6 : (snap.missileEtaSec() <= 3 ? 6 : 10);
        } else if (snap.aaHard()) {
            pitch = 1.3f;
            interval = 8;
        } else if (snap.aa()) {
            pitch = 1.05f;
            interval = 14;
        } else {
            pitch = 0.9f;
            interval = 18;
        }
        tag.m_128405_("ThreatAlarmCool", interval);

        pilot.m_9236_().m_6263_(
                null,
                pilot.m_20185_(),
                pilot.m_20186_() + pilot.m_20192_(),
                pilot.m_20189_(),
                ModSounds.JAM_WARNING.get(),
                SoundSource.PLAYERS,
                0.75f,
                pitch);

        // The second sound plays at the coordinates stored in PosX, PosY and PosZ, and only when
        // PosX exists. It is the locked sound for a missile or hard lock and the locking sound
        // otherwise.
        if (!tag.m_128441_("PosX")) {
            return;
        }
        SoundEvent lockSound = snap.missile() || snap.aaHard()
                ? com.atsuishio.superbwarfare.init.ModSounds.LOCKED_WARNING.get()
                : com.atsuishio.superbwarfare.init.ModSounds.LOCKING_WARNING.get();
        pilot.m_9236_().m_6263_(
                null,
                tag.m_128459_("PosX"),
                tag.m_128459_("PosY"),
                tag.m_128459_("PosZ"),
                lockSound,
                SoundSource.PLAYERS,
                1.6f,
                pitch);
    }

    /**
     * Sends the snapshot on every call. On every fifth pilot tick it also broadcasts changes in
     * the pilot's inventory menu, so tag edits on stacks in that menu reach the client.
     */
    private static void syncPacket(ServerPlayer pilot, ThreatSnapshot snap) {
        SbwEwAddon.CHANNEL.send(PacketDistributor.PLAYER.with(() -> pilot), new FpvThreatHudPacket(snap));
        if (pilot.f_19797_ % 5 == 0) {
            pilot.f_36095_.m_38946_();
        }
    }
}
