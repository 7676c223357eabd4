/*
 * Integration tests for the addon's radios: placing, powering and draining radio blocks, tuning
 * through the screen and packets, handheld radio toggling and drain, and the link-quality model.
 * Every test shares the host level L and the host player dev. Each builds its stations and jammers
 * at its own far-apart coordinates and removes them with clear, and reset returns dev's hand,
 * position and AltDown flag after every test. Energy is read in FE from the "Energy" tag of a
 * battery stack saved under "BatteryItem" on radios, or held in slot 0 of a block's inventory.
 */
package com.example.sbw_ew_addon;

import static org.junit.jupiter.api.Assertions.*;

import com.atsuishio.superbwarfare.init.ModItems;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferBuilder;
import java.util.UUID;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

// R1-R4: radio block, radio GUI and tuning, handheld radio, link model; then the rules they rest on.
class RadioTest {
    static final InteractionHand MAIN = InteractionHand.MAIN_HAND;
    static ServerLevel L;
    static ServerPlayer dev;

    static {
        // A static initializer runs when the class loads, before boot, so the "sbw.voice" property
        // is already "voicechat" when the host starts.
        System.setProperty("sbw.voice", "voicechat");
    }

    @BeforeAll
    static void boot() {
        Host.boot();
        L = Host.level();
        dev = Host.player();
    }

    @AfterEach
    void reset() {
        dev.m_21008_(MAIN, ItemStack.f_41583_);
        dev.m_6034_(0, 0, 0);
        dev.m_20260_(false);
        dev.getPersistentData().m_128473_("AltDown");
    }

    // ---- shared helpers (VoiceTest uses them too) ----

    static ItemStack battery(int fe) {
        ItemStack b = new ItemStack(ModItems.BATTERY.get());
        b.m_41784_().m_128405_("Energy", fe);
        return b;
    }

    /**
     * Writing a new "BatteryItem" replaces any battery already there; tests use this to cut a
     * radio's charge to 2 or 0 FE.
     */
    static ItemStack charged(ItemStack s, int fe) {
        s.m_41784_().m_128365_("BatteryItem", battery(fe).m_41739_(new CompoundTag()));
        return s;
    }

    static ItemStack radio(int freq, boolean active, int fe) {
        ItemStack s = new ItemStack(SbwEwAddon.RADIO_ITEM.get());
        s.m_41784_().m_128405_("Frequency", freq);
        s.m_41784_().m_128379_("Active", active);
        // A negative fe leaves the radio without any battery.
        return fe < 0 ? s : charged(s, fe);
    }

    static ServerPlayer player(String name, double x, double y, double z, ItemStack held) {
        ServerPlayer p = new ServerPlayer(Host.server(), L, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        // The player is added to the level before being placed; callers remove such players again
        // with drop.
        L.m_8834_(p);
        p.m_6034_(x, y, z);
        p.m_21008_(MAIN, held);
        return p;
    }

    static void drop(ServerPlayer... ps) {
        for (ServerPlayer p : ps) Host.server().m_6846_().m_11286_(p);
    }

    static RadioBlockEntity station(BlockPos pos, int freq, boolean on, int fe) {
        // One tick runs after the battery and frequency are set, so the POWERED state and registry
        // match before the caller reads them.
        BlockState st = SbwEwAddon.RADIO.get().m_49966_().m_61124_(RadioBlock.POWERED, on);
        L.m_7731_(pos, st, 3);
        RadioBlockEntity be = (RadioBlockEntity) L.m_7702_(pos);
        be.inventory.m_6836_(0, battery(fe));
        be.setFrequency(freq);
        RadioBlockEntity.tick(L, pos, st, be);
        return be;
    }

    static void jammer(BlockPos pos, int mode) {
        // Jammers are always powered and get 100000 FE, so they never run out during a test.
        L.m_7731_(pos, SbwEwAddon.JAMMER.get().m_49966_().m_61124_(JammerBlock.POWERED, true), 3);
        JammerBlockEntity be = (JammerBlockEntity) L.m_7702_(pos);
        be.inventory.m_6836_(0, battery(100000));
        be.setMode(mode);
    }

    static void clear(BlockPos... ps) {
        for (BlockPos p : ps) {
            if (L.m_7702_(p) instanceof RadioBlockEntity r) r.inventory.m_6211_();
            if (L.m_7702_(p) instanceof JammerBlockEntity j) j.inventory.m_6211_();
            L.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    static String last(Player p) {
        // Expects at least one message; an empty list would throw.
        return p.messages.get(p.messages.size() - 1).getString();
    }

    static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
    }

    static void press(Screen s, int button) {
        ((Button) s.m_6702_().get(button)).m_5691_();
    }

    static int stored(ItemStack s) {
        return RadioItem.getStoredEnergy(s);
    }

    // ---- R1 ----
    @Test
    void radioBlockPlacedToggledDrainedAndRegistered() {
        BlockPos ground = new BlockPos(6000, 64, 6000), pos = ground.m_7918_(0, 1, 0);
        L.m_7731_(ground, Blocks.f_50069_.m_49966_(), 3);
        dev.m_6034_(6000.5, 65, 6002.5);
        dev.m_20260_(true);
        ItemStack item = radio(105, false, 1000);
        dev.m_21008_(MAIN, item);
        // The item is used on the top face of the ground block, so the station appears one block
        // above it at pos.
        assertEquals(InteractionResult.CONSUME, item.m_41720_().m_6225_(new UseOnContext(dev, MAIN, hit(ground))));
        Host.tick(60);
        dev.m_20260_(false);
        BlockState st = L.m_8055_(pos);
        RadioBlockEntity be = (RadioBlockEntity) L.m_7702_(pos);
        // After 60 ticks the block has taken the item's frequency 105 and its full 1000 FE
        // battery, and the stack the block gives back also reads 105.
        assertEquals(105, be.getFrequency());
        assertEquals(1000, be.inventory.m_8020_(0).m_41784_().m_128451_("Energy"));
        assertEquals(105, RadioModes.readFreq(st.m_60734_().m_7397_(L, pos, st)));

        st.m_60734_().m_6227_(st, L, pos, dev, MAIN, hit(pos));
        assertTrue(L.m_8055_(pos).m_61143_(RadioBlock.POWERED));
        // Using the block powers it and registers it; a search with radius 1 around its centre
        // finds frequency 105.
        assertEquals(105, PoweredRadioRegistry.findNearest(L.m_46472_(), Vec3.m_82512_(pos), 1).frequency);
        Host.tick(1);
        // One tick costs 3 FE: 1000 becomes 997.
        assertEquals(997, be.inventory.m_8020_(0).m_41784_().m_128451_("Energy"));

        // The unload event empties the registry for this dimension. Energy is then set to 2, below
        // the 3 FE one tick costs, so the next tick powers the block off and nothing registers it
        // again.
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(L));
        assertTrue(PoweredRadioRegistry.allIn(L.m_46472_()).isEmpty());
        be.inventory.m_8020_(0).m_41784_().m_128405_("Energy", 2);
        Host.tick(1);
        assertFalse(L.m_8055_(pos).m_61143_(RadioBlock.POWERED));
        assertTrue(PoweredRadioRegistry.allIn(L.m_46472_()).isEmpty());
        clear(pos, ground);
    }

    // ---- R2 ----
    @Test
    void blockGuiButtonsAndTuneThroughTheScreen() throws Exception {
        BlockPos pos = new BlockPos(6020, 64, 6000);
        RadioBlockEntity be = station(pos, 100, false, 1000);
        dev.m_6034_(6020.5, 64, 6002.5);
        JammerTest.altRightClick(hit(pos));
        RadioScreen s = (RadioScreen) Host.client().f_91080_;
        assertEquals(1000, s.m_6262_().clientEnergy);
        // Buttons 7, 8, 3 and 0 together move frequency 100 to 110, volume to 90 and mode to 2,
        // and leave the block powered.
        press(s, 7);
        press(s, 8);
        press(s, 3);
        press(s, 0);
        assertEquals(110, be.getFrequency());
        assertEquals(90, be.getVolume());
        assertEquals(2, be.getMode());
        assertTrue(L.m_8055_(pos).m_61143_(RadioBlock.POWERED));
        GuiGraphics g = new GuiGraphics(Host.client(), MultiBufferSource.m_109898_(new BufferBuilder(256)));
        s.m_88315_(g, 0, 0, 0F);
        assertTrue(g.texts.contains("tooltip.sbw_ew_addon.radio.freq"));
        s.m_7379_();
        assertNull(Host.client().f_91080_);
        // After the screen closes, dev's open container is the inventory menu again.
        assertSame(dev.f_36095_, dev.f_36096_);
        clear(pos);
    }

    // R2 handheld; closing the GUI keeps the battery (RadioMenu.removed used to delete it, notes E1)
    @Test
    void handheldGuiTunesTheItemAndKeepsItsBatteryOnClose() throws Exception {
        ItemStack item = radio(100, false, 1000);
        dev.m_21008_(MAIN, item);
        Host.tick(1);
        JammerTest.altRightClick(BlockHitResult.m_82426_(Vec3.f_82478_, Direction.UP, BlockPos.f_121853_));
        RadioScreen s = (RadioScreen) Host.client().f_91080_;
        // Buttons 6, 9 and 0 take the item from frequency 100 to 101 and leave volume at 100.
        press(s, 6);
        press(s, 9);
        press(s, 0);
        assertEquals(101, RadioModes.readFreq(item));
        assertEquals(100, RadioModes.readVolume(item));
        s.m_7379_();
        Host.tick(1);
        assertTrue(RadioModes.isActive(item));
        // The radio is still active and has drained one tick, 1000 to 997, so the battery stayed
        // on the item after closing.
        assertEquals(997, stored(item));
    }

    // R2 handheld: the radio can't be swapped out of the hand while its GUI is open, so its battery goes to no other radio.
    @Test
    void heldRadioStaysInHandWhileItsGuiIsOpen() {
        ItemStack a = radio(100, false, 1000), b = radio(100, false, 500);
        dev.m_21008_(MAIN, a);
        dev.m_150109_().f_35974_.set(9, b);
        SbwEwAddon.CHANNEL.sendToServer(new OpenRadioGuiPacket(MAIN));
        // These clicks try to swap the held radio with another slot and back while its GUI is
        // open; both radios must keep their own stack and charge.
        for (int slot : new int[] {28 + dev.m_150109_().f_35977_, 1, 28 + dev.m_150109_().f_35977_})
            dev.f_36096_.m_150399_(slot, 0, ClickType.PICKUP, dev);
        dev.m_6915_();
        assertSame(a, dev.m_21205_());
        assertEquals(1000, stored(a));
        assertEquals(500, stored(b));
        dev.m_150109_().m_6211_();
    }

    // ---- R3 ----
    @Test
    void handheldRadioTogglesAndDrainsWhileActive() {
        dev.m_150109_().f_35977_ = 0;
        ItemStack item = radio(100, false, 1000);
        dev.m_21008_(MAIN, item);
        // Using the item turns it on and sends the "radio.on" tip.
        item.m_41720_().m_7203_(L, dev, MAIN);
        assertTrue(RadioModes.isActive(item));
        assertEquals("tips.sbw_ew_addon.radio.on", last(dev));
        Host.tick(1);
        assertEquals(997, stored(item));
        dev.m_21008_(MAIN, ItemStack.f_41583_);
        // Moved from the hand into inventory slot 5, the radio still drains: after two more ticks
        // the test expects 994 FE.
        dev.m_150109_().f_35974_.set(5, item);
        Host.tick(2);
        assertEquals(994, stored(item));
        // With only 2 FE left, the radio is expected to switch itself off within two ticks and
        // send the discharged tip.
        charged(item, 2);
        Host.tick(2);
        assertFalse(RadioModes.isActive(item));
        assertEquals("tips.sbw_ew_addon.radio.discharged", last(dev));
        dev.m_150109_().f_35974_.set(5, ItemStack.f_41583_);
    }

    // ---- R4 ----
    static float link(int x0, int z, int x1, int f0, int f1, int m0, int m1) {
        // Both sources sit at y 100 on the same z line with volume 100 and active set, so only
        // distance, frequency and mode vary.
        return RadioLink.evaluateLink(L, new RadioLink.Source(new BlockPos(x0, 100, z), f0, 100, m0, true),
                new RadioLink.Source(new BlockPos(x1, 100, z), f1, 100, m1, true));
    }

    @Test
    void linkQualityByDistanceModeFrequencyTerrainAndJammers() {
        // Distance 100 in mode 1 uses 1500: 1 - 100/1500*0.88 = 0.9413.
        assertEquals(1 - 100 / 1500f * .88f, link(0, 30000, 100, 5, 5, 1, 1), 1e-4);
        // A detune of one step multiplies the quality by 0.94, while a detune of 11 steps (5
        // against 16) gives -1, meaning no link.
        assertEquals(.94f * (1 - 100 / 1500f * .88f), link(0, 30010, 100, 5, 6, 1, 1), 1e-4);
        assertEquals(-1, link(0, 30020, 100, 5, 16, 1, 1));
        // Modes 0 and 2 cannot link. Two mode-2 sources use 3400: 1 - 600/3400*0.88 = 0.8447.
        assertEquals(-1, link(0, 30030, 600, 5, 5, 0, 2));
        assertEquals(1 - 600 / 3400f * .88f, link(0, 30040, 600, 5, 5, 2, 2), 1e-4);
        for (int x = 10; x < 30; x++) L.m_7731_(new BlockPos(x, 100, 30060), Blocks.f_50069_.m_49966_(), 3);
        // Twenty stone blocks on the line count as 16 extra blocks: 1 - (40+16)/1500*0.88 =
        // 0.9671.
        assertEquals(1 - (40 + 16) / 1500f * .88f, link(0, 30060, 40, 5, 5, 1, 1), 1e-4);
        for (int x = 10; x < 30; x++) L.m_7731_(new BlockPos(x, 100, 30060), Blocks.f_50016_.m_49966_(), 3);

        BlockPos mid = new BlockPos(500, 100, 30100), side = new BlockPos(500, 100, 30500), near = new BlockPos(1030, 100, 30800);
        jammer(mid, 1);
        jammer(side, 1);
        jammer(near, 1);
        // A jammer at x 500 right on the link line breaks the link.
        assertEquals(-1, link(0, 30100, 1000, 5, 5, 1, 1));
        // Here the mid jammer is 300 blocks from the line and the side one 100, giving 0.4133 * (1
        // - 0.25*0.9) = 0.3203.
        assertEquals((1 - 1000 / 1500f * .88f) * (1 - .25f * .9f), link(0, 30400, 1000, 5, 5, 1, 1), 1e-4);
        // A jammer between sources at x 1000 and 1100 and 30 blocks off their line gives 0.9413 *
        // (1 - 0.7*0.9) = 0.3483.
        assertEquals((1 - 100 / 1500f * .88f) * (1 - .7f * .9f), link(1000, 30800, 1100, 5, 5, 1, 1), 1e-4);
        clear(mid, side, near);
    }

    // ---- rules ----
    @Test
    void tunePacketActsOnlyOnTheOpenRadioMenuWithinLimits() {
        BlockPos pos = new BlockPos(6040, 64, 6000);
        RadioBlockEntity be = station(pos, 100, false, 1000);
        dev.m_6034_(6040.5, 64, 6002.5);
        SbwEwAddon.CHANNEL.sendToServer(new OpenRadioGuiPacket(pos));
        int id = dev.f_36096_.f_38840_;
        // A packet for a different container id changes nothing.
        SbwEwAddon.CHANNEL.sendToServer(new RadioTunePacket(id + 1, 300, 50));
        assertEquals(100, be.getFrequency());
        // Out-of-range values are clamped: frequency 2000 becomes 1000 and volume -5 becomes 0.
        SbwEwAddon.CHANNEL.sendToServer(new RadioTunePacket(id, 2000, -5));
        assertEquals(1000, be.getFrequency());
        assertEquals(0, be.getVolume());
        Host.client().f_91080_.m_7379_();
        // Once the menu is closed, the same id no longer tunes the block.
        SbwEwAddon.CHANNEL.sendToServer(new RadioTunePacket(id, 300, 50));
        assertEquals(1000, be.getFrequency());
        clear(pos);
    }

    @Test
    void handheldToggleNeedsPowerAndIgnoresAlt() {
        ItemStack item = radio(100, false, 1000);
        dev.m_21008_(MAIN, item);
        // While AltDown is set, using the item does not toggle it.
        dev.getPersistentData().m_128379_("AltDown", true);
        item.m_41720_().m_7203_(L, dev, MAIN);
        dev.getPersistentData().m_128473_("AltDown");
        assertFalse(RadioModes.isActive(item));
        charged(item, 0);
        // With a 0 FE battery the toggle fails and sends the jammer's no_power tip.
        item.m_41720_().m_7203_(L, dev, MAIN);
        assertFalse(RadioModes.isActive(item));
        assertEquals("tips.sbw_ew_addon.jammer.no_power", last(dev));
    }

    @Test
    void stationsWithinFiveBlocksArePreferredAndCreativePowersThem() {
        BlockPos pos = new BlockPos(6060, 64, 6000);
        station(pos, 401, true, 1000);
        dev.m_6034_(6060.5, 64, 6003.5);
        dev.m_21008_(MAIN, radio(400, true, 1000));
        // From 3 blocks away the powered station on 401 wins both transmit and receive over the
        // held radio on 400.
        assertTrue(RadioLink.findVoiceTransmitSource(dev).blockStation);
        assertEquals(401, RadioLink.findReceiveSource(dev).frequency);
        dev.m_6034_(6060.5, 64, 6007.5);
        // From 7 blocks away, transmit falls back to the handheld radio.
        assertEquals(400, RadioLink.findVoiceTransmitSource(dev).frequency);

        RadioBlockEntity be = (RadioBlockEntity) L.m_7702_(pos);
        be.inventory.m_6211_();
        // The station's battery is removed; with this ability flag set for one tick the block
        // stays powered, and the next tick without it turns the block off.
        dev.m_150110_().f_35937_ = true;
        Host.tick(1);
        dev.m_150110_().f_35937_ = false;
        assertTrue(L.m_8055_(pos).m_61143_(RadioBlock.POWERED));
        Host.tick(1);
        assertFalse(L.m_8055_(pos).m_61143_(RadioBlock.POWERED));
        clear(pos);
    }

    @Test
    void rebZoneFadesOutAtTheJamRadiusAndWithDetune() {
        BlockPos jp = new BlockPos(0, 100, 31000);
        jammer(jp, 1);
        Vec3 c = Vec3.m_82512_(jp);
        // The jam zone is full strength at the jammer's centre and zero 128 blocks away.
        assertEquals(1f, RadioRebJam.zoneStrength(L, c), 1e-4);
        assertEquals(0f, RadioRebJam.zoneStrength(L, c.m_82520_(128, 0, 0)));
        float half = RadioRebJam.zoneStrength(L, c.m_82520_(64, 0, 0));
        // Halfway out, at 64 blocks, the zone strength lies strictly between 0 and 1.
        assertTrue(half > 0 && half < 1);
        RadioLink.Source a = new RadioLink.Source(jp.m_7918_(64, 0, 0), 5, 100, 1, true);
        // White noise for a source 64 blocks from the jammer equals the zone strength there when
        // both sides share frequency 5, and drops to 0 with a 10-step detune.
        assertEquals(half, RadioRebJam.whiteNoise(L, a, new RadioLink.Source(jp.m_7918_(300, 0, 0), 5, 100, 1, true)), 1e-4);
        assertEquals(0f, RadioRebJam.whiteNoise(L, a, new RadioLink.Source(jp.m_7918_(300, 0, 0), 15, 100, 1, true)));
        clear(jp);
    }
}
