/*
 * Exercises the jammer block, the placeable jammer item, the portable jammer and their menus and
 * screens by driving the host's shared player and level tick by tick, then asserting on block
 * states, battery energy, sounds and chat messages. reset runs before each test and is also called
 * partway through rules(); close undoes what the tests leave behind. Each test works at its own x
 * offset from X, and close clears that strip of blocks and any dropped items. The battery helpers
 * store a battery under "BatteryItem" plus a "Mode" int in an item's tag and read energy back
 * through the Forge energy capability. Timing checks count Host.tick calls from the call that
 * starts an action.
 */
package com.example.sbw_ew_addon;

import static org.junit.jupiter.api.Assertions.*;

import com.atsuishio.superbwarfare.init.ModItems;
import com.mojang.blaze3d.platform.InputConstants;
import java.lang.reflect.Field;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Host;

class JammerTest {
    /**
     * Base x for every test position; offsets used here stay below 80 at y 64 to 66 and z 0, the
     * box that close() clears.
     */
    static final int X = 7300;
    static final InteractionHand MAIN = InteractionHand.MAIN_HAND;
    ServerPlayer sp;
    ServerLevel lvl;

    @BeforeEach
    void reset() {
        sp = Host.player();
        lvl = Host.level();
        sp.m_21253_();
        // useOnFloor sets this flag to true; it is cleared so the next use starts without it.
        sp.m_20260_(false);
        // rules() sets this flag to get creative instant placement.
        sp.m_150110_().f_35937_ = false;
        sp.m_150109_().m_6211_();
        // Tests set the held slot to 1 to take an item out of the hand; 0 puts the first hotbar
        // slot back in hand.
        sp.m_150109_().f_35977_ = 0;
        sp.messages.clear();
        // Places the player within reach of the first test's floor at (X, 64, 0).
        sp.m_6034_(X + 0.5, 65, 2.5);
    }

    @AfterEach
    void close() {
        // Passing null drops any JammerScreen that jammerGui left open.
        Host.client().m_91152_(null);
        sp.m_9230_();
        sp.m_150109_().m_6211_();
        // Clears the 80 by 3 strip at z = 0 that every test builds in.
        for (int dx = 0; dx < 80; dx++) for (int y = 64; y < 67; y++) lvl.m_7731_(new BlockPos(X + dx, y, 0), Blocks.f_50016_.m_49966_(), 3);
        // Removes drops such as the battery that jammerBlock expects when the block breaks;
        // toList() runs first so entities are not removed while the stream is still reading the
        // entity list.
        lvl.getAllEntities().stream().filter(e -> e instanceof ItemEntity && e.m_20185_() >= X).toList().forEach(e -> e.m_146870_());
    }

    /**
     * Sets the raw "Energy" tag; jammerBlock writes the same tag on a live battery to force a low
     * charge.
     */
    static ItemStack battery(int fe) {
        ItemStack b = new ItemStack(ModItems.BATTERY.get());
        b.m_41784_().m_128405_("Energy", fe);
        return b;
    }

    static int energy(ItemStack b) {
        // -1 when the stack has no energy capability, so an empty slot fails an equality check
        // instead of throwing.
        return b.getCapability(ForgeCapabilities.ENERGY).map(IEnergyStorage::getEnergyStored).orElse(-1);
    }

    static int tagEnergy(ItemStack item) {
        // Decodes a fresh stack from the item's "BatteryItem" tag, so it sees drain only once the
        // item has written its battery back into the tag.
        return energy(ItemStack.m_41712_(item.m_41784_().m_128469_("BatteryItem")));
    }

    static ItemStack withBattery(ItemStack item, int fe, int mode) {
        // Returns the same stack so calls can be chained; rules() reuses it to recharge a portable
        // jammer in place.
        item.m_41784_().m_128365_("BatteryItem", battery(fe).m_41739_(new CompoundTag()));
        item.m_41784_().m_128405_("Mode", mode);
        return item;
    }

    static BlockHitResult hit(BlockPos pos) {
        // Aims at the centre of the block, on its top face.
        return new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
    }

    boolean said(String key) {
        // Matches translation keys, not rendered text; messages collect on the player until reset
        // clears them.
        return sp.messages.stream().map(Component::m_214077_).anyMatch(c -> c instanceof TranslatableContents t && t.m_237508_().equals(key));
    }

    InteractionResult useOnFloor(ItemStack item, BlockPos floor) {
        // Sets stone first so the use always has a solid floor to target.
        lvl.m_7731_(floor, Blocks.f_50069_.m_49966_(), 3);
        sp.m_21008_(MAIN, item);
        sp.m_20260_(true);
        // Placement does not finish here: tests expect CONSUME, followed by a timed wait in ticks.
        return item.m_41720_().m_6225_(new UseOnContext(sp, MAIN, hit(floor)));
    }

    BlockState use(BlockPos pos) {
        BlockState st = lvl.m_8055_(pos);
        // The block's use changes the world, so the state is read again afterwards instead of
        // returning st.
        st.m_60734_().m_6227_(st, lvl, pos, sp, MAIN, hit(pos));
        return lvl.m_8055_(pos);
    }

    // J1: timed placement, toggle, drain by mode, shut-down without power, pick-block, battery dropped on breaking.
    @Test
    void jammerBlock() {
        BlockPos floor = new BlockPos(X, 64, 0), pos = floor.m_121945_(Direction.UP);
        // Mode 1 with 1000 FE; the block is expected to keep this exact battery.
        ItemStack item = withBattery(new ItemStack(SbwEwAddon.JAMMER_ITEM.get()), 1000, 1);
        assertEquals(InteractionResult.CONSUME, useOnFloor(item, floor));
        // Still air after 299 ticks and the block after the 300th, so placement takes exactly 300
        // ticks.
        Host.tick(299);
        assertTrue(lvl.m_8055_(pos).m_60795_());
        Host.tick(1);
        assertSame(SbwEwAddon.JAMMER.get(), lvl.m_8055_(pos).m_60734_());
        assertTrue(item.m_41619_());
        JammerBlockEntity be = (JammerBlockEntity) lvl.m_7702_(pos);
        // bat is the live stack in slot 0, so later energy reads follow the block's drain.
        ItemStack bat = be.inventory.m_8020_(0);
        assertEquals(1000, energy(bat));

        // Two uses toggle POWERED on and then off; the tick after shows no drain while the block
        // is off.
        assertTrue(use(pos).m_61143_(JammerBlock.POWERED));
        assertFalse(use(pos).m_61143_(JammerBlock.POWERED));
        Host.tick(1);
        assertEquals(1000, energy(bat));
        use(pos);
        // FE drained in one tick in modes 0, 1 and 2; after the loop 1000 - 3 - 13 - 189 = 795
        // remain.
        int[] cost = {3, 13, 189};
        for (int m = 0; m < 3; m++) {
            be.setMode(m);
            int e = energy(bat);
            Host.tick(1);
            assertEquals(cost[m], e - energy(bat));
        }
        // Two more ticks in mode 2 bring the antenna to state 2.
        Host.tick(2);
        assertEquals(2, lvl.m_8055_(pos).m_61143_(JammerBlock.ANTENNA_STATE));
        be.setMode(1);
        if (lvl.m_46467_() % 2 == 0) Host.tick(1); // the next tick is even: the antenna steps in
        // 12 FE is one short of the 13 that mode 1 costs per tick, so the next tick cannot be
        // paid: the block unpowers, the antenna drops to 1 and POWER_DEAD plays.
        bat.m_41784_().m_128405_("Energy", 12);
        lvl.sounds.clear();
        Host.tick(1);
        BlockState st = lvl.m_8055_(pos);
        assertFalse(st.m_61143_(JammerBlock.POWERED));
        assertEquals(1, st.m_61143_(JammerBlock.ANTENNA_STATE));
        assertTrue(lvl.sounds.contains(ModSounds.POWER_DEAD.get()));

        // Pick-block gives back the jammer item with the block's mode (1) in its tag.
        ItemStack pick = st.m_60734_().getCloneItemStack(st, hit(pos), lvl, pos, sp);
        assertSame(SbwEwAddon.JAMMER_ITEM.get(), pick.m_41720_());
        assertEquals(1, pick.m_41783_().m_128451_("Mode"));

        // The break hooks run before the block is removed; the jammer must then be gone from the
        // active list and its battery dropped with the 12 FE it held.
        st.m_60734_().m_5707_(lvl, pos, st, sp);
        lvl.m_46953_(pos, true, sp);
        assertNull(lvl.m_7702_(pos));
        assertFalse(JammerBlockEntity.getActiveJammers(lvl).contains(pos));
        assertTrue(lvl.getAllEntities().stream().anyMatch(en -> en instanceof ItemEntity ie && en.m_20185_() >= X
                && ie.m_32055_().m_150930_(ModItems.BATTERY.get()) && energy(ie.m_32055_()) == 12));
    }

    // J1: the battery drained by a running jammer is saved with the world, with no other change in its chunk.
    @Test
    void drainIsSavedWithTheWorld() {
        BlockPos pos = new BlockPos(X + 30, 65, 0);
        // Setting the state directly gives an unpowered jammer with an empty slot, so a battery is
        // put in by hand.
        lvl.m_7731_(pos, SbwEwAddon.JAMMER.get().m_49966_(), 3);
        JammerBlockEntity be = (JammerBlockEntity) lvl.m_7702_(pos);
        be.inventory.m_6836_(0, battery(1000));
        use(pos);
        // e is read after the first reload, so it does not count the ticks before it.
        Host.tick(4);
        lvl.saveAndReload();
        int e = energy(be.inventory.m_8020_(0));
        Host.tick(10);
        lvl.saveAndReload();
        // 130 FE over 10 ticks is 13 per tick, the mode-1 cost, so a jammer placed this way runs
        // in mode 1 and its drain survives a reload.
        assertEquals(e - 130, energy(be.inventory.m_8020_(0)));
    }

    // J2: Alt GUI on the block and with a held jammer: server menu + client screen, battery slot, energy, mode buttons.
    @Test
    void jammerGui() throws Exception {
        BlockPos pos = new BlockPos(X + 20, 65, 0);
        sp.m_6034_(X + 20.5, 65, 2.5);
        lvl.m_7731_(pos, SbwEwAddon.JAMMER.get().m_49966_(), 3);
        JammerBlockEntity be = (JammerBlockEntity) lvl.m_7702_(pos);
        be.inventory.m_6836_(0, battery(70000));
        // The Alt press must open the server menu and the client screen together.
        altRightClick(new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
        JammerMenu menu = assertInstanceOf(JammerMenu.class, sp.f_36096_);
        assertTrue(menu.isBlock && menu.blockPos.equals(pos));
        // Same object, not a copy: the menu slot is backed by the block's own inventory.
        assertSame(be.inventory.m_8020_(0), menu.m_38853_(0).m_7993_());
        JammerScreen screen = assertInstanceOf(JammerScreen.class, Host.client().f_91080_);
        // One tick syncs the energy values to the client-side menu.
        Host.tick(1);
        assertEquals(70000, screen.m_6262_().clientEnergy);
        assertEquals(100000, screen.m_6262_().clientMaxEnergy);
        // A button click must reach the block entity and update the client menu's mode.
        clickMode(screen, 2);
        assertEquals(2, be.getMode());
        assertEquals(2, screen.m_6262_().getMode());

        // Second half: a held jammer item opens an item menu (isBlock false) whose slot shows the
        // 500 FE battery saved in its tag.
        ItemStack item = withBattery(new ItemStack(SbwEwAddon.JAMMER_ITEM.get()), 500, 1);
        sp.m_21008_(MAIN, item);
        Host.tick(1);
        screen.m_7379_();
        altRightClick(BlockHitResult.m_82426_(Vec3.m_82512_(pos), Direction.UP, pos));
        menu = assertInstanceOf(JammerMenu.class, sp.f_36096_);
        assertFalse(menu.isBlock);
        assertEquals(500, energy(menu.m_38853_(0).m_7993_()));
        screen = assertInstanceOf(JammerScreen.class, Host.client().f_91080_);
        clickMode(screen, 0);
        // The mode button writes "Mode" into the held item's tag.
        assertEquals(0, item.m_41783_().m_128451_("Mode"));
    }

    // The game's entry point for the Alt GUIs: a right-button press with Alt held, at the client's hit result.
    static void altRightClick(HitResult hit) throws Exception {
        // Posts the right-button press with Alt held, aimed at hit, and expects the handler to
        // cancel the event (post returns true).
        Minecraft mc = Host.client();
        // The handler keeps this between presses and jammerGui presses twice, so it is zeroed by
        // reflection first.
        setStatic("lastGuiOpenMs", 0L);
        InputConstants.DOWN.add(GLFW.GLFW_KEY_LEFT_ALT);
        mc.f_91077_ = hit;
        try {
            assertTrue(MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0)));
        } finally {
            InputConstants.DOWN.remove(GLFW.GLFW_KEY_LEFT_ALT);
            mc.f_91077_ = null;
            setStatic("altGraceTicks", 0);
        }
    }

    static void setStatic(String name, Object v) throws Exception {
        // Throws NoSuchFieldException if ClientForgeEvents has no field with that name.
        Field f = ClientForgeEvents.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, v);
    }

    void clickMode(JammerScreen screen, int mode) {
        // Takes the mode-th Button in the screen's child order, so it assumes the mode buttons are
        // the only buttons and are listed by mode.
        Button b = (Button) screen.m_6702_().stream().filter(w -> w instanceof Button).toList().get(mode);
        // Clicks one pixel inside the button's top-left corner with mouse button 0 and asserts
        // that the screen handled it.
        assertTrue(screen.m_6375_(b.m_252754_() + 1, b.m_252907_() + 1, 0));
    }

    // J3: portable jammer toggles, drains while held by mode, switches off out of the hand, is placed as the mini jammer.
    @Test
    void portableJammer() {
        ItemStack pj = withBattery(new ItemStack(SbwEwAddon.PORTABLE_JAMMER.get()), 1000, 1);
        sp.m_21008_(MAIN, pj);
        // Using it in the air toggles "Active" and sends a chat tip.
        pj.m_41720_().m_7203_(lvl, sp, MAIN);
        assertTrue(pj.m_41783_().m_128471_("Active"));
        assertTrue(said("tips.sbw_ew_addon.portable_jammer.activated"));
        // FE per tick while held in modes 0 to 2; tagEnergy reads the copy saved in the item, so
        // each tick writes the battery back.
        int[] cost = {1, 2, 10};
        for (int m = 0; m < 3; m++) {
            pj.m_41783_().m_128405_("Mode", m);
            int e = tagEnergy(pj);
            Host.tick(1);
            assertEquals(cost[m], e - tagEnergy(pj));
        }
        pj.m_41720_().m_7203_(lvl, sp, MAIN);
        assertFalse(pj.m_41783_().m_128471_("Active"));
        assertTrue(said("tips.sbw_ew_addon.portable_jammer.deactivated"));
        // Turned on again, then moved out of the hand by selecting slot 1: the next tick switches
        // it off.
        pj.m_41720_().m_7203_(lvl, sp, MAIN);
        sp.m_150109_().f_35977_ = 1;
        Host.tick(1);
        assertFalse(pj.m_41783_().m_128471_("Active"));
        sp.m_150109_().f_35977_ = 0;

        BlockPos floor = new BlockPos(X + 40, 64, 0), pos = floor.m_121945_(Direction.UP);
        sp.m_6034_(X + 40.5, 65, 2.5);
        // Active is forced on before placing; starting placement must clear it.
        pj.m_41783_().m_128379_("Active", true);
        assertEquals(InteractionResult.CONSUME, useOnFloor(pj, floor));
        assertFalse(pj.m_41783_().m_128471_("Active"));
        // The mini jammer takes 60 ticks to place, against 300 for the full jammer.
        Host.tick(59);
        assertTrue(lvl.m_8055_(pos).m_60795_());
        Host.tick(1);
        BlockState st = lvl.m_8055_(pos);
        assertSame(SbwEwAddon.MINI_JAMMER.get(), st.m_60734_());
        JammerBlockEntity be = assertInstanceOf(JammerBlockEntity.class, lvl.m_7702_(pos));
        // 987 = 1000 - (1 + 2 + 10): only the three held ticks drained, none while off or while
        // being placed.
        assertEquals(987, energy(be.inventory.m_8020_(0)));
        assertSame(SbwEwAddon.PORTABLE_JAMMER.get(), st.m_60734_().getCloneItemStack(st, hit(pos), lvl, pos, sp).m_41720_());
    }

    // Rules: no-power refusals, GUI reach, quickMove, stillValid, placement gates, discharge, GUI slot kept in step.
    @Test
    void rules() {
        BlockPos pos = new BlockPos(X + 60, 65, 0);
        sp.m_6034_(X + 60.5, 65, 2.5);
        lvl.m_7731_(pos, SbwEwAddon.JAMMER.get().m_49966_(), 3);
        // With no battery, use reports POWERED in the state read right after it, along with the
        // no-power tip.
        assertTrue(use(pos).m_61143_(JammerBlock.POWERED));
        assertTrue(said("tips.sbw_ew_addon.jammer.no_power"));
        sp.messages.clear();
        // After the GUI packet the block reads unpowered and the tip is sent again, but the menu
        // still opens.
        SbwEwAddon.CHANNEL.sendToServer(new OpenJammerGuiPacket(pos));
        assertFalse(lvl.m_8055_(pos).m_61143_(JammerBlock.POWERED));
        assertTrue(said("tips.sbw_ew_addon.jammer.no_power"));
        JammerMenu menu = assertInstanceOf(JammerMenu.class, sp.f_36096_);

        sp.m_150109_().m_6836_(10, new ItemStack(Items.f_41852_));
        // The battery slot refuses this item; a quick move from menu slot 2 then sends it to
        // inventory slot 0 and leaves the battery slot empty.
        assertFalse(menu.m_38853_(0).m_5857_(new ItemStack(Items.f_41852_)));
        menu.m_150399_(2, 0, ClickType.QUICK_MOVE, sp);
        assertTrue(menu.m_38853_(0).m_7993_().m_41619_());
        assertTrue(sp.m_150109_().m_8020_(0).m_150930_(Items.f_41852_));
        // About 11 blocks away the open menu is closed within one tick, and the packet no longer
        // opens it from there.
        sp.m_6034_(X + 60.5, 65, 11);
        Host.tick(1);
        assertSame(sp.f_36095_, sp.f_36096_);
        SbwEwAddon.CHANNEL.sendToServer(new OpenJammerGuiPacket(pos));
        assertSame(sp.f_36095_, sp.f_36096_);

        reset();
        // With 1 FE the portable jammer refuses to activate (FAIL plus the tip); forced Active,
        // the next tick discharges it, because 1 is below the mode-1 cost of 2.
        ItemStack pj = withBattery(new ItemStack(SbwEwAddon.PORTABLE_JAMMER.get()), 1, 1);
        sp.m_21008_(MAIN, pj);
        assertEquals(InteractionResult.FAIL, pj.m_41720_().m_7203_(lvl, sp, MAIN).m_19089_());
        assertTrue(said("tips.sbw_ew_addon.jammer.no_power"));
        pj.m_41783_().m_128379_("Active", true);
        Host.tick(1);
        assertFalse(pj.m_41783_().m_128471_("Active"));
        assertTrue(said("tips.sbw_ew_addon.portable_jammer.discharged"));

        // Recharged to 100 FE and active; 5 ticks at 2 FE give 90, and the open menu slot shows
        // the same value as the item's tag.
        withBattery(pj, 100, 1).m_41783_().m_128379_("Active", true);
        SbwEwAddon.CHANNEL.sendToServer(new OpenJammerGuiPacket(MAIN));
        menu = (JammerMenu) sp.f_36096_;
        Host.tick(5);
        assertEquals(90, energy(menu.m_38853_(0).m_7993_()));
        assertEquals(90, tagEnergy(pj));
        // Moving the item out of the hand closes its menu.
        sp.m_150109_().f_35977_ = 1;
        Host.tick(1);
        assertSame(sp.f_36095_, sp.f_36096_);
        sp.m_150109_().f_35977_ = 0;

        ItemStack item = new ItemStack(SbwEwAddon.JAMMER_ITEM.get());
        sp.m_21008_(MAIN, item);
        sp.m_150109_().m_6836_(9, battery(10));
        // Quick-moving menu slot 1 picks up the 10 FE battery from inventory slot 9 and saves it
        // into the jammer item's tag.
        SbwEwAddon.CHANNEL.sendToServer(new OpenJammerGuiPacket(MAIN));
        ((JammerMenu) sp.f_36096_).m_150399_(1, 0, ClickType.QUICK_MOVE, sp);
        assertEquals(10, tagEnergy(item));
        sp.m_9230_();

        BlockPos floor = new BlockPos(X + 70, 64, 0);
        // Fails while the player still stands at the reset position, before any stone is set at
        // floor.
        assertEquals(InteractionResult.FAIL, item.m_41720_().m_6225_(new UseOnContext(sp, MAIN, hit(floor))));
        sp.m_6034_(X + 70.5, 65, 2.5);
        assertEquals(InteractionResult.CONSUME, useOnFloor(item, floor));
        // Moving about 9 blocks away within 2 ticks cancels the use, clears "PlacePos", and 300
        // ticks later nothing has been placed.
        sp.m_6034_(X + 70.5, 65, 9);
        Host.tick(2);
        assertFalse(sp.m_6117_());
        assertFalse(item.m_41783_().m_128441_("PlacePos"));
        Host.tick(300);
        assertTrue(lvl.m_8055_(floor.m_121945_(Direction.UP)).m_60795_());

        // With the creative flag the jammer is placed at once, the stack keeps its count of 1, and
        // the instant-placement tip is sent.
        sp.m_150110_().f_35937_ = true;
        sp.m_6034_(X + 70.5, 65, 2.5);
        useOnFloor(item, floor);
        assertSame(SbwEwAddon.JAMMER.get(), lvl.m_8055_(floor.m_121945_(Direction.UP)).m_60734_());
        assertEquals(1, item.m_41613_());
        assertTrue(said("tips.sbw_ew_addon.creative_instant_placement"));
    }
}
