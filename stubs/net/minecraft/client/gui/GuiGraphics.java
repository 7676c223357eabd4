// Stand-in for Minecraft 1.20.1: net.minecraft.client.gui.GuiGraphics (records drawn text and fill count).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

public class GuiGraphics {
    public final List<String> texts = new ArrayList<>();
    public int fills;
    private final PoseStack pose = new PoseStack();

    /**
     * Both arguments are ignored.
     */
    public GuiGraphics(Minecraft mc, MultiBufferSource.BufferSource buffers) {
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        fills++;
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        m_280614_(font, text, x - font.m_92852_(text) / 2, y, color, true);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        texts.add(text);
        return x + font.m_92895_(text);
    }

    /**
     * Records the whole text as one entry and ignores width; the game wraps it into lines.
     */
    public void m_280554_(Font font, FormattedText text, int x, int y, int width, int color) {
        texts.add(Font.text(text));
    }
}
