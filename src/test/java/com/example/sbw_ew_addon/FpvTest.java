package com.example.sbw_ew_addon;

import static com.example.sbw_ew_addon.DroneTest.*;
import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static net.minecraft.world.InteractionHand.OFF_HAND;
import static org.junit.jupiter.api.Assertions.*;

import com.atsuishio.superbwarfare.entity.projectile.IglaMissileEntity;
import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferBuilder;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.network.NetworkHooks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Loader;

class FpvTest {
    /**
     * Where the player stands before every test; leaving FPV by any route must put him back at
     * exactly this point.
     */
    static final Vec3 BODY = new Vec3(X, 100, 0);

    @BeforeEach
    void start() {
        Host.player().m_6034_(X, 100, 0);
        // Ground under the body, so the restored player has a block to stand on.
        block(new BlockPos(X, 99, 0));
    }

    @AfterEach
    void end() {
        Minecraft mc = Host.client();
        // Keys pressed in a test stay down until released here; otherwise forward, up or flare
        // input carries into the next test.
        for (var k : List.of(mc.f_91066_.f_92085_, mc.f_91066_.f_92089_, ClientModEvents.RELEASE_FLARES)) k.m_7249_(false);
        reset();
    }

    /**
     * A missile at the given z, moving toward -z at the given speed per tick and locked on the
     * drone; from z 100 at speed 2 it is 80 blocks and about 40 ticks from a drone at z 20.
     */
    static IglaMissileEntity missile(AdvancedDroneEntity target, double z, double speed) {
        IglaMissileEntity m = add(ModEntities.IGLA_9K38_MISSILE.get().m_20615_(Host.level()), X, 100, z);
        m.setTargetUUID(target.m_20149_());
        m.m_20256_(new Vec3(0, 0, -speed));
        return m;
    }

    // D3: the monitor's use enters FPV; the pilot's keys and mouse turn reach the drone each client tick as
    // AdvancedVehicleMovementPacket and it flies, also from the off hand beside an idle monitor; use again leaves FPV
    // with the body back and the inputs released.
    @Test
    void fpvFlightFromPilotKeys() {
        ServerPlayer p = Host.player();
        Minecraft mc = Host.client();
        AdvancedDroneEntity d = drone(X, 100, 20);
        ItemStack m = fly(d);
        assertTrue(m.m_41784_().m_128471_("Using"));
        // Only packets sent after this mark count, so earlier movement packets cannot satisfy the
        // check.
        int mark = SbwEwAddon.CHANNEL.sent.size();
        mc.f_91066_.f_92085_.m_7249_(true);
        mc.f_91066_.f_92089_.m_7249_(true);
        // A turn of 10 must arrive on the drone as a mouse move speed of 10.
        mc.f_91074_.m_146922_(mc.f_91074_.m_146908_() + 10);
        Host.tick(1);
        assertFalse(sent(mark, AdvancedVehicleMovementPacket.class).isEmpty());
        assertTrue(d.forwardInputDown() && d.upInputDown() && !d.backInputDown());
        assertEquals(10, d.getMouseMoveSpeedX(), 1e-4);
        double y = d.m_20186_();
        Host.tick(5);
        assertTrue(d.m_20186_() > y && d.m_20184_().m_165924_() > 0.01);
        // The flying monitor goes to the off hand and a second, idle monitor takes the main hand;
        // the off-hand one must still steer.
        p.m_21008_(OFF_HAND, m);
        monitor(p);
        move((short) 8);
        assertTrue(d.backInputDown());

        // Leaving FPV goes through the off-hand monitor, the one that holds the session.
        m.m_41720_().m_7203_(p.m_9236_(), p, OFF_HAND);
        assertFalse(m.m_41784_().m_128471_("Using") || d.forwardInputDown());
        assertEquals(BODY, p.m_20182_());
        assertFalse(p.m_20145_() || AdvancedDroneChunkLoader.isFpvParkedGhost(p));
    }

    // D4: in FPV the pilot is an untouchable ghost parked under the drone with a decoy at his body; the first hit on
    // the decoy only warns, the next ejects him to the body and hurts him.
    @Test
    void ghostParkAndDecoyRelay() {
        ServerPlayer p = Host.player();
        AdvancedDroneEntity d = drone(X, 100, 20);
        CompoundTag tag = fly(d).m_41784_();
        PilotDecoyEntity decoy = (PilotDecoyEntity) Host.level().m_8791_(tag.m_128342_("PilotDecoyUUID"));
        assertEquals(p.m_20148_(), decoy.getOwnerUUID().orElseThrow());
        assertEquals(BODY, decoy.m_20182_());
        // Parked within 4 blocks of the drone, and the ghost refuses the hit below.
        assertTrue(p.m_20182_().m_82554_(d.m_20182_()) < 4 && p.m_20145_() && AdvancedDroneChunkLoader.isFpvParkedGhost(p));
        DamageSource hit = Host.level().m_269111_().m_269264_();
        assertFalse(p.m_6469_(hit, 5));

        // Both decoy hits report true, but only the second reaches the player: health stays 20,
        // then drops to 15.
        assertTrue(decoy.m_6469_(hit, 5));
        assertEquals(20, p.m_21223_());
        assertTrue(said(p, "tips.sbw_ew_addon.monitor.decoy_grace") && tag.m_128471_("Using"));
        assertTrue(decoy.m_6469_(hit, 5));
        assertEquals(15, p.m_21223_());
        assertTrue(said(p, "tips.sbw_ew_addon.monitor.decoy_hit") && decoy.m_213877_());
        // Ejection clears the session tags, body coordinates included.
        assertFalse(tag.m_128471_("Using") || tag.m_128441_("PilotBodyX"));
        assertEquals(BODY, p.m_20182_());
    }

    // D6: the Alt-GUI packet opens the monitor's menu and screen; its buttons set the power mode and reset (soft
    // unlink) the link, which closes the menu and the screen; shift-clicking a battery fills the monitor and its GUI slot.
    @Test
    void monitorGui() {
        ServerPlayer p = Host.player();
        Minecraft mc = Host.client();
        AdvancedDroneEntity d = drone(X, 100, 20);
        ItemStack m = monitor(p);
        m.m_41784_().m_128473_("BatteryItem");
        d.m_6096_(p, MAIN_HAND);
        p.m_150109_().f_35974_.set(9, battery(500));
        Host.tick(1);
        SbwEwAddon.CHANNEL.sendToServer(new OpenAdvancedMonitorGuiPacket(MAIN_HAND));
        // The packet opens the server menu and the client screen at once, so both are checked
        // straight after sending.
        AdvancedMonitorMenu menu = assertInstanceOf(AdvancedMonitorMenu.class, p.f_36096_);
        AdvancedMonitorScreen screen = assertInstanceOf(AdvancedMonitorScreen.class, mc.f_91080_);
        Host.tick(8);
        screen.m_6375_(369, 77, 0);
        assertEquals(2, m.m_41784_().m_128451_("Mode"));
        // Menu slot 2 is inventory index 9, where the 500 FE battery was put; shift-click moves it
        // into the monitor.
        menu.m_150399_(2, 0, ClickType.QUICK_MOVE, p);
        assertEquals(500, energy(m));
        // The client copy of the battery slot shows the energy only after a tick.
        Host.tick(1);
        assertEquals(500, screen.m_6262_().m_38853_(0).m_7993_().m_41784_().m_128451_("Energy"));
        screen.m_6375_(320, 99, 0);
        screen.m_6375_(273, 209, 0);
        assertFalse(m.m_41784_().m_128471_("Linked"));
        assertEquals("none", d.m_20088_().m_135370_(DroneEntity.CONTROLLER));
        assertTrue(said(p, "tips.sbw_ew_addon.monitor.soft_unlink") && p.f_36096_ == p.f_36095_);
        assertNull(mc.f_91080_);
    }

    // D6: the monitor stays in the hand while its menu is open, so a battery taken out is not left stored in it.
    @Test
    void heldMonitorStaysInHandWhileItsMenuIsOpen() {
        ServerPlayer p = Host.player();
        ItemStack m = monitor(p);
        SbwEwAddon.CHANNEL.sendToServer(new OpenAdvancedMonitorGuiPacket(MAIN_HAND));
        // 29 plus the selected hotbar index is the held monitor's own menu slot (inventory 9..35
        // fill slots 2..28, hotbar 0..8 fill 29..37), so this shift-clicks the monitor itself.
        p.f_36096_.m_150399_(29 + p.m_150109_().f_35977_, 0, ClickType.QUICK_MOVE, p);
        p.f_36096_.m_150399_(0, 0, ClickType.QUICK_MOVE, p);
        p.m_6915_();
        assertSame(m, p.m_21205_());
        assertFalse(m.m_41784_().m_128441_("BatteryItem"));
    }

    // D6: taking the spool out of a live fiber link, by shift-click or by hand, unlinks the drone once the click is
    // over: the menu closes, the battery stays in the monitor, the spool lands in the inventory.
    @Test
    void spoolTakenOutOfFiberLink() {
        ServerPlayer q = add(new ServerPlayer(Host.server(), Host.level(), new GameProfile(UUID.randomUUID(), "Q")), X, 100, 0);
        AdvancedDroneEntity d = drone(X + 3, 101, 0);
        // Same drone for both click kinds; each round clears the inventory and links a fresh
        // monitor with a 2-cable spool in fiber mode.
        for (ClickType click : List.of(ClickType.QUICK_MOVE, ClickType.PICKUP)) {
            q.m_150109_().m_6211_();
            ItemStack m = monitor(q);
            FiberOpticCable.set(m, new ItemStack(SbwEwAddon.FIBER_OPTIC_CABLE.get(), 2));
            FiberOpticCable.setLinkMode(m, FiberOpticCable.MODE_FIBER);
            d.m_6096_(q, MAIN_HAND);
            NetworkHooks.openScreen(q, new AdvancedMonitorMenuProvider(MAIN_HAND, m), b -> b.m_130068_(MAIN_HAND));
            // Menu slot 1 holds the spool.
            q.f_36096_.m_150399_(1, 0, click, q);
            // The unlink waits for the click to finish, so it is checked a tick later.
            Host.tick(1);
            assertFalse(m.m_41784_().m_128471_("Linked") || q.f_36096_ != q.f_36095_);
            // The monitor's 100000 FE battery is left untouched by the unlink.
            assertEquals(100000, energy(m), click.name());
            assertTrue(q.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(SbwEwAddon.FIBER_OPTIC_CABLE.get())), click.name());
        }
    }

    // D8, E1: a missile locked on the drone is written to the pilot's monitor, sent to him as FpvThreatHudPacket and
    // shown with the drone's telemetry, an EMP gun's lock, the drone's distance and signal on the FPV HUD overlay.
    @Test
    void threatWarningsOnHud() {
        AdvancedDroneEntity d = drone(X, 100, 20);
        ItemStack m = fly(d);
        ServerPlayer gunner = add(new ServerPlayer(Host.server(), Host.level(), new GameProfile(UUID.randomUUID(), "G")), X, 100, 8);
        gunner.m_21008_(MAIN_HAND, EmpGunTest.gun(20000));
        gunner.m_21205_().m_41720_().m_7203_(gunner.m_9236_(), gunner, MAIN_HAND);
        int mark = SbwEwAddon.CHANNEL.sent.size();
        missile(d, 100, 2);
        // Health at 30% of max must give DroneDamageState 1.
        d.setHealth(d.getMaxHealth() * 0.3f);
        Host.tick(1);
        CompoundTag tag = m.m_41784_();
        assertTrue(tag.m_128471_("MissileWarn"));
        assertEquals(1, tag.m_128451_("DroneDamageState"));
        assertFalse(sent(mark, FpvThreatHudPacket.class).isEmpty());
        assertTrue(FpvThreatHudPacket.Client.missile);

        GuiGraphics g = new GuiGraphics(Host.client(), MultiBufferSource.m_109898_(new BufferBuilder(256)));
        Loader.modEvent(RegisterGuiOverlaysEvent.class).overlays.get(new ResourceLocation(SbwEwAddon.MODID, "fpv_hud"))
                .render(new ForgeGui(), g, 0, 640, 360);
        // The list compares order as well as content, so the overlay must draw its texts in
        // exactly this order.
        assertEquals(List.of("health", "flares_ready", "emp_lock", "missile", "distance", "signal"),
                g.texts.stream().map(t -> t.replace("hud.sbw_ew_addon.fpv.", "")).toList());
    }

    // D9: key R releases the drone's heat flares (ReleaseFlaresPacket), once per cooldown; a missile locked on the
    // drone turns to a flare; the flares fall and burn out.
    @Test
    void releaseFlaresWithR() {
        Minecraft mc = Host.client();
        AdvancedDroneEntity d = drone(X, 100, 20);
        fly(d);
        IglaMissileEntity missile = missile(d, 60, 0.5);
        int played = mc.m_91106_().played.size();
        ClientModEvents.RELEASE_FLARES.m_7249_(true);
        Host.tick(1);
        AABB around = d.m_20191_().m_82400_(30);
        List<HeatFlareEntity> flares = Host.level().m_142425_(SbwEwAddon.HEAT_FLARE.get(), around, e -> true);
        // One press releases 10 flares and starts a cooldown above 590 ticks.
        assertEquals(10, flares.size());
        assertTrue(d.getFlareCooldown() > 590);
        assertEquals(played + 2, mc.m_91106_().played.size());
        Host.tick(4);
        assertTrue(missile.distracted && flares.stream().anyMatch(f -> f.m_20149_().equals(missile.getTargetUUID())));
        ClientModEvents.RELEASE_FLARES.m_7249_(false);
        // Releasing and pressing again within the cooldown adds no flares, even in a box widened
        // by another 30.
        ClientModEvents.RELEASE_FLARES.m_7249_(true);
        Host.tick(1);
        assertEquals(10, Host.level().m_142425_(SbwEwAddon.HEAT_FLARE.get(), around.m_82400_(30), e -> true).size());

        reset();
        double y = flares.get(0).m_20186_();
        Host.tick(2);
        assertTrue(flares.get(0).m_20186_() < y);
        // Capped at 361 ticks so a flare that never burns out fails the assertion instead of
        // looping forever.
        for (int i = 0; i < 361 && !flares.stream().allMatch(Entity::m_213877_); i++) Host.tick(1);
        assertTrue(flares.stream().allMatch(Entity::m_213877_));
    }

    // Park and restore: dying in FPV drops the session where the ghost is, giving back the pre-FPV flags (E2);
    // logging out in FPV ends the session with the body restored.
    @Test
    void deathAndLogoutEndFpv() {
        ServerPlayer p = Host.player();
        AdvancedDroneEntity d = drone(X, 100, 20);
        // A flag set before FPV; death in FPV must hand it back.
        p.m_20331_(true);
        ItemStack m = fly(d);
        CompoundTag tag = m.m_41784_();
        // The ghost refuses the ordinary hit in ghostParkAndDecoyRelay; this kill carries a
        // DamageTypeTags tag and does end the session.
        DamageType kill = new DamageType("genericKill", 0);
        kill.tags.add(DamageTypeTags.f_268738_);
        p.m_6469_(new DamageSource(Holder.m_205709_(kill)), 1000);
        assertFalse(tag.m_128471_("Using") || tag.m_128441_("PilotBodyX") || tag.m_128403_("PilotDecoyUUID"));
        assertTrue(p.m_20147_());
        assertFalse(p.m_20145_());
        // The session ends where the ghost was, near the drone, not at the body.
        assertTrue(p.m_20182_().m_82554_(d.m_20182_()) < 4);
        assertTrue(Host.level().m_142425_(SbwEwAddon.PILOT_DECOY.get(), new AABB(BODY, BODY).m_82400_(4), e -> true).isEmpty());

        ServerPlayer q = new ServerPlayer(Host.server(), Host.level(), new GameProfile(UUID.randomUUID(), "Q"));
        Host.level().m_8834_(q);
        q.m_6034_(X, 100, 0);
        ItemStack mq = monitor(q);
        drone(X, 100, 40).m_6096_(q, MAIN_HAND);
        // Two ticks let the link settle before FPV, as in InterceptorTest's pilot helper.
        Host.tick(2);
        mq.m_41720_().m_7203_(q.m_9236_(), q, MAIN_HAND);
        Host.tick(1);
        assertTrue(mq.m_41784_().m_128441_("PilotBodyX"));
        // Logging out in FPV must restore the body position and clear the flags the session set.
        Host.server().m_6846_().m_11286_(q);
        assertFalse(mq.m_41784_().m_128471_("Using") || q.m_20145_() || q.m_20147_());
        assertEquals(BODY, q.m_20182_());
    }
}
