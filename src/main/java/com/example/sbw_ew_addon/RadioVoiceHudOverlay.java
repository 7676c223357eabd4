/*
 * Draws the radio voice HUD just above the bottom-left corner. It shows TX/RX state, the frequency
 * and, while receiving, the link quality as a percent, followed by five signal bars. Everything is
 * read from the static RadioVoiceHudPacket.ClientState, judged against the world game time.
 */
package com.example.sbw_ew_addon;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * HUD: radio TX/RX state, frequency and link quality (signal bars, idle too) from RadioVoiceHudPacket.ClientState.
 */
public final class RadioVoiceHudOverlay {
    private RadioVoiceHudOverlay() {
    }

    public static void render(GuiGraphics graphics, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        // A negative mode means no radio state, so the HUD stays hidden.
        if (mc.f_91073_ == null || RadioVoiceHudPacket.ClientState.mode < 0) return;
        long now = mc.f_91073_.m_46467_();
        boolean tx = RadioVoiceHudPacket.ClientState.transmitting(now);
        boolean rx = RadioVoiceHudPacket.ClientState.receiving(now);
        float quality = RadioVoiceHudPacket.ClientState.quality;
        // Transmitting only gives "TX " plus the frequency. Receiving at quality 0.87 appends "
        // 87%".
        String text = (tx ? "TX " : "") + (rx ? "RX " : "") + RadioVoiceHudPacket.ClientState.frequency
                + (rx ? " " + Math.round(quality * 100) + "%" : "");
        int x = 8;
        int y = height - 48;
        boolean bad = rx && RadioVoiceHudPacket.ClientState.dropout;
        // Red while transmitting takes precedence, then amber for a reception dropout, then green.
        graphics.m_280056_(mc.f_91062_, text, x, y, tx ? 0xFFFF5555 : bad ? 0xFFFFAA00 : 0xFF55FF55, true);
        // Bars are hidden only when transmitting without receiving; while idle they still show.
        if (tx && !rx) return;
        int bars = RadioLink.signalBars(quality);
        for (int i = 0; i < 5; i++) {
            // Bar heights are 2, 4, 6, 8 and 10 px, placed 4 px apart, with their bottoms 2 px
            // above the text.
            int h = 2 + i * 2;
            graphics.m_280509_(x + i * 4, y - 2 - h, x + i * 4 + 3, y - 2, i < bars ? 0xFF55FF55 : 0xFF3A3A3A);
        }
    }
}
