/*
 * Runs first-person drone piloting on the server. tickPilot runs once per tick while a linked
 * monitor is in use: it claims the drone's controller, stores the pilot's body pose in the monitor
 * item's tag, and parks the player as a ghost with a zero-size box at the drone while a
 * PilotDecoyEntity stands at the stored body spot. The item's CompoundTag (the PilotBody* and Fpv*
 * keys) holds the session state, and OWNER_DECOY records one decoy UUID per owner. Region tickets
 * and chunk-center packets keep terrain loaded at the drone, ahead of its flight and at the body.
 * The end paths remove decoys and reset the player flags; only some of them hand the tag to the
 * body restore.
 */
package com.example.sbw_ew_addon;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.example.sbw_ew_addon.mixins.ChunkMapEntityAccessor;
import com.example.sbw_ew_addon.mixins.TrackedEntityInvoker;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetChunkCacheCenterPacket;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * FPV investigation: park the monitor player as a GHOST (parked) while they observe the drone.
 * Body returns to stored PilotBodyX/Y/Z on End FPV.
 */
public final class AdvancedDroneChunkLoader {

    /**
     * Ticket type shared by every region ticket here. Each ticket is keyed by the entity's
     * m_19879_ int: the drone's for the drone and look-ahead tickets, the player's for the body
     * ticket.
     */
    public static final TicketType<Integer> DRONE_TICKET = TicketType.m_9465_(
            "sbw_ew_addon:drone", Integer::compareTo, 200);

    private static final int LOAD_RADIUS = 12; // region ticket radius around the drone
    private static final int AHEAD_RADIUS = 8; // region ticket radius along the flight heading
    /** Ticks of fast client center resync after entering FPV. */
    private static final int ENTER_RESYNC_TICKS = 3;

    /**
     * Maps an owner's UUID to the one decoy UUID registered for them. It is a concurrent map so it
     * can be read and written from any caller. ensureDecoy and discardAllOwnedDecoys write it,
     * removeDecoy drops the entry, and isDecoyStillValid uses it to reject any second decoy.
     */
    private static final ConcurrentHashMap<UUID, UUID> OWNER_DECOY = new ConcurrentHashMap<>();

    private AdvancedDroneChunkLoader() {}

    /**
     * parkOnDrone calls this every tick it runs. It adds a radius-12 ticket at the drone's chunk,
     * passes each chunk of the 5x5 square around that chunk to m_62227_ with true (25 calls), and
     * then adds the look-ahead ticket.
     */
    public static void keepLoaded(ServerLevel level, DroneEntity drone) {
        ChunkPos center = new ChunkPos(drone.m_20183_());
        ServerChunkCache cache = level.m_7726_();

        cache.addRegionTicket(DRONE_TICKET, center, LOAD_RADIUS, drone.m_19879_(), true);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                cache.m_62227_(center.f_45578_ + dx, center.f_45579_ + dz, true);
            }
        }

        // Pre-force the chunk band ahead of flight so terrain streams in before entering it.
        Vec3 motion = drone.m_20184_();
        // The look-ahead runs only when motion.m_165925_() is above 1.0E-4. Worked example: a
        // square root of 0.5 gives ahead = 32 + min(64, 50) = 82 blocks. From a root of 0.64
        // upward the lead is capped at 32 + 64 = 96.
        if (motion.m_165925_() > 1.0E-4) {
            double ahead = 32.0 + Math.min(64.0, Math.sqrt(motion.m_165925_()) * 100.0);
            // The look-ahead point lies 'ahead' blocks from the drone along the direction of its
            // motion, and its chunk gets the radius-8 ticket.
            Vec3 aheadPos = drone.m_20182_().m_82549_(motion.m_82541_().m_82490_(ahead));
            ChunkPos aheadChunk = new ChunkPos(BlockPos.m_274446_(aheadPos));
            cache.addRegionTicket(DRONE_TICKET, aheadChunk, AHEAD_RADIUS, drone.m_19879_(), true);

            cache.m_62227_(aheadChunk.f_45578_, aheadChunk.f_45579_, true);
        }
        // Clears on the drone the same flag that applyCastration sets on the pilot, the flag whose
        // old value beginFpvPark saves as FpvInvisibleWas.
        drone.m_6842_(false);

        refreshNearbyTracking(level, drone);
    }

    /**
     * Every 16 ticks, re-runs the drone's tracked-entity update for players in range so they
     * keep seeing the drone.
     */
    private static void refreshNearbyTracking(ServerLevel level, DroneEntity drone) {
        // Only the low four bits of the tick counter are tested, so this runs on ticks 0, 16, 32
        // and so on.
        if ((drone.f_19797_ & 15) != 0) return;
        // The view distance is raised to at least 12 chunks. Worked example: a server view
        // distance of 10 becomes 12, so range = 12 * 16 + 48 = 240 blocks and rangeSq = 57600.
        int viewChunks = Math.max(level.m_7654_().m_6846_().m_11312_(), LOAD_RADIUS);
        double range = viewChunks * 16.0 + 48.0;
        double rangeSq = range * range;

        Object tracked = null;
        try {
            // The drone's tracked-entity entry is read through the accessor mixin. Any failure
            // leaves tracked null, and the method then returns without touching any player.
            Int2ObjectMap<?> map = ((ChunkMapEntityAccessor) level.m_7726_().f_8325_).sbwEw$entityMap();
            tracked = map.get(drone.m_19879_());
        } catch (Throwable ignored) {}
        if (tracked == null) return;

        for (ServerPlayer p : level.m_6907_()) {
            // The distance value is compared against the squared range, so players farther than
            // range blocks are skipped.
            if (p.m_20280_(drone) > rangeSq) continue;
            try {
                ((TrackedEntityInvoker) tracked).sbwEw$updatePlayer(p);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * The presence of PilotBodyX alone selects the stored pose, because beginFpvPark always writes
     * X, Y and Z together. A null tag or an unparked tag gives the player's current position.
     */
    public static Vec3 getBodyPos(Player player, CompoundTag tag) {
        if (tag != null && tag.m_128441_("PilotBodyX")) {
            return new Vec3(tag.m_128459_("PilotBodyX"), tag.m_128459_("PilotBodyY"), tag.m_128459_("PilotBodyZ"));
        }
        return player.m_20182_();
    }

    /**
     * tickPilot calls this every tick, so every write is guarded. A stale session (see
     * isStaleFpvPark) is wiped first. The body snapshot is taken only while PilotBodyX is absent.
     * The enter-only resets run only when FpvParkActive was not yet set or a fresh snapshot was
     * just taken.
     */
    public static void beginFpvPark(ServerPlayer player, CompoundTag tag) {
        // A stale park loses its decoy and every park key except FpvDecoyGraceUsed, so the code
        // below treats it as a fresh enter.
        if (isStaleFpvPark(player, tag)) {
            removeDecoy(player, tag);
            tag.m_128473_("PilotBodyX");
            tag.m_128473_("PilotBodyY");
            tag.m_128473_("PilotBodyZ");
            tag.m_128473_("PilotBodyYRot");
            tag.m_128473_("PilotBodyXRot");
            tag.m_128473_("FpvParkActive");
            tag.m_128473_("FpvLastChunkX");
            tag.m_128473_("FpvLastChunkZ");
            tag.m_128473_("FpvEnterResync");
            tag.m_128473_("FpvNoGravityWas");
            tag.m_128473_("FpvInvulnWas");
            tag.m_128473_("FpvInvisibleWas");
        }

        boolean firstEnter = !tag.m_128471_("FpvParkActive");

        // The pose and the three player flags are saved exactly once per session.
        // restoreCastration(full) later puts the flags back from the *Was keys.
        if (!tag.m_128441_("PilotBodyX")) {
            tag.m_128347_("PilotBodyX", player.m_20185_());
            tag.m_128347_("PilotBodyY", player.m_20186_());
            tag.m_128347_("PilotBodyZ", player.m_20189_());
            tag.m_128350_("PilotBodyYRot", player.m_146908_());
            tag.m_128350_("PilotBodyXRot", player.m_146909_());
            tag.m_128379_("FpvNoGravityWas", player.m_20068_());
            tag.m_128379_("FpvInvulnWas", player.m_20147_());
            tag.m_128379_("FpvInvisibleWas", player.m_20145_());
            firstEnter = true; // a fresh body park is always an enter
        }
        tag.m_128379_("FpvParkActive", true);
        if (firstEnter) {
            // Spawn / re-enter: clear chunk-cross memory so the chunk center is sent again.
            tag.m_128473_("FpvLastChunkX");
            tag.m_128473_("FpvLastChunkZ");
            // Clearing FpvDecoyGraceUsed gives each new session one warning-only decoy hit in
            // hurtPilotViaDecoy.
            tag.m_128473_("FpvDecoyGraceUsed");
            // Three resync ticks follow. The first parkOnDrone tick takes the 'first' branch
            // because FpvLastChunkX was just removed, and the next non-crossing ticks count this
            // value down.
            tag.m_128405_("FpvEnterResync", ENTER_RESYNC_TICKS);
        }
        // Runs on every call, including every tick of an ongoing session, not only on enter.
        FpvChunkTracker.clear(player.m_20148_());
    }

    /**
     * The session is stale only when the tag names a decoy that is missing, dead, unowned or owned
     * by another player. A live decoy owned by this player, or park keys with no decoy UUID, count
     * as not stale. A tag with no park markers at all returns false at once.
     */
    private static boolean isStaleFpvPark(ServerPlayer player, CompoundTag tag) {
        if (!tag.m_128441_("PilotBodyX") && !tag.m_128471_("FpvParkActive") && !tag.m_128403_("PilotDecoyUUID")) {
            return false;
        }
        if (tag.m_128403_("PilotDecoyUUID")) {
            // The decoy is looked up by UUID in the player's own level only.
            Entity existing = player.m_284548_().m_8791_(tag.m_128342_("PilotDecoyUUID"));
            if (existing instanceof PilotDecoyEntity d && d.m_6084_()) {
                Optional<UUID> owner = d.getOwnerUUID();
                return owner.map(id -> !id.equals(player.m_20148_())).orElse(true);
            }
            return true;
        }
        return false;
    }

    /**
     * When the player's string UUID already matches CONTROLLER, only LINKED is set. Otherwise
     * control is taken over unless the current controller parses as a UUID, is a player present in
     * this level, holds a monitor linked to this drone, and has an active (Using and Linked)
     * monitor in either hand.
     */
    public static void ensureControllerOwnership(ServerPlayer player, DroneEntity drone) {
        if (drone == null || player == null) return;
        String mine = player.m_20149_();
        String controller = drone.m_20088_().m_135370_(DroneEntity.CONTROLLER);
        if (mine.equals(controller)) {
            drone.m_20088_().m_135381_(DroneEntity.LINKED, true);
            return;
        }
        // Respect an existing live owner who holds a linked monitor for this drone and is using it;
        // otherwise take over the controller.
        if (controller != null && !controller.isEmpty()
                && !controller.equals("none") && !controller.equals("undefined")) {
            // A controller string that does not parse as a UUID throws IllegalArgumentException.
            // That is caught, so the takeover below runs.
            try {
                UUID oldId = UUID.fromString(controller);
                Player old = player.m_284548_().m_46003_(oldId);
                if (old != null && playerHoldsLinkedMonitorFor(old, drone.m_20149_())) {
                    if (!findActiveAdvancedMonitor(old).m_41619_()) {
                        return;
                    }
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        drone.m_20088_().m_135381_(DroneEntity.CONTROLLER, mine);
        drone.m_20088_().m_135381_(DroneEntity.LINKED, true);
    }

    /**
     * The inventory list f_35974_ is scanned first, and any linked match returns true. The
     * off-hand stack is checked after it. Matching compares the tag's LinkedDrone string with the
     * drone's string UUID.
     */
    public static boolean playerHoldsLinkedMonitorFor(Player player, String droneUuid) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!(stack.m_41720_() instanceof AdvancedMonitorItem)) continue;
            CompoundTag tag = stack.m_41784_();
            if (tag.m_128471_("Linked") && droneUuid.equals(tag.m_128461_("LinkedDrone"))) return true;
        }
        ItemStack off = player.m_21206_();
        if (off.m_41720_() instanceof AdvancedMonitorItem) {
            CompoundTag tag = off.m_41784_();
            return tag.m_128471_("Linked") && droneUuid.equals(tag.m_128461_("LinkedDrone"));
        }
        return false;
    }

    /**
     * Per-tick entry. It skips silently when the drone is dead or removed or no active monitor is
     * held. The order matters: control is claimed, then the session keys are set up, then the
     * player is parked using those keys.
     */
    public static void tickPilot(ServerPlayer player, DroneEntity drone) {
        if (player == null || drone == null || !drone.m_6084_() || drone.m_213877_()) return;

        ItemStack mon = findActiveAdvancedMonitor(player);
        if (mon.m_41619_()) return;

        CompoundTag tag = mon.m_41784_();
        if (!tag.m_128471_("Using") || !tag.m_128471_("Linked")) return;

        try {
            ensureControllerOwnership(player, drone);
            beginFpvPark(player, tag);
            parkOnDrone(player, drone, tag);
        } catch (Throwable t) {
            // Never propagate out of the per-tick handler.
            try {
                endFpvPark(player, tag);
            } catch (Throwable ignored) {
            }
            tag.m_128379_("Using", false);
        }
    }

    /**
     * The stored rotation is preferred over the live rotation so the view does not drift.
     * Non-finite angles are replaced with 0.
     */
    public static void parkOnDrone(ServerPlayer player, DroneEntity drone, CompoundTag tag) {
        if (player == null || drone == null || tag == null) return;

        float yRot = tag.m_128441_("PilotBodyYRot") ? tag.m_128457_("PilotBodyYRot") : player.m_146908_();
        float xRot = tag.m_128441_("PilotBodyXRot") ? tag.m_128457_("PilotBodyXRot") : player.m_146909_();
        if (!Float.isFinite(yRot)) yRot = 0f;
        if (!Float.isFinite(xRot)) xRot = 0f;

        // While a container menu is open keep the player at the real body so interaction range
        // matches normal play. Decoy + castration only while no menu is open.
        if (player.f_36096_ != player.f_36095_ && tag.m_128441_("PilotBodyX")) {
            double bx = tag.m_128459_("PilotBodyX");
            double by = tag.m_128459_("PilotBodyY");
            double bz = tag.m_128459_("PilotBodyZ");
            if (Double.isFinite(bx) && Double.isFinite(by) && Double.isFinite(bz)
                    && Math.abs(bx) < 30_000_000 && Math.abs(bz) < 30_000_000) {
                // In menu mode the decoy is removed and the flags are cleared (not restored from
                // the *Was keys), then the player is placed at the body pose both on the server
                // and through the f_8906_ call.
                removeDecoy(player, tag);
                restoreCastration(player, tag, false);
                player.m_19890_(bx, by, bz, yRot, xRot);
                player.m_6034_(bx, by, bz);
                player.f_8906_.m_9774_(bx, by, bz, yRot, xRot);
                safeMovePlayer(player);
                keepLoaded(player.m_284548_(), drone);
                // Dropping the chunk memory makes the next ghost tick take the 'first' branch and
                // re-center the client on the drone.
                tag.m_128473_("FpvLastChunkX");
                tag.m_128473_("FpvLastChunkZ");
                tag.m_128473_("FpvEnterResync");
                sendFpvChunkCenter(player, false, null);
                return;
            }
        }

        // A decoy is spawned or refreshed before the player is parked, so the body spot stays
        // occupied while the player is away.
        ensureDecoy(player, tag);
        applyCastration(player);

        // Ghost park in a free cell near the drone.
        double x = drone.m_20185_();
        double y = ghostParkY(player.m_284548_(), drone);
        double z = drone.m_20189_();
        player.m_6034_(x, y, z);
        // A zero-size box at the park point, with motion and fall distance reset, keeps the parked
        // player from carrying movement or fall damage.
        player.m_20011_(new AABB(x, y, z, x, y, z));
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0f;
        player.m_146922_(yRot);
        player.m_146926_(xRot);
        player.f_20885_ = yRot;
        player.f_20883_ = yRot;

        // Chunk-cross detection. Worked example: if the last stored chunk is (5, -3) and the drone
        // is now in (6, -3), crossed is true, one center packet is sent, and (6, -3) is stored.
        ChunkPos droneChunk = new ChunkPos(drone.m_20183_());
        boolean first = !tag.m_128441_("FpvLastChunkX");
        boolean crossed = first
                || tag.m_128451_("FpvLastChunkX") != droneChunk.f_45578_
                || tag.m_128451_("FpvLastChunkZ") != droneChunk.f_45579_;
        int resyncLeft = tag.m_128451_("FpvEnterResync");

        if (first) {
            // Session start: center the client on the drone chunk.
            forceClientChunkCenter(player, droneChunk);
            player.f_8906_.m_9774_(x, y, z, yRot, xRot);
            tag.m_128405_("FpvLastChunkX", droneChunk.f_45578_);
            tag.m_128405_("FpvLastChunkZ", droneChunk.f_45579_);
            safeMovePlayer(player);
        } else if (crossed) {
            // One client center packet per chunk cross, then echo the position with the body yaw/pitch.
            forceClientChunkCenter(player, droneChunk);
            player.f_8906_.m_9774_(x, y, z, yRot, xRot);
            tag.m_128405_("FpvLastChunkX", droneChunk.f_45578_);
            tag.m_128405_("FpvLastChunkZ", droneChunk.f_45579_);
            safeMovePlayer(player);
        } else {
            // On ticks with no chunk cross, the enter resync re-centers the client and decrements
            // the counter 3, 2, 1, 0, so there are three extra re-centers after each enter.
            if (resyncLeft > 0) {
                // Fast post-enter resync: re-center the client on the drone chunk for a few ticks.
                forceClientChunkCenter(player, droneChunk);
                tag.m_128405_("FpvEnterResync", resyncLeft - 1);
            }
            // Without a cross, the chunk map is refreshed only when the tick counter is a multiple
            // of 8.
            if ((player.f_19797_ & 7) == 0) safeMovePlayer(player);
        }

        keepLoaded(player.m_284548_(), drone);

        // A radius-3 ticket keyed by the player's m_19879_ keeps the area around the stored body
        // chunk loaded while the player is at the drone.
        if (tag.m_128441_("PilotBodyX")) {
            ChunkPos bodyChunk = new ChunkPos(BlockPos.m_274561_(
                    tag.m_128459_("PilotBodyX"), tag.m_128459_("PilotBodyY"), tag.m_128459_("PilotBodyZ")));
            player.m_284548_().m_7726_().addRegionTicket(
                    DRONE_TICKET, bodyChunk, 3, player.m_19879_(), true);
        }
    }

    /** Prefers 2.5 below the drone, else the first free cell scanning up to 3 above it, else the drone's Y. */
    private static double ghostParkY(ServerLevel level, DroneEntity drone) {
        double x = drone.m_20185_();
        double z = drone.m_20189_();
        double preferred = drone.m_20186_() - 2.5;
        if (isGhostAirCell(level, x, preferred, z)) return preferred;
        for (double y = preferred; y <= drone.m_20186_() + 3.0; y += 0.5) {
            if (isGhostAirCell(level, x, y, z)) return y;
        }
        return drone.m_20186_();
    }

    /**
     * The coordinates are floored to a block position. A cell passing the first state check counts
     * as free at once; otherwise the result depends on whether the block's m_60812_ shape reports
     * empty.
     */
    private static boolean isGhostAirCell(ServerLevel level, double x, double y, double z) {
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return true;
        return state.m_60812_(level, pos).m_83281_();
    }

    /**
     * Centers the client's chunk cache on the drone chunk, via the mod packet and a
     * ClientboundSetChunkCacheCenterPacket.
     */
    private static void forceClientChunkCenter(ServerPlayer player, ChunkPos droneChunk) {
        // The mod's own packet carries the radius-16 active state, and the vanilla center packet
        // moves the client's chunk cache center to the same chunk.
        sendFpvChunkCenter(player, true, droneChunk);
        player.f_8906_.m_9829_(new ClientboundSetChunkCacheCenterPacket(
                droneChunk.f_45578_, droneChunk.f_45579_));
    }

    /** Updates the chunk map for the player's position; any failure is swallowed. */
    private static void safeMovePlayer(ServerPlayer player) {
        try {
            player.m_284548_().m_7726_().m_8385_(player);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The active form sends the center chunk with radius 16. The inactive form always sends
     * (false, 0, 0, 0), since every caller that disables it passes null.
     */
    private static void sendFpvChunkCenter(ServerPlayer player, boolean active, ChunkPos center) {
        int radius = active ? 16 : 0;
        int cx = center != null ? center.f_45578_ : 0;
        int cz = center != null ? center.f_45579_ : 0;
        SbwEwAddon.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new FpvChunkCenterPacket(active, cx, cz, radius));
    }

    /**
     * Re-applied every ghost tick, so anything that changed these flags mid-session is overwritten
     * on the next tick.
     */
    private static void applyCastration(ServerPlayer player) {
        player.m_6842_(true);
        player.m_20242_(true);
        player.f_19794_ = true;
        player.m_20331_(true);
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0f;
        player.m_20011_(new AABB(
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                player.m_20185_(), player.m_20186_(), player.m_20189_()
        ));
        // Sync ghost state when it turns on, and periodically afterwards.
        if (!FpvGhostTracker.isGhost(player)) {
            FpvGhostTracker.sync(player, true);
        } else if ((player.f_19797_ & 39) == 0) {
            FpvGhostTracker.sync(player, true);
        }
    }

    /**
     * f_19794_ is always cleared, and ghost state is synced off if the tracker still marks the
     * player. In full mode the three flags come back from the *Was keys, with a missing key
     * meaning false. In partial mode all three are forced false.
     */
    private static void restoreCastration(ServerPlayer player, CompoundTag tag, boolean full) {
        player.f_19794_ = false;
        if (FpvGhostTracker.isGhost(player)) FpvGhostTracker.sync(player, false);
        if (full) {
            player.m_20242_(tag.m_128441_("FpvNoGravityWas") && tag.m_128471_("FpvNoGravityWas"));
            player.m_20331_(tag.m_128441_("FpvInvulnWas") && tag.m_128471_("FpvInvulnWas"));
            player.m_6842_(tag.m_128441_("FpvInvisibleWas") && tag.m_128471_("FpvInvisibleWas"));
        } else {
            player.m_6842_(false);
            player.m_20242_(false);
            player.m_20331_(false);
        }
    }

    // ---- Decoy anchored at real body position (never follows the drone) ----

    public static void ensureDecoy(ServerPlayer player, CompoundTag tag) {
        if (!tag.m_128441_("PilotBodyX")) return;

        double bx = tag.m_128459_("PilotBodyX");
        double by = tag.m_128459_("PilotBodyY");
        double bz = tag.m_128459_("PilotBodyZ");
        float yRot = tag.m_128441_("PilotBodyYRot") ? tag.m_128457_("PilotBodyYRot") : player.m_146908_();
        float xRot = tag.m_128441_("PilotBodyXRot") ? tag.m_128457_("PilotBodyXRot") : player.m_146909_();

        if (tag.m_128403_("PilotDecoyUUID")) {
            UUID id = tag.m_128342_("PilotDecoyUUID");
            Entity existing = player.m_284548_().m_8791_(id);
            if (existing instanceof PilotDecoyEntity d && d.m_6084_()) {
                UUID registered = OWNER_DECOY.get(player.m_20148_());
                // When a different decoy is registered for this owner, every other owned decoy
                // within 384 blocks of this one is discarded, and this decoy becomes the
                // registered one.
                if (registered != null && !registered.equals(id)) {
                    discardAllOwnedDecoys(player.m_284548_(), player.m_20148_(), id, d.m_20182_());
                } else {
                    registerOwnedDecoy(player.m_20148_(), id);
                }
                d.applyPose(yRot, xRot);
                tag.m_128347_("PilotBodyX", d.m_20185_());
                tag.m_128347_("PilotBodyY", d.m_20186_());
                tag.m_128347_("PilotBodyZ", d.m_20189_());
                return;
            }
            // A tagged decoy that is missing or dead has its UUID dropped before a replacement
            // spawns. If spawnFor returns null, nothing is stored, and the spawn is retried on the
            // next tick.
            tag.m_128473_("PilotDecoyUUID");
        }

        PilotDecoyEntity decoy = PilotDecoyEntity.spawnFor(player, bx, by, bz, yRot, xRot);
        if (decoy != null) {
            tag.m_128362_("PilotDecoyUUID", decoy.m_20148_());
        }
    }

    /**
     * The tag's UUID is read and removed first. Every registered or nearby owned decoy is then
     * discarded, and the tagged entity is discarded too if it is still alive, which covers a decoy
     * outside the 384-block scan or one that was never registered. The registry entry is cleared
     * and the voice integration is notified.
     */
    public static void removeDecoy(ServerPlayer player, CompoundTag tag) {
        UUID tagged = null;
        if (tag.m_128403_("PilotDecoyUUID")) {
            tagged = tag.m_128342_("PilotDecoyUUID");
            tag.m_128473_("PilotDecoyUUID");
        }
        discardAllOwnedDecoys(player.m_284548_(), player.m_20148_(), null, player.m_20182_());
        if (tagged != null) {
            Entity existing = player.m_284548_().m_8791_(tagged);
            if (existing != null && existing.m_6084_()) {
                existing.m_146870_();
            }
        }
        OWNER_DECOY.remove(player.m_20148_());
        VoiceIntegrationManager.onFpvDecoyRemoved(player.m_20148_());
    }

    public static void registerOwnedDecoy(UUID owner, UUID decoyId) {
        if (owner == null || decoyId == null) return;
        OWNER_DECOY.put(owner, decoyId);
    }

    /**
     * The two-argument remove only clears the entry while it still maps to this decoy, so a newer
     * registration is kept.
     */
    public static void unregisterOwnedDecoy(UUID owner, UUID decoyId) {
        if (owner == null || decoyId == null) return;
        OWNER_DECOY.remove(owner, decoyId);
    }

    /** Single-slot cleanup: keeps at most one decoy per owner (currently live). */
    public static void discardAllOwnedDecoys(ServerLevel level, UUID owner, @Nullable UUID keep) {
        Vec3 near = null;
        if (level.m_46003_(owner) != null) near = level.m_46003_(owner).m_20182_();
        discardAllOwnedDecoys(level, owner, keep, near);
    }

    /** Single-slot cleanup: keeps at most one decoy per owner (currently live). */
    public static void discardAllOwnedDecoys(ServerLevel level, UUID owner,
                                             @Nullable UUID keep, @Nullable Vec3 near) {
        // There are three steps. First, a registered decoy other than keep is discarded. Then
        // every decoy owned by this owner inside a 768-block square (near ± 384 on X and Z, full
        // build height) is discarded except keep. Finally, the registry is set to keep or cleared.
        if (level == null || owner == null) return;
        UUID registered = OWNER_DECOY.get(owner);
        if (registered != null && (keep == null || !registered.equals(keep))) {
            Entity e = level.m_8791_(registered);
            if (e != null) e.m_146870_();
            OWNER_DECOY.remove(owner, registered);
        }

        double cx = near != null ? near.f_82479_ : 0.0D;
        double cy = near != null ? near.f_82480_ : 64.0D;
        double cz = near != null ? near.f_82481_ : 0.0D;
        // Worked example: near.x = 1000 gives a scan from X = 616 to X = 1384. Owned decoys
        // outside that square, and not registered, are left alone.
        AABB scan = new AABB(cx - 384, level.m_141937_(), cz - 384,
                cx + 384, level.m_151558_(), cz + 384);
        for (PilotDecoyEntity decoy : level.m_142425_(SbwEwAddon.PILOT_DECOY.get(), scan,
                d -> true)) {
            if (keep != null && decoy.m_20148_().equals(keep)) continue;
            // A decoy with no owner UUID never matches, so it is never discarded by this scan.
            if (decoy.getOwnerUUID().map(owner::equals).orElse(false)) {
                decoy.m_146870_();
            }
        }

        if (keep == null) OWNER_DECOY.remove(owner);
        else OWNER_DECOY.put(owner, keep);
    }

    /** Rejects decoys whose owner is offline, that are not the registered decoy, or whose FPV session ended. */
    public static boolean isDecoyStillValid(PilotDecoyEntity decoy) {
        if (decoy == null || !decoy.m_6084_() || decoy.m_9236_().f_46443_) return false;
        UUID ownerId = decoy.getOwnerUUID().orElse(null);
        if (ownerId == null) return false;
        if (decoy.m_9236_().m_46003_(ownerId) instanceof ServerPlayer owner) {
            UUID registered = OWNER_DECOY.get(ownerId);
            if (registered != null && !registered.equals(decoy.m_20148_())) return false;
            ItemStack session = findActiveFpvSession(owner);
            if (session.m_41619_()) return false;
            CompoundTag tag = session.m_41784_();
            return tag.m_128471_("FpvParkActive") || tag.m_128441_("PilotBodyX");
        }
        return false;
    }

    /**
     * Ends any FPV session with a stored body, scrubs all session items and removes every decoy
     * owned by this player.
     */
    public static void forceCleanupPlayerClones(ServerPlayer player) {
        if (player == null || player.m_9236_().f_46443_) return;

        ItemStack bodySession = ItemStack.f_41583_;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (isFpvSessionItem(stack) && stack.m_41784_().m_128441_("PilotBodyX")) {
                bodySession = stack;
                break;
            }
        }
        if (bodySession.m_41619_() && isFpvSessionItem(player.m_21206_())
                && player.m_21206_().m_41784_().m_128441_("PilotBodyX")) {
            bodySession = player.m_21206_();
        }
        if (!bodySession.m_41619_()) {
            CompoundTag tag = bodySession.m_41784_();
            tag.m_128379_("Using", false);
            tag.m_128379_("Observing", false);
            endFpvPark(player, tag);
        }

        for (ItemStack stack : player.m_150109_().f_35974_) {
            scrubFpvSession(player, stack);
        }
        scrubFpvSession(player, player.m_21206_());

        discardAllOwnedDecoys(player.m_284548_(), player.m_20148_(), null, player.m_20182_());

        FpvChunkTracker.clear(player.m_20148_());
        if (FpvGhostTracker.isGhost(player)) FpvGhostTracker.sync(player, false);
        player.m_6842_(false);
        player.f_19794_ = false;
        player.m_20242_(false);
        // If m_8954_ returns a drone, m_9213_ is called with the player itself.
        if (player.m_8954_() instanceof DroneEntity) {
            player.m_9213_(player);
        }
        sendFpvChunkCenter(player, false, null);
    }

    /** Clears FPV state without moving the player back to the stored body position. */
    public static void discardFpvStateWithoutRestore(ServerPlayer player) {
        if (player == null || player.m_9236_().f_46443_) return;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            scrubFpvSession(player, stack);
        }
        scrubFpvSession(player, player.m_21206_());
        FpvChunkTracker.clear(player.m_20148_());
        if (FpvGhostTracker.isGhost(player)) FpvGhostTracker.sync(player, false);
        player.m_6842_(false);
        player.f_19794_ = false;
        player.m_20242_(false);
        if (player.m_8954_() instanceof DroneEntity) {
            player.m_9213_(player);
        }
        sendFpvChunkCenter(player, false, null);
    }

    private static boolean isFpvSessionItem(ItemStack stack) {
        if (stack.m_41619_()) return false;
        return stack.m_41720_() instanceof AdvancedMonitorItem
                || stack.m_41720_() instanceof DroneInterceptorItem;
    }

    /**
     * Stacks without any session marker are left untouched. Full restoreCastration must run before
     * clearLegacyParkTags, because the restore reads the *Was keys that the clear deletes.
     */
    private static void scrubFpvSession(ServerPlayer player, ItemStack stack) {
        if (!isFpvSessionItem(stack)) return;
        CompoundTag tag = stack.m_41784_();
        boolean dirty = tag.m_128471_("Using") || tag.m_128471_("Observing")
                || tag.m_128471_("FpvParkActive")
                || tag.m_128441_("PilotBodyX") || tag.m_128403_("PilotDecoyUUID")
                || tag.m_128403_("OperatorDecoyUUID");
        if (!dirty) return;
        tag.m_128379_("Using", false);
        tag.m_128379_("Observing", false);
        removeDecoy(player, tag);
        restoreCastration(player, tag, true);
        clearLegacyParkTags(tag);
    }

    public static void endPilot(ServerPlayer player) {
        forceCleanupPlayerClones(player);
    }

    /**
     * A null tag is replaced by an empty one so the steps still run. The decoy, chunk tracker and
     * client center are always reset. With no park markers, only the flags are reset (the absent
     * *Was keys read as false). Otherwise the session keys are removed, while PilotBody* is kept
     * for SbwEwAddon.restorePilotBody to read.
     */
    public static void endFpvPark(ServerPlayer player, CompoundTag tag) {
        if (player == null) return;
        if (tag == null) tag = new CompoundTag();
        try {
            removeDecoy(player, tag);
            FpvChunkTracker.clear(player.m_20148_());
            sendFpvChunkCenter(player, false, null);
            tag.m_128473_("FpvEnterResync");

            if (!tag.m_128471_("FpvParkActive") && !tag.m_128441_("PilotBodyX")) {
                restoreCastration(player, tag, true);
                player.m_6842_(false);
                player.f_19794_ = false;
                return;
            }

            restoreCastration(player, tag, true);

            tag.m_128473_("FpvParkActive");
            tag.m_128473_("FpvNoGravityWas");
            tag.m_128473_("FpvInvulnWas");
            tag.m_128473_("FpvInvisibleWas");
            tag.m_128473_("FpvLastChunkX");
            tag.m_128473_("FpvLastChunkZ");
            tag.m_128473_("FpvDecoyGraceUsed");

            SbwEwAddon.restorePilotBody(player, tag);
        } catch (Throwable t) {
            try {
                player.m_6842_(false);
                player.f_19794_ = false;
                player.m_20242_(false);
            } catch (Throwable ignored) {
            }
        }
    }

    /** Copies the live decoy position back to the stored pilot body position. */
    public static void syncPilotBodyFromDecoy(PilotDecoyEntity decoy) {
        // Only existing stored positions are overwritten. A session without PilotBodyX is not
        // started here. An active session is preferred, with any held monitor or interceptor as
        // the fallback.
        if (decoy == null || decoy.m_9236_().f_46443_) return;
        UUID ownerId = decoy.getOwnerUUID().orElse(null);
        if (ownerId == null) return;
        if (decoy.m_9236_().m_46003_(ownerId) instanceof ServerPlayer owner) {
            ItemStack session = findActiveFpvSession(owner);
            if (session.m_41619_()) session = findHeldFpvSession(owner);
            if (session.m_41619_()) return;
            CompoundTag tag = session.m_41784_();
            if (!tag.m_128441_("PilotBodyX")) return;
            tag.m_128347_("PilotBodyX", decoy.m_20185_());
            tag.m_128347_("PilotBodyY", decoy.m_20186_());
            tag.m_128347_("PilotBodyZ", decoy.m_20189_());
        }
    }

    @org.jetbrains.annotations.Nullable
    private static PilotDecoyEntity findLiveDecoy(ServerPlayer player, CompoundTag tag) {
        if (!tag.m_128403_("PilotDecoyUUID")) return null;
        Entity e = player.m_284548_().m_8791_(tag.m_128342_("PilotDecoyUUID"));
        return (e instanceof PilotDecoyEntity d && d.m_6084_()) ? d : null;
    }

    /**
     * The first hit on the decoy only warns and grants i-frames; the next one ejects the pilot
     * from FPV and applies the damage with the decoy's fall state.
     */
    public static boolean hurtPilotViaDecoy(ServerPlayer player, DamageSource source, float amount) {
        // Returns false only when no session item is found or the session has no Using, Observing
        // or stored body. Both hit outcomes return true, whether or not the later damage is
        // accepted.
        ItemStack session = findActiveFpvSession(player);
        if (session.m_41619_()) session = findHeldFpvSession(player);
        if (session.m_41619_()) return false;

        CompoundTag tag = session.m_41784_();
        boolean active = tag.m_128471_("Using") || tag.m_128471_("Observing")
                || tag.m_128441_("PilotBodyX");
        if (!active) return false;

        if (!tag.m_128471_("FpvDecoyGraceUsed")) {
            tag.m_128379_("FpvDecoyGraceUsed", true);
            // The first hit raises f_19802_ to at least 20 and plays the warning sound at the
            // stored body position, falling back to the player's position for any missing axis.
            player.f_19802_ = Math.max(player.f_19802_, 20);
            player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.monitor.decoy_grace")
                    .m_130940_(ChatFormatting.GOLD), true);
            player.m_9236_().m_6263_(null,
                    tag.m_128441_("PilotBodyX") ? tag.m_128459_("PilotBodyX") : player.m_20185_(),
                    tag.m_128441_("PilotBodyY") ? tag.m_128459_("PilotBodyY") : player.m_20186_(),
                    tag.m_128441_("PilotBodyZ") ? tag.m_128459_("PilotBodyZ") : player.m_20189_(),
                    ModSounds.JAM_WARNING.get(), SoundSource.PLAYERS, 0.7f, 1.4f);
            return true;
        }

        // The decoy's motion and fall distance are read before ejectFromFpv, because ejecting
        // discards the decoy. The body is also synced from it so the restore uses the decoy's
        // final spot.
        PilotDecoyEntity decoy = findLiveDecoy(player, tag);
        Vec3 fallMotion = decoy != null ? decoy.m_20184_() : Vec3.f_82478_;
        float fallDist = decoy != null ? decoy.f_19789_ : 0f;
        if (decoy != null) {
            syncPilotBodyFromDecoy(decoy);
        }

        ejectFromFpv(player, "tips.sbw_ew_addon.monitor.decoy_hit");
        player.m_20256_(fallMotion);
        player.f_19789_ = fallDist;
        player.f_19864_ = true;

        // The damage must land: the invulnerable flag and f_19802_ are dropped for the m_6469_
        // call, then the flag is put back. f_19802_ is restored only when the damage was refused.
        boolean wasInvuln = player.m_20147_();
        int wasIframes = player.f_19802_;
        player.m_20331_(false);
        player.f_19802_ = 0;
        boolean accepted = player.m_6469_(source, amount);
        player.m_20331_(wasInvuln);
        if (!accepted) {
            player.f_19802_ = wasIframes;
        }
        return true;
    }

    /**
     * An active interceptor takes priority and is ended through DroneInterceptorItem. Otherwise a
     * monitor that is active, or just held, is ended only if Using is still set; a monitor without
     * Using returns with no message.
     */
    public static void ejectFromFpv(ServerPlayer player, String tipKey) {
        ItemStack interceptor = DroneInterceptorItem.findActive(player);
        if (!interceptor.m_41619_()) {
            DroneInterceptorItem.stopObserving(player, interceptor, tipKey);
            discardAllOwnedDecoys(player.m_284548_(), player.m_20148_(), null, player.m_20182_());
            return;
        }
        ItemStack mon = findActiveAdvancedMonitor(player);
        if (mon.m_41619_()) mon = findHeldAdvancedMonitor(player);
        if (mon.m_41619_()) return;
        CompoundTag tag = mon.m_41784_();
        if (!tag.m_128471_("Using")) return;
        tag.m_128379_("Using", false);
        endFpvPark(player, tag);
        discardAllOwnedDecoys(player.m_284548_(), player.m_20148_(), null, player.m_20182_());
        DroneEntity drone = com.example.sbw_ew_addon.JammerBlockEntity
                .findDroneByUuid(player.m_9236_(), tag.m_128461_("LinkedDrone"));
        // All six movement inputs and the mouse input are released so the drone does not keep
        // flying on the last held keys.
        if (drone != null) {
            drone.setLeftInputDown(false);
            drone.setRightInputDown(false);
            drone.setForwardInputDown(false);
            drone.setBackInputDown(false);
            drone.setUpInputDown(false);
            drone.setDownInputDown(false);
            drone.mouseInput(0, 0);
        }
        if (player.m_8954_() instanceof DroneEntity) {
            player.m_9213_(player);
        }
        player.m_5661_(Component.m_237115_(tipKey).m_130940_(ChatFormatting.RED), true);
    }

    private static void discardOrphanDecoys(ServerPlayer player) {
        discardAllOwnedDecoys(player.m_284548_(), player.m_20148_(), null, player.m_20182_());
    }

    /**
     * Removes every park key, including both decoy UUID keys, the chunk memory, the resync counter
     * and the grace flag. A null tag is ignored.
     */
    public static void clearLegacyParkTags(CompoundTag tag) {
        if (tag == null) return;
        tag.m_128473_("PilotBodyX");
        tag.m_128473_("PilotBodyY");
        tag.m_128473_("PilotBodyZ");
        tag.m_128473_("PilotBodyYRot");
        tag.m_128473_("PilotBodyXRot");
        tag.m_128473_("FpvParkActive");
        tag.m_128473_("FpvNoGravityWas");
        tag.m_128473_("FpvInvulnWas");
        tag.m_128473_("FpvInvisibleWas");
        tag.m_128473_("OperatorDecoyUUID");
        tag.m_128473_("PilotDecoyUUID");
        tag.m_128473_("FpvLastChunkX");
        tag.m_128473_("FpvLastChunkZ");
        tag.m_128473_("FpvEnterResync");
        tag.m_128473_("FpvDecoyGraceUsed");
    }

    /**
     * The main hand is checked before the off hand. A monitor counts only when both Using and
     * Linked are true; otherwise the empty stack is returned.
     */
    public static ItemStack findActiveAdvancedMonitor(Player player) {
        ItemStack main = player.m_21205_();
        if (main.m_41720_() instanceof AdvancedMonitorItem
                && main.m_41784_().m_128471_("Using")
                && main.m_41784_().m_128471_("Linked")) {
            return main;
        }
        ItemStack off = player.m_21206_();
        if (off.m_41720_() instanceof AdvancedMonitorItem
                && off.m_41784_().m_128471_("Using")
                && off.m_41784_().m_128471_("Linked")) {
            return off;
        }
        return ItemStack.f_41583_;
    }

    /** Active FPV session: linked Using monitor, or DroneInterceptor observing pilot drone. */
    public static ItemStack findActiveFpvSession(Player player) {
        if (player == null) return ItemStack.f_41583_;
        ItemStack mon = findActiveAdvancedMonitor(player);
        if (!mon.m_41619_()) return mon;
        return DroneInterceptorItem.findActive(player);
    }

    /**
     * Returns the main-hand monitor, else the off-hand one, whatever its tag state.
     */
    public static ItemStack findHeldAdvancedMonitor(Player player) {
        ItemStack main = player.m_21205_();
        if (main.m_41720_() instanceof AdvancedMonitorItem) return main;
        ItemStack off = player.m_21206_();
        if (off.m_41720_() instanceof AdvancedMonitorItem) return off;
        return ItemStack.f_41583_;
    }

    /**
     * The order is: any held monitor, then an interceptor in the main hand, the off hand, and
     * finally the first one in the inventory list.
     */
    public static ItemStack findHeldFpvSession(Player player) {
        ItemStack mon = findHeldAdvancedMonitor(player);
        if (!mon.m_41619_()) return mon;
        if (player == null) return ItemStack.f_41583_;
        ItemStack main = player.m_21205_();
        if (main.m_41720_() instanceof DroneInterceptorItem) return main;
        ItemStack off = player.m_21206_();
        if (off.m_41720_() instanceof DroneInterceptorItem) return off;
        for (ItemStack inv : player.m_150109_().f_35974_) {
            if (inv.m_41720_() instanceof DroneInterceptorItem) return inv;
        }
        return ItemStack.f_41583_;
    }

    public static boolean isChunkAnchor(Entity entity) {
        return entity instanceof DroneChunkAnchorEntity
                || entity instanceof PilotDecoyEntity;
    }

    public static boolean isNonTargetableEwEntity(Entity entity) {
        if (entity == null) return false;
        if (entity instanceof DroneChunkAnchorEntity) return true;
        return isFpvParkedGhost(entity);
    }

    /** Chunk anchors, ghost parks and the seeker's own decoy are hidden from drone seeking. */
    public static boolean shouldHideFromSeek(Entity target, @org.jetbrains.annotations.Nullable Entity seeker) {
        if (isNonTargetableEwEntity(target)) return true;
        if (target instanceof PilotDecoyEntity decoy) {
            return isOwnDecoy(decoy, seeker);
        }
        return false;
    }

    /**
     * Matching depends on the seeker. A player matches by UUID, a drone by its CONTROLLER string
     * equal to the owner's UUID string, and any other entity by its own UUID. A null seeker or an
     * unowned decoy never matches.
     */
    public static boolean isOwnDecoy(PilotDecoyEntity decoy, @org.jetbrains.annotations.Nullable Entity seeker) {
        UUID owner = decoy.getOwnerUUID().orElse(null);
        if (owner == null) return false;
        if (seeker instanceof Player player) {
            return owner.equals(player.m_20148_());
        }
        if (seeker instanceof DroneEntity drone) {
            String ctrl = drone.m_20088_().m_135370_(DroneEntity.CONTROLLER);
            return ctrl != null && owner.toString().equals(ctrl);
        }
        if (seeker != null) {
            return owner.equals(seeker.m_20148_());
        }
        return false;
    }

    /** Any player with an active FPV/observe park (or tracked as a ghost). */
    public static boolean isFpvParkedGhost(Entity entity) {
        // Checks run from cheapest to broadest: the tracker flag first, then a held monitor in
        // use, an active interceptor, and any active session. The last fallback requires all four
        // player flags set with no menu open.
        if (!(entity instanceof Player player)) return false;
        if (FpvGhostTracker.isGhost(player)) return true;
        ItemStack held = findHeldAdvancedMonitor(player);
        if (!held.m_41619_()) {
            CompoundTag tag = held.m_41784_();
            if (tag.m_128471_("Using") && tag.m_128471_("Linked")
                    && (tag.m_128471_("FpvParkActive") || tag.m_128441_("PilotBodyX") || player.m_20145_())) {
                return true;
            }
        }
        ItemStack interceptor = DroneInterceptorItem.findActive(player);
        if (!interceptor.m_41619_()) {
            CompoundTag tag = interceptor.m_41784_();
            if (tag.m_128471_("FpvParkActive") || tag.m_128441_("PilotBodyX") || player.m_20145_()) {
                return true;
            }
        }
        ItemStack active = findActiveFpvSession(player);
        if (!active.m_41619_()) {
            CompoundTag tag = active.m_41784_();
            if (tag.m_128471_("FpvParkActive") || tag.m_128441_("PilotBodyX")) {
                return true;
            }
        }
        return player.m_20145_() && player.m_20147_() && player.f_36096_ == player.f_36095_ && player.f_19794_;
    }

    /**
     * True only while the active session has FpvParkActive and no container menu is open. This is
     * the state in which parkOnDrone uses the ghost park rather than menu mode.
     */
    public static boolean isCastratedFpvGhost(Player player) {
        ItemStack session = findActiveFpvSession(player);
        return !session.m_41619_()
                && session.m_41784_().m_128471_("FpvParkActive")
                && player.f_36096_ == player.f_36095_;
    }

}
