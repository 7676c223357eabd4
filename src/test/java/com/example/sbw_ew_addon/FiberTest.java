/*
 * Tests the fiber link between the advanced monitor and a drone. It covers fitting a spool and
 * switching fiber mode through the monitor GUI and its gates. It also covers the server routing
 * the cable around walls as pins in the monitor's tag, with tension rising and a range cut as the
 * spool runs out. Sync packets and the client's draw batches are checked too, along with clearing
 * all cable state when the link ends. reset runs before and after every test on the shared host
 * player, level and client.
 */
package com.example.sbw_ew_addon;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

class FiberTest {
    static final int X = 11000;
    /**
     * Drones spawned by a test; reset removes each and drops its client cable effect.
     */
    final List<Entity> spawned = new ArrayList<>();
    final List<BlockPos> blocks = new ArrayList<>();
    /**
     * Extra server players a test adds, removed through the server in reset.
     */
    final List<ServerPlayer> others = new ArrayList<>();

    /**
     * Annotated for both setup and teardown, so a test starts clean even when the one before it
     * failed partway.
     */
    @BeforeEach
    @AfterEach
    void reset() {
        ServerPlayer p = Host.player();
        AdvancedDroneChunkLoader.forceCleanupPlayerClones(p);
        if (p.f_36096_ != p.f_36095_) p.m_6915_();
        spawned.forEach(e -> {
            e.m_146870_();
            // Dropping the client cable by the entity's UUID keeps a stale cable from being drawn
            // in the next test's frames.
            FiberOpticClientFx.dropLink(e.m_20148_());
        });
        blocks.forEach(b -> Host.level().m_7731_(b, Blocks.f_50016_.m_49966_(), 3));
        others.forEach(q -> Host.server().m_6846_().m_11286_(q));
        spawned.clear();
        blocks.clear();
        others.clear();
        // The server player and the client player get the same reset of inventory, messages, the
        // m_20260_ flag and position.
        for (Player q : List.of(p, Host.client().f_91074_)) {
            q.m_150109_().m_6211_();
            q.messages.clear();
            q.m_20260_(false);
            q.m_6034_(0, 0, 0);
        }
        // Undoes the f_35937_ flag that fpvCableAnchoredAtBody sets on the shared player.
        p.m_150110_().f_35937_ = false;
    }

    AdvancedDroneEntity drone(double x, double y, double z) {
        AdvancedDroneEntity d = SbwEwAddon.ADVANCED_DRONE.get().m_20615_(Host.level());
        d.m_6034_(x, y, z);
        d.m_20242_(true);
        Host.level().m_7967_(d);
        spawned.add(d);
        return d;
    }

    /** Player at (X,100,0) holding a monitor with a spool of n cables in fiber mode. */
    static ItemStack fiberMonitor(int n) {
        ServerPlayer p = Host.player();
        p.m_6034_(X, 100, 0);
        ItemStack m = new ItemStack(SbwEwAddon.ADVANCED_MONITOR.get());
        // Fiber mode is set directly here, bypassing the GUI gates that fiberModeGates checks. As
        // spoolFiberModeInterceptorImmune shows, 3 cables give 30 blocks, so fiberMonitor(2) is
        // the 20-block spool of F2.
        FiberOpticCable.set(m, new ItemStack(SbwEwAddon.FIBER_OPTIC_CABLE.get(), n));
        FiberOpticCable.setLinkMode(m, FiberOpticCable.MODE_FIBER);
        p.m_21008_(MAIN_HAND, m);
        return m;
    }

    static boolean said(Player p, String key) {
        // Matches any recorded message, not just the newest.
        return p.messages.stream().map(Component::getString).anyMatch(key::equals);
    }

    static List<FiberCableSyncPacket> syncs(int mark) {
        // mark is an earlier size of the send log; only sync packets sent after it are returned,
        // and other messages are skipped.
        return SbwEwAddon.CHANNEL.sent.subList(mark, SbwEwAddon.CHANNEL.sent.size()).stream().map(s -> s.msg())
                .filter(FiberCableSyncPacket.class::isInstance).map(FiberCableSyncPacket.class::cast).toList();
    }

    static boolean clear(Vec3 a, Vec3 b) {
        // Ray-cast between two points against block colliders, ignoring fluids. It is true when
        // nothing is hit, which is how each cable segment is shown to pass around walls, not
        // through them.
        return Host.level().m_45547_(new ClipContext(a, b, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null))
                .m_6662_() == HitResult.Type.MISS;
    }

    /** Draws one client frame from the local player's view; returns the number of draw batches. */
    static int drawFrame() {
        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        // The batch counter is cumulative, so a frame's batches are the difference across the
        // render call.
        int before = buf.batches;
        Host.client().f_91063_.m_109089_(1f, 0L, new PoseStack());
        return buf.batches - before;
    }

    // F1: a spool put into the monitor GUI's fiber slot, fiber mode from the GUI button; the drone linked over fiber
    // is invisible to a drone interceptor.
    @Test
    void spoolFiberModeInterceptorImmune() {
        ServerPlayer p = Host.player();
        p.m_6034_(X, 100, 0);
        ItemStack m = new ItemStack(SbwEwAddon.ADVANCED_MONITOR.get());
        p.m_21008_(MAIN_HAND, m);
        SbwEwAddon.CHANNEL.sendToServer(new OpenAdvancedMonitorGuiPacket(MAIN_HAND));
        AdvancedMonitorMenu menu = assertInstanceOf(AdvancedMonitorMenu.class, p.f_36096_);
        // The spool of 3 is given to the menu, then the pickup click on slot 1, the fiber slot,
        // places it there.
        menu.m_142503_(new ItemStack(SbwEwAddon.FIBER_OPTIC_CABLE.get(), 3));
        menu.m_150399_(1, 0, ClickType.PICKUP, p);
        assertEquals(30.0, FiberOpticCable.maxLengthBlocks(m));
        // Button 21 is the fiber-mode toggle, pressed through the client as the GUI button would.
        Host.client().f_91072_.m_105208_(menu.f_38840_, 21);
        assertTrue(FiberOpticCable.isFiberLinkActive(m) && said(p, "tips.sbw_ew_addon.fiber.mode_fiber"));
        p.m_6915_();
        // Closing the menu leaves all 3 cables stored in the monitor.
        assertEquals(3, FiberOpticCable.get(m).m_41613_());

        AdvancedDroneEntity d = drone(X + 3, 101, 0);
        // Interacting with the drone while holding the monitor links it; with fiber mode on, the
        // link is over fiber.
        d.m_6096_(p, MAIN_HAND);
        assertTrue(said(p, "tips.sbw_ew_addon.fiber.linked"));

        ServerPlayer q = new ServerPlayer(Host.server(), Host.level(), new GameProfile(UUID.randomUUID(), "Q"));
        Host.level().m_8834_(q);
        others.add(q);
        q.m_6034_(X, 100, 12);
        q.m_150110_().f_35937_ = true;
        ItemStack interceptor = new ItemStack(SbwEwAddon.DRONE_INTERCEPTOR.get());
        q.m_21008_(MAIN_HAND, interceptor);
        // Q, 12 blocks away, uses an interceptor. It reports the fiber-linked drone as immune and
        // does not enter observing.
        interceptor.m_41720_().m_7203_(q.m_9236_(), q, MAIN_HAND);
        assertTrue(said(q, "tips.sbw_ew_addon.interceptor.fiber_immune"));
        assertFalse(DroneInterceptorItem.isObserving(interceptor));
    }

    // F2: a drone behind a wall, flown out around it on a 20-block spool: the server routes the cable from the operator
    // around the wall to the drone, tension rises as the spool runs out, clients get the cable and draw it.
    @Test
    void cableRoutedAroundWallSyncedAndDrawn() {
        // A wall 10 high at x = X + 5, from z -4 to 3, stands between the operator at X and the
        // drone starting at X + 8.
        for (int y = 96; y <= 105; y++)
            for (int z = -4; z <= 3; z++) {
                BlockPos b = new BlockPos(X + 5, y, z);
                Host.level().m_7731_(b, Blocks.f_50069_.m_49966_(), 3);
                blocks.add(b);
            }
        ItemStack m = fiberMonitor(2);
        CompoundTag tag = m.m_41784_();
        AdvancedDroneEntity d = drone(X + 8, 100.5, 0);
        d.m_6096_(Host.player(), MAIN_HAND);
        int mark = SbwEwAddon.CHANNEL.sent.size();
        // The cable's start: the operator's position raised 0.9.
        Vec3 anchor = new Vec3(X, 100.9, 0);
        // The drone goes from behind the wall, out to z = 6 past the wall's end at z = 3, then 14
        // blocks along +x, which uses up the 20-block spool.
        Vec3[] way = {new Vec3(X + 8, 100.5, 0), new Vec3(X + 8, 100.5, 6), new Vec3(X + 22, 100.5, 6)};
        List<Float> tension = new ArrayList<>();
        for (int i = 1; i < way.length; i++) {
            // The step in s is 0.4 divided by the leg's length, so each leg moves about 0.4 blocks
            // per tick; the 6-block leg takes about 15 steps and the 14-block leg about 35.
            for (double s = 0; s < 1; s += 0.4 / way[i - 1].m_82554_(way[i])) {
                Vec3 at = way[i - 1].m_165921_(way[i], s);
                d.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
                Host.tick(1);
                List<Vec3> pins = FiberWinch.loadPins(tag);
                // The cable ends 0.45 of the drone's height above its position, and the tag's
                // FiberTip keys must equal that point exactly.
                Vec3 tip = at.m_82520_(0, d.m_20206_() * 0.45, 0);
                assertTrue(pins.get(0).m_82554_(anchor) < 1e-6, "starts at the operator");
                assertTrue(pins.get(pins.size() - 1).m_82554_(tip) < 1e-6, "ends at the drone");
                assertEquals(tip, new Vec3(tag.m_128459_("FiberTipX"), tag.m_128459_("FiberTipY"), tag.m_128459_("FiberTipZ")));
                // Each segment between consecutive pins must be clear of blocks, so the stored
                // route bends around the wall.
                for (int k = 1; k < pins.size(); k++) assertTrue(clear(pins.get(k - 1), pins.get(k)), "segment " + k + " at " + at);
                tension.add(tag.m_128457_("FiberTension"));
            }
        }
        // Tension starts at 0, passes through the middle range and ends at exactly 1, with the
        // range cut flag set.
        assertEquals(0f, tension.get(0));
        assertTrue(tension.stream().anyMatch(t -> t > 0.2f && t < 0.9f));
        assertEquals(1f, tension.get(tension.size() - 1));
        assertTrue(tag.m_128471_("DistRangeCut"));

        List<FiberCableSyncPacket> sent = syncs(mark);
        // At least 10 syncs reach clients. The last is active for this drone, above 0.9 tension,
        // starts at the anchor and has at least 3 pins.
        assertTrue(sent.size() >= 10);
        FiberCableSyncPacket last = sent.get(sent.size() - 1);
        assertTrue(last.active && last.linkId.equals(d.m_20148_()) && last.tension > 0.9f);
        assertTrue(last.pins.get(0).m_82554_(anchor) < 1e-6 && last.pins.size() >= 3);

        Host.client().f_91074_.m_6034_(X, 100, 0);
        // With the client player at the operator, the synced cable is drawn as two batches.
        assertEquals(2, drawFrame(), "two ribbons of the synced cable");
    }

    // F2: the operator walks sideways past the end of a wall beside him: his cable segment is re-routed every tick.
    @Test
    void cableReroutedWhileOperatorWalks() {
        // A wall at x = X + 1, z 1 to 8, runs beside the operator. Sixteen steps of 0.3 take him
        // from z 0 to 4.5 along it, with the drone 10 blocks ahead, and every tick's route must
        // stay clear.
        for (int y = 96; y <= 105; y++)
            for (int z = 1; z <= 8; z++) {
                BlockPos b = new BlockPos(X + 1, y, z);
                Host.level().m_7731_(b, Blocks.f_50069_.m_49966_(), 3);
                blocks.add(b);
            }
        ItemStack m = fiberMonitor(2);
        drone(X + 10, 100.5, 0).m_6096_(Host.player(), MAIN_HAND);
        for (int i = 0; i < 16; i++) {
            Host.player().m_6034_(X, 100, i * 0.3);
            Host.tick(1);
            List<Vec3> pins = FiberWinch.loadPins(m.m_41784_());
            for (int k = 1; k < pins.size(); k++) assertTrue(clear(pins.get(k - 1), pins.get(k)), "tick " + i);
        }
    }

    // The GUI gates of fiber mode: drone within 10 blocks of the operator, a spool in the slot.
    @Test
    void fiberModeGates() {
        ServerPlayer p = Host.player();
        p.m_6034_(X, 100, 0);
        ItemStack m = new ItemStack(SbwEwAddon.ADVANCED_MONITOR.get());
        p.m_21008_(MAIN_HAND, m);
        // The drone is linked from 15 blocks, past the 10-block gate, so the toggle answers
        // mode_too_far. Moved to 3 blocks, it answers need_spool, since no spool was fitted, and
        // the monitor never enters fiber mode.
        AdvancedDroneEntity d = drone(X + 15, 101, 0);
        d.m_6096_(p, MAIN_HAND);
        SbwEwAddon.CHANNEL.sendToServer(new OpenAdvancedMonitorGuiPacket(MAIN_HAND));
        AdvancedMonitorMenu menu = (AdvancedMonitorMenu) p.f_36096_;
        Host.client().f_91072_.m_105208_(menu.f_38840_, 21);
        assertTrue(said(p, "tips.sbw_ew_addon.fiber.mode_too_far"));
        d.m_6034_(X + 3, 101, 0);
        Host.client().f_91072_.m_105208_(menu.f_38840_, 21);
        assertTrue(said(p, "tips.sbw_ew_addon.fiber.need_spool"));
        assertFalse(FiberOpticCable.isFiberMode(m));
        p.m_6915_();
    }

    // The cable ends with the link: unlinking or losing the drone clears every cable key (incl. the last tip, so a
    // relink starts fresh), tells clients the link is off, and they stop drawing it.
    @Test
    void cableEndsWithLink() {
        ServerPlayer p = Host.player();
        ItemStack m = fiberMonitor(3);
        CompoundTag tag = m.m_41784_();
        AdvancedDroneEntity d = drone(X + 3, 101, 0);
        d.m_6096_(p, MAIN_HAND);
        Host.tick(5);
        // Five ticks after linking, the route, the last tip and the tension are stored, and the
        // cable draws as two batches.
        assertTrue(tag.m_128441_("FiberLastTipX") && tag.m_128441_("FiberTension"));
        Host.client().f_91074_.m_6034_(X, 100, 0);
        assertEquals(2, drawFrame());

        int mark = SbwEwAddon.CHANNEL.sent.size();
        // With m_20260_ set to true, interacting with the drone again unlinks it. Every listed
        // cable key is gone, an inactive sync for this drone is sent, and nothing is drawn.
        p.m_20260_(true);
        d.m_6096_(p, MAIN_HAND);
        for (String k : List.of("FiberPins", "FiberWraps", "FiberLastTipX", "FiberLastTipY", "FiberLastTipZ", "FiberTipX", "FiberTension"))
            assertFalse(tag.m_128441_(k), k);
        assertTrue(syncs(mark).stream().anyMatch(s -> !s.active && s.linkId.equals(d.m_20148_())));
        assertEquals(0, drawFrame());

        // With the flag cleared, the same interaction links again, and five ticks bring back the
        // two-batch cable.
        p.m_20260_(false);
        d.m_6096_(p, MAIN_HAND);
        Host.tick(5);
        assertEquals(2, drawFrame());
        mark = SbwEwAddon.CHANNEL.sent.size();
        // Removing the drone ends the link within one tick, with the same clearing and inactive
        // sync.
        d.m_146870_();
        Host.tick(1);
        assertFalse(tag.m_128441_("FiberPins") || tag.m_128441_("FiberLastTipX"));
        assertTrue(syncs(mark).stream().anyMatch(s -> !s.active && s.linkId.equals(d.m_20148_())));
        assertEquals(0, drawFrame());
    }

    // A long synced cable (a path of well over 72 points) is eased every frame once it has been drawn: the drawn point
    // count stays put instead of flipping between the eased and the raw path.
    @Test
    void longCableStaysSmoothed() {
        UUID id = UUID.randomUUID();
        List<Vec3> pins = new ArrayList<>();
        // Six pins 6 blocks apart form a 30-block straight path at y 130, broadcast directly as an
        // active sync at tension 0.3.
        for (int i = 0; i < 6; i++) pins.add(new Vec3(X + 6 * i, 130, 4));
        FiberCableSyncPacket.broadcast(Host.level(), id, true, 0.3f, pins);
        // The viewer is at the path's midpoint along x, 4 blocks to the side and 2 below.
        Host.client().f_91074_.m_6034_(X + 15, 128, 0);
        List<Integer> vertices = new ArrayList<>();
        for (int f = 0; f < 4; f++) {
            Tesselator.m_85913_().draws.clear();
            Host.client().f_91063_.m_109089_(1f, 0L, new PoseStack());
            vertices.add(Tesselator.m_85913_().draws.stream().mapToInt(d -> d.vertices().size()).sum());
        }
        FiberOpticClientFx.dropLink(id);
        // The first frame draws more than 2 × 4 × 72 vertices. Frames 2 and 3 must match frame 1's
        // count, while frame 0 is left out of that check.
        assertTrue(vertices.get(0) > 2 * 4 * 72, vertices.toString());
        assertEquals(List.of(vertices.get(1), vertices.get(1)), vertices.subList(2, 4), vertices.toString());
    }

    // In FPV the pilot is parked at the drone: the cable still starts at the operator's body (the decoy left there).
    @Test
    void fpvCableAnchoredAtBody() {
        ServerPlayer p = Host.player();
        p.m_150110_().f_35937_ = true;
        ItemStack m = fiberMonitor(3);
        AdvancedDroneEntity d = drone(X + 6, 101, 4);
        d.m_6096_(p, MAIN_HAND);
        Host.tick(3);
        // Using the monitor after the link has settled enters FPV and moves the player more than 2
        // blocks from his body. The first pin must still lie within 0.2 of the body anchor at y
        // 100.9.
        m.m_41720_().m_7203_(p.m_9236_(), p, MAIN_HAND);
        Host.tick(3);
        assertTrue(m.m_41784_().m_128471_("Using") && p.m_20182_().m_82554_(new Vec3(X, 100, 0)) > 2);
        Vec3 start = FiberWinch.loadPins(m.m_41784_()).get(0);
        assertTrue(start.m_82554_(new Vec3(X, 100.9, 0)) < 0.2, start.toString());
    }
}
