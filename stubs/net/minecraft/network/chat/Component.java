// Stand-in for Minecraft 1.20.1: net.minecraft.network.chat.Component.
package net.minecraft.network.chat;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;
public interface Component extends FormattedText {
    ComponentContents m_214077_();
    Style m_7383_();
    MutableComponent m_6881_();
    static MutableComponent m_237113_(String text) { return new MutableComponent(new LiteralContents(text)); }
    static MutableComponent m_237115_(String key) { return new MutableComponent(new TranslatableContents(key, new Object[0])); }
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(new TranslatableContents(key, args)); }
}
