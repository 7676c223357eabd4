/*
 * Picks at most one radio voice backend at startup by checking which of the two voice chat mods is
 * loaded, and keeps the outcome in static state that the other methods read. init must run first:
 * it loads the matching integration class by name and registers it, or records a conflict or
 * absence flag instead. isRadioEnabled and showVoiceChatWarning report that outcome. Disconnect
 * handling forwards to the active integration and separately closes FPV decoy channels whenever
 * SimpleVoiceChat is loaded.
 */
package com.example.sbw_ew_addon;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

/**
 * Coordinates the active voice chat integration based on installed mods
 */
public class VoiceIntegrationManager {
    /**
     * Null until init installs an integration; a null value is what disables the radio.
     */
    private static IRadioVoiceIntegration activeIntegration;
    /**
     * Set by init in the conflict case and read by showVoiceChatWarning; both flags stay false
     * until init runs.
     */
    private static boolean bothInstalled = false;
    private static boolean noneInstalled = false;

    /**
     * Exactly one branch below runs: both mods, PlasmoVoice only, SimpleVoiceChat only, or
     * neither.
     */
    public static void init() {
        boolean hasPlasmo = ModList.get().isLoaded("plasmovoice");
        boolean hasSvc = ModList.get().isLoaded("voicechat");

        System.out.println("[SbwEwAddon-VoiceIntegration] Checking voice chats... PlasmoVoice: " + hasPlasmo + ", SimpleVoiceChat: " + hasSvc);

        if (hasPlasmo && hasSvc) {
            bothInstalled = true;
            activeIntegration = null;
            System.err.println("[SbwEwAddon-VoiceIntegration] CONFLICT: Both PlasmoVoice and SimpleVoiceChat are installed. Radio functionality is disabled!");
        } else if (hasPlasmo) {
            try {
                // Dynamically load to avoid NoClassDefFoundError if class isn't there
                Class<?> clazz = Class.forName("com.example.sbw_ew_addon.PlasmoVoiceIntegration");
                // The integration class needs a no-argument constructor; a missing class, a failed
                // cast or an exception thrown by register all land in the catch.
                activeIntegration = (IRadioVoiceIntegration) clazz.getDeclaredConstructor().newInstance();
                activeIntegration.register();
                System.out.println("[SbwEwAddon-VoiceIntegration] Successfully initialized PlasmoVoice integration.");
            } catch (Exception e) {
                activeIntegration = null;
                System.err.println("[SbwEwAddon-VoiceIntegration] Failed to load PlasmoVoice integration: " + e.getMessage());
                e.printStackTrace();
            }
        } else if (hasSvc) {
            try {
                Class<?> clazz = Class.forName("com.example.sbw_ew_addon.SimpleVoiceChatRadioIntegration");
                activeIntegration = (IRadioVoiceIntegration) clazz.getDeclaredConstructor().newInstance();
                activeIntegration.register();
                System.out.println("[SbwEwAddon-VoiceIntegration] Successfully initialized SimpleVoiceChat integration.");
            } catch (Exception e) {
                System.err.println("[SbwEwAddon-VoiceIntegration] Failed to load SimpleVoiceChat integration: " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            noneInstalled = true;
            activeIntegration = null;
            System.out.println("[SbwEwAddon-VoiceIntegration] No voice chat mod found. Radio functionality is disabled.");
        }
    }

    /**
     * True only after init installed an integration, so calling this before init yields false.
     */
    public static boolean isRadioEnabled() {
        return activeIntegration != null;
    }

    /**
     * Sends nothing when exactly one mod is present, including when its integration failed to
     * load, because neither flag is set then.
     */
    public static void showVoiceChatWarning(Player player) {
        if (bothInstalled) {
            player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.voicechat.both_installed").m_130940_(ChatFormatting.RED), true);
        } else if (noneInstalled) {
            player.m_5661_(Component.m_237115_("tips.sbw_ew_addon.voicechat.none_installed").m_130940_(ChatFormatting.RED), true);
        }
    }

    /**
     * Lets the active integration clean up after a disconnected player and closes their FPV decoy channel
     */
    public static void onPlayerDisconnect(UUID playerUuid) {
        if (activeIntegration != null) {
            activeIntegration.onPlayerDisconnect(playerUuid);
        }
        // Runs whether or not an integration is active, because decoy cleanup checks for
        // SimpleVoiceChat on its own.
        onFpvDecoyRemoved(playerUuid);
    }

    /**
     * Drop a player's FPV-drone decoy voice channel. Checked against the SVC mod directly rather than
     * {@link #activeIntegration}; any failure is ignored.
     *
     * @param operatorUuid the operator's UUID
     */
    public static void onFpvDecoyRemoved(UUID operatorUuid) {
        if (!ModList.get().isLoaded("voicechat")) {
            return;
        }
        try {
            Class<?> clazz = Class.forName("com.example.sbw_ew_addon.SimpleVoiceChatRadioIntegration");
            // The null receiver means closeFpvDecoyChannel has to be a static method taking a
            // UUID.
            clazz.getMethod("closeFpvDecoyChannel", UUID.class).invoke(null, operatorUuid);
        } catch (Throwable e) {
        }
    }

}
