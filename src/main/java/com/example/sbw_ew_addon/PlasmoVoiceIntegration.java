/*
 * Relays Plasmo Voice proximity speech to players piloting drones in FPV, and over radio links.
 * Each proximity packet from a player can be relayed two ways. FPV pilots within 48 blocks of the
 * speaker's mouth hear it at their parked pilot body. If the speaker has a radio transmit source,
 * the packet also goes first to covering station speakers, then to handheld receivers, with
 * open-speaker bleed to nearby bystanders. Relayed audio goes through per-listener direct sources
 * on the "radio" line, which are cached by sender and then listener UUID, created lazily and
 * closed when a listener drops out of range, loses the link or disconnects. initializeAddon must
 * run before any relay does anything, since both relay methods return early while plasmoServer or
 * radioLine is null.
 */
package com.example.sbw_ew_addon;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

import su.plo.voice.api.addon.ServerAddonsLoader;
import su.plo.voice.api.event.EventSubscribe;
import su.plo.voice.api.server.PlasmoVoiceServer;
import su.plo.voice.api.server.audio.line.BaseServerSourceLine;
import su.plo.voice.api.server.audio.source.ServerDirectSource;
import su.plo.voice.api.server.audio.source.ServerPlayerSource;
import su.plo.voice.api.server.event.audio.source.PlayerSpeakEndEvent;
import su.plo.voice.api.server.event.audio.source.ServerSourceAudioPacketEvent;
import su.plo.voice.api.server.player.VoicePlayer;
import su.plo.voice.api.server.player.VoiceServerPlayer;
import su.plo.voice.proto.packets.udp.clientbound.SourceAudioPacket;

public class PlasmoVoiceIntegration implements IRadioVoiceIntegration {

    /**
     * Set only by initializeAddon and null before it; the relay methods check it before use.
     */
    private static PlasmoVoiceServer plasmoServer;
    /**
     * Source line that carries every relayed stream, both radio and FPV ears.
     */
    private static BaseServerSourceLine radioLine;

    /**
     * Radio streams, keyed by sender UUID and then listener UUID. Concurrent maps are used because
     * onSpeakEnd reads them directly, while the relays write them inside server.execute tasks.
     */
    private static final java.util.Map<java.util.UUID, java.util.Map<java.util.UUID, ServerDirectSource>> directSources = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * FPV-ear streams, keyed by speaker UUID and then listener UUID. They are kept apart from
     * directSources so that range pruning in one relay never closes a stream owned by the other.
     */
    private static final java.util.Map<java.util.UUID, java.util.Map<java.util.UUID, ServerDirectSource>> fpvEarSources = new java.util.concurrent.ConcurrentHashMap<>();

    @Override
    public void register() {
        // Hands a new RadioVoiceAddon to Plasmo's addon loader.
        ServerAddonsLoader.INSTANCE.load(new RadioVoiceAddon());
        System.out.println("[SbwEwAddon-PlasmoVoice] Addon loaded into ServerAddonsLoader.");
    }

    public static void initializeAddon(RadioVoiceAddon addon, PlasmoVoiceServer voiceServer) {
        plasmoServer = voiceServer;

        // Builds the "radio" line with a translation key, an icon path and the number 1_000, marks
        // it as a player line, and sets its default volume to 1.0.
        radioLine = plasmoServer.getSourceLineManager().createBuilder(
                addon,
                "radio",
                "sbw_ew_addon.radio.line",
                "plasmovoice:textures/icons/radio.png",
                1_000
        )
                .withPlayers(true)
                .setDefaultVolume(1.0)
                .build();

        System.out.println("[SbwEwAddon-PlasmoVoice] Radio source line created.");

        // Registering the listener last means audio events only start arriving once the line they
        // relay on exists.
        plasmoServer.getEventBus().register(addon, new PlasmoVoiceListener());
        System.out.println("[SbwEwAddon-PlasmoVoice] Listener registered.");
    }

    @Override
    public void onPlayerDisconnect(UUID playerUuid) {
        // The player is cleaned up both as a sender, by dropping its whole receiver map, and as a
        // receiver, by removing its entry from every other sender's map in the loops below.
        closeDirectMap(directSources.remove(playerUuid));
        closeDirectMap(fpvEarSources.remove(playerUuid));

        for (var senderMap : directSources.values()) {
            closeOne(senderMap.remove(playerUuid));
        }
        for (var senderMap : fpvEarSources.values()) {
            closeOne(senderMap.remove(playerUuid));
        }
    }

    /**
     * Null is accepted because Map.remove returns null for a player that never spoke.
     */
    private static void closeDirectMap(@Nullable java.util.Map<UUID, ServerDirectSource> receivers) {
        if (receivers == null) return;
        for (ServerDirectSource source : receivers.values()) {
            closeOne(source);
        }
    }

    /**
     * Failures from remove are swallowed, so one broken source cannot stop the rest from closing.
     */
    private static void closeOne(@Nullable ServerDirectSource source) {
        if (source == null) return;
        try {
            source.remove();
        } catch (Exception ignored) {
        }
    }

    public static class PlasmoVoiceListener {
        @EventSubscribe
        public void onSourceAudio(ServerSourceAudioPacketEvent event) {
            // Only proximity-line audio is relayed. Packets on other lines are ignored, including
            // the radio line this class itself sends on.
            if (!"proximity".equals(event.getSource().getLine().getName())) return;

            // Non-player sources have no ServerPlayer to locate, so they are skipped.
            if (!(event.getSource() instanceof ServerPlayerSource playerSource)) return;

            VoiceServerPlayer senderVoicePlayer = playerSource.getPlayer();
            ServerPlayer sender = (ServerPlayer) senderVoicePlayer.getInstance().getInstance();
            if (sender == null) return;

            ItemStack mon = AdvancedDroneChunkLoader.findActiveAdvancedMonitor(sender);
            // A player counts as flying FPV when their active advanced monitor carries a
            // PilotBodyX key.
            boolean fpv = !mon.m_41619_() && mon.m_41784_().m_128441_("PilotBodyX");

            if (fpv) {
                // The pilot's normal proximity audio is suppressed while flying FPV.
                event.setResult(ServerSourceAudioPacketEvent.Result.HANDLED);
                CompoundTag tag = mon.m_41784_();
                if (tag.m_128403_("PilotDecoyUUID") && sender.m_20194_() != null) {
                    // The decoy lookup runs later through server.execute. The tag is captured by
                    // the lambda and read at that time.
                    sender.m_20194_().execute(() -> {
                        var e = sender.m_284548_().m_8791_(tag.m_128342_("PilotDecoyUUID"));
                        if (e instanceof PilotDecoyEntity decoy) {
                            decoy.pulseSpeaking();
                        }
                    });
                }
            }

            // The FPV-ear relay runs for every proximity packet, whether or not the speaker is FPV
            // or has a radio, and before the radio checks can return.
            SourceAudioPacket packet = event.getPacket();
            MinecraftServer server = sender.m_20194_();

            if (server != null) {
                server.execute(() -> relayProximityToFpvEars(sender, packet, fpv, mon));
            }

            // Radio relay needs the line to exist and the global radio toggle to be on.
            if (radioLine == null || !VoiceIntegrationManager.isRadioEnabled()) return;

            // Without a transmit source there is no radio path, and the speaker's proximity result
            // is left as set above.
            RadioLink.Source tx = RadioLink.findVoiceTransmitSource(sender);
            if (tx == null) return;

            if (fpv) {
                event.setResult(ServerSourceAudioPacketEvent.Result.HANDLED);
            }

            // The packet is handled on the server thread. A null server drops the radio relay,
            // though the event result has already been set.
            if (server == null) return;
            server.execute(() -> handleRadioVoicePacket(sender, senderVoicePlayer, packet, tx));
        }

        @EventSubscribe
        public void onSpeakEnd(PlayerSpeakEndEvent event) {
            // The speaker's UUID is the outer key of both stream maps.
            java.util.UUID playerUuid = event.getPlayer().getInstance().getUuid();

            // sendAudioEnd uses the sender's packet sequence, not the receiver source id.
            long seqNum = event.getPacket().getSequenceNumber();

            // A radio audio-end is sent to every open receiver stream of this speaker. The streams
            // themselves stay cached for the next transmission.
            var receivers = directSources.get(playerUuid);
            if (receivers != null && !receivers.isEmpty()) {
                for (var source : receivers.values()) {
                    try {
                        source.sendAudioEnd(seqNum);
                    } catch (Exception ignored) {
                        // One dead receiver shouldn't block the rest.
                    }
                }
            }
            // FPV-ear streams get the same audio-end, so listeners do not hear a held-open source.
            var earReceivers = fpvEarSources.get(playerUuid);
            if (earReceivers != null) {
                for (var source : earReceivers.values()) {
                    try {
                        source.sendAudioEnd(seqNum);
                    } catch (Exception ignored) {
                    }
                }
            }

            // The event carries no server reference, so the current server is fetched to clear the
            // decoy's speaking state on the server thread.
            MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
            if (server == null) return;

            server.execute(() -> {
                ServerPlayer sp = server.m_6846_().m_11259_(playerUuid);
                if (sp == null) return;
                ItemStack mon = AdvancedDroneChunkLoader.findActiveAdvancedMonitor(sp);
                // The held monitor is the fallback when none is active, so the decoy stops
                // speaking even after the pilot has left FPV.
                if (mon.m_41619_()) mon = AdvancedDroneChunkLoader.findHeldAdvancedMonitor(sp);
                if (mon.m_41619_()) return;
                CompoundTag tag = mon.m_41784_();
                if (tag.m_128403_("PilotDecoyUUID")) {
                    var e = sp.m_284548_().m_8791_(tag.m_128342_("PilotDecoyUUID"));
                    if (e instanceof PilotDecoyEntity decoy) decoy.clearSpeaking();
                }
            });
        }
    }

    /**
     * Streams one proximity packet to every other FPV pilot whose body is within 48 blocks of the
     * speaker's mouth. Streams to pilots now out of range are pruned.
     */
    private static void relayProximityToFpvEars(ServerPlayer speaker, SourceAudioPacket originalPacket,
                                                boolean fpvSpeaker, ItemStack speakerMon) {
        if (radioLine == null || plasmoServer == null) return;
        // Dead speakers, or speakers failing the m_9232_ check, send nothing.
        if (!speaker.m_6084_() || speaker.m_9232_()) return;

        var level = speaker.m_284548_();
        UUID speakerUuid = speaker.m_20148_();

        // The mouth position is chosen in this order: a live pilot decoy, then the stored
        // PilotBody X/Y/Z tags, then the speaker entity itself. The first two add the speaker's
        // m_20192_ value to the height.
        double mouthX, mouthY, mouthZ;
        if (fpvSpeaker && speakerMon != null && !speakerMon.m_41619_()) {
            CompoundTag tag = speakerMon.m_41784_();
            if (tag.m_128403_("PilotDecoyUUID")) {
                var e = level.m_8791_(tag.m_128342_("PilotDecoyUUID"));
                if (e instanceof PilotDecoyEntity decoy && decoy.m_6084_()) {
                    mouthX = decoy.m_20185_();
                    mouthY = decoy.m_20186_() + speaker.m_20192_();
                    mouthZ = decoy.m_20189_();
                } else {
                    mouthX = tag.m_128459_("PilotBodyX");
                    mouthY = tag.m_128459_("PilotBodyY") + speaker.m_20192_();
                    mouthZ = tag.m_128459_("PilotBodyZ");
                }
            } else if (tag.m_128441_("PilotBodyX")) {
                mouthX = tag.m_128459_("PilotBodyX");
                mouthY = tag.m_128459_("PilotBodyY") + speaker.m_20192_();
                mouthZ = tag.m_128459_("PilotBodyZ");
            } else {
                mouthX = speaker.m_20185_();
                mouthY = speaker.m_20188_();
                mouthZ = speaker.m_20189_();
            }
        } else {
            mouthX = speaker.m_20185_();
            mouthY = speaker.m_20188_();
            mouthZ = speaker.m_20189_();
        }

        // The range is compared squared to avoid a square root per listener. For example, 48
        // squared is 2304.
        float maxRange = 48.0f;
        double rangeSq = maxRange * maxRange;
        var senderReceivers = fpvEarSources.computeIfAbsent(speakerUuid, k -> new java.util.concurrent.ConcurrentHashMap<>());

        // Only listeners in the speaker's own level are considered.
        for (ServerPlayer listener : level.m_6907_()) {
            if (listener.m_20148_().equals(speakerUuid) || !listener.m_6084_()) continue;

            ItemStack mon = AdvancedDroneChunkLoader.findActiveAdvancedMonitor(listener);
            if (mon.m_41619_()) continue;
            CompoundTag tag = mon.m_41784_();
            // Listeners without PilotBodyX are not flying FPV and hear the speaker through normal
            // proximity instead.
            if (!tag.m_128441_("PilotBodyX")) continue;

            double bx, by, bz;
            // The listener's ear is resolved the same way as the speaker's mouth: a live decoy
            // first, otherwise the stored PilotBody tags.
            if (tag.m_128403_("PilotDecoyUUID")) {
                var e = level.m_8791_(tag.m_128342_("PilotDecoyUUID"));
                if (e instanceof PilotDecoyEntity decoy && decoy.m_6084_()) {
                    bx = decoy.m_20185_();
                    by = decoy.m_20186_() + listener.m_20192_();
                    bz = decoy.m_20189_();
                } else {
                    bx = tag.m_128459_("PilotBodyX");
                    by = tag.m_128459_("PilotBodyY") + listener.m_20192_();
                    bz = tag.m_128459_("PilotBodyZ");
                }
            } else {
                bx = tag.m_128459_("PilotBodyX");
                by = tag.m_128459_("PilotBodyY") + listener.m_20192_();
                bz = tag.m_128459_("PilotBodyZ");
            }

            double distSq = (mouthX - bx) * (mouthX - bx) + (mouthY - by) * (mouthY - by)
                    + (mouthZ - bz) * (mouthZ - bz);
            // Leaving range closes and uncaches this listener's stream, so re-entering range
            // creates a fresh one.
            if (distSq > rangeSq) {
                ServerDirectSource dead = senderReceivers.remove(listener.m_20148_());
                if (dead != null) {
                    try {
                        dead.remove();
                    } catch (Exception ignored) {
                        // already dead
                    }
                }
                continue;
            }

            VoicePlayer listenerVp = (VoicePlayer) plasmoServer.getPlayerManager()
                    .getPlayerById(listener.m_20148_()).orElse(null);
            // Players without voice chat get no stream. An existing cached stream is left as is.
            if (listenerVp == null || !listenerVp.hasVoiceChat()) continue;

            try {
                // computeIfAbsent reuses one stream per speaker and listener pair. clearFilters
                // runs once, at creation.
                ServerDirectSource directSource = senderReceivers.computeIfAbsent(
                        listener.m_20148_(),
                        uuid -> {
                            ServerDirectSource ds = radioLine.createDirectSource(listenerVp, false);
                            ds.clearFilters();
                            return ds;
                        }
                );

                double dist = Math.sqrt(distSq);
                // Gain falls off linearly with distance. For example, at a distance of 12, gain is
                // 1 - 12/48 = 0.75, and targetDistance is round(1000 * 0.25) = 250.
                float gain = (float) Math.max(0.0, 1.0 - dist / maxRange);
                short targetDistance = (short) net.minecraft.util.Mth.m_14045_(
                        (int) Math.round(1000.0 * (1.0 - gain)), 0, 980);

                // The original sequence number, state and audio data are reused, readdressed to
                // the listener's own source id.
                SourceAudioPacket forwardPacket = new SourceAudioPacket(
                        originalPacket.getSequenceNumber(),
                        originalPacket.getSourceState(),
                        originalPacket.getData(),
                        directSource.getId(),
                        targetDistance
                );
                directSource.sendAudioPacket(forwardPacket);
            } catch (Exception e) {
                System.err.println("[SbwEwAddon-PlasmoVoice] FPV ears relay failed: " + e.getMessage());
            }
        }
    }

    /**
     * Radio relay in three passes: station speakers, then handheld receivers with bleed, then
     * closing the streams of listeners who heard nothing.
     */
    private static void handleRadioVoicePacket(ServerPlayer sender,
                                               VoicePlayer senderVoicePlayer,
                                               SourceAudioPacket originalPacket,
                                               RadioLink.Source tx) {
        if (!sender.m_6084_() || sender.m_9232_()) return;
        if (tx == null) return;

        var level = sender.m_284548_();
        RadioVoiceHud.pulseTx(sender, tx);
        UUID senderUuid = sender.m_20148_();

        java.util.Map<UUID, ServerDirectSource> senderReceivers = directSources.computeIfAbsent(senderUuid, k -> new java.util.concurrent.ConcurrentHashMap<>());
        RandomSource rng = RadioLink.voiceRandom();

        // covered keeps a player from being served twice. unheard collects handheld candidates
        // whose streams may need closing.
        java.util.Set<java.util.UUID> covered = new java.util.HashSet<>();
        java.util.Set<java.util.UUID> unheard = new java.util.HashSet<>();

        // Every online player is scanned, but only those in the sender's level are kept.
        for (ServerPlayer listener : level.m_7654_().m_6846_().m_11314_()) {
            if (listener.m_9236_() != level) continue;
            if (listener.m_20148_().equals(senderUuid)) continue;

            RadioLink.Source rx = RadioLink.findCoveringStationSpeaker(level, tx, listener);
            if (rx == null) continue;

            // A link quality of zero or less means no path, so the listener is left for the
            // handheld pass.
            float quality = RadioLink.evaluateLink(level, tx, rx);
            if (quality <= 0.0f) continue;

            float fade = RadioLink.speakerDistanceFade(listener, rx);
            // The speaker fade has a floor of 0.15. For example, a fade of 0.05 still gives
            // listenGain times 0.15.
            float gain = RadioLink.listenGain(rx, quality) * Math.max(0.15f, fade);

            if (deliverPlasmoTo(sender, listener, senderReceivers, originalPacket, tx, rx, quality, gain, rng)) {
                covered.add(listener.m_20148_());
            }
        }

        // Second pass: plain handheld receivers.
        for (ServerPlayer listener : level.m_7654_().m_6846_().m_11314_()) {
            if (listener.m_9236_() != level) continue;
            if (listener.m_20148_().equals(senderUuid)) continue;
            if (covered.contains(listener.m_20148_())) continue;

            // A listener with no handheld and no covering station is marked unheard.
            RadioLink.Source rxHand = RadioLink.findHandheldReceiveSource(listener);
            if (rxHand == null) {
                unheard.add(listener.m_20148_());
                continue;
            }

            float quality = RadioLink.evaluateLink(level, tx, rxHand);
            if (quality <= 0.0f) {
                unheard.add(listener.m_20148_());
                continue;
            }

            float gain = RadioLink.listenGain(rxHand, quality);

            if (!deliverPlasmoTo(sender, listener, senderReceivers, originalPacket, tx, rxHand, quality, gain, rng)) {
                continue;
            }
            covered.add(listener.m_20148_());

            // Open-speaker bleed to nearby bystanders
            double bleed = RadioLink.handheldBleedRadius(rxHand);
            // A bleed radius under 0.5 is treated as no bleed.
            if (bleed < 0.5) continue;
            double bleedR2 = bleed * bleed;

            // Bystanders are checked against the squared bleed radius.
            for (ServerPlayer bystander : level.m_6907_()) {
                UUID bid = bystander.m_20148_();
                if (bid.equals(senderUuid) || bid.equals(listener.m_20148_()) || covered.contains(bid)) continue;
                if (bystander.m_20280_(listener) > bleedR2) continue;
                float fade = RadioLink.handheldSpeakerFade(bystander, listener, rxHand);
                // Bystander gain is the listener's gain times the fade (floored at 0.2) times 0.9.
                // For example, 0.5 × 0.2 × 0.9 = 0.09, just above the 0.08 cutoff in
                // deliverPlasmoTo.
                float bGain = gain * Math.max(0.2f, fade) * 0.9f;
                if (deliverPlasmoTo(sender, bystander, senderReceivers, originalPacket, tx, rxHand, quality, bGain, rng)) {
                    covered.add(bid);
                }
            }
        }

        // Ended only after the pass: a bystander met before its bleeding listener still hears the bleed.
        for (UUID id : unheard) {
            // A listener marked unheard but later covered as a bystander keeps its stream.
            if (covered.contains(id)) continue;
            ServerDirectSource dead = senderReceivers.remove(id);
            if (dead != null) {
                try {
                    // The stream is sent an audio-end before removal, so playback stops cleanly.
                    dead.sendAudioEnd(originalPacket.getSequenceNumber());
                    dead.remove();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Apply squelch/noise/jamming, then relay over the "radio" line.
     */
    private static boolean deliverPlasmoTo(ServerPlayer sender,
                                           ServerPlayer listener,
                                           java.util.Map<UUID, ServerDirectSource> senderReceivers,
                                           SourceAudioPacket originalPacket,
                                           RadioLink.Source tx,
                                           RadioLink.Source rx,
                                           float pathQuality,
                                           float gain,
                                           RandomSource rng) {
        // effectively silent receiver — don't even build a channel
        if (gain < 0.08f) return false;

        // Returns true when the listener got either voice or static. Callers then mark the
        // listener as covered, which keeps their stream from being closed in the final pass.
        int diff = RadioLink.frequencyDiff(tx, rx);
        float reb = RadioRebJam.whiteNoise(listener.m_9236_(), tx, rx, sender, listener);
        float noise = RadioNoise.noiseIntensity(diff);
        // A negative noise intensity means the frequencies are too far apart to produce any sound.
        if (noise < 0.0f) return false; // no speaker sound, no voice packet

        // Jamming raises the noise floor and scales the voice down. For example, reb 0.5 halves
        // voiceG.
        noise = Math.max(noise, reb);
        float voiceG = RadioNoise.voiceGain(diff) * (1.0f - reb);
        // At full noise, full jamming or no voice, only a static sound plays and no voice packet
        // is sent. This still counts as delivered.
        if (noise >= 0.95f || voiceG <= 0.001f || reb >= 0.95f) {
            float vol = (0.035f + 0.07f * Mth.m_14036_(Math.max(noise, reb), 0f, 1f)) * Mth.m_14036_(gain, 0.15f, 1f);
            listener.m_9236_().m_6263_(null, listener.m_20185_(), listener.m_20186_(), listener.m_20189_(),
                    ModSounds.STATIC.get(), SoundSource.PLAYERS, vol, 0.85f + rng.m_188501_() * 0.25f);
            RadioVoiceHud.pulseRx(listener, rx, pathQuality, reb);
            return true;
        }

        // Above 0.12 noise, short static plays randomly, with chance 0.1 + 0.4 × noise. For
        // example, noise 0.5 gives a 0.3 chance.
        if (noise > 0.12f) {
            float vol = (0.02f + 0.09f * noise) * Mth.m_14036_(gain, 0.15f, 1f);
            if (rng.m_188501_() < 0.1f + noise * 0.4f) {
                listener.m_9236_().m_6263_(null, listener.m_20185_(), listener.m_20186_(), listener.m_20189_(),
                        ModSounds.STATIC_SHORT.get(), SoundSource.PLAYERS, vol, 0.9f + rng.m_188501_() * 0.2f);
            }
        }

        float fragment = Math.max(noise, reb);
        long sequence = originalPacket.getSequenceNumber();
        // The low three bits of sequence × 1103515245 + UUID hash are compared with the fragment
        // level times 3.8, truncated. Because the multiplier is odd, every 8 consecutive sequence
        // numbers cover all 8 residues. For example, fragment 0.8 gives 3, so 3 of every 8 packets
        // become static bursts instead of voice, in a fixed pattern per listener.
        if (fragment > 0.55f && (sequence * 1103515245L + listener.m_20148_().hashCode() & 7L) < (long) (fragment * 3.8f)) {
            float vol = (0.03f + fragment * 0.09f) * Mth.m_14036_(gain, 0.15f, 1f);
            listener.m_9236_().m_6263_(null, listener.m_20185_(), listener.m_20186_(), listener.m_20189_(),
                    ModSounds.STATIC_SHORT.get(), SoundSource.PLAYERS, vol, 0.78f + rng.m_188501_() * 0.15f);
            RadioVoiceHud.pulseRx(listener, rx, pathQuality, reb);
            return true;
        }

        VoicePlayer listenerVp = (VoicePlayer) plasmoServer.getPlayerManager()
                .getPlayerById(listener.m_20148_()).orElse(null);
        // Without voice chat nothing can be streamed, so false is returned.
        if (listenerVp == null || !listenerVp.hasVoiceChat()) return false;

        try {
            ServerDirectSource directSource = senderReceivers.computeIfAbsent(
                    listener.m_20148_(),
                    uuid -> {
                        ServerDirectSource ds = radioLine.createDirectSource(listenerVp, false);
                        ds.clearFilters();
                        return ds;
                    }
            );

            // Noise above 0.08 attenuates the voice further. For example, gain 0.8, voiceG 1 and
            // noise 0.1 give 0.8 × (1 − 0.02 × 0.55) ≈ 0.791, so targetDistance is round(208.8) =
            // 209.
            double effective = gain * voiceG * (1.0 - Math.max(0.0, noise - 0.08) * 0.55);
            short targetDistance = (short) Mth.m_14045_(
                    (int) Math.round(1000.0 * (1.0 - effective)), 0, 980);

            SourceAudioPacket forwardPacket = new SourceAudioPacket(
                    originalPacket.getSequenceNumber(),
                    originalPacket.getSourceState(),
                    originalPacket.getData(),
                    directSource.getId(),
                    targetDistance
            );
            // The HUD receive pulse fires only after a successful send. A failure is logged and
            // returns false, leaving the listener uncovered.
            directSource.sendAudioPacket(forwardPacket);

            RadioVoiceHud.pulseRx(listener, rx, pathQuality, reb);
            return true;
        } catch (Exception e) {
            System.err.println("[SbwEwAddon-PlasmoVoice] Forward failed: " + e.getMessage());
            return false;
        }
    }

}
