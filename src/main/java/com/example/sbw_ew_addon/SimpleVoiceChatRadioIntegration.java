/*
 * Routes Simple Voice Chat microphone audio to radio receivers and to players flying FPV. Each
 * microphone packet is checked on the voice thread, then the work is handed to the Minecraft
 * server thread through server.execute. If the sender's monitor tag holds PilotBodyX, the normal
 * packet is cancelled. The voice is then replayed from the pilot's body, through the decoy's
 * entity channel or a fallback locational channel, both cached per pilot UUID in static maps until
 * closeFpvDecoyChannel clears them. Radio transmissions go first to listeners near powered
 * stations and then to handheld holders and bystanders near them. On the client, the pilot's own
 * body voice is muted.
 */
package com.example.sbw_ew_addon;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.Position;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.VolumeCategory;
import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import de.maxhenkel.voicechat.api.events.ClientReceiveSoundEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.packets.LocationalSoundPacket;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;
import de.maxhenkel.voicechat.api.packets.StaticSoundPacket;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Simple Voice Chat plugin for radio voice.
 *
 * <p><b>FPV body ears</b>: players flying FPV hear nearby proximity voice as if standing at their
 * body, and their own voice is played from the body decoy.
 */
@ForgeVoicechatPlugin
public class SimpleVoiceChatRadioIntegration implements VoicechatPlugin, IRadioVoiceIntegration {

    /**
     * Category id given to every station and handheld radio packet; onServerStarted registers it
     * as a volume category.
     */
    public static final String RADIO_CATEGORY = "sbw_ew_radio";
    /** Volume category for proximity voice heard at the FPV body. */
    public static final String FPV_EARS_CATEGORY = "sbw_ew_fpv_ears";

    /**
     * Set by initialize when the plugin API is server-side, and overwritten by onServerStarted;
     * onMicrophonePacket uses it only when the event carries no API.
     */
    private static VoicechatServerApi serverApi;
    /**
     * Keyed by the pilot's player UUID, while each channel is created with the decoy's UUID as its
     * id; a cached channel is replaced once isClosed reports true.
     */
    private static final Map<UUID, EntityAudioChannel> fpvDecoyChannels = new ConcurrentHashMap<>();
    /** Fallback when {@link PilotDecoyEntity} channel is unavailable. */
    private static final Map<UUID, LocationalAudioChannel> fpvFallbackSpeakers = new ConcurrentHashMap<>();

    @Override
    public String getPluginId() {
        return "sbw_ew_addon_radio";
    }

    @Override
    public void initialize(VoicechatApi api) {
        // Only a server-side API is kept; on a client-only API this method stores nothing.
        if (api instanceof VoicechatServerApi svc) {
            serverApi = svc;
            System.out.println("[SbwEwAddon-SVC] VoicechatServerApi ready.");
        }
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        // All four handlers are registered here, so the client sound events are subscribed on both
        // sides and must fail quietly where the client helper cannot work.
        registration.registerEvent(VoicechatServerStartedEvent.class, this::onServerStarted);
        registration.registerEvent(MicrophonePacketEvent.class, this::onMicrophonePacket);
        registration.registerEvent(ClientReceiveSoundEvent.EntitySound.class, this::onClientEntitySound);
        registration.registerEvent(ClientReceiveSoundEvent.LocationalSound.class, this::onClientLocationalSound);
        System.out.println("[SbwEwAddon-SVC] Mic + FPV ears + client mute registered.");
    }

    /** Mutes the pilot's own body voice, and all entity voice while flying FPV. */
    private void onClientEntitySound(ClientReceiveSoundEvent.EntitySound event) {
        try {
            // The own-voice check runs first, so the pilot's body channel is muted even when the
            // local player is not flying FPV.
            if (FpvVoiceEarsClient.isOwnVoiceChannel(event.getId())) {
                muteClientSound(event);
                return;
            }
            // While flying, every entity-bound voice is muted, because proximity voice then
            // reaches the pilot through the locational FPV ears packets instead.
            if (FpvVoiceEarsClient.isLocalFpv()) {
                muteClientSound(event);
            }
        } catch (Throwable ignored) {
        }
    }

    private void onClientLocationalSound(ClientReceiveSoundEvent.LocationalSound event) {
        try {
            if (FpvVoiceEarsClient.isOwnVoiceChannel(event.getId())) {
                muteClientSound(event);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Cancels the sound; if cancel() reports false, the audio is blanked with an empty sample
     * array instead, so both paths produce silence.
     */
    private static void muteClientSound(ClientReceiveSoundEvent event) {
        if (!event.cancel()) {
            event.setRawAudio(new short[0]);
        }
    }

    private void onServerStarted(VoicechatServerStartedEvent event) {
        serverApi = event.getVoicechat();
        // Both categories are registered in turn; a failure in the first is logged by
        // registerCategory and does not stop the second.
        registerCategory(RADIO_CATEGORY, "Radio", "SBW EW radio stations and handhelds");
        registerCategory(FPV_EARS_CATEGORY, "FPV ears", "Proximity heard at FPV body decoy");
    }

    private void registerCategory(String id, String name, String desc) {
        try {
            VolumeCategory cat = serverApi.volumeCategoryBuilder()
                    .setId(id)
                    .setName(name)
                    .setDescription(desc)
                    .build();
            serverApi.registerVolumeCategory(cat);
            System.out.println("[SbwEwAddon-SVC] Volume category '" + id + "' registered.");
        } catch (Throwable t) {
            System.err.println("[SbwEwAddon-SVC] Category '" + id + "' register failed: " + t.getMessage());
        }
    }

    @Override
    public void register() {
        System.out.println("[SbwEwAddon-SVC] Registered in VoiceIntegrationManager.");
    }

    @Override
    public void onPlayerDisconnect(UUID playerUuid) {
        closeFpvDecoyChannel(playerUuid);
    }

    /**
     * Clears both per-pilot caches for this player. The entity channel is flushed and dropped. The
     * fallback speaker gets a filter that rejects every player, so it plays to no one even if it
     * stays open. Null input is ignored.
     */
    public static void closeFpvDecoyChannel(@Nullable UUID playerUuid) {
        if (playerUuid == null) return;
        EntityAudioChannel ch = fpvDecoyChannels.remove(playerUuid);
        if (ch != null) {
            try {
                ch.flush();
            } catch (Exception ignored) {
            }
        }
        LocationalAudioChannel loc = fpvFallbackSpeakers.remove(playerUuid);
        if (loc != null) {
            try {
                if (!loc.isClosed()) loc.setFilter(p -> false);
            } catch (Exception ignored) {
            }
        }
    }

    private void onMicrophonePacket(MicrophonePacketEvent event) {
        // Prefers the API from the event and falls back to the cached serverApi; with neither, the
        // packet is left to normal delivery.
        VoicechatServerApi api = event.getVoicechat();
        if (api == null) {
            api = serverApi;
        }
        if (api == null) {
            return;
        }
        VoicechatConnection senderConn = event.getSenderConnection();
        if (senderConn == null) {
            return;
        }
        // Only server players continue, so anything else keeps its default voice handling.
        if (!(senderConn.getPlayer().getPlayer() instanceof ServerPlayer sender)) {
            return;
        }

        MicrophonePacket packet = event.getPacket();
        byte[] opusData = packet.getOpusEncodedData();
        // Empty or missing audio frames are dropped early so no task is scheduled for silence.
        if (opusData == null || opusData.length == 0) {
            return;
        }

        // The deferred server-thread tasks use this copy, so they read a snapshot taken while the
        // event was being handled.
        byte[] opus = opusData.clone();
        VoicechatServerApi apiFinal = api;
        MinecraftServer server = sender.m_20194_();
        if (server == null) {
            return;
        }

        // The sender counts as flying FPV only when the active advanced monitor passes the stack
        // check and its tag holds PilotBodyX.
        ItemStack mon = AdvancedDroneChunkLoader.findActiveAdvancedMonitor(sender);
        boolean fpvSender = !mon.m_41619_() && mon.m_41784_().m_128441_("PilotBodyX");
        if (fpvSender) {
            // Cancelling stops normal proximity delivery from the pilot's current position; the
            // voice is re-sent from the body below.
            event.cancel();
            CompoundTag tag = mon.m_41784_();
            // The decoy pulse is queued ahead of the voice task, so its speaking state is
            // refreshed even if body voice later falls back.
            server.execute(() -> pulseDecoySpeaking(sender, tag));
            // The radio source is resolved on the voice thread, before scheduling, and only while
            // radio is enabled.
            RadioLink.Source radioTx = VoiceIntegrationManager.isRadioEnabled()
                    ? RadioLink.findVoiceTransmitSource(sender) : null;
            server.execute(() -> {
                processFpvBodyVoice(apiFinal, sender, tag, opus, packet.isWhispering());
                if (radioTx != null) {
                    processRadioTx(apiFinal, sender, radioTx, packet, opus);
                }
                // FPV listeners hear this pilot from the body mouth position rather than from
                // where the pilot entity is.
                relayProximityToFpvEars(apiFinal, sender, packet, mouthPosFor(sender, tag));
            });
            return;
        }

        // Non-FPV speakers are still relayed to FPV listeners, with their own position as the
        // mouth; this runs even when radio is off.
        server.execute(() -> relayProximityToFpvEars(apiFinal, sender, packet,
                new Vec3(sender.m_20185_(), sender.m_20188_(), sender.m_20189_())));

        if (!VoiceIntegrationManager.isRadioEnabled()) return;
        RadioLink.Source tx = RadioLink.findVoiceTransmitSource(sender);
        if (tx == null) return;

        server.execute(() -> processRadioTx(apiFinal, sender, tx, packet, opus));
    }

    /**
     * Remap mic packets from speaker → FPV listeners when their body is within speaker's perception range.
     */
    private void relayProximityToFpvEars(VoicechatServerApi api, ServerPlayer speaker,
                                         MicrophonePacket micPacket, Vec3 mouthWorld) {
        // Speakers that fail either entity check send nothing to FPV ears.
        if (!speaker.m_6084_() || speaker.m_9232_()) return;

        net.minecraft.server.level.ServerLevel level = speaker.m_284548_();
        UUID speakerId = speaker.m_20148_();
        // Example: with a broadcast range of 48, rangeSq is 2304, and a whisper clamps it to 16
        // and 256.
        float range = voiceRange(api, micPacket);
        double rangeSq = (double) range * range;

        for (ServerPlayer listener : level.m_6907_()) {
            if (listener.m_20148_().equals(speakerId)) continue;
            if (!listener.m_6084_()) continue;

            // The active monitor is tried first and the held one second; the listener counts only
            // if the chosen tag holds PilotBodyX.
            ItemStack mon = AdvancedDroneChunkLoader.findActiveAdvancedMonitor(listener);
            if (mon.m_41619_()) mon = AdvancedDroneChunkLoader.findHeldAdvancedMonitor(listener);
            if (mon.m_41619_()) continue;
            CompoundTag tag = mon.m_41784_();
            if (!tag.m_128441_("PilotBodyX")) continue;

            Vec3 bodyEars = bodyEars(listener, tag);
            // Listeners whose body ears are farther than the voice range from the mouth are
            // skipped.
            if (mouthWorld.m_82557_(bodyEars) > rangeSq) continue;

            Vec3 ghostEars = new Vec3(listener.m_20185_(), listener.m_20188_(), listener.m_20189_());
            // The remapped point is built from the listener's own coordinates together with
            // mouthWorld and bodyEars, so the client receives the sound at a position tied to its
            // own player rather than at the body.
            Vec3 remapped = ghostEars.m_82549_(mouthWorld.m_82546_(bodyEars));

            VoicechatConnection conn = api.getConnectionOf(listener.m_20148_());
            if (conn == null || !conn.isConnected()) continue;

            try {
                Position pos = api.createPosition(remapped.f_82479_, remapped.f_82480_, remapped.f_82481_);
                // The packet is converted from the mic packet and then rebuilt with an explicit
                // position, distance and FPV ears category, so volume follows that category
                // slider.
                LocationalSoundPacket sound = micPacket.toLocationalSoundPacket(pos)
                        .locationalSoundPacketBuilder()
                        .position(pos)
                        .distance(range)
                        .category(FPV_EARS_CATEGORY)
                        .opusEncodedData(micPacket.getOpusEncodedData())
                        .build();
                api.sendLocationalSoundPacketTo(conn, sound);
            } catch (Throwable t) {
                System.err.println("[SbwEwAddon-SVC] FPV ears remap failed: " + t.getMessage());
            }
        }
    }

    /**
     * Example: a broadcast range of 5 is below 8 and becomes 48; a whisper at 48 gives min(48, 16)
     * = 16; a range of 12 stays 12 with or without a whisper.
     */
    private static float voiceRange(VoicechatServerApi api, MicrophonePacket micPacket) {
        float range = 48.0f;
        try {
            range = (float) api.getBroadcastRange();
        } catch (Throwable ignored) {
        }
        if (range < 8.0f) range = 48.0f;
        if (micPacket.isWhispering()) {
            range = Math.min(range, 16.0f);
        }
        return range;
    }

    /**
     * Uses the live decoy position when findDecoy returns one; otherwise the stored PilotBody
     * coordinates. In both cases the same height offset from the listener entity is added on top.
     */
    private static Vec3 bodyEars(ServerPlayer listener, CompoundTag tag) {
        PilotDecoyEntity decoy = findDecoy(listener, tag);
        if (decoy != null) {
            return new Vec3(decoy.m_20185_(), decoy.m_20186_() + listener.m_20192_(), decoy.m_20189_());
        }
        return new Vec3(tag.m_128459_("PilotBodyX"),
                tag.m_128459_("PilotBodyY") + listener.m_20192_(),
                tag.m_128459_("PilotBodyZ"));
    }

    /**
     * Computed the same way as bodyEars, with the sender in place of the listener, so a pilot's
     * mouth and ears share one point.
     */
    private static Vec3 mouthPosFor(ServerPlayer sender, CompoundTag tag) {
        PilotDecoyEntity decoy = findDecoy(sender, tag);
        if (decoy != null) {
            return new Vec3(decoy.m_20185_(), decoy.m_20186_() + sender.m_20192_(), decoy.m_20189_());
        }
        return new Vec3(tag.m_128459_("PilotBodyX"),
                tag.m_128459_("PilotBodyY") + sender.m_20192_(),
                tag.m_128459_("PilotBodyZ"));
    }

    /**
     * Plays the FPV pilot's voice from the body decoy, or from the stored body position if there is no decoy.
     */
    private void processFpvBodyVoice(VoicechatServerApi api, ServerPlayer sender,
                                     CompoundTag tag, byte[] opusData, boolean whispering) {
        // Re-checked on the server thread, because the player or the tag may have changed since
        // the event was queued.
        if (!sender.m_6084_() || sender.m_9232_()) return;
        if (!tag.m_128441_("PilotBodyX")) return;

        PilotDecoyEntity decoy = findDecoy(sender, tag);
        UUID senderId = sender.m_20148_();
        if (decoy != null) {
            decoy.pulseSpeaking();
            try {
                EntityAudioChannel channel = fpvDecoyChannels.get(senderId);
                // The cached channel is reused while open. A new one uses the decoy's UUID as its
                // id, and a null channel drops straight to the locational fallback.
                if (channel == null || channel.isClosed()) {
                    channel = api.createEntityAudioChannel(decoy.m_20148_(),
                            api.fromEntity(decoy));
                    if (channel == null) {
                        fallbackLocationalFpv(api, sender, tag, opusData, whispering);
                        return;
                    }
                    channel.setCategory(FPV_EARS_CATEGORY);
                    fpvDecoyChannels.put(senderId, channel);
                } else {
                    // A reused channel is re-pointed at the decoy entity from this lookup.
                    channel.updateEntity(api.fromEntity(decoy));
                }
                channel.setDistance(voiceRange(api, whispering));
                // Filters out the sender so the pilot does not get their own voice back from the
                // body.
                channel.setFilter(p -> !p.getUuid().equals(senderId));
                channel.send(opusData);
                // Returning here skips the fallback; an exception instead falls through to it, so
                // the frame is still played from the stored body position.
                return;
            } catch (Exception e) {
                System.err.println("[SbwEwAddon-SVC] FPV decoy entity voice failed: " + e.getMessage());
            }
        }
        fallbackLocationalFpv(api, sender, tag, opusData, whispering);
    }

    /**
     * Same clamping as the packet-based overload, but it takes the whisper flag directly because
     * the FPV body paths have only a boolean.
     */
    private static float voiceRange(VoicechatServerApi api, boolean whispering) {
        float range = 48.0f;
        try {
            range = (float) api.getBroadcastRange();
        } catch (Throwable ignored) {
        }
        if (range < 8.0f) range = 48.0f;
        if (whispering) range = Math.min(range, 16.0f);
        return range;
    }

    @Nullable
    private static PilotDecoyEntity findDecoy(ServerPlayer sender, CompoundTag tag) {
        // The decoy is looked up in the player's level by the UUID stored under PilotDecoyUUID; a
        // missing key, a different entity type or a decoy failing the entity check all yield null.
        if (tag.m_128403_("PilotDecoyUUID")) {
            Entity e = sender.m_284548_().m_8791_(tag.m_128342_("PilotDecoyUUID"));
            if (e instanceof PilotDecoyEntity decoy && decoy.m_6084_()) {
                return decoy;
            }
        }
        return null;
    }

    private static void pulseDecoySpeaking(ServerPlayer sender, CompoundTag tag) {
        PilotDecoyEntity decoy = findDecoy(sender, tag);
        if (decoy != null) {
            decoy.pulseSpeaking();
        }
    }

    /** If decoy missing, play proximity voice from body-seat location. */
    private void fallbackLocationalFpv(VoicechatServerApi api, ServerPlayer sender,
                                       CompoundTag tag, byte[] opusData, boolean whispering) {
        double x = tag.m_128459_("PilotBodyX");
        // Height is the stored body Y plus 0.85 times a value read from the sender; for example, a
        // value of 1.8 raises the mouth by 1.53.
        double y = tag.m_128459_("PilotBodyY") + sender.m_20206_() * 0.85;
        double z = tag.m_128459_("PilotBodyZ");
        UUID senderId = sender.m_20148_();
        try {
            LocationalAudioChannel speaker = fpvFallbackSpeakers.get(senderId);
            Position pos = api.createPosition(x, y, z);
            // The channel id is derived from the sender id, not the decoy, so it stays the same
            // across decoy changes.
            UUID channelId = FpvVoiceIds.bodyMouthChannelId(senderId);
            if (speaker == null || speaker.isClosed()) {
                speaker = api.createLocationalAudioChannel(channelId, api.fromServerLevel(sender.m_284548_()), pos);
                // A null channel drops this frame silently and is not cached, so the next frame
                // tries to create one again.
                if (speaker == null) return;
                speaker.setCategory(FPV_EARS_CATEGORY);
                fpvFallbackSpeakers.put(senderId, speaker);
            } else {
                speaker.updateLocation(pos);
            }
            speaker.setDistance(voiceRange(api, whispering));
            speaker.setFilter(p -> !p.getUuid().equals(senderId));
            speaker.send(opusData);
        } catch (Exception e) {
            System.err.println("[SbwEwAddon-SVC] FPV body voice failed: " + e.getMessage());
        }
    }

    private void processRadioTx(VoicechatServerApi api, ServerPlayer sender, RadioLink.Source tx,
                                MicrophonePacket micPacket, byte[] opusData) {
        if (!sender.m_6084_() || sender.m_9232_()) return;

        RadioVoiceHud.pulseTx(sender, tx);

        net.minecraft.server.level.ServerLevel level = sender.m_284548_();
        // One random source is shared by all station and handheld noise processing for this frame.
        RandomSource rng = RadioLink.voiceRandom();
        UUID senderId = sender.m_20148_();
        // Tracks every listener who already got this frame, so the handheld pass and bleed never
        // duplicate a station delivery.
        java.util.HashSet<UUID> gotRadio = new java.util.HashSet<>();

        RadioLink.forEachPoweredStation(level, rx -> {
            float quality = RadioLink.evaluateLink(level, tx, rx);
            // Stations whose link quality is zero or below, whose listen gain is under 0.05, or
            // whose bleed radius is under 0.5 are skipped.
            if (quality <= 0f) return;

            float gain = RadioLink.listenGain(rx, quality);
            if (gain < 0.05f) return;

            int diff = RadioLink.frequencyDiff(tx, rx);
            double radius = RadioLink.bleedRadius(rx);
            if (radius < 0.5) return;

            // Station audio is placed 0.35 above the station centre; the base packet is built once
            // per station and reused for every listener.
            Position pos = api.createPosition(rx.center.f_82479_, rx.center.f_82480_ + 0.35, rx.center.f_82481_);
            LocationalSoundPacket base;
            try {
                base = micPacket.toLocationalSoundPacket(pos);
            } catch (Throwable t) {
                return;
            }

            double r2 = radius * radius;
            double cx = rx.center.f_82479_;
            double cy = rx.center.f_82480_;
            double cz = rx.center.f_82481_;

            for (ServerPlayer listener : level.m_6907_()) {
                if (listener.m_20148_().equals(senderId)) continue;
                // Only listeners within the station's bleed radius hear it; the comparison is
                // squared, so a radius of 4 allows a value of up to 16.
                if (listener.m_20275_(cx, cy, cz) > r2) continue;

                VoicechatConnection conn = api.getConnectionOf(listener.m_20148_());
                if (conn == null || !conn.isConnected()) continue;

                try {
                    float reb = RadioRebJam.whiteNoise(level, tx, rx, sender, listener);
                    // Noise depends on the frequency offset, a burst key per sender and listener
                    // pair, and the white-noise level; a null result means that listener hears
                    // nothing this frame.
                    byte[] payload = RadioNoise.processFrame(api, opusData, diff, rng,
                            RadioNoise.burstKey(senderId, listener.m_20148_()), reb);
                    if (payload == null) continue;

                    LocationalSoundPacket sound = base.locationalSoundPacketBuilder()
                            .position(pos)
                            .distance((float) radius)
                            .category(RADIO_CATEGORY)
                            .opusEncodedData(payload)
                            .build();
                    api.sendLocationalSoundPacketTo(conn, sound);
                    gotRadio.add(listener.m_20148_());
                    RadioVoiceHud.pulseRx(listener, rx, quality, reb);
                } catch (Throwable t) {
                    System.err.println("[SbwEwAddon-SVC] Locational send failed: " + t.getMessage());
                }
            }
        });

        for (ServerPlayer listener : sender.f_8924_.m_6846_().m_11314_()) {
            // The handheld pass skips listeners in other levels, the sender, anyone already
            // served, and anyone a covering station speaker would reach.
            if (listener.m_9236_() != level) continue;
            if (listener.m_20148_().equals(senderId)) continue;
            if (gotRadio.contains(listener.m_20148_())) continue;
            if (RadioLink.findCoveringStationSpeaker(level, tx, listener) != null) continue;

            RadioLink.Source rxHand = RadioLink.findHandheldReceiveSource(listener);
            if (rxHand == null) continue;

            float quality = RadioLink.evaluateLink(level, tx, rxHand);
            if (quality <= 0f) continue;

            float gain = RadioLink.listenGain(rxHand, quality);
            if (gain < 0.05f) continue;

            int diff = RadioLink.frequencyDiff(tx, rxHand);
            float reb = RadioRebJam.whiteNoise(level, tx, rxHand, sender, listener);
            long key = RadioNoise.burstKey(senderId, listener.m_20148_());
            byte[] payload = RadioNoise.processFrame(api, opusData, diff, rng, key, reb);
            if (payload == null) continue;

            VoicechatConnection conn = api.getConnectionOf(listener.m_20148_());
            if (conn == null || !conn.isConnected()) continue;

            try {
                // Handheld audio is sent as a static packet, so it has no position and plays
                // directly to the holder.
                StaticSoundPacket sound = micPacket.toStaticSoundPacket().staticSoundPacketBuilder()
                        .opusEncodedData(payload)
                        .category(RADIO_CATEGORY)
                        .build();
                api.sendStaticSoundPacketTo(conn, sound);
                gotRadio.add(listener.m_20148_());
                RadioVoiceHud.pulseRx(listener, rxHand, quality, reb);
            } catch (Throwable t) {
                System.err.println("[SbwEwAddon-SVC] Static send failed: " + t.getMessage());
                // If the static send fails, the holder's bleed is skipped too, so bystanders never
                // hear a frame the holder missed.
                continue;
            }

            double bleed = RadioLink.handheldBleedRadius(rxHand);
            if (bleed < 0.5) continue;
            // Bleed is placed 0.9 above the holder's position and reuses the holder's processed
            // payload, noise included.
            Position bleedPos = api.createPosition(listener.m_20185_(), listener.m_20186_() + 0.9, listener.m_20189_());
            LocationalSoundPacket bleedPkt;
            try {
                bleedPkt = micPacket.toLocationalSoundPacket(bleedPos)
                        .locationalSoundPacketBuilder()
                        .position(bleedPos)
                        .distance((float) bleed)
                        .category(RADIO_CATEGORY)
                        .opusEncodedData(payload)
                        .build();
            } catch (Throwable t) {
                continue;
            }
            double bleedR2 = bleed * bleed;
            for (ServerPlayer bystander : level.m_6907_()) {
                UUID bid = bystander.m_20148_();
                // Bystanders are skipped if they are the sender, the holder or already served, and
                // also if they are farther from the holder than the bleed radius; bleed sends do
                // not add them to gotRadio.
                if (bid.equals(senderId) || bid.equals(listener.m_20148_()) || gotRadio.contains(bid)) continue;
                if (bystander.m_20280_(listener) > bleedR2) continue;
                VoicechatConnection bConn = api.getConnectionOf(bid);
                if (bConn == null || !bConn.isConnected()) continue;
                try {
                    api.sendLocationalSoundPacketTo(bConn, bleedPkt);
                    RadioVoiceHud.pulseRx(bystander, rxHand, quality, reb);
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
