package com.example.sbw_ew_addon;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * Gate for ActionBar tips sent from several places: only one message wins at a time per player,
 * chosen by priority and rate limiting.
 */
public final class ActionBarTips {
    /** Highest priority; not blocked by lower-priority tips. */
    public static final int PRI_CRITICAL = 100;
    /** Alert priority, above info and status tips. */
    public static final int PRI_ALERT = 70;
    /** Informational hints. */
    public static final int PRI_INFO = 40;
    /** Status messages — lowest. */
    public static final int PRI_STATUS = 10;

    /**
     * One gate per player UUID. Entries are added on first use and never removed.
     */
    private static final ConcurrentHashMap<UUID, Gate> GATES = new ConcurrentHashMap<>();

    private static final class Gate {
        private long lastMs;
        /**
         * Starts at -1 so the first tip for a player passes the lower-priority check at any
         * priority of 0 or more.
         */
        private int lastPriority = -1;
        private String lastKey = "";
    }

    private ActionBarTips() {}

    public static void show(Player player, Component message, int priority, int minIntervalMs) {
        show(player, message, priority, minIntervalMs, null);
    }

    /**
     * @param dedupeKey when null, message plain text is used for deduplication
     */
    public static void show(Player player, Component message, int priority, int minIntervalMs, String dedupeKey) {
        if (player == null || message == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // A shared dedupeKey makes messages with different text count as the same tip for the
        // repeat check.
        String key = dedupeKey != null ? dedupeKey : message.getString();
        Gate g = GATES.computeIfAbsent(player.m_20148_(), id -> new Gate());

        // Lower priority than what is already on screen — drop while fresh.
        if (priority < g.lastPriority && now - g.lastMs < 2000L) {
            return;
        }
        // Same priority, same text, too soon — drop.
        if (priority == g.lastPriority && key.equals(g.lastKey) && now - g.lastMs < Math.max(200, minIntervalMs)) {
            return;
        }
        // Not clearly higher priority and different text — drop if shown too recently.
        if (priority < g.lastPriority + 15 && !key.equals(g.lastKey) && now - g.lastMs < Math.max(400, minIntervalMs / 2)) {
            return;
        }

        // Example: an ALERT (70) after an INFO (40) passes the third check because 70 ≥ 40 + 15. A
        // STATUS (10) within 2 s of an INFO is dropped by the first check.
        g.lastPriority = priority;
        g.lastMs = now;
        g.lastKey = key;
        player.m_5661_(message, true);
    }
}
