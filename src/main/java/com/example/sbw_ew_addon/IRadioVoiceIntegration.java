/*
 * Declares a voice-chat hook with a registration call and a disconnect callback keyed by player
 * UUID.
 */
package com.example.sbw_ew_addon;

import java.util.UUID;

public interface IRadioVoiceIntegration {
    void register();

    void onPlayerDisconnect(UUID playerId);
}
