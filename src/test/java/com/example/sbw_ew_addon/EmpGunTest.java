/*
 * Tests the EMP gun on a shared test host: charging and releasing at a drone in line of sight,
 * refusals, the hop-by-hop chain from a hit drone, the battery GUI and its guard against battery
 * duplication, the tooltip and bar, the aiming HUD and the first-person kick. All tests reuse the
 * host's single level and player. setUp and tearDown reset what one test would otherwise leak into
 * the next. Helpers record every spawned entity and placed block, and tearDown removes them,
 * empties hands and inventories on both sides and closes open screens and menus.
 */
package com.example.sbw_ew_addon;

import static org.junit.jupiter.api.Assertions.*;

import com.atsuishio.superbwarfare.client.RenderHelper;
import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.init.ModItems;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Loader;

class EmpGunTest {
    /**
     * Fixed coordinates every test works around. For example, drone(0, 20) sits 20 blocks along +Z
     * and 1.5 above Y, and the charge test expects the beam's end z to be within one block of Z +
     * 20.
     */
    static final double X = -7299.5, Y = 120, Z = 6100.5;
    static final InteractionHand MAIN = InteractionHand.MAIN_HAND;
    /**
     * Entities each test adds, removed in tearDown; server players among them take a separate
     * removal path through the server instead of being discarded.
     */
    final List<Entity> spawned = new ArrayList<>();
    /**
     * Block positions a test filled; tearDown sets each back to one fixed block state with flag 3.
     */
    final List<BlockPos> blocks = new ArrayList<>();
    ServerLevel level;
    ServerPlayer dev;

    @BeforeEach
    void setUp() {
        // The level and player are shared by every test, so anything a test changes on them has to
        // be reset here or in tearDown.
        level = Host.level();
        dev = Host.player();
        dev.m_6034_(X, Y, Z);
        dev.m_146922_(0F);
        dev.m_146926_(0F);
        // Recorded messages and the channel's send log are emptied so last(dev), keys(...) and the
        // beam search see only this test's output.
        dev.messages.clear();
        SbwEwAddon.CHANNEL.sent.clear();
    }

    @AfterEach
    void tearDown() {
        for (Entity e : spawned) {
            if (e instanceof ServerPlayer op) Host.server().m_6846_().m_11286_(op);
            else e.m_146870_();
        }
        blocks.forEach(p -> level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3));
        dev.m_21253_();
        dev.m_150109_().m_6211_();
        LocalPlayer local = Host.client().f_91074_;
        local.m_21253_();
        local.m_150109_().m_6211_();
        Host.client().m_91152_(null);
        // f_36096_ differing from f_36095_ means a menu other than the player's own is still open,
        // as after the GUI tests; only then is it closed.
        if (dev.f_36096_ != dev.f_36095_) dev.m_6915_();
        RenderHelper.BLITS.clear();
        // Runs one chain delay of ticks so a chain hop still scheduled by this test comes due now,
        // not during the next test.
        Host.tick(EmpGunItem.CHAIN_DELAY_TICKS);
    }

    /**
     * A negative energy returns a gun with no battery at all, used for the no_power and no-bar
     * cases. Zero or more fills a fresh battery through its energy capability, limited by what the
     * battery accepts, and stores it in the gun.
     */
    static ItemStack gun(int energy) {
        ItemStack gun = new ItemStack(SbwEwAddon.EMP_GUN.get());
        if (energy < 0) return gun;
        ItemStack battery = new ItemStack(ModItems.BATTERY.get());
        battery.getCapability(ForgeCapabilities.ENERGY).ifPresent(e -> e.receiveEnergy(energy, false));
        EmpGunItem.setBattery(gun, battery);
        return gun;
    }

    /**
     * Returns the very stack placed in the hand, so tests keep reading that instance's tag after
     * use.
     */
    ItemStack hold(Player p, ItemStack stack) {
        p.m_21008_(MAIN, stack);
        return stack;
    }

    /**
     * Spawns an advanced drone offset by dx and dz from X and Z, 1.5 above Y, and records it for
     * tearDown.
     */
    DroneEntity drone(double dx, double dz) {
        DroneEntity d = SbwEwAddon.ADVANCED_DRONE.get().m_20615_(level);
        d.m_7678_(X + dx, Y + 1.5, Z + dz, 0F, 0F);
        level.m_7967_(d);
        spawned.add(d);
        return d;
    }

    /** A second player holding an advanced monitor linked to the drone (creative: the monitor needs no battery). */
    ServerPlayer operator(DroneEntity d, boolean using) {
        ServerPlayer op = new ServerPlayer(Host.server(), level, new GameProfile(UUID.randomUUID(), "Op"));
        op.m_6034_(X - 40, Y, Z);
        op.m_150110_().f_35937_ = true;
        CompoundTag tag = hold(op, new ItemStack(SbwEwAddon.ADVANCED_MONITOR.get())).m_41784_();
        // The monitor is linked by the drone's string UUID; the using flag decides whether the
        // monitor counts as in use, which the charge test sets to true before expecting the lock
        // warning.
        tag.m_128379_("Linked", true);
        tag.m_128359_("LinkedDrone", d.m_20149_());
        tag.m_128379_("Using", using);
        // The player joins the level only after its hand and tag are prepared, and is recorded so
        // tearDown removes it.
        level.m_8834_(op);
        spawned.add(op);
        return op;
    }

    static List<String> keys(List<Component> messages) {
        // Tests compare these strings with translation keys such as tips.sbw_ew_addon.emp.ready,
        // so the host renders a translatable component as its bare key.
        return messages.stream().map(Component::getString).toList();
    }

    static String last(Player p) {
        // Text of the newest message; throws if the player has none.
        return p.messages.get(p.messages.size() - 1).getString();
    }

    /** Right-click with the gun (m_7203_), hold for the given ticks, release. */
    InteractionResult fire(ItemStack gun, int holdTicks) {
        // The result is taken before any tick runs. The release after holdTicks is what decides
        // the shot: 46 ticks reach the ready state and fire, 10 ticks release early and cancel.
        InteractionResult r = gun.m_41720_().m_7203_(level, dev, MAIN).m_19089_();
        Host.tick(holdTicks);
        dev.m_5810_();
        return r;
    }

    static boolean killed(DroneEntity d) {
        // A hit is read from the EmpKill flag in the drone's persistent data, not from its health
        // or removal.
        return d.getPersistentData().m_128471_("EmpKill");
    }

    @Test
    void chargeWarnsTheOperatorAndReleaseFiresAtTheDroneInSight() {
        DroneEntity d = drone(0, 20);
        ServerPlayer op = operator(d, true);
        ItemStack gun = hold(dev, gun(20000));
        // Starting a charge returns CONSUME and marks the gun stack EmpCharging; nothing is hit
        // while charging.
        assertEquals(InteractionResult.CONSUME, gun.m_41720_().m_7203_(level, dev, MAIN).m_19089_());
        assertTrue(gun.m_41783_().m_128471_("EmpCharging"));
        // 46 ticks is enough to reach ready and to warn the linked, in-use operator, yet the drone
        // is still untouched until release.
        Host.tick(46);
        assertTrue(keys(dev.messages).contains("tips.sbw_ew_addon.emp.ready"));
        assertTrue(keys(op.messages).contains("tips.sbw_ew_addon.emp.lock_warn"));
        assertFalse(killed(d));
        // The release fires: the drone is hit, dev's newest message is the hit key, the battery
        // drops from 20000 to 12000, and EmpCharging is cleared.
        dev.m_5810_();
        assertTrue(killed(d));
        assertEquals("tips.sbw_ew_addon.emp.hit", last(dev));
        assertEquals(12000, EmpGunItem.getBatteryEnergy(gun));
        assertFalse(gun.m_41783_().m_128471_("EmpCharging"));
        // The beam packet is picked by recipient and target id; its shooter id is dev's.
        EmpBeamPacket beam = SbwEwAddon.CHANNEL.sent.stream().filter(s -> s.to().contains(dev)).map(s -> s.msg())
                .filter(m -> m instanceof EmpBeamPacket p && p.targetId == d.m_19879_()).map(m -> (EmpBeamPacket) m).findFirst().orElseThrow();
        assertEquals(dev.m_19879_(), beam.shooterId);
        assertEquals(Z + 20, beam.z1, 1.0);
    }

    @Test
    void refusedWithoutPowerCancelledWhenReleasedEarlyAndNoTargetOutOfSight() {
        ItemStack empty = hold(dev, gun(-1));
        // With no battery the use fails at once with no_power and dev is left not using the item.
        assertEquals(InteractionResult.FAIL, empty.m_41720_().m_7203_(level, dev, MAIN).m_19089_());
        assertEquals("tips.sbw_ew_addon.emp.no_power", last(dev));
        assertFalse(dev.m_6117_());

        DroneEntity d = drone(0, 20);
        ItemStack gun = hold(dev, gun(20000));
        fire(gun, 10);
        assertEquals("tips.sbw_ew_addon.emp.charge_cancel", last(dev));
        assertFalse(killed(d));

        // A block two ahead of dev blocks the line of sight. A full charge then reports no_target,
        // keeps all 20000 energy and never sends a beam packet.
        BlockPos wall = BlockPos.m_274561_(X, Y + 1, Z + 2);
        level.m_7731_(wall, Blocks.f_50069_.m_49966_(), 3);
        blocks.add(wall);
        fire(gun, 46);
        assertEquals("tips.sbw_ew_addon.emp.no_target", last(dev));
        assertFalse(killed(d));
        assertEquals(20000, EmpGunItem.getBatteryEnergy(gun));
        assertTrue(SbwEwAddon.CHANNEL.sent.stream().noneMatch(s -> s.msg() instanceof EmpBeamPacket));
    }

    @Test
    void hitDroneShutsDownFallsShowsOnTheMonitorAndChainsHopByHop() {
        DroneEntity a = drone(0, 20), b = drone(10, 20), c = drone(20, 20), far = drone(-20, 20);
        ServerPlayer op = operator(a, true);
        // The drone's controller is set to op's string UUID so that the hit is mirrored onto op's
        // monitor tag.
        a.m_20088_().m_135381_(DroneEntity.CONTROLLER, op.m_20149_());
        // A block 4 below Y under drone a gives it somewhere to land. Its top is at Y - 3, which
        // is where a is asserted to come to rest, while b, with nothing under it, keeps falling
        // below Y - 5.
        BlockPos floor = BlockPos.m_274561_(X, Y - 4, Z + 20);
        level.m_7731_(floor, Blocks.f_50069_.m_49966_(), 3);
        blocks.add(floor);
        fire(hold(dev, gun(20000)), 46);
        assertTrue(killed(a));
        assertEquals(0F, a.getPower());
        CompoundTag mon = op.m_21205_().m_41783_();
        // The operator's monitor records the forced state, damage state 2 and a HUD effect naming
        // the hit drone.
        assertTrue(mon.m_128471_("EmpForced"));
        assertEquals(2, mon.m_128451_("DroneDamageState"));
        assertEquals(a.m_20149_(), mon.m_128461_("HudEffectDrone"));

        // Hops run 5 ticks apart. b, 10 blocks from a, is hit on tick 5 and c on tick 10; the
        // checks one tick earlier show the delay is exact.
        Host.tick(4);
        assertFalse(killed(b));
        Host.tick(1);
        assertTrue(killed(b));
        assertFalse(killed(c));
        Host.tick(4);
        assertFalse(killed(c));
        assertEquals(0, a.getPersistentData().m_128451_("EmpShutdownStage"));
        Host.tick(1);
        assertTrue(killed(c));
        // a's shutdown stage goes from 0 to 1 on the tick c is hit, and reaches 2 after the next
        // 35 ticks, by when a is on the ground.
        assertEquals(1, a.getPersistentData().m_128451_("EmpShutdownStage"));
        Host.tick(5);
        // The chain message is dev's newest once the hops are done; far, 20 blocks the other way,
        // is never hit and stays airborne.
        assertEquals("tips.sbw_ew_addon.emp.chain", last(dev));
        assertFalse(killed(far));
        Host.tick(30);
        CompoundTag t = a.getPersistentData();
        assertEquals(2, t.m_128451_("EmpShutdownStage"));
        assertTrue(a.m_20096_());
        assertEquals(Y - 3, a.m_20186_(), 1e-6);
        assertTrue(b.m_20186_() < Y - 5, "b falls too");
        assertTrue(far.m_20186_() > Y, "the drone out of reach keeps flying");
        assertEquals(0F, a.getPower());
    }

    @Test
    void chainStopsAtTenDrones() {
        List<DroneEntity> line = new ArrayList<>();
        // Eleven drones 10 blocks apart in one row. Nine chain delays plus 5 spare ticks after the
        // first hit leave time for every hop the chain will make.
        for (int i = 0; i < 11; i++) line.add(drone(i * 10, 20));
        fire(hold(dev, gun(20000)), 46);
        Host.tick(9 * EmpGunItem.CHAIN_DELAY_TICKS + 5);
        // Exactly ten are hit, the eleventh is spared, and the chain message carries 10 as its
        // first argument.
        assertEquals(10, line.stream().filter(EmpGunTest::killed).count());
        assertFalse(killed(line.get(10)));
        Component chain = dev.messages.get(dev.messages.size() - 1);
        assertEquals("tips.sbw_ew_addon.emp.chain", chain.getString());
        assertEquals(10, ((TranslatableContents) chain.m_214077_()).m_237523_()[0]);
    }

    // E3: the gun can't be picked up out of the hand while its battery GUI is open, so its battery isn't duplicated.
    @Test
    void heldGunStaysInHandWhileItsGuiIsOpen() {
        ItemStack gun = hold(dev, gun(50000));
        SbwEwAddon.CHANNEL.sendToServer(new OpenEmpGunGuiPacket(MAIN));
        dev.f_36096_.m_150399_(28 + dev.m_150109_().f_35977_, 0, ClickType.PICKUP, dev);
        // Slot 0 is the battery slot, as the GUI test below shows. Shift-clicking it takes the
        // battery out, so the stored BatteryItem is gone while the held stack is still the same
        // gun instance.
        dev.f_36096_.m_150399_(0, 0, ClickType.QUICK_MOVE, dev);
        dev.m_6915_();
        assertSame(gun, dev.m_21205_());
        assertFalse(gun.m_41784_().m_128441_("BatteryItem"));
    }

    @Test
    void guiShowsBatteryAndEnergyTooltipAndBarAndHudFramesDronesInView() {
        Minecraft mc = Host.client();
        LocalPlayer local = mc.f_91074_;
        ItemStack gun = hold(dev, gun(50000));
        Host.tick(1);
        SbwEwAddon.CHANNEL.sendToServer(new OpenEmpGunGuiPacket(MAIN));
        // Sending the open packet through the channel opens the screen on the client right away,
        // and its menu's slot 0 shows the battery.
        EmpGunScreen screen = assertInstanceOf(EmpGunScreen.class, mc.f_91080_);
        EmpGunMenu client = screen.m_6262_();
        assertSame(ModItems.BATTERY.get(), client.m_38853_(0).m_7993_().m_41720_());
        GuiGraphics g = new GuiGraphics(mc, MultiBufferSource.m_109898_(new BufferBuilder(256)));
        screen.m_88315_(g, 0, 0, 0F);
        assertTrue(g.texts.contains("gui.sbw_ew_addon.emp_gun"), g.texts.toString());
        // The energy line reads stored over capacity in FE, here 50000 of 100000.
        assertTrue(g.texts.contains("50000 / 100000 FE"), g.texts.toString());

        EmpGunItem item = (EmpGunItem) gun.m_41720_();
        List<Component> tip = new ArrayList<>();
        item.m_7373_(gun, level, tip, TooltipFlag.f_256752_);
        assertTrue(keys(tip).contains("tooltip.sbw_ew_addon.emp.battery"));
        // The bar shows only when a battery is fitted, and is 7 wide at 50000. Its colour is
        // 0x55FF55 at 50000, 0xFFAA00 at 30000 and 0xFF5555 at 10000.
        assertTrue(item.m_142522_(gun));
        assertEquals(7, item.m_142158_(gun));
        assertEquals(0x55FF55, item.m_142159_(gun));
        assertEquals(0xFFAA00, item.m_142159_(gun(30000)));
        assertEquals(0xFF5555, item.m_142159_(gun(10000)));
        assertFalse(item.m_142522_(gun(-1)));

        // The client player gets the same three calls with the same values as dev in setUp, so the
        // two drones spawned ahead of it are in view.
        local.m_6034_(X, Y, Z);
        local.m_146922_(0F);
        local.m_146926_(0F);
        drone(0, 20);
        drone(8, 30);
        Host.tick(1);
        var overlay = Loader.modEvent(RegisterGuiOverlaysEvent.class).overlays.get(new ResourceLocation("sbw_ew_addon", "emp_gun_hud"));
        GuiGraphics hud = new GuiGraphics(mc, MultiBufferSource.m_109898_(new BufferBuilder(256)));
        overlay.render(new ForgeGui(), hud, 0F, 640, 360);
        // Before the client starts using the gun, the overlay draws nothing.
        assertTrue(RenderHelper.BLITS.isEmpty(), "nothing drawn while not aiming");
        local.m_21120_(MAIN).m_41720_().m_7203_(mc.f_91073_, local, MAIN);
        overlay.render(new ForgeGui(), hud, 0F, 640, 360);
        // Once in use it draws two blits, one of them the frame texture. The label for the drone
        // 20 blocks ahead reads 0% · 20m.
        assertEquals(2, RenderHelper.BLITS.size());
        assertTrue(RenderHelper.BLITS.contains(new ResourceLocation("superbwarfare", "textures/overlay/frame/frame.png")));
        assertTrue(hud.texts.contains("0% · 20m"), hud.texts.toString());
        local.m_5810_();
    }

    // E3: the first-person kick after a shot turns the gun's own hand only; the item in the other hand keeps its pose.
    @Test
    void firstPersonKickStaysOnTheGunHand() {
        LocalPlayer local = Host.client().f_91074_;
        ItemStack g = gun(-1);
        // A battery-less gun with EmpAimHold set to 16 makes the renderer apply the kick without
        // any shot being fired.
        g.m_41784_().m_128405_("EmpAimHold", 16);
        local.m_21008_(MAIN, g);
        local.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModItems.BATTERY.get()));
        ItemInHandRenderer hands = new ItemInHandRenderer();
        // Renders both hands at partial tick 0.5. Pose 0 belongs to the gun's hand and pose 1 to
        // the off hand; an identity matrix means the pose did not move.
        hands.m_109314_(0.5F, new PoseStack(), MultiBufferSource.m_109898_(new BufferBuilder(256)), local, 0xF000F0);
        assertNotEquals(new Matrix4f(), hands.handPoses.get(0), "gun kicked");
        assertEquals(new Matrix4f(), hands.handPoses.get(1), "off-hand item untouched");
    }
}
