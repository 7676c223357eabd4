// Stand-in for Minecraft 1.20.1: net.minecraft.network.chat.MutableComponent.
package net.minecraft.network.chat;
import net.minecraft.ChatFormatting;
public class MutableComponent implements Component {
    private final ComponentContents contents;
    private Style style = Style.f_131099_;
    MutableComponent(ComponentContents contents) { this.contents = contents; }
    public ComponentContents m_214077_() { return contents; }
    public Style m_7383_() { return style; }
    public String getString() { return contents.text(); }
    public MutableComponent m_6881_() { MutableComponent m = new MutableComponent(contents); m.style = style; return m; }
    public MutableComponent m_130940_(ChatFormatting f) { style = style.m_131157_(f); return this; }
    /**
     * Ignores the style, unlike Minecraft, which also compares style and siblings.
     */
    public boolean equals(Object o) { return o instanceof MutableComponent m && m.contents.equals(contents); }
    public int hashCode() { return contents.hashCode(); }
    public String toString() { return contents.toString(); }
}
