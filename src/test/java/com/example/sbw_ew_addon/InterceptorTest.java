package com.example.sbw_ew_addon;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static net.minecraft.world.InteractionHand.OFF_HAND;
import static org.junit.jupiter.api.Assertions.*;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.init.ModItems;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferBuilder;
import java.util.*;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Host;

class InterceptorTest {
    /**
     * Far from the other test classes' coordinates, so drones and players of one class stay out of
     * range of another.
     */
    static final int X = 13000;
    final List<Entity> spawned = new ArrayList<>();
    final List<ServerPlayer> others = new ArrayList<>();

    /**
     * Observing is stopped before the clone cleanup so the session ends through its own path; then
     * the menu, entities and extra players go.
     */
    @AfterEach
    void reset() {
        ServerPlayer p = Host.player();
        ItemStack s = DroneInterceptorItem.findActive(p);
        if (!s.m_41619_()) DroneInterceptorItem.stopObserving(p, s, null);
        AdvancedDroneChunkLoader.forceCleanupPlayerClones(p);
        if (p.f_36096_ != p.f_36095_) p.m_6915_();
        Host.client().m_91152_(null);
        spawned.forEach(Entity::m_146870_);
        others.forEach(q -> {
            AdvancedDroneChunkLoader.forceCleanupPlayerClones(q);
            Host.server().m_6846_().m_11286_(q);
        });
        // A leftover AltDown flag would make every later use pass silently.
        p.getPersistentData().m_128473_("AltDown");
        for (Player q : List.of(p, Host.client().f_91074_)) {
            q.m_150109_().m_6211_();
            q.messages.clear();
            q.m_6034_(0, 0, 0);
        }
    }

    AdvancedDroneEntity drone(double x, double z) {
        var level = Host.level();
        AdvancedDroneEntity d = SbwEwAddon.ADVANCED_DRONE.get().m_20615_(level);
        d.m_6034_(x, 101, z);
        d.m_20242_(true);
        Host.level().m_7967_(d);
        spawned.add(d);
        return d;
    }

    static ItemStack battery(int energy) {
        ItemStack b = new ItemStack(ModItems.BATTERY.get());
        b.m_41784_().m_128405_("Energy", energy);
        return b;
    }

    /** A second player flies the drone over radio: links a charged monitor, then enters FPV with it. */
    ServerPlayer pilot(AdvancedDroneEntity d) {
        ServerPlayer q = new ServerPlayer(Host.server(), Host.level(), new GameProfile(UUID.randomUUID(), "Pilot"));
        Host.level().m_8834_(q);
        others.add(q);
        // Two blocks short of the drone on z, one block below it.
        q.m_6034_(d.m_20185_(), 100, d.m_20189_() - 2);
        ItemStack m = new ItemStack(SbwEwAddon.ADVANCED_MONITOR.get());
        m.m_41784_().m_128365_("BatteryItem", battery(100000).m_41739_(new CompoundTag()));
        q.m_21008_(MAIN_HAND, m);
        d.m_6096_(q, MAIN_HAND);
        // Two ticks let the link settle before the monitor enters FPV.
        Host.tick(2);
        m.m_41720_().m_7203_(q.m_9236_(), q, MAIN_HAND);
        assertTrue(m.m_41784_().m_128471_("Using"));
        return q;
    }

    /** The local player "Dev" at (X,100,0) with an interceptor in the main hand (battery energy, or none when < 0). */
    static ItemStack interceptor(int energy) {
        ServerPlayer p = Host.player();
        p.m_6034_(X, 100, 0);
        ItemStack i = new ItemStack(SbwEwAddon.DRONE_INTERCEPTOR.get());
        // A negative energy leaves the interceptor with no battery at all.
        if (energy >= 0) DroneInterceptorItem.setBattery(i, battery(energy));
        p.m_21008_(MAIN_HAND, i);
        return i;
    }

    static InteractionResult use() {
        ServerPlayer p = Host.player();
        return p.m_21205_().m_41720_().m_7203_(p.m_9236_(), p, MAIN_HAND).m_19089_();
    }

    static boolean said(Player p, String key) {
        return p.messages.stream().map(Component::getString).anyMatch(key::equals);
    }

    static List<String> hud() {
        GuiGraphics g = new GuiGraphics(Host.client(), MultiBufferSource.m_109898_(new BufferBuilder(256)));
        FpvHudOverlay.render(g);
        return g.texts;
    }

    /** 45 ticks after the fail starts: jam window and SIGNAL_LOST at 30, camera cut with signal_cut at 45. */
    static void failRunsToCut(CompoundTag t) {
        ServerPlayer p = Host.player();
        int sounds = Host.level().sounds.size();
        // Nothing jams during the first 29 ticks; tick 30 sets 14 ticks of jam time.
        Host.tick(29);
        assertFalse(t.m_128441_("InterceptJamTime"));
        Host.tick(1);
        assertEquals(14, t.m_128451_("InterceptJamTime"));
        assertTrue(hud().contains("hud.sbw_ew_addon.fpv.intercept_jam"));
        assertTrue(Host.level().sounds.subList(sounds, Host.level().sounds.size()).contains(ModSounds.SIGNAL_LOST.get()));
        // Still observing after the 14 jam ticks; the cut lands on tick 45.
        Host.tick(14);
        assertTrue(t.m_128471_("Observing"));
        Host.tick(1);
        assertFalse(t.m_128471_("Observing") || t.m_128441_("PilotBodyX"));
        assertTrue(said(p, "tips.sbw_ew_addon.interceptor.signal_cut"));
        // Compared exactly: back at the body means the pre-observe point, not merely near it.
        assertTrue(p.m_20185_() == X && p.m_20189_() == 0, "back at the body");
    }

    // I1: use starts observing the nearest radio-piloted drone (parked view, tags, message); each tick costs 100 FE,
    // fills the HUD and warns the pilot; out of range, then destroyed: the fail sequence runs to the signal cut.
    @Test
    void observeDrainWarnAndFail() {
        AdvancedDroneEntity d = drone(X, 40);
        ServerPlayer q = pilot(d);
        CompoundTag mon = q.m_21205_().m_41784_();
        ItemStack it = interceptor(100000);
        CompoundTag t = it.m_41784_();
        ServerPlayer p = Host.player();

        assertEquals(InteractionResult.CONSUME, use());
        assertTrue(t.m_128471_("Observing") && said(p, "tips.sbw_ew_addon.interceptor.linked"));
        assertEquals(d.m_20149_(), t.m_128461_("ObservedDrone"));
        assertEquals(X, t.m_128459_("PilotBodyX"));
        assertTrue(p.m_20182_().m_82554_(d.m_20182_()) < 4, "view parked on the drone");

        Host.tick(1);
        // Each tick costs 100 FE: 100000 becomes 99900 after one tick and 99800 after two.
        assertEquals(100000 - 100, DroneInterceptorItem.getBatteryEnergy(it));
        assertEquals(99900, t.m_128451_("HudEnergy"));
        assertEquals(100000, t.m_128451_("HudMaxEnergy"));
        // The drone is at z 40 and one block above the player, so the distance is about 40.
        assertEquals(40, t.m_128457_("HudDist"), 1.5);
        Host.tick(1);
        assertEquals(100000 - 200, DroneInterceptorItem.getBatteryEnergy(it));
        assertTrue(mon.m_128471_("InterceptWarn") && said(q, "tips.sbw_ew_addon.interceptor.victim_warn"));
        // The warning goes to the pilot only, never to the observer.
        assertFalse(said(p, "tips.sbw_ew_addon.interceptor.victim_warn"));
        assertTrue(hud().containsAll(List.of("hud.sbw_ew_addon.fpv.intercept_noise",
                "hud.sbw_ew_addon.fpv.intercept_energy", "hud.sbw_ew_addon.fpv.intercept_dist")));

        // 800 blocks away is out of range; the reason is set within one tick.
        d.m_6034_(X, 101, 800);
        Host.tick(1);
        assertEquals("range", t.m_128461_("InterceptFailReason"));
        failRunsToCut(t);

        d.m_6034_(X, 101, 40);
        p.messages.clear();
        assertEquals(InteractionResult.CONSUME, use());
        assertTrue(t.m_128471_("Observing"));
        d.destroy();
        // Destruction sets the reason at once, without a tick.
        assertEquals("destroyed", t.m_128461_("InterceptFailReason"));
        failRunsToCut(t);
    }

    // The tip gate is per player: right after the first victim's warning, a second victim is warned too.
    @Test
    void secondVictimWarned() {
        ServerPlayer q1 = pilot(drone(X, 40)), q2 = pilot(drone(X + 60, 40));
        interceptor(100000);
        use();
        Host.tick(2);
        assertTrue(said(q1, "tips.sbw_ew_addon.interceptor.victim_warn"));
        // Stop observing, move 60 east beside the second drone and start again; the nearest
        // piloted drone is now the second one.
        use();
        Host.player().m_6034_(X + 60, 100, 0);
        use();
        Host.tick(40);
        assertTrue(said(q2, "tips.sbw_ew_addon.interceptor.victim_warn"));
    }

    // Refusals: Alt held passes; no battery; busy with an own FPV session; nothing piloted in range.
    @Test
    void useRefusals() {
        ServerPlayer p = Host.player();
        interceptor(100000);
        p.getPersistentData().m_128379_("AltDown", true);
        // With Alt held the use passes with no message, ahead of every other check.
        assertEquals(InteractionResult.PASS, use());
        assertTrue(p.messages.isEmpty());
        p.getPersistentData().m_128473_("AltDown");

        assertEquals(InteractionResult.FAIL, use());
        assertTrue(said(p, "tips.sbw_ew_addon.interceptor.no_target"));

        ItemStack busy = new ItemStack(SbwEwAddon.ADVANCED_MONITOR.get());
        busy.m_41784_().m_128379_("Using", true);
        busy.m_41784_().m_128379_("Linked", true);
        p.m_21008_(OFF_HAND, busy);
        // No drone exists here, yet busy_fpv is reported, so the busy check comes before the
        // target check.
        assertEquals(InteractionResult.FAIL, use());
        assertTrue(said(p, "tips.sbw_ew_addon.interceptor.busy_fpv"));

        // The busy monitor is still in the off hand, yet no_power wins, so the battery check comes
        // before the busy check.
        interceptor(-1);
        assertEquals(InteractionResult.FAIL, use());
        assertTrue(said(p, "tips.sbw_ew_addon.interceptor.no_power"));
    }

    // Ending: a second use stops; the battery running dry stops with no_power; a drone switched to fiber is lost.
    @Test
    void stopDryBatteryAndFiberSwitch() {
        AdvancedDroneEntity d = drone(X, 40);
        ServerPlayer q = pilot(d);
        ServerPlayer p = Host.player();
        ItemStack it = interceptor(100000);
        use();
        assertEquals(InteractionResult.CONSUME, use());
        assertTrue(said(p, "tips.sbw_ew_addon.interceptor.stopped") && !DroneInterceptorItem.isObserving(it));
        assertEquals(X, p.m_20185_(), 1e-6);

        // 150 FE pays the first tick (50 left) but not the second, which stops with no_power.
        it = interceptor(150);
        use();
        Host.tick(1);
        assertTrue(DroneInterceptorItem.isObserving(it));
        Host.tick(1);
        assertFalse(DroneInterceptorItem.isObserving(it));
        assertTrue(said(p, "tips.sbw_ew_addon.interceptor.no_power"));

        it = interceptor(100000);
        use();
        ItemStack mon = q.m_21205_();
        FiberOpticCable.set(mon, new ItemStack(SbwEwAddon.FIBER_OPTIC_CABLE.get(), 3));
        FiberOpticCable.setLinkMode(mon, FiberOpticCable.MODE_FIBER);
        Host.tick(1);
        assertEquals("lost", it.m_41784_().m_128461_("InterceptFailReason"));
        // Only the interception is lost; the drone stays linked to its pilot.
        assertTrue(d.m_20088_().m_135370_(DroneEntity.LINKED) && q.m_20149_().equals(d.m_20088_().m_135370_(DroneEntity.CONTROLLER)));
    }

    // Battery GUI: Alt+right-click packet opens the jammer item menu on the interceptor's "BatteryItem"; it stays open
    // while held; taking the battery out clears the tag.
    @Test
    void batteryGui() {
        ServerPlayer p = Host.player();
        ItemStack it = interceptor(5000);
        SbwEwAddon.CHANNEL.sendToServer(new OpenDroneInterceptorGuiPacket(MAIN_HAND));
        JammerMenu menu = assertInstanceOf(JammerMenu.class, p.f_36096_);
        assertFalse(menu.isBlock);
        assertEquals(5000, menu.m_38853_(0).m_7993_().m_41784_().m_128451_("Energy"));
        assertInstanceOf(JammerScreen.class, Host.client().f_91080_);
        Host.tick(1);
        // A tick later the same menu is still open while the interceptor is held.
        assertSame(menu, p.f_36096_);
        menu.m_38853_(0).m_5852_(ItemStack.f_41583_);
        assertFalse(it.m_41784_().m_128441_("BatteryItem"));
    }
}
