// Stand-in for Minecraft 1.20.1: net.minecraft.client.gui.Font (6 px per character, draws nothing).
package net.minecraft.client.gui;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import org.joml.Matrix4f;

public class Font {
    public final int f_92710_ = 9;

    static String text(FormattedText t) {
        return t instanceof Component c ? c.getString() : String.valueOf(t);
    }

    public int m_92895_(String s) {
        return s == null ? 0 : s.length() * 6;
    }

    public int m_92852_(FormattedText t) {
        return m_92895_(text(t));
    }

    /**
     * Draws nothing and returns x plus the width; Minecraft draws glyphs and adds 1 when shadow is
     * true.
     */
    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
            MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return (int) x + m_92852_(text);
    }

    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
            MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return (int) x + m_92895_(text);
    }

    public enum DisplayMode { NORMAL, SEE_THROUGH }
}
