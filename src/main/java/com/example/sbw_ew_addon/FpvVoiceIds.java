package com.example.sbw_ew_addon;

import java.util.UUID;

/**
 * Shared ID helpers for SBW FPV voice integration.
 */
public final class FpvVoiceIds {

    private FpvVoiceIds() {
    }

    /** Stable UUID for a player's mouth channel at their body, derived from the player UUID. */
    public static UUID bodyMouthChannelId(UUID playerId) {
        // XOR with fixed masks is one-to-one, so each player maps to one distinct, repeatable
        // channel id.
        return new UUID(
                playerId.getMostSignificantBits() ^ 0x534257465056L,
                playerId.getLeastSignificantBits() ^ 0x424f4459454152L
        );
    }
}
