// Stand-in for Minecraft 1.20.1: net.minecraft.network.chat.Style.
package net.minecraft.network.chat;
import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;
/**
 * Has no equals, so styles compare by identity, unlike Minecraft's value equality.
 */
public class Style {
    public static final Style f_131099_ = new Style(null, EnumSet.noneOf(ChatFormatting.class));
    private final ChatFormatting color;
    private final Set<ChatFormatting> formats;
    private Style(ChatFormatting color, Set<ChatFormatting> formats) { this.color = color; this.formats = formats; }
    public Style m_131157_(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return f_131099_;
        if (f.m_126664_()) return new Style(f, formats);
        EnumSet<ChatFormatting> s = EnumSet.noneOf(ChatFormatting.class); s.addAll(formats); s.add(f);
        return new Style(color, s);
    }
}
