/*
 * Registers as a server-scope voice addon and, when initialized, passes itself and the injected
 * PlasmoVoiceServer to PlasmoVoiceIntegration.initializeAddon.
 */
package com.example.sbw_ew_addon;

import su.plo.voice.api.addon.AddonInitializer;
import su.plo.voice.api.addon.AddonLoaderScope;
import su.plo.voice.api.addon.InjectPlasmoVoice;
import su.plo.voice.api.addon.annotation.Addon;
import su.plo.voice.api.server.PlasmoVoiceServer;

/**
 * Plasmo Voice addon entry point; hands the injected voice server to {@link PlasmoVoiceIntegration}.
 */
@Addon(
        id = "sbw_ew_addon",
        name = "SBW Electronic Warfare Addon",
        version = "1.0.0",
        scope = AddonLoaderScope.SERVER,
        authors = {"Author"}
)
public class RadioVoiceAddon implements AddonInitializer {
    // Filled by the voice library through @InjectPlasmoVoice; it is read only in
    // onAddonInitialize.
    @InjectPlasmoVoice
    private PlasmoVoiceServer voiceServer;

    @Override
    public void onAddonInitialize() {
        PlasmoVoiceIntegration.initializeAddon(this, voiceServer);
    }
}
