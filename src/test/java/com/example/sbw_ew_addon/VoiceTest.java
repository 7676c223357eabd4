/*
 * Voice-over-radio tests, using RadioTest's boot, reset and helpers through the static import.
 * Each test restarts the host with the voice mods named in its call. svc() loads Simple Voice Chat
 * and encodes a sine frame, and pv() loads Plasmo Voice with three fixed bytes. The tests then
 * read what that mod's API recorded as sent, filtered per recipient by to(). Each test places its
 * players at its own coordinates and drops them at the end, so recipients from other tests do not
 * show up in the sent lists.
 */
package com.example.sbw_ew_addon;

import static com.example.sbw_ew_addon.RadioTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.BufferBuilder;
import de.maxhenkel.voicechat.plugins.PluginManager;
import de.maxhenkel.voicechat.plugins.impl.VoicechatServerApiImpl.Sent;
import java.util.Arrays;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Loader;
import su.plo.voice.api.addon.ServerAddonsLoader;
import su.plo.voice.api.server.event.audio.source.ServerSourceAudioPacketEvent;
import su.plo.voice.server.ModVoiceServer;

// R5-R9: voice over radio with Simple Voice Chat and Plasmo Voice, FPV voice, voice-mod detection, radio HUD.
class VoiceTest {
    /**
     * Shared by all tests and replaced on each svc() or pv() call, so a test must start the voice
     * mod before using it.
     */
    static byte[] opus;

    @BeforeAll
    static void start() {
        RadioTest.boot();
    }

    @AfterEach
    void end() {
        // RadioTest's instance reset runs after each test on a fresh instance.
        new RadioTest().reset();
    }

    // A start with Simple Voice Chat installed.
    static PluginManager svc() {
        Host.restart("voicechat");
        PluginManager pm = PluginManager.instance();
        // 960 samples of a sine with amplitude 8000 and step 0.06; the decoder in the noise test
        // must give back the same 960.
        short[] pcm = new short[960];
        for (int i = 0; i < pcm.length; i++) pcm[i] = (short) (8000 * Math.sin(i * 0.06));
        opus = pm.api.createEncoder().encode(pcm);
        return pm;
    }

    // A start with Plasmo Voice installed.
    static ModVoiceServer pv() {
        Host.restart("plasmovoice");
        // The Plasmo tests only compare bytes and never decode them.
        opus = new byte[]{1, 2, 3};
        return Host.plasmoVoice();
    }

    static List<Sent> to(PluginManager pm, Player p) {
        // Recipients are matched by UUID, so each returned list keeps the order in which the API
        // recorded sends to that player.
        return pm.api.sent.stream().filter(s -> s.to().getPlayer().getUuid().equals(p.m_20148_())).toList();
    }

    static List<ModVoiceServer.Sent> to(ModVoiceServer s, Player p) {
        return s.sent.stream().filter(x -> x.to().equals(p.m_20148_())).toList();
    }

    /**
     * Using and Linked plus the decoy's coordinates and UUID in the tag, which the FPV tests need
     * to treat the holder as a pilot whose body is the decoy.
     */
    static ItemStack monitor(PilotDecoyEntity decoy) {
        ItemStack m = new ItemStack(SbwEwAddon.ADVANCED_MONITOR.get());
        m.m_41784_().m_128379_("Using", true);
        m.m_41784_().m_128379_("Linked", true);
        m.m_41784_().m_128347_("PilotBodyX", decoy.m_20185_());
        m.m_41784_().m_128347_("PilotBodyY", decoy.m_20186_());
        m.m_41784_().m_128347_("PilotBodyZ", decoy.m_20189_());
        m.m_41784_().m_128362_("PilotDecoyUUID", decoy.m_20148_());
        return m;
    }

    static PilotDecoyEntity decoy(double x, double y, double z) {
        PilotDecoyEntity d = SbwEwAddon.PILOT_DECOY.get().m_20615_(L);
        d.m_6034_(x, y, z);
        L.m_7967_(d);
        return d;
    }

    static GuiGraphics hud() {
        // Renders the overlay registered as radio_voice_hud at 640×360 with partial tick 0; tests
        // read the returned graphics' recorded texts and fills.
        GuiGraphics g = new GuiGraphics(Host.client(), MultiBufferSource.m_109898_(new BufferBuilder(256)));
        Loader.modEvent(RegisterGuiOverlaysEvent.class).overlays.get(new ResourceLocation("sbw_ew_addon", "radio_voice_hud"))
                .render(null, g, 0F, 640, 360);
        return g;
    }

    // ---- R5 ----
    @Test
    void svcRadioVoiceReachesStationsHandheldsAndBystanders() {
        PluginManager pm = svc();
        // The station lies 300 blocks from tx, and st stands 10 blocks from it; dev holds a
        // same-frequency radio 100 blocks from tx, and by stands 5 blocks from dev.
        BlockPos sp = new BlockPos(7000, 100, 7300);
        station(sp, 200, true, 100000);
        ServerPlayer tx = player("Tx", 7000, 100, 7000, radio(200, true, 100000));
        ServerPlayer by = player("By", 7105, 100, 7000, ItemStack.f_41583_);
        ServerPlayer st = player("St", 7000, 100, 7310, ItemStack.f_41583_);
        dev.m_6034_(7100, 100, 7000);
        dev.m_21008_(MAIN, radio(200, true, 100000));
        pm.onMicrophonePacket(tx, opus, false);

        Sent s = to(pm, st).get(0);
        // The station's listener gets a locational sound in the radio category with distance 30,
        // placed at y 100.85, 0.85 above the station block.
        assertEquals(List.of("locational", "sbw_ew_radio", 30f, 100.85), List.of(s.kind(), s.category(), s.distance(), s.position().getY()));
        assertArrayEquals(opus, s.data());
        s = to(pm, dev).get(0);
        assertEquals(List.of("static", "sbw_ew_radio"), List.of(s.kind(), s.category()));
        assertArrayEquals(opus, s.data());
        s = to(pm, by).get(0);
        // The bystander hears dev's radio: a locational sound at dev's x of 7100 and y 100.9, with
        // distance 12.
        assertEquals(List.of("locational", 12f, 7100.0, 100.9), List.of(s.kind(), s.distance(), s.position().getX(), s.position().getY()));
        // Exactly three sends: the station listener, dev and the bystander, none of them to tx.
        assertEquals(3, pm.api.sent.size());
        drop(tx, by, st);
        clear(sp);
    }

    @Test
    void svcRadioNoiseGrowsWithDetuneAndRebAndStopsOutOfBand() {
        PluginManager pm = svc();
        ServerPlayer tx = player("Tx", 7000, 100, 7600, radio(200, true, 100000));
        // off is tuned to 211 and must get nothing, while dev at 203 is detuned by 3 and reb holds
        // an active jammer with a 200 radio at inventory index 1.
        ServerPlayer off = player("Off", 7000, 100, 7700, radio(211, true, 100000));
        ServerPlayer reb = player("Reb", 7200, 100, 7600, charged(new ItemStack(SbwEwAddon.PORTABLE_JAMMER.get()), 100000));
        reb.m_21205_().m_41784_().m_128379_("Active", true);
        reb.m_150109_().f_35974_.set(1, radio(200, true, 100000));
        dev.m_6034_(7100, 100, 7600);
        dev.m_21008_(MAIN, radio(203, true, 100000));
        pm.onMicrophonePacket(tx, opus, false);

        assertTrue(to(pm, off).isEmpty());
        // Both dev and reb get frames that differ from the input yet still decode to 960 samples.
        for (Player p : new Player[]{dev, reb}) {
            byte[] heard = to(pm, p).get(0).data();
            assertFalse(Arrays.equals(opus, heard));
            assertEquals(960, pm.api.createDecoder().decode(heard).length);
        }
        // With the same other arguments, a last argument of 0.4 returns the input array itself and
        // 0.6 returns null, so the cut-off lies between them.
        assertSame(opus, RadioNoise.processFrame(null, opus, 3, RadioLink.voiceRandom(), 1L, 0.4F));
        assertNull(RadioNoise.processFrame(null, opus, 3, RadioLink.voiceRandom(), 1L, 0.6F));
        drop(tx, off, reb);
    }

    // ---- R6 ----
    @Test
    void plasmoRadioVoiceReachesStationsHandheldsAndBystanders() {
        ModVoiceServer pv = pv();
        BlockPos sp = new BlockPos(8000, 100, 8300);
        station(sp, 200, true, 100000);
        ServerPlayer tx = player("Tx", 8000, 100, 8000, radio(200, true, 100000));
        ServerPlayer by = player("By", 8105, 100, 8000, ItemStack.f_41583_);
        ServerPlayer st = player("St", 8000, 100, 8310, ItemStack.f_41583_);
        ServerPlayer far = player("Far", 8100, 100, 8100, radio(210, true, 100000));
        dev.m_6034_(8100, 100, 8000);
        dev.m_21008_(MAIN, radio(200, true, 100000));
        // A snapshot, so only sounds played after this speak are checked for the static sound.
        int sounds = L.sounds.size();
        pv.speak(tx, opus, 7);

        // The exact distances the packets carry for dev's handheld and for the bystander near it.
        assertEquals(59, to(pv, dev).get(0).packet().getDistance());
        assertEquals(506, to(pv, by).get(0).packet().getDistance());
        ModVoiceServer.Sent s = to(pv, st).get(0);
        assertEquals("radio", s.line());
        // The packet's source id must match the source the send was recorded under.
        assertEquals(s.source(), s.packet().getSourceId());
        assertArrayEquals(opus, s.packet().getData());
        // A radio tuned to 210 gets nothing.
        assertTrue(to(pv, far).isEmpty());
        assertTrue(L.sounds.subList(sounds, L.sounds.size()).contains(ModSounds.STATIC.get()));
        drop(tx, by, st, far);
        clear(sp);
    }

    // R6: a bystander met before the listener whose handheld bleeds to him keeps one source while the bleed lasts.
    @Test
    void plasmoBleedKeepsOneSourceForABystanderMetBeforeItsListener() {
        ModVoiceServer pv = pv();
        ServerPlayer tx = player("Tx", 8600, 100, 8600, radio(200, true, 100000));
        ServerPlayer by = player("By", 8705, 100, 8600, ItemStack.f_41583_);
        ServerPlayer rx = player("Rx", 8700, 100, 8600, radio(200, true, 100000));
        // Two frames, sequences 1 and 2, while rx's handheld is 5 blocks from the bystander.
        pv.speak(tx, opus, 1);
        pv.speak(tx, opus, 2);

        List<ModVoiceServer.Sent> heard = to(pv, by);
        // An endSequence of -1 on both means the bystander's source was not ended between frames.
        assertEquals(List.of(-1L, -1L), heard.stream().map(ModVoiceServer.Sent::endSequence).toList(), "no audio end");
        assertEquals(heard.get(0).source(), heard.get(1).source());
        // Emptying rx's hand ends the bleed, so the next frame to the bystander carries end
        // sequence 3.
        rx.m_21008_(MAIN, ItemStack.f_41583_);
        pv.speak(tx, opus, 3);
        assertEquals(3L, to(pv, by).get(2).endSequence(), "no bleed any more: the source is ended");
        drop(tx, by, rx);
    }

    // ---- R7 ----
    @Test
    void svcFpvPilotIsHeardAtTheBodyAndHearsThroughItsEars() {
        PluginManager pm = svc();
        // The body is 200 blocks from the pilot and 4 blocks from the talker.
        PilotDecoyEntity body = decoy(9000, 100, 9000);
        ServerPlayer pilot = player("Pilot", 9000, 100, 9200, monitor(body));
        ServerPlayer talker = player("Talker", 9004, 100, 9000, ItemStack.f_41583_);
        // True for the pilot's packet; the talker's packet at 612 returns false.
        assertTrue(pm.onMicrophonePacket(pilot, opus, false));
        Sent s = to(pm, talker).get(0);
        // The talker hears an entity sound on the body's UUID in the fpv_ears category.
        assertEquals(List.of("entity", body.m_20148_(), "sbw_ew_fpv_ears"), List.of(s.kind(), s.channel(), s.category()));

        assertFalse(pm.onMicrophonePacket(talker, opus, false));
        s = to(pm, pilot).get(0);
        // The pilot hears the talker at the talker's x of 9004 but at the pilot's own z of 9200,
        // and only once.
        assertEquals(List.of("locational", "sbw_ew_fpv_ears", 9004.0, 9200.0), List.of(s.kind(), s.category(), s.position().getX(), s.position().getZ()));
        assertEquals(1, to(pm, pilot).size());

        Player local = Host.client().f_91074_;
        short[] raw = new short[960];
        // On the client, the local player's own entity sound and its body-mouth channel come back
        // empty, while the talker's passes all 960 samples until the local player holds a monitor.
        assertEquals(0, pm.onReceiveEntityClientSound(local.m_20148_(), raw).length);
        assertEquals(960, pm.onReceiveEntityClientSound(talker.m_20148_(), raw).length);
        assertEquals(0, pm.onReceiveLocationalClientSound(FpvVoiceIds.bodyMouthChannelId(local.m_20148_()), raw).length);
        local.m_21008_(MAIN, monitor(body));
        assertEquals(0, pm.onReceiveEntityClientSound(talker.m_20148_(), raw).length);

        drop(pilot, talker);
        // Dropping the players flushes the first registered channel exactly once.
        assertEquals(1, pm.api.channels.get(0).flushes);
        body.m_146870_();
    }

    @Test
    void plasmoFpvPilotIsHandledAndHearsThroughItsEars() {
        ModVoiceServer pv = pv();
        PilotDecoyEntity body = decoy(9500, 100, 9000);
        ServerPlayer pilot = player("Pilot", 9500, 100, 9200, monitor(body));
        ServerPlayer talker = player("Talker", 9504, 100, 9000, ItemStack.f_41583_);
        assertEquals(ServerSourceAudioPacketEvent.Result.HANDLED, pv.speak(pilot, opus, 1).getResult());
        pv.speak(talker, opus, 2);
        ModVoiceServer.Sent s = to(pv, pilot).get(0);
        assertEquals("radio", s.line());
        // The distance the radio-line packet carries to the pilot.
        assertEquals(83, s.packet().getDistance());
        // The monitor is taken away before the drop.
        pilot.m_21008_(MAIN, ItemStack.f_41583_);
        drop(pilot, talker);
        body.m_146870_();
    }

    // ---- R8 ----
    @Test
    void voiceModDetectionWarningsAndCleanupOnDisconnect() {
        ItemStack item = radio(100, false, 1000);
        dev.m_21008_(MAIN, item);
        // With no voice mod, and then with both, radio is off and using the radio item sends a
        // different tip key.
        Host.restart("");
        assertFalse(VoiceIntegrationManager.isRadioEnabled());
        item.m_41720_().m_7203_(L, dev, MAIN);
        assertEquals("tips.sbw_ew_addon.voicechat.none_installed", last(dev));
        Host.restart("voicechat,plasmovoice");
        assertFalse(VoiceIntegrationManager.isRadioEnabled());
        item.m_41720_().m_7203_(L, dev, MAIN);
        assertEquals("tips.sbw_ew_addon.voicechat.both_installed", last(dev));

        PluginManager pm = svc();
        assertTrue(VoiceIntegrationManager.isRadioEnabled());
        assertInstanceOf(SimpleVoiceChatRadioIntegration.class, pm.plugins.get(0));
        // Both categories are registered, in this order.
        assertEquals(List.of("sbw_ew_radio", "sbw_ew_fpv_ears"), List.copyOf(pm.api.categories.keySet()));

        ModVoiceServer pv = pv();
        assertTrue(VoiceIntegrationManager.isRadioEnabled());
        assertInstanceOf(RadioVoiceAddon.class, ServerAddonsLoader.INSTANCE.addons.get(0));
        assertTrue(pv.lines.get("radio").withPlayers);
        assertEquals(1000, pv.lines.get("radio").weight);
        ServerPlayer tx = player("Tx", 9800, 100, 9000, radio(200, true, 100000));
        ServerPlayer rx = player("Rx", 9850, 100, 9000, radio(200, true, 100000));
        pv.speak(tx, opus, 1);
        // The source rx heard, looked up in the radio line; dropping rx must mark it removed.
        ModVoiceServer.Src src = pv.lines.get("radio").sources.get(to(pv, rx).get(0).source());
        drop(rx);
        assertTrue(src.removed);
        drop(tx);
    }

    // ---- R9; a voice pulse every tick keeps the TX state alive (RadioVoiceHud.shouldSend, notes E2) ----
    @Test
    void hudShowsTxRxStateFrequencyAndQuality() {
        PluginManager pm = svc();
        ServerPlayer other = player("Other", 10000, 100, 10000, radio(300, true, 100000));
        dev.m_6034_(10100, 100, 10000);
        dev.m_21008_(MAIN, radio(300, true, 100000));
        Host.tick(20); // earlier tests' HUD states and throttles run out
        // Four packets at t, t+2, t+4 and t+6 leave txUntil at t+16, ten ticks past the last.
        long t = L.m_46467_();
        for (int i = 0; i < 4; i++) {
            pm.onMicrophonePacket(dev, opus, false);
            Host.tick(2);
        }
        assertEquals(t + 16, RadioVoiceHudPacket.ClientState.txUntil);
        assertEquals(List.of("TX 300"), hud().texts);
        // other talks on 300, 100 blocks from dev; after 9 ticks the HUD shows RX with 94 %.
        pm.onMicrophonePacket(other, opus, false);
        Host.tick(9);
        assertEquals(List.of("RX 300 94%"), hud().texts);
        // After 4 more ticks the HUD is idle: the frequency text and five fills for the signal
        // bars.
        Host.tick(4);
        GuiGraphics idle = hud();
        assertEquals(List.of("300"), idle.texts, "idle: frequency and signal bars");
        assertEquals(5, idle.fills);

        // quality is set to 0 so the next update can be seen; with the 100-block gap, 1 − 100 /
        // 1500 × 0.88 ≈ 0.9413, which is the 94 % shown above.
        RadioVoiceHudPacket.ClientState.quality = 0;
        Host.tick(8);
        assertEquals(1 - 100 / 1500f * .88f, RadioVoiceHudPacket.ClientState.quality, 1e-4);
        drop(other);
    }
}
