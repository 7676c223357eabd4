/*
 * Integration tests for the advanced drone: each test spawns drones and blocks around column X,
 * drives them through interactions, packets and server ticks from Host, then checks monitor NBT,
 * drone synced data, chat keys, chunk tickets and recorded explosions or hits. Helpers record
 * every spawned entity and placed block in SPAWNED and BLOCKS so reset() can undo them after each
 * test. fly() is the usual entry to FPV: it links a freshly powered monitor, ticks, then uses the
 * monitor. sent() and said() read what the channel and the players recorded during the test.
 */
package com.example.sbw_ew_addon;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static net.minecraft.world.InteractionHand.OFF_HAND;
import static org.junit.jupiter.api.Assertions.*;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.init.ModItems;
import com.atsuishio.superbwarfare.init.ModTags;
import com.atsuishio.superbwarfare.tools.CustomExplosion;
import com.atsuishio.superbwarfare.tools.DamageHandler;
import com.mojang.authlib.GameProfile;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

class DroneTest {
    /**
     * All test positions sit near this x coordinate, and start() puts the player at (X, 100, 0),
     * the point later assertions expect the body to return to.
     */
    static final int X = 30000;
    static final List<Entity> SPAWNED = new ArrayList<>();
    static final List<BlockPos> BLOCKS = new ArrayList<>();

    @BeforeEach
    void start() {
        Host.player().m_6034_(X, 100, 0);
        block(new BlockPos(X, 99, 0));
    }

    @AfterEach
    void end() {
        // Host's player, client and level outlive each test, so every change a test makes must be
        // undone here.
        reset();
    }

    /**
     * Static, so any caller can reset shared state. It clears recorded messages so said() sees
     * only the next test's messages, and it clears both tracking lists after using them.
     */
    static void reset() {
        ServerPlayer p = Host.player();
        // Runs before spawned entities are discarded.
        AdvancedDroneChunkLoader.forceCleanupPlayerClones(p);
        if (p.f_36096_ != p.f_36095_) p.m_6915_();
        Host.client().m_91152_(null);
        SPAWNED.forEach(Entity::m_146870_);
        SPAWNED.clear();
        BLOCKS.forEach(b -> Host.level().m_7731_(b, Blocks.f_50016_.m_49966_(), 3));
        BLOCKS.clear();
        for (Player q : List.of(p, Host.client().f_91074_)) {
            q.m_150109_().m_6211_();
            q.messages.clear();
        }
        p.m_20260_(false);
        p.m_20331_(false);
        p.m_21153_(20);
        p.f_19802_ = 0;
        p.m_6034_(0, 0, 0);
        // Clears the client-side threat HUD so it does not carry over into the next test.
        FpvThreatHudPacket.Client.clear();
    }

    /**
     * Spawns e in its own level and records it for reset(). It returns e so callers can chain, as
     * drone() does.
     */
    static <T extends Entity> T add(T e, double x, double y, double z) {
        e.m_6034_(x, y, z);
        e.m_9236_().m_7967_(e);
        SPAWNED.add(e);
        return e;
    }

    static AdvancedDroneEntity drone(double x, double y, double z) {
        return add(SbwEwAddon.ADVANCED_DRONE.get().m_20615_(Host.level()), x, y, z);
    }

    /**
     * Every placed block is recorded so reset() can put air back at the same position.
     */
    static void block(BlockPos pos) {
        Host.level().m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);
        BLOCKS.add(pos);
    }

    /** A monitor with a full battery in the player's main hand. */
    static ItemStack monitor(Player p) {
        ItemStack m = new ItemStack(SbwEwAddon.ADVANCED_MONITOR.get()), battery = new ItemStack(ModItems.BATTERY.get());
        // The battery tag is saved whole under "BatteryItem", so energy() reads the charge back
        // along BatteryItem, then tag, then Energy.
        battery.m_41784_().m_128405_("Energy", 100000);
        m.m_41784_().m_128365_("BatteryItem", battery.m_41739_(new CompoundTag()));
        p.m_21008_(MAIN_HAND, m);
        return m;
    }

    /** Links a new monitor to the drone and enters FPV with it. */
    static ItemStack fly(AdvancedDroneEntity d) {
        ServerPlayer p = Host.player();
        ItemStack m = monitor(p);
        // The first interact links the monitor. Ticking 2 matches the LinkCooldown of 2 that
        // linking writes (see linkUnlinkAndClaimRules) before the monitor is used to enter FPV.
        d.m_6096_(p, MAIN_HAND);
        Host.tick(2);
        m.m_41720_().m_7203_(p.m_9236_(), p, MAIN_HAND);
        Host.tick(1);
        return m;
    }

    static boolean said(Player p, String key) {
        return p.messages.stream().map(Component::getString).anyMatch(key::equals);
    }

    /**
     * Only packets sent at or after index mark count. Tests capture mark = sent.size() before
     * acting, and the results are filtered down to type.
     */
    static <T> List<T> sent(int mark, Class<T> type) {
        List<Object> all = SbwEwAddon.CHANNEL.sent.subList(mark, SbwEwAddon.CHANNEL.sent.size()).stream().map(s -> s.msg()).toList();
        return all.stream().filter(type::isInstance).map(type::cast).toList();
    }

    /**
     * The keys bits follow the tests: 4 sets forwardInputDown and 8 sets backInputDown. The two
     * zeros are sent unchanged.
     */
    static void move(short keys) {
        SbwEwAddon.CHANNEL.sendToServer(new AdvancedVehicleMovementPacket(keys, 0, 0));
    }

    // D1: deployed from the item on a block; propellers install (quad) and come off with a crowbar; crouch + empty hand picks it up.
    @Test
    void deployQuadPropsAndPickUp() {
        ServerPlayer p = Host.player();
        ServerLevel level = Host.level();
        BlockPos ground = new BlockPos(X, 99, 4);
        block(ground);
        p.m_21008_(MAIN_HAND, new ItemStack(SbwEwAddon.ADVANCED_DRONE_ITEM.get()));
        // Uses the drone item on the top face of ground, one block south of the stone start()
        // placed.
        p.m_21205_().m_41661_(new UseOnContext(p, MAIN_HAND, new BlockHitResult(Vec3.m_82512_(ground), Direction.UP, ground, false)));
        // Searches a box grown by 2 around ground, so exactly one drone must have been deployed
        // nearby.
        List<AdvancedDroneEntity> found = level.m_142425_(SbwEwAddon.ADVANCED_DRONE.get(), new AABB(ground).m_82400_(2), e -> true);
        assertEquals(1, found.size());
        AdvancedDroneEntity d = found.get(0);
        SPAWNED.add(d);

        p.m_21008_(MAIN_HAND, new ItemStack(ModItems.PROPELLER.get(), 2));
        d.m_6096_(p, MAIN_HAND);
        // A second interact with one propeller left does not install another set: the stack stays
        // at 1 and "already_quad" is said.
        d.m_6096_(p, MAIN_HAND);
        assertTrue(d.hasQuadProps());
        assertEquals(1, p.m_21205_().m_41613_());
        assertTrue(said(p, "tips.sbw_ew_addon.drone.quad_installed") && said(p, "tips.sbw_ew_addon.drone.already_quad"));
        CompoundTag saved = new CompoundTag();
        d.m_7380_(saved);
        assertTrue(saved.m_128471_("QuadProps"));

        // A plain item carrying the crowbar tag is enough for the drone's crowbar check.
        Item crowbar = new Item(new Item.Properties());
        crowbar.tags.add(ModTags.Items.TOOLS_CROWBAR);
        p.m_21008_(MAIN_HAND, new ItemStack(crowbar));
        p.m_20260_(true);
        d.m_6096_(p, MAIN_HAND);
        assertFalse(d.hasQuadProps());
        assertTrue(p.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(ModItems.PROPELLER.get())));

        ItemStack linked = monitor(p);
        p.m_20260_(false);
        d.m_6096_(p, MAIN_HAND);
        // The linked monitor is moved off the hand into an inventory slot, so the crouching pickup
        // with an empty hand must still find and unlink it.
        p.m_150109_().f_35974_.set(5, linked);
        p.m_21008_(MAIN_HAND, ItemStack.f_41583_);
        p.m_20260_(true);
        d.m_6096_(p, MAIN_HAND);
        assertTrue(d.m_213877_());
        assertTrue(p.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(SbwEwAddon.ADVANCED_DRONE_ITEM.get())));
        assertFalse(linked.m_41784_().m_128471_("Linked"));
    }

    // D2: right-click links the monitor, crouch unlinks; a drone whose controller still holds a monitor linked to it can't be claimed.
    @Test
    void linkUnlinkAndClaimRules() {
        ServerPlayer p = Host.player();
        // A second player, added to the level, acts as the rival controller and is removed in the
        // finally block.
        ServerPlayer q = new ServerPlayer(Host.server(), Host.level(), new GameProfile(UUID.randomUUID(), "Q"));
        Host.level().m_8834_(q);
        try {
            AdvancedDroneEntity d = drone(X, 100, 3);
            // monitor(q) puts a powered monitor in q's main hand, so q's interacts below use mq.
            ItemStack mp = monitor(p), mq = monitor(q);
            d.m_6096_(p, MAIN_HAND);
            CompoundTag tag = mp.m_41784_();
            assertTrue(tag.m_128471_("Linked"));
            assertEquals(d.m_20149_(), tag.m_128461_("LinkedDrone"));
            // Linking sets LinkCooldown to 2 and leaves Using false; entering FPV is a separate
            // step.
            assertEquals(2, tag.m_128451_("LinkCooldown"));
            assertFalse(tag.m_128471_("Using"));
            assertEquals(p.m_20149_(), d.m_20088_().m_135370_(DroneEntity.CONTROLLER));
            assertTrue(d.m_20088_().m_135370_(DroneEntity.LINKED) && said(p, "tips.superbwarfare.monitor.linked"));

            d.m_6096_(q, MAIN_HAND);
            assertTrue(said(q, "tips.sbw_ew_addon.drone.already_connected"));
            assertFalse(mq.m_41784_().m_128471_("Linked"));

            // Replaces p's main-hand monitor with one in fiber mode. Linking it fails without a
            // spool, while the drone stays linked to mp.
            ItemStack fiber = monitor(p);
            FiberOpticCable.setLinkMode(fiber, FiberOpticCable.MODE_FIBER);
            d.m_6096_(p, MAIN_HAND);
            assertTrue(said(p, "tips.sbw_ew_addon.fiber.need_spool"));
            assertFalse(fiber.m_41784_().m_128471_("Linked"));

            p.m_21008_(MAIN_HAND, mp);
            // Crouching with the linked monitor unlinks it and resets CONTROLLER to "none".
            p.m_20260_(true);
            d.m_6096_(p, MAIN_HAND);
            assertFalse(tag.m_128471_("Linked"));
            assertEquals("none", d.m_20088_().m_135370_(DroneEntity.CONTROLLER));
            assertTrue(said(p, "tips.superbwarfare.monitor.unlinked"));

            d.m_6096_(q, MAIN_HAND);
            assertEquals(q.m_20149_(), d.m_20088_().m_135370_(DroneEntity.CONTROLLER));
            // Once q no longer holds a monitor linked to the drone, p can claim it back without
            // crouching.
            q.m_150109_().m_6211_();
            p.m_20260_(false);
            d.m_6096_(p, MAIN_HAND);
            assertEquals(p.m_20149_(), d.m_20088_().m_135370_(DroneEntity.CONTROLLER));
        } finally {
            // Runs even when an assertion fails, so q never leaks into later tests.
            Host.server().m_6846_().m_11286_(q);
        }
    }

    // D5: every drone tick keeps its chunks ticketed; entering FPV centres the pilot's client on the drone chunk.
    @Test
    void chunksKeptLoadedAndFpvCentre() {
        int mark = SbwEwAddon.CHANNEL.sent.size();
        // The drone starts 200 blocks south of the player and moves +0.5 per tick, so its tickets
        // do not depend on the player's own chunks.
        AdvancedDroneEntity d = drone(X + 40, 100, 200);
        d.m_20256_(new Vec3(0.5, 0, 0));
        Host.tick(1);
        ChunkPos c0 = new ChunkPos(d.m_20183_());
        var tickets = Host.level().m_7726_().tickets;
        assertTrue(tickets.stream().anyMatch(t -> t.type() == AdvancedDroneChunkLoader.DRONE_TICKET && t.pos().equals(c0) && t.distance() == 12));
        // A second ticket, with distance 8, lies in a chunk whose coordinate is larger than c0's,
        // the direction the velocity points.
        assertTrue(tickets.stream().anyMatch(t -> t.type() == AdvancedDroneChunkLoader.DRONE_TICKET && t.distance() == 8 && t.pos().f_45578_ > c0.f_45578_));
        fly(d);
        ChunkPos c = new ChunkPos(d.m_20183_());
        assertFalse(sent(mark, FpvChunkCenterPacket.class).isEmpty());
        assertTrue(FpvChunkRange.isActive() && FpvChunkRange.chunkX() == c.f_45578_ && FpvChunkRange.chunkZ() == c.f_45579_);
        assertEquals(c.f_45578_, Host.client().f_91073_.m_7726_().viewCenterX);
        // Cleanup ends the client-side FPV chunk range as well.
        AdvancedDroneChunkLoader.forceCleanupPlayerClones(Host.player());
        assertFalse(FpvChunkRange.isActive());
    }

    static ItemStack battery(int energy) {
        ItemStack b = new ItemStack(ModItems.BATTERY.get());
        b.m_41784_().m_128405_("Energy", energy);
        return b;
    }

    static int energy(ItemStack monitor) {
        // Reads the charge back along the same path monitor() writes.
        return monitor.m_41784_().m_128469_("BatteryItem").m_128469_("tag").m_128451_("Energy");
    }

    // D7: the battery drains by power mode (meanwhile the released drone holds its altitude); past the mode's disconnect
    // range the drone's input is released and no more taken, past its unstable range the signal degrades; an empty
    // battery ends FPV with the body restored.
    @Test
    void signalRangeAndBatteryDrain() {
        ServerPlayer p = Host.player();
        AdvancedDroneEntity d = drone(X, 100, 20);
        ItemStack m = fly(d);
        CompoundTag tag = m.m_41784_();
        int e0 = energy(m);
        double y = d.m_20186_();
        Host.tick(10);
        // In the default mode 10 ticks drain 30, so 3 per tick.
        assertEquals(30, e0 - energy(m));
        assertEquals(y, d.m_20186_(), 0.1);
        tag.m_128405_("Mode", 2);
        e0 = energy(m);
        Host.tick(10);
        // Mode 2 drains 80 per 10 ticks, 8 per tick, and at 20 blocks from the player shows no
        // jamming.
        assertEquals(80, e0 - energy(m));
        assertEquals(0, tag.m_128451_("JamState"));

        move((short) 4);
        tag.m_128405_("Mode", 0);
        // Under mode 0 a drone 600 blocks from the player is past the disconnect range: the
        // forward input held by move() is dropped, and a new move() is ignored.
        d.m_6034_(X + 600, 100, 0);
        Host.tick(1);
        assertTrue(tag.m_128471_("DistRangeCut") && !d.forwardInputDown());
        move((short) 4);
        assertFalse(d.forwardInputDown());
        // At 500 blocks the link reconnects but is past the unstable range: JamState 2 and
        // JamIntensity above 0.3.
        d.m_6034_(X + 500, 100, 0);
        Host.tick(1);
        assertEquals(2, tag.m_128451_("JamState"));
        assertTrue(!tag.m_128471_("DistRangeCut") && tag.m_128457_("JamIntensity") > 0.3f);

        // Swapping in a battery with 0 energy ends FPV on the next tick. The player is back at the
        // start() coordinates.
        tag.m_128365_("BatteryItem", battery(0).m_41739_(new CompoundTag()));
        Host.tick(1);
        assertFalse(tag.m_128471_("Using"));
        assertTrue(said(p, "tips.sbw_ew_addon.monitor.no_power"));
        assertEquals(new Vec3(X, 100, 0), p.m_20182_());
    }

    // J4: flown into a powered jammer's radius the drone shows jammed on its pilot's monitor, its held input is released
    // and it takes no more; out of range it recovers.
    @Test
    void jammerCutsPilotInput() {
        BlockPos jp = new BlockPos(X + 100, 100, 100);
        // The jammer is placed already powered, and its slot 0 gets a full battery so it can run.
        Host.level().m_7731_(jp, SbwEwAddon.JAMMER.get().m_49966_().m_61124_(JammerBlock.POWERED, true), 3);
        BLOCKS.add(jp);
        ((JammerBlockEntity) Host.level().m_7702_(jp)).inventory.m_6836_(0, battery(100000));
        AdvancedDroneEntity d = drone(X, 100, 20);
        CompoundTag tag = fly(d).m_41784_();
        move((short) 4);
        assertTrue(d.forwardInputDown());
        // About 10 blocks from the jammer at (X+100, 100, 100), inside its radius: the drone
        // reports jammed, JamState 3 and the held forward input is cleared.
        d.m_6034_(X + 100, 101, 110);
        Host.tick(1);
        assertTrue(JammerBlockEntity.isDroneJammed(d) && !d.forwardInputDown());
        assertEquals(3, tag.m_128451_("JamState"));
        assertTrue(tag.m_128457_("JamIntensity") >= 0.35f);
        move((short) 8);
        assertFalse(d.backInputDown());
        // 300 blocks away the jam ends, JamState returns to 0 and back input is taken again.
        d.m_6034_(X + 100, 101, 400);
        Host.tick(1);
        assertEquals(0, tag.m_128451_("JamState"));
        move((short) 8);
        assertTrue(d.backInputDown());
    }

    // D10: a drone armed with a kamikaze payload through its interact hits a wall: the payload explodes, the monitor
    // flying it is unlinked and FPV ends, but a monitor linked to another drone stays linked (E1); destroying an
    // unarmed drone explodes and unlinks its monitor; an armed drone flown into a player deals the entry's hit, then
    // explodes.
    @Test
    void kamikazeImpactAndDestruction() {
        ServerPlayer p = Host.player();
        AdvancedDroneEntity other = drone(X + 20, 100, 30);
        ItemStack mOther = monitor(p);
        // other is linked to mOther, which stays in the off hand, to check that the impact below
        // does not unlink monitors of other drones.
        other.m_6096_(p, MAIN_HAND);
        p.m_21008_(OFF_HAND, mOther);
        AdvancedDroneEntity d = drone(X + 0.5, 100, 30.5);
        block(new BlockPos(X + 1, 99, 30));
        p.m_21008_(MAIN_HAND, new ItemStack(ModItems.C4_BOMB.get()));
        // Interacting while holding C4 arms the drone with its kamikaze payload.
        d.m_6096_(p, MAIN_HAND);
        ItemStack m = fly(d);
        int n = CustomExplosion.RECORD.size();
        // The drone starts at X+0.5 and moves 0.6 per tick, so within 2 ticks it reaches the stone
        // at X+1 and hits it.
        d.m_20256_(new Vec3(0.6, 0, 0));
        Host.tick(2);
        assertTrue(d.m_213877_());
        // The armed impact records a 300-damage, radius-10 explosion at index n.
        assertEquals(List.of(300f, 10f), List.of(CustomExplosion.RECORD.get(n).damage, CustomExplosion.RECORD.get(n).radius));
        assertFalse(m.m_41784_().m_128471_("Linked") || m.m_41784_().m_128471_("Using"));
        assertEquals(new Vec3(X, 100, 0), p.m_20182_());
        assertTrue(mOther.m_41784_().m_128471_("Linked"));

        // Destroying the unarmed drone adds one 20-damage explosion (index n+1) and unlinks
        // mOther.
        other.m_6469_(Host.level().m_269111_().m_269264_(), 1000);
        assertFalse(mOther.m_41784_().m_128471_("Linked"));
        assertEquals(n + 2, CustomExplosion.RECORD.size());
        assertEquals(20, CustomExplosion.RECORD.get(n + 1).damage);

        // q stands 3 blocks east of drone c's start. At 0.5 per tick c reaches q in about 6 ticks,
        // inside the 8 ticked.
        ServerPlayer q = add(new ServerPlayer(Host.server(), Host.level(), new GameProfile(UUID.randomUUID(), "Q")), X + 3.5, 100, 60.5);
        AdvancedDroneEntity c = drone(X + 0.5, 100.5, 60.5);
        p.m_21008_(MAIN_HAND, new ItemStack(ModItems.C4_BOMB.get()));
        c.m_6096_(p, MAIN_HAND);
        fly(c);
        int h = DamageHandler.HITS.size();
        c.m_20256_(new Vec3(0.5, 0, 0));
        Host.tick(8);
        assertTrue(c.m_213877_());
        // The first recorded hit lands on q for 150, and the payload's 300 explosion follows as
        // index n+2.
        assertEquals(List.of(q, 150f), List.of(DamageHandler.HITS.get(h).target(), DamageHandler.HITS.get(h).amount()));
        assertEquals(300, CustomExplosion.RECORD.get(n + 2).damage);
    }
}
