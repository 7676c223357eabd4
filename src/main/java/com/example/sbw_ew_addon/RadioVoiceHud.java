/*
 * Builds RadioVoiceHudPacket messages for one player and sends them on SbwEwAddon.CHANNEL. Three
 * maps record, per player and per kind, the game time of the last send. pulseTx and pulseRx allow
 * one packet every 4 ticks and pulseLink one every 8. clear drops a player's entries from all
 * three maps.
 */
package com.example.sbw_ew_addon;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side throttle + send helper for {@link RadioVoiceHudPacket}.
 */
public final class RadioVoiceHud {
    private static final ConcurrentHashMap<UUID, Long> LAST_TX = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<UUID, Long> LAST_RX = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<UUID, Long> LAST_LINK = new ConcurrentHashMap<>();
    /** ~0.2s at 20 TPS. */
    private static final long UPDATE_INTERVAL_TICKS = 4;
    private static final long LINK_SCAN_INTERVAL_TICKS = 8;

    private RadioVoiceHud() {
    }

    public static void pulseTx(ServerPlayer player, RadioLink.Source tx) {
        if (player == null || tx == null)
            return;
        long now = player.m_284548_().m_46467_();
        if (!shouldSend(LAST_TX, player.m_20148_(), now))
            return;
        send(player, true, false, 0f, tx, false);
    }

    public static void pulseRx(ServerPlayer player, RadioLink.Source rx, float quality, float rebWhite) {
        if (player == null || rx == null)
            return;
        long now = player.m_284548_().m_46467_();
        if (!shouldSend(LAST_RX, player.m_20148_(), now))
            return;
        float effective = RadioLink.radioQuality(quality, rebWhite);
        // The signal counts as a dropout when either threshold is crossed, e.g. effective 0.5 with
        // rebWhite 0.5 still drops out.
        boolean dropout = effective < 0.42f || rebWhite > 0.42f;
        send(player, false, true, effective, rx, dropout);
    }

    /**
     * Passive link cue: sends the best link quality to another radio for the player's receive source.
     */
    public static void pulseLink(ServerPlayer player) {
        if (player == null)
            return;
        long now = player.m_284548_().m_46467_();
        // The throttle is checked first, so findReceiveSource and bestPeerLinkQuality run at most
        // once per 8 ticks for each player.
        if (!shouldSend(LAST_LINK, player.m_20148_(), now, LINK_SCAN_INTERVAL_TICKS))
            return;
        RadioLink.Source rx = RadioLink.findReceiveSource(player);
        if (rx == null)
            return;
        float linkQ = RadioLink.bestPeerLinkQuality(player.m_284548_(), player);
        // Both flags are false, which ClientState.apply treats as a quality-only update.
        send(player, false, false, linkQ, rx, false);
    }

    private static boolean shouldSend(ConcurrentHashMap<UUID, Long> map, UUID id, long now) {
        return shouldSend(map, id, now, UPDATE_INTERVAL_TICKS);
    }

    /**
     * The first call for an id always sends. Time is recorded only when a packet is sent, so
     * rejected calls do not push the window back. With an interval of 4: a send at 100, then 103
     * is rejected and 104 sends.
     */
    private static boolean shouldSend(ConcurrentHashMap<UUID, Long> map, UUID id, long now, long interval) {
        Long before = map.get(id);
        if (before != null && now - before < interval) return false;
        map.put(id, now);
        return true;
    }

    private static void send(ServerPlayer player, boolean tx, boolean rx, float quality, RadioLink.Source source, boolean dropout) {
        SbwEwAddon.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new RadioVoiceHudPacket(tx, rx, quality, source.frequency, source.mode, dropout)
        );
    }

    /** Clears the throttle state for a player. */
    public static void clear(UUID playerId) {
        // A null id is ignored.
        if (playerId != null) {
            LAST_TX.remove(playerId);
            LAST_RX.remove(playerId);
            LAST_LINK.remove(playerId);
        }
    }
}
